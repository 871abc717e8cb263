/*
 * Shows a modal bottom sheet only while the caller's visible flag is true, so the caller owns
 * visibility. When onVisibleChange(false) arrives, the caller must store false, or the sheet is
 * composed again. The sheet's body is a column: an optional full-width top row, then the content,
 * then an optional full-width bottom row.
 */
package renrevik.common.basic.widget

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A modal bottom sheet shown while [visible]. Swiping it down or tapping outside calls
 * onVisibleChange(false). [content] sits between the optional top and bottom rows.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RenrevikBottomSheet(
    visible: Boolean,
    onVisibleChange: (Boolean) -> Unit,
    topContent: (@Composable RowScope.() -> Unit)? = null,
    bottomContent: (@Composable RowScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Returning early leaves the sheet out of composition, and this is the only way the sheet
    // closes.
    if (!visible) return
    ModalBottomSheet(onDismissRequest = { onVisibleChange(false) }) {
        if (topContent != null) {
            // The top row gets horizontal padding only, while the bottom row is padded 16 dp on
            // every side.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
                content = topContent,
            )
        }
        // The content runs in the sheet's ColumnScope, between the two optional rows.
        content()
        if (bottomContent != null) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
                content = bottomContent,
            )
        }
    }
}
