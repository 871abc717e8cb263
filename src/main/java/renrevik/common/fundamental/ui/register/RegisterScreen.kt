/*
 * Builds the account registration screen in Jetpack Compose: a back button, a two-line heading,
 * four text fields for a mobile number and a password each entered twice, a register button, and a
 * consent row with two tappable document links at the bottom. Every field, the consent checkbox
 * and the progress dialog read from and write into one state holder from rememberRegisterState, so
 * the composables keep no values of their own. No navigation happens in this file itself: the
 * three lambda parameters are called by the back button or the link spans, or passed on to
 * state.register.
 */
package renrevik.common.fundamental.ui.register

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
import renrevik.common.fundamental.ui.register.state.rememberRegisterState
import renrevik.common.fundamental.widget.RenrevikCheckBox

/**
 * navigateUp runs when the back button is tapped. popUpToHome is never called here but is passed
 * to state.register on each Register tap. navigateToPrivacy gets PrivacyType.User or
 * PrivacyType.Privacy, depending on which link span is tapped.
 */
@Composable
fun RegisterScreen(
    navigateUp: () -> Unit,
    popUpToHome: () -> Unit,
    navigateToPrivacy: (PrivacyType) -> Unit,
) {
    // The state is created inside the content lambda, and the Column and the ProcessDialog below
    // both use that same instance. The dialog is a sibling of the Column, not a child, so it is
    // not placed by the form's layout.
    Scaffold(
        modifier = Modifier.fillMaxSize()
    ) { innerPadding ->
        val state = rememberRegisterState()
        // The Column fills the whole screen and stacks from the top. Filling the height is what
        // lets the Spacer's weight push the consent row to the bottom.
        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // statusBarsPadding moves the back button below the system status bar. The children
            // after it get no inset of their own; they simply sit under the button.
            IconButton(
                onClick = navigateUp,
                modifier = Modifier
                    .statusBarsPadding(),
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = null,
                )
            }
            // Two Text calls with the same styling give a two-line heading. Each is inset 16dp
            // from the start edge so it lines up with the fields.
            Text(
                modifier = Modifier.padding(start = 16.dp),
                text = "Welcome",
                color = Color.DarkGray,
                fontSize = 48.sp,
                fontStyle = FontStyle.Italic,
                fontWeight = FontWeight.Bold,
            )
            Text(
                modifier = Modifier.padding(start = 16.dp),
                text = "Register",
                color = Color.DarkGray,
                fontSize = 48.sp,
                fontStyle = FontStyle.Italic,
                fontWeight = FontWeight.Bold,
            )
            // This is a controlled field: it shows state.mobile, and its onValueChange writes each
            // edit back, so the text only changes if that property keeps the new value. The two
            // padding calls add up, giving 16dp above and 16dp on each side, and fillMaxWidth
            // takes the rest of the width.
            OutlinedTextField(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .padding(horizontal = 16.dp),
                value = state.mobile,
                onValueChange = {
                    state.mobile = it
                },
                label = {
                    Text(text = "Mobile")
                },
                shape = RoundedCornerShape(16.dp),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Phone
                ),
                singleLine = true,
            )
            // This second mobile field writes to verifyMobile. This composable does not compare it
            // with mobile; any such check is up to the state holder.
            OutlinedTextField(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .padding(horizontal = 16.dp),
                value = state.verifyMobile,
                onValueChange = {
                    state.verifyMobile = it
                },
                label = {
                    Text(text = "Verify Mobile")
                },
                shape = RoundedCornerShape(16.dp),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Phone
                ),
                singleLine = true,
            )
            // PasswordVisualTransformation only masks what is drawn, so state.password still
            // receives the plain typed characters. KeyboardType.Password asks the input method for
            // a password keyboard.
            OutlinedTextField(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .padding(horizontal = 16.dp),
                value = state.password,
                onValueChange = {
                    state.password = it
                },
                label = {
                    Text(text = "Password")
                },
                shape = RoundedCornerShape(16.dp),
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password
                ),
                singleLine = true,
            )
            // verifyPassword uses the same masking and keyboard settings as the password field, so
            // both entries behave alike.
            OutlinedTextField(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .padding(horizontal = 16.dp),
                value = state.verifyPassword,
                onValueChange = {
                    state.verifyPassword = it
                },
                label = {
                    Text(text = "Verify Password")
                },
                shape = RoundedCornerShape(16.dp),
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password
                ),
                singleLine = true,
            )
            // Each tap calls state.register with popUpToHome as its argument, so leaving the
            // screen after registration goes through the state holder. The button sets no enabled
            // flag, so taps reach register whatever the field contents or the checkbox state.
            Button(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .padding(horizontal = 16.dp),
                onClick = {
                    state.register(popUpToHome)
                },
            ) {
                Text(text = "Register")
            }
            // With weight 1f inside a full-height Column, the Spacer takes all leftover vertical
            // space, which pins the following Row to the bottom of the screen. Without it, the row
            // would sit right under the button.
            Spacer(
                Modifier
                    .fillMaxWidth()
                    .weight(1f)
            )
            // align(CenterHorizontally) overrides the Column's Start alignment for this row only.
            // navigationBarsPadding keeps the row above the system navigation bar, and another
            // 16dp is added below it.
            Row(
                modifier = Modifier.align(Alignment.CenterHorizontally)
                    .navigationBarsPadding()
                    .padding(bottom = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The 12dp checkbox is bound to state.privacyAgree in the same read-and-write-back
                // way as the text fields.
                RenrevikCheckBox(
                    modifier = Modifier
                        .padding(end = 4.dp)
                        .size(12.dp),
                    checked = state.privacyAgree,
                    onCheckedChange = {
                        state.privacyAgree = it
                    },
                )
                // The consent text is one AnnotatedString: a plain lead-in, a link span, a plain
                // joining word, then a second link span.
                val annotated = buildAnnotatedString {
                    append("已阅读并同意")
                    // withLink attaches the Clickable annotation to exactly the characters
                    // appended inside its block, so only the bracketed title responds to taps; the
                    // first argument is the annotation's tag. Its listener opens PrivacyType.User,
                    // and the span takes the theme's primary color.
                    withLink(
                        LinkAnnotation.Clickable(
                            "《用户协议》",
                            linkInteractionListener = {
                                navigateToPrivacy(PrivacyType.User)
                            },
                            styles = TextLinkStyles(
                                style = SpanStyle(color = MaterialTheme.colorScheme.primary)
                            ),
                        )
                    ) {
                        append("《用户协议》")
                    }
                    append("和")
                    // This follows the same pattern as the first link, but a tap calls
                    // navigateToPrivacy with PrivacyType.Privacy.
                    withLink(
                        LinkAnnotation.Clickable(
                            "《隐私政策》",
                            linkInteractionListener = {
                                navigateToPrivacy(PrivacyType.Privacy)
                            },
                            styles = TextLinkStyles(
                                style = SpanStyle(color = MaterialTheme.colorScheme.primary)
                            ),
                        )
                    ) {
                        append("《隐私政策》")
                    }
                }
                // A Text given an AnnotatedString handles the link taps itself. The 10sp size and
                // white base color apply to the plain parts, while the link spans keep their
                // primary color.
                Text(
                    text = annotated,
                    fontSize = 10.sp,
                    style = TextStyle(color = Color.White),
                )
            }
        }

        // The dialog's status comes from state.processing. Its dismiss callback sets that property
        // back to ProcessDialogStatus.Dismiss, which is the only write to it in this file.
        ProcessDialog(
            status = state.processing,
            dismiss = {
                state.processing =
                    ProcessDialogStatus.Dismiss
            },
        )
    }
}
