/*
 * Shows the app's header and a login row, then entries that call the navigation callbacks, then
 * the app's own content. Whether the user is logged in comes from the user data store as a flow.
 * So when keepAccount writes a token, the row switches to the logged-in label without any
 * navigation. The screen changes no state itself; every action goes through the callbacks it is
 * given.
 */
package renrevik.common.fundamental.ui.mine

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.map
import renrevik.common.basic.widget.RenrevikTopBar
import renrevik.common.fundamental.PrivacyType
import renrevik.common.fundamental.datasource.getUserDataStore

/**
 * The app's logo, name, version and maker, the frame's entries, then the app's own content.
 */
@Composable
fun MineScreen(
    @DrawableRes logo: Int,
    @StringRes appName: Int,
    @StringRes companyName: Int,
    version: String,
    navigateUp: () -> Unit,
    navigateToLogin: () -> Unit,
    navigateToPayment: () -> Unit,
    navigateToFeedback: () -> Unit,
    navigateToPrivacy: (PrivacyType) -> Unit,
    content: @Composable () -> Unit,
) {
    val context = LocalContext.current
    // A null or empty token counts as logged out, as in BasicControlManager.
    val loggedFlow = remember(context) {
        // remember keeps one flow across recompositions, so collectAsState doesn't subscribe again
        // on each pass.
        context.getUserDataStore().data.map { !it.token.token.isNullOrEmpty() }
    }
    // Because the initial value is false, the login entry shows until the store's first value
    // arrives.
    val logged by loggedFlow.collectAsState(initial = false)
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            RenrevikTopBar(title = "我的", navigateUp = navigateUp)
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The app's logo resource, drawn at 72 dp.
            Image(
                painter = painterResource(id = logo),
                contentDescription = "logo",
                modifier = Modifier
                    .padding(top = 16.dp)
                    .size(72.dp),
            )
            Text(
                text = stringResource(id = appName),
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.padding(top = 8.dp),
            )
            Text(text = version, style = MaterialTheme.typography.bodySmall)
            Text(
                text = stringResource(id = companyName),
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(bottom = 16.dp),
            )
            HorizontalDivider()
            // When logged in, the row is a plain ListItem with no click handler.
            if (logged) {
                ListItem(headlineContent = { Text(text = "已登录") })
            } else {
                MineEntry(title = "登录", onClick = navigateToLogin)
            }
            // The membership entry shows whether or not the user is logged in.
            MineEntry(title = "开通会员", onClick = navigateToPayment)
            MineEntry(title = "意见反馈", onClick = navigateToFeedback)
            // Each agreement entry passes its PrivacyType into the route.
            MineEntry(title = "用户协议", onClick = { navigateToPrivacy(PrivacyType.User) })
            MineEntry(title = "隐私政策", onClick = { navigateToPrivacy(PrivacyType.Privacy) })
            HorizontalDivider()
            // The app's content sits after the second divider inside the scrolling column, so it
            // scrolls with the rest.
            content()
        }
    }
}

/**
 * The whole full-width row takes the click.
 */
@Composable
private fun MineEntry(title: String, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(text = title) },
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
    )
}
