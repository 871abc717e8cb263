/*
 * Keeps process-wide payment, trial, login and VIP flags in step with the app's data stores and
 * uses them to choose where navigation goes. initialize starts one collector per store on this
 * scope, and each emission overwrites the matching fields. Until the first emission arrives, the
 * defaults apply: payment on, everything else off. trialAction and navigateToTrialRoute read those
 * fields at call time, so they only reflect the latest collected values once initialize has run.
 */
package renrevik.common.fundamental

import android.content.Context
import androidx.navigation.NavHostController
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import renrevik.common.basic.logger.Logger
import renrevik.common.basic.logger.RenrevikLogger
import renrevik.common.basic.route.TrialRoute
import renrevik.common.fundamental.constants.Market
import renrevik.common.fundamental.datasource.getAppVersionDataStore
import renrevik.common.fundamental.datasource.getBasicDataStore
import renrevik.common.fundamental.datasource.getStyleDataStore
import renrevik.common.fundamental.datasource.getUserDataStore

object BasicControlManager : CoroutineScope {
    private val logger: Logger = RenrevikLogger.logger {}
    /**
     * Starts true so that payment is demanded before the basic store has emitted.
     */
    var paymentSwitch: Boolean = true
        private set
    var trialSwitch: Boolean = false
        private set
    var userLogged: Boolean = false
        private set
    var isVip: Boolean = false
        private set

    // A fresh supervisor context is built on every access.
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.Default + CoroutineExceptionHandler { _, throwable ->
            logger.error(throwable)
        }

    fun paymentSwitchFlow(context: Context): Flow<Boolean> {
        // ENFORCE_PAYMENT forces true whatever the stored paymentEnable says, the same rule
        // initialize applies to paymentSwitch.
        return context.getBasicDataStore().data.map { it.paymentStatus.paymentEnable || BuildConfig.ENFORCE_PAYMENT }
    }

    /**
     * Each launch takes its own SupervisorJob from the getter, so one failing collector is logged
     * by the handler and the others keep running.
     */
    internal fun initialize(context: Context) {
        launch {
            context.getBasicDataStore().data.map { it.paymentStatus }.collect {
                paymentSwitch = it.paymentEnable || BuildConfig.ENFORCE_PAYMENT
                trialSwitch = it.trialEnable
                isVip = it.isVip
            }
        }
        launch {
            context.getUserDataStore().data.map { it.token.token }.collect {
                // A null token and an empty token both count as logged out.
                userLogged = it?.isNotEmpty() ?: false
            }
        }
        launch {
            context.getStyleDataStore().data.collect {
            }
        }
        launch {
            context.getAppVersionDataStore().data.collect {
            }
        }
    }

    // Runs action where navigateToTrialRoute would let the user straight through, otherwise sends
    // them where it would. There is no route, so no trial applies or is recorded.
    fun NavHostController.trialAction(
        functionFakeLoginMarket: Market? = null,
        paymentFakeLoginMarket: Market? = null,
        action: () -> Unit,
    ) {
        // Checked before the VIP test, so a matching market with payment off and no login always
        // sees the fake login, even if action would otherwise run.
        if (BuildConfig.MARKET == functionFakeLoginMarket && !paymentSwitch && !userLogged) {
            this.navigate(BasicRoutes.FakeLogin)
        } else if (!paymentSwitch || isVip) {
            action()
        } else if (BuildConfig.MARKET == paymentFakeLoginMarket && !userLogged) {
            this.navigate(BasicRoutes.FakeLogin)
        } else {
            this.navigate(BasicRoutes.Payment)
        }
    }

    // Sends the user to the fake login, the trial route or the payment screen depending on the switches.
    fun <T : TrialRoute> NavHostController.navigateToTrialRoute(
        route: T,
        functionFakeLoginMarket: Market? = null,
        paymentFakeLoginMarket: Market? = null,
    ) {
        // Takes priority over every other branch for the same reason as in trialAction.
        if (BuildConfig.MARKET == functionFakeLoginMarket && !paymentSwitch && !userLogged) {
            this.navigate(BasicRoutes.FakeLogin)
            return
        }
        // Example: payment on, not VIP, trial on and route.hasTrial() true leads to the route
        // itself rather than payment.
        if (paymentSwitch && !isVip) {
            if (trialSwitch && route.hasTrial()) {
                this.navigate(route)
                // Called only after navigate, so the trial is recorded just when the route was
                // actually opened through the trial path.
                route.trialed(context)
                return
            }

            if (BuildConfig.MARKET == paymentFakeLoginMarket && !userLogged) {
                this.navigate(BasicRoutes.FakeLogin)
                return
            }

            this.navigate(BasicRoutes.Payment)

        } else {
            // Payment off or VIP opens the route without consuming a trial.
            this.navigate(route)
        }
    }
}
