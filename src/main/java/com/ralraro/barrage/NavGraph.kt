/*
 * Assembles the app's navigation from a shared host that takes the branding resources and a home
 * screen, then adds one extra destination for the payment route. The home screen gets the host's
 * action for reaching the mine destination, whose screen content is empty.
 */
package com.ralraro.barrage

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.ralraro.barrage.ui.home.HomeScreen
import com.ralraro.barrage.ui.payment.PaymentScreen
import renrevik.common.fundamental.BasicRoutes
import renrevik.common.fundamental.FundamentalNavHost
import renrevik.common.fundamental.navigation.NavigationState

@Composable
fun NavGraph() {
    FundamentalNavHost(
        modifier = Modifier.fillMaxSize(),
        logo = R.drawable.ic_launcher,
        appName = R.string.app_name,
        companyName = R.string.company_name,
        version = "",
        homeScreen = { HomeScreen(navigateToMine = it::navigateToMine) },
        mineScreen = {}
    ) { navigateState: NavigationState ->
        composable<BasicRoutes.Payment> {
            // Both callbacks are bound to the navigation state that the host passes into this
            // builder.
            PaymentScreen(
                navigateUp = navigateState::navigateUp,
                navigateToVipService = navigateState::navigateToPurchaseRecords,
            )
        }
    }
}
