/*
 * Runs the one-tap guest login. It asks the server for a guest account, stores it with
 * keepAccount, then closes the dialog. processing stays true while the request runs, and a failure
 * shows as a toast.
 */
package renrevik.common.fundamental.ui.login.state

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import renrevik.common.fundamental.ServerClient
import renrevik.common.fundamental.ServerException
import renrevik.common.fundamental.keepAccount

/** One-tap login with a guest account of the server. */
class FakeLoginState(private val context: Context, private val scope: CoroutineScope) {
    var processing by mutableStateOf(false)

    /**
     * navigateUp runs only after keepAccount returns, so a failure leaves the dialog open.
     */
    fun login(navigateUp: () -> Unit) {
        processing = true
        scope.launch(Dispatchers.Main) {
            try {
                context.keepAccount(ServerClient.guestLogin())
                navigateUp()
            } catch (e: ServerException) {
                Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
            } finally {
                // finally resets processing after success, failure and cancellation alike.
                processing = false
            }
        }
    }
}

@Composable
fun rememberFakeLoginState(): FakeLoginState {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps the context and scope from the first composition.
    return remember { FakeLoginState(context = context, scope = scope) }
}
