/*
 * Checks that the fake login dialog stores a non-empty guest token and returns to the home
 * destination after its one-tap button. The dialog is opened through the NavHostController
 * captured from FundamentalNavHost's home screen, starting from an emptied user store.
 */
package renrevik.common.fundamental.ui.login

import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import com.ralraro.barrage.R
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import renrevik.common.fundamental.BasicRoutes
import renrevik.common.fundamental.FundamentalNavHost
import renrevik.common.fundamental.datasource.UserData
import renrevik.common.fundamental.datasource.getUserDataStore

// The app opens no fake login itself; a library caller does, through the frame's NavHostController.
@RunWith(RobolectricTestRunner::class)
class FakeLoginDialogTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun oneTapLoginKeepsAGuestTokenAndCloses() {
        val store = RuntimeEnvironment.getApplication().getUserDataStore()
        // Starting empty means a token left by another test cannot make the final check pass.
        runBlocking { store.updateData { UserData() } }
        lateinit var nav: NavHostController
        rule.setContent {
            FundamentalNavHost(
                modifier = Modifier,
                logo = R.drawable.ic_launcher,
                appName = R.string.app_name,
                companyName = R.string.company_name,
                version = "",
                homeScreen = { nav = it.navController },
                mineScreen = {},
            ) {}
        }
        rule.runOnIdle { nav.navigate(BasicRoutes.FakeLogin) }
        rule.onNodeWithText("您还未登录").assertExists()
        rule.onNodeWithText("一键登录").performClick()
        // The dialog closes once the guest token is kept.
        rule.waitUntil(5000) { rule.runOnIdle { nav.currentDestination!!.hasRoute<BasicRoutes.Home>() } }
        rule.onNodeWithText("您还未登录").assertDoesNotExist()
        // The !! turns a missing token into a failure before the emptiness check.
        assertTrue(runBlocking { store.data.first().token.token }!!.isNotEmpty())
    }
}
