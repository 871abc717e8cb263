/*
 * Keeps the login form's fields and dialog status, and signs in through the server. The input is
 * checked first. Then the account from the server is stored with keepAccount, and popUpToHome
 * leaves the login page. A ServerException from the server becomes a Failure with the server's
 * message.
 */
package renrevik.common.fundamental.ui.login.state

import android.content.Context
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
import renrevik.common.basic.widget.ProcessDialogStatus
import renrevik.common.fundamental.ServerClient
import renrevik.common.fundamental.ServerException
import renrevik.common.fundamental.keepAccount
import renrevik.common.fundamental.protocol.user.AccountRequest

class LoginState(private val context: Context, private val scope: CoroutineScope) {
    var mobile by mutableStateOf("")
    var password by mutableStateOf("")
    var privacyAgree by mutableStateOf(false)
    var processing by mutableStateOf<ProcessDialogStatus>(ProcessDialogStatus.Dismiss)

    /**
     * Checks run in order, mobile, then password, then agreement, and the first one that fails
     * sets the status. For example, an empty mobile with an empty password reports only the mobile
     * message.
     */
    fun login(popUpToHome: () -> Unit) {
        processing = when {
            mobile.isEmpty() -> ProcessDialogStatus.Failure("请输入手机号")
            password.isEmpty() -> ProcessDialogStatus.Failure("请输入密码")
            !privacyAgree -> ProcessDialogStatus.Failure("请先阅读并同意《用户协议》和《隐私政策》")
            else -> ProcessDialogStatus.Processing
        }
        // Any Failure stops here; a Processing status is the signal to go ahead.
        if (processing != ProcessDialogStatus.Processing) return
        scope.launch(Dispatchers.Main) {
            try {
                // keepAccount stores the token and VIP state before the status becomes Success.
                context.keepAccount(ServerClient.login(AccountRequest(mobile = mobile, password = password)))
                processing = ProcessDialogStatus.Success("登录成功")
                popUpToHome()
            } catch (e: ServerException) {
                // Only ServerException is caught, and its message fills the Failure.
                processing = ProcessDialogStatus.Failure(e.message.orEmpty())
            }
        }
    }
}

@Composable
fun rememberLoginState(): LoginState {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    return remember { LoginState(context = context, scope = scope) }
}
