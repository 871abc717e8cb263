/*
 * Draws a check box as a tinted Material icon, filled when checked and blank when not, with a
 * toggleable modifier that handles clicks and passes the opposite value to onCheckedChange. The
 * caller holds the checked value and must update it for the icon to change.
 */
package renrevik.common.fundamental.widget

import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.CheckBoxOutlineBlank
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role

/**
 * A check box drawn as an icon, so it keeps whatever size the modifier gives it.
 */
@Composable
fun RenrevikCheckBox(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The icon has no content description; the Checkbox role and toggle state are what
    // accessibility services and tests see, and AccountsTest finds this box with isToggleable.
    Icon(
        imageVector = if (checked) Icons.Filled.CheckBox else Icons.Filled.CheckBoxOutlineBlank,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.primary,
        modifier = modifier.toggleable(
            value = checked,
            role = Role.Checkbox,
            onValueChange = onCheckedChange,
        ),
    )
}
