/*
 * Builds the app's navigation graph on one controller, with Home as the start destination. The
 * frame's screens receive bound methods of a single NavigationState, so every move goes through
 * that same controller. The app's own destinations are added last, by calling builder with the
 * same state. The host also calls BasicControlManager.initialize with the application context when
 * it enters composition.
 */
package renrevik.common.fundamental

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import renrevik.common.fundamental.navigation.NavigationState
import renrevik.common.fundamental.ui.feedback.FeedbackScreen
import renrevik.common.fundamental.ui.login.FakeLoginDialog
import renrevik.common.fundamental.ui.login.LoginScreen
import renrevik.common.fundamental.ui.mine.MineScreen
import renrevik.common.fundamental.ui.payment.PurchaseRecordsScreen
import renrevik.common.fundamental.ui.privacy.PrivacyScreen
import renrevik.common.fundamental.ui.register.RegisterScreen

/**
 * The app's navigation host: home, the mine page and the frame's account, feedback and agreement
 * pages, then the routes the app adds through builder.
 */
@Composable
fun FundamentalNavHost(
    modifier: Modifier,
    @DrawableRes logo: Int,
    @StringRes appName: Int,
    @StringRes companyName: Int,
    version: String,
    homeScreen: @Composable (NavigationState) -> Unit,
    mineScreen: @Composable () -> Unit,
    builder: NavGraphBuilder.(NavigationState) -> Unit,
) {
    val context = LocalContext.current
    // The switches follow the data stores from here on.
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs this once each time the host enters composition, not on
        // recomposition. Passing the application context keeps the activity's context out of the
        // manager.
        BasicControlManager.initialize(context.applicationContext)
    }
    val navController = rememberNavController()
    // Keyed on the controller, so the state is rebuilt only if a different controller comes back.
    // Every destination shares this one instance.
    val navigationState = remember(navController) { NavigationState(navController) }
    // Home as start destination puts it at the bottom of the back stack, which popUpToHome relies
    // on.
    NavHost(
        navController = navController,
        startDestination = BasicRoutes.Home,
        modifier = modifier,
    ) {
        composable<BasicRoutes.Home> {
            homeScreen(navigationState)
        }
        // Mine gets the app's logo, name, maker and version for its header, and the app's
        // mineScreen is drawn below the frame's entries.
        composable<BasicRoutes.Mine> {
            MineScreen(
                logo = logo,
                appName = appName,
                companyName = companyName,
                version = version,
                navigateUp = navigationState::navigateUp,
                navigateToLogin = navigationState::navigateToLogin,
                navigateToPayment = navigationState::navigateToPayment,
                navigateToFeedback = navigationState::navigateToFeedback,
                navigateToPrivacy = navigationState::navigateToPrivacy,
                content = mineScreen,
            )
        }
        // Login and Register both receive popUpToHome so that, after signing in, every page above
        // Home is dropped in one step.
        composable<BasicRoutes.Login> {
            LoginScreen(
                navigateUp = navigationState::navigateUp,
                popUpToHome = navigationState::popUpToHome,
                navigateToRegister = navigationState::navigateToRegister,
                navigateToPrivacy = navigationState::navigateToPrivacy,
            )
        }
        composable<BasicRoutes.Register> {
            RegisterScreen(
                navigateUp = navigationState::navigateUp,
                popUpToHome = navigationState::popUpToHome,
                navigateToPrivacy = navigationState::navigateToPrivacy,
            )
        }
        // FakeLogin is a dialog destination, so the page under it stays drawn and navigateUp
        // closes it.
        dialog<BasicRoutes.FakeLogin> {
            FakeLoginDialog(navigateUp = navigationState::navigateUp)
        }
        composable<BasicRoutes.Feedback> {
            FeedbackScreen(navigateUp = navigationState::navigateUp)
        }
        // The agreement type travels inside the serialized route and is read back with toRoute.
        composable<BasicRoutes.Privacy> { entry ->
            PrivacyScreen(
                type = entry.toRoute<BasicRoutes.Privacy>().type,
                appName = appName,
                companyName = companyName,
                navigateUp = navigationState::navigateUp,
            )
        }
        composable<BasicRoutes.PurchaseRecords> {
            PurchaseRecordsScreen(navigateUp = navigationState::navigateUp)
        }
        // builder runs after the frame's destinations inside the same NavHost, so the app's routes
        // share the controller and the NavigationState.
        builder(navigationState)
    }
}
