/*
 * Holds the registration form's fields and submits them. register() checks the fields in a fixed
 * order and stops at the first failure, which it shows through `processing`. When every check
 * passes, it calls the server, stores the returned account with keepAccount and calls popUpToHome.
 * rememberRegisterState ties the state to the composition's context and coroutine scope.
 */
package renrevik.common.fundamental.ui.register.state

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

class RegisterState(private val context: Context, private val scope: CoroutineScope) {
    var mobile by mutableStateOf("")
    var verifyMobile by mutableStateOf("")
    var password by mutableStateOf("")
    var verifyPassword by mutableStateOf("")
    var privacyAgree by mutableStateOf(false)
    var processing by mutableStateOf<ProcessDialogStatus>(ProcessDialogStatus.Dismiss)

    fun register(popUpToHome: () -> Unit) {
        // The first failing check wins: an empty mobile together with mismatched passwords reports
        // only the missing number.
        processing = when {
            mobile.isEmpty() -> ProcessDialogStatus.Failure("请输入手机号")
            // The comparison is exact, with no trimming, so a trailing space makes the two entries
            // differ.
            mobile != verifyMobile -> ProcessDialogStatus.Failure("两次输入的手机号不一致")
            password.isEmpty() -> ProcessDialogStatus.Failure("请输入密码")
            password != verifyPassword -> ProcessDialogStatus.Failure("两次输入的密码不一致")
            !privacyAgree -> ProcessDialogStatus.Failure("请先阅读并同意《用户协议》和《隐私政策》")
            else -> ProcessDialogStatus.Processing
        }
        // Every Failure returns here, and only the passing case goes on to the server.
        if (processing != ProcessDialogStatus.Processing) return
        scope.launch(Dispatchers.Main) {
            try {
                // The account is stored before the Success status is set and before navigating
                // home.
                context.keepAccount(ServerClient.register(AccountRequest(mobile = mobile, password = password)))
                processing = ProcessDialogStatus.Success("注册成功")
                popUpToHome()
            } catch (e: ServerException) {
                // Only ServerException is caught, and the fields keep their values so the user can
                // correct them and submit again.
                processing = ProcessDialogStatus.Failure(e.message.orEmpty())
            }
        }
    }
}

@Composable
fun rememberRegisterState(): RegisterState {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember has no keys, so the first context and scope stay with this state.
    return remember { RegisterState(context = context, scope = scope) }
}
