/*
 * Shows either the user agreement or the privacy policy as scrolling text under a back-navigating
 * top bar. The type picks both the title and a string resource, and the app-name and company-name
 * resources are resolved and passed to it as two format arguments.
 */
package renrevik.common.fundamental.ui.privacy

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import renrevik.common.basic.widget.RenrevikTopBar
import renrevik.common.fundamental.PrivacyType
import renrevik.common.fundamental.R

/**
 * The user agreement or the privacy policy, naming the app and its maker.
 */
@Composable
fun PrivacyScreen(
    type: PrivacyType,
    @StringRes appName: Int,
    @StringRes companyName: Int,
    navigateUp: () -> Unit,
) {
    // The `when` is an expression with no else branch, so a new PrivacyType value won't compile
    // until it gets a title and a text here.
    val (title, text) = when (type) {
        PrivacyType.User -> "用户协议" to R.string.fundamental_user_agreement
        PrivacyType.Privacy -> "隐私政策" to R.string.fundamental_privacy_policy
    }
    // The scaffold padding comes before the scroll and the 16 dp margin after it, so the margin
    // scrolls along with the text.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            RenrevikTopBar(title = title, navigateUp = navigateUp)
        },
    ) { padding ->
        Text(
            text = stringResource(id = text, stringResource(id = appName), stringResource(id = companyName)),
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
        )
    }
}
