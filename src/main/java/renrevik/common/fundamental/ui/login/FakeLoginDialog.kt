/*
 * Renders a centered, dialog-shaped login prompt that lets the user trigger a login through the
 * remembered state object. The state's processing flag picks what the surface shows: a loading
 * indicator while a login runs, or otherwise a not-logged-in message and a full-width action
 * button. The button hands navigateUp to the state's login call, so any navigation after login is
 * driven by that state rather than by this composable.
 */
package renrevik.common.fundamental.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import renrevik.common.basic.widget.ProcessLoading
import renrevik.common.fundamental.ui.login.state.rememberFakeLoginState

@Composable
fun FakeLoginDialog(navigateUp: () -> Unit) {
    val state = rememberFakeLoginState()

    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        Surface(shape = AlertDialogDefaults.shape) {
            // While processing is true the button is not composed at all, so a second login cannot
            // be started from this dialog until the flag clears.
            if (state.processing) {
                Box(
                    modifier = Modifier.padding(16.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    ProcessLoading()
                }
            } else {
                Column(
                    modifier = Modifier.padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    Text(text = "您还未登录")
                    Button(
                        modifier = Modifier.fillMaxWidth(),
                        onClick = {
                            state.login(navigateUp)
                        }) {
                        // The button label comes from the shared FundamentalStrings instance,
                        // while the message above it is a literal.
                        Text(FundamentalStrings.instance.loginRequirementAction())
                    }
                }
            }
        }
    }
}
