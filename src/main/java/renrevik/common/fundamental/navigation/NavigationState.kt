package renrevik.common.fundamental.navigation

import androidx.navigation.NavHostController
import renrevik.common.fundamental.BasicRoutes
import renrevik.common.fundamental.PrivacyType

/**
 * The navigation calls the frame's screens and the app use, on the controller FundamentalNavHost owns.
 * The app reaches BasicControlManager's navigateToTrialRoute and trialAction through navController.
 */
class NavigationState(val navController: NavHostController) {
    fun navigateUp() {
        navController.navigateUp()
    }

    // Drops every page above home.
    fun popUpToHome() {
        navController.popBackStack(route = BasicRoutes.Home, inclusive = false)
    }

    fun navigateToMine() {
        navController.navigate(BasicRoutes.Mine)
    }

    fun navigateToLogin() {
        navController.navigate(BasicRoutes.Login)
    }

    fun navigateToRegister() {
        navController.navigate(BasicRoutes.Register)
    }

    fun navigateToPrivacy(type: PrivacyType) {
        navController.navigate(BasicRoutes.Privacy(type = type))
    }

    fun navigateToFeedback() {
        navController.navigate(BasicRoutes.Feedback)
    }

    fun navigateToPayment() {
        navController.navigate(BasicRoutes.Payment)
    }

    fun navigateToPurchaseRecords() {
        navController.navigate(BasicRoutes.PurchaseRecords)
    }
}
