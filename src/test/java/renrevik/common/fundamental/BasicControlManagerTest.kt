/*
 * Drives BasicControlManager's navigateToTrialRoute and trialAction inside a real
 * FundamentalNavHost under Robolectric, and checks where each mix of store switches and markets
 * lands. start composes the host before each test and captures its NavHostController from the home
 * screen. switches writes a PaymentStatus to the basic store and a logged-out UserData to the user
 * store, then waits until the manager's fields match. at asserts the current destination. The
 * stores live in the application, so reset puts back the default BasicData after each test, and
 * every test calls switches before it navigates.
 */
package renrevik.common.fundamental

import android.content.Context
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.ralraro.barrage.R
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import renrevik.common.basic.route.TrialRoute
import renrevik.common.fundamental.BasicControlManager.navigateToTrialRoute
import renrevik.common.fundamental.BasicControlManager.trialAction
import renrevik.common.fundamental.constants.Market
import renrevik.common.fundamental.datasource.BasicData
import renrevik.common.fundamental.datasource.PaymentStatus
import renrevik.common.fundamental.datasource.UserData
import renrevik.common.fundamental.datasource.getBasicDataStore
import renrevik.common.fundamental.datasource.getUserDataStore

/**
 * A route whose one trial is reported by trialLeft and spent by trialed. Being an object, it keeps
 * its state across tests, so a test sets trialLeft itself before relying on it.
 */
@Serializable
object PaidRoute : TrialRoute {
    var trialLeft = false
    override fun hasTrial() = trialLeft
    override fun trialed(context: Context) {
        trialLeft = false
    }
}

@RunWith(RobolectricTestRunner::class)
class BasicControlManagerTest {
    @get:Rule
    val rule = createComposeRule()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var nav: NavHostController

    @Before
    fun start() {
        rule.setContent {
            FundamentalNavHost(
                modifier = Modifier,
                logo = R.drawable.ic_launcher,
                appName = R.string.app_name,
                companyName = R.string.company_name,
                version = "",
                homeScreen = { nav = it.navController },
                mineScreen = {},
            ) {
                // Empty screens are enough here, since only the destination that navigation
                // reaches is checked.
                composable<PaidRoute> {}
                composable<BasicRoutes.Payment> {}
            }
        }
    }

    // The stores outlive the test, so the others find the defaults again.
    @After
    fun reset() {
        runBlocking { app.getBasicDataStore().updateData { BasicData() } }
    }

    // Writes the switches to the stores (logged out) and waits until the manager follows them.
    private fun switches(payment: Boolean, trial: Boolean = false, vip: Boolean = false) {
        runBlocking {
            app.getBasicDataStore().updateData { BasicData(PaymentStatus(payment, trial, vip)) }
            app.getUserDataStore().updateData { UserData() }
        }
        // Store writes reach the manager asynchronously, so asserting without this wait could see
        // the previous switches. The 5000 ms bound fails the test instead of letting it hang.
        rule.waitUntil(5000) {
            BasicControlManager.run { paymentSwitch == payment && trialSwitch == trial && isVip == vip && !userLogged }
        }
    }

    /**
     * runOnIdle lets pending navigation settle before the destination is read. hasRoute matches by
     * the serializable route type.
     */
    private inline fun <reified T : Any> at() = rule.runOnIdle {
        assertTrue(nav.currentDestination!!.hasRoute<T>())
    }

    @Test
    fun navigateToTrialRouteReachesEachEnd() {
        fun go(market: Market? = null, paymentMarket: Market? = null) =
            rule.runOnIdle { nav.navigateToTrialRoute(PaidRoute, market, paymentMarket) }
        // With payment off, a market sends the logged-out user to FakeLogin, while no market opens
        // the route straight.
        switches(payment = false)
        go(market = Market.OFFICIAL)
        at<BasicRoutes.FakeLogin>()
        go()
        at<PaidRoute>()
        // With payment and trial on and one trial left, the first call opens the route and spends
        // the trial through trialed, so the next call lands on Payment. A paymentMarket turns that
        // Payment step into FakeLogin for the logged-out user.
        switches(payment = true, trial = true)
        PaidRoute.trialLeft = true
        go()
        at<PaidRoute>()
        assertFalse(PaidRoute.trialLeft)
        go()
        at<BasicRoutes.Payment>()
        go(paymentMarket = Market.OFFICIAL)
        at<BasicRoutes.FakeLogin>()
        // VIP opens the route straight even when no trial is left.
        switches(payment = true, vip = true)
        go()
        at<PaidRoute>()
    }

    /**
     * Mirrors the navigation test with a counter: runs grows only where navigateToTrialRoute would
     * open the route directly, and every other case navigates instead.
     */
    @Test
    fun trialActionRunsOnlyWhereTheRouteWouldBeOpenedStraight() {
        var runs = 0
        fun act(market: Market? = null, paymentMarket: Market? = null) =
            rule.runOnIdle { nav.trialAction(market, paymentMarket) { runs++ } }
        // runs reaches 1 from the payment-off call without a market, stays at 1 through the trial
        // cases, and reaches 2 under VIP.
        switches(payment = false)
        act(market = Market.OFFICIAL)
        at<BasicRoutes.FakeLogin>()
        act()
        assertEquals(1, runs)
        // A trial needs a route, so it never lets the action through.
        switches(payment = true, trial = true)
        act()
        at<BasicRoutes.Payment>()
        act(paymentMarket = Market.OFFICIAL)
        at<BasicRoutes.FakeLogin>()
        assertEquals(1, runs)
        switches(payment = true, vip = true)
        act()
        assertEquals(2, runs)
    }

    @Test
    fun paymentSwitchFlowFollowsTheStore() {
        // Both values are checked in turn, so a flow stuck on either value fails one of the two
        // passes.
        for (on in listOf(false, true)) {
            switches(payment = on)
            assertEquals(on, runBlocking { BasicControlManager.paymentSwitchFlow(app).first() })
        }
    }
}
