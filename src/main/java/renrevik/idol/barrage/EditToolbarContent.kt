package renrevik.idol.barrage

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import renrevik.idol.barrage.state.BarrageState
import renrevik.idol.barrage.state.EditBarrageStatus

/**
 * Toolbar of six edit buttons; each tap passes its own edit mode to settingClick.
 */
internal class EditToolbarContent(
    private val state: BarrageState
) : @Composable RowScope.() -> Unit {
    /**
     * The order of the calls below is the order of the buttons in the row.
     */
    @Composable
    override fun invoke(scope: RowScope) {
        IconButton(
            onClick = {
                state.settingClick(EditBarrageStatus.Edit.Text)
            },
            content = ComposableSingletonsBarrageScreenKt.`lambda$1607284824`
        )
        IconButton(
            onClick = {
                state.settingClick(EditBarrageStatus.Edit.Color)
            },
            content = ComposableSingletonsBarrageScreenKt.`lambda$1137529295`
        )
        IconButton(
            onClick = {
                state.settingClick(EditBarrageStatus.Edit.Size)
            },
            content = ComposableSingletonsBarrageScreenKt.`lambda$1771828304`
        )
        IconButton(
            onClick = {
                state.settingClick(EditBarrageStatus.Edit.Font)
            },
            content = ComposableSingletonsBarrageScreenKt.`lambda$-1888839983`
        )
        IconButton(
            onClick = {
                state.settingClick(EditBarrageStatus.Edit.Background)
            },
            content = ComposableSingletonsBarrageScreenKt.`lambda$-1254540974`
        )
        IconButton(
            onClick = {
                state.settingClick(EditBarrageStatus.Edit.Speed)
            },
            content = ComposableSingletonsBarrageScreenKt.`lambda$-620241965`
        )
    }
}
