/*
 * Draws a full-screen login form whose input lives in the holder returned by rememberLoginState.
 * The phone and password fields read from and write to that holder. The login button hands the
 * holder the popUpToHome callback. Other taps go straight to the navigation callbacks the caller
 * passed in. A ProcessDialog, driven by the holder's processing value, is drawn over the form so
 * that work started by login can show progress and be dismissed.
 */
package renrevik.common.fundamental.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import renrevik.common.basic.widget.ProcessDialog
import renrevik.common.basic.widget.ProcessDialogStatus
import renrevik.common.fundamental.PrivacyType
import renrevik.common.fundamental.ui.login.state.rememberLoginState
import renrevik.common.fundamental.widget.RenrevikCheckBox

/**
 * Every way off this screen is a caller-supplied lambda, so this composable holds no navigation
 * logic of its own and can be previewed or tested with no-op callbacks.
 */
@Composable
fun LoginScreen(
    navigateUp: () -> Unit,
    popUpToHome: () -> Unit,
    navigateToRegister: () -> Unit,
    navigateToPrivacy: (PrivacyType) -> Unit,
) {
    Scaffold(
        Modifier.fillMaxSize()
    ) { paddingValues ->
        val state = rememberLoginState()
        // The column fills the whole screen and starts items at the top-left. Individual children
        // override the horizontal alignment with align where they need to be centred.
        Column(
            Modifier
                .fillMaxSize(),
            Arrangement.Top,
            Alignment.Start,
        ) {
            // navigateUp is passed directly as the click handler. statusBarsPadding moves the
            // button below the status bar, since this content ignores the Scaffold padding.
            IconButton(
                navigateUp,
                Modifier.statusBarsPadding()
            ) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
            }
            Text(
                "Welcome",
                Modifier.padding(start = 16.dp),
                color = Color.DarkGray,
                fontSize = 48.sp,
                fontStyle = FontStyle.Italic,
                fontWeight = FontWeight.Bold,
            )
            Text(
                "Login",
                Modifier.padding(start = 16.dp),
                color = Color.DarkGray,
                fontSize = 48.sp,
                fontStyle = FontStyle.Italic,
                fontWeight = FontWeight.Bold,
            )
            // The field is controlled: it shows state.mobile and only changes because the lambda
            // writes each edit back. Dropping that assignment would freeze the text.
            // KeyboardType.Phone only chooses the keyboard and does not filter the characters that
            // can be typed.
            OutlinedTextField(
                state.mobile,
                { state.mobile = it },
                label = {

                },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                shape = RoundedCornerShape(16.dp),
                singleLine = true,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, end = 16.dp, top = 16.dp),
            )
            // PasswordVisualTransformation masks only what is drawn, while state.password keeps
            // the plain text the user typed.
            OutlinedTextField(
                state.password,
                { state.password = it },
                label = {

                },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                visualTransformation = PasswordVisualTransformation(),
                shape = RoundedCornerShape(16.dp),
                singleLine = true,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, end = 16.dp, top = 16.dp),
            )
            // The button passes popUpToHome into state.login without calling it. Whether and when
            // the user is sent home is decided inside login.
            Button(
                onClick = {
                    state.login(popUpToHome)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, end = 16.dp, top = 16.dp)
            ) {
                Text("登录")
            }
            // align overrides the column's Start alignment, so only this button is centred.
            TextButton(
                navigateToRegister,
                Modifier
                    .align(Alignment.CenterHorizontally),
            ) {
                Text("注册")
            }
            // The weighted spacer takes all height left in the full-size column, which pushes the
            // agreement row to the bottom edge.
            Spacer(Modifier.fillMaxWidth().weight(1F))
            // navigationBarsPadding plus a 16dp bottom padding keeps the agreement row clear of
            // the system navigation bar.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .navigationBarsPadding()
                    .padding(bottom = 16.dp),
            ) {
                // The checkbox mirrors state.privacyAgree and writes each toggle back, the same
                // controlled pattern as the text fields.
                RenrevikCheckBox(
                    checked = state.privacyAgree,
                    onCheckedChange = {
                        state.privacyAgree = it
                    },
                    modifier = Modifier
                        .padding(end = 4.dp)
                        .size(12.dp)
                )
                // The whole string is styled white at 10sp. The two link spans override that with
                // the theme's primary colour so they stand out.
                Text(
                    buildAnnotatedString {
                        append("已阅读并同意")
                        // The Clickable tag reuses the link text. Its lambda runs on tap and opens
                        // the PrivacyType.User page through the caller's callback.
                        withLink(LinkAnnotation.Clickable(
                            "《用户协议》",
                            TextLinkStyles(SpanStyle(color = MaterialTheme.colorScheme.primary)),
                        ) {
                            navigateToPrivacy(PrivacyType.User)
                        }) {
                            append("《用户协议》")
                        }
                        append("和")
                        // This second link works like the first but opens the PrivacyType.Privacy
                        // page.
                        withLink(LinkAnnotation.Clickable(
                            "《隐私政策》",
                            TextLinkStyles(SpanStyle(color = MaterialTheme.colorScheme.primary)),
                        ) {
                            navigateToPrivacy(PrivacyType.Privacy)
                        }) {
                            append("《隐私政策》")
                        }
                    },
                    fontSize = 10.sp,
                    style = TextStyle.Default.copy(color = Color.White),
                )
            }
        }
        // Because the dialog sits after the Column in the same content lambda, it draws on top of
        // the form. Its dismiss handler resets state.processing to ProcessDialogStatus.Dismiss.
        ProcessDialog(
            state.processing,
            dismiss = {
                state.processing = ProcessDialogStatus.Dismiss
            },
        )
    }
}
