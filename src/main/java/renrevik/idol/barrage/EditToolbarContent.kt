/*
 * Renders the barrage editor's toolbar as six icon buttons in a fixed order: text, color, size,
 * font, background, speed. Each button passes a different EditBarrageStatus.Edit value to
 * BarrageState.settingClick. The class itself is a composable lambda over RowScope, so one
 * instance can be handed to a Row as its content. The toolbar keeps no state of its own, and every
 * tap goes through the shared BarrageState.
 */
package renrevik.idol.barrage

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.outlined.FontDownload
import androidx.compose.material.icons.outlined.FormatSize
import androidx.compose.material.icons.outlined.TextFormat
import androidx.compose.material.icons.outlined.Wallpaper
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.ui.Modifier
import androidx.compose.runtime.Composable
import renrevik.idol.barrage.state.BarrageState
import renrevik.idol.barrage.state.EditBarrageStatus

internal class EditToolbarContent(
    private val state: BarrageState
) : @Composable (RowScope) -> Unit {
    /**
     * Every icon is padded with BarrageDefaultFloatingPadding, so changing that one value changes
     * the spacing of all six buttons together.
     */
    @Composable
    override fun invoke(scope: RowScope) {
        // The text button only reports which edit mode was chosen; what happens after that is
        // decided inside settingClick.
        IconButton(
            onClick = {
                state.settingClick(EditBarrageStatus.Edit.Text)
            },
            content = {
                Icon(
                    imageVector = Icons.Outlined.TextFormat,
                    contentDescription = "text",
                    modifier = Modifier.padding(BarrageDefaultFloatingPadding)
                )
            }
        )
        // Color and speed take their icons from the filled set (Icons.Default), while the other
        // four buttons use outlined icons.
        IconButton(
            onClick = {
                state.settingClick(EditBarrageStatus.Edit.Color)
            },
            content = {
                Icon(
                    imageVector = Icons.Default.Palette,
                    contentDescription = "color",
                    modifier = Modifier.padding(BarrageDefaultFloatingPadding)
                )
            }
        )
        IconButton(
            onClick = {
                state.settingClick(EditBarrageStatus.Edit.Size)
            },
            content = {
                Icon(
                    imageVector = Icons.Outlined.FormatSize,
                    contentDescription = "size",
                    modifier = Modifier.padding(BarrageDefaultFloatingPadding)
                )
            }
        )
        IconButton(
            onClick = {
                state.settingClick(EditBarrageStatus.Edit.Font)
            },
            content = {
                Icon(
                    imageVector = Icons.Outlined.FontDownload,
                    contentDescription = "font",
                    modifier = Modifier.padding(BarrageDefaultFloatingPadding)
                )
            }
        )
        IconButton(
            onClick = {
                state.settingClick(EditBarrageStatus.Edit.Background)
            },
            content = {
                Icon(
                    imageVector = Icons.Outlined.Wallpaper,
                    contentDescription = "background",
                    modifier = Modifier.padding(BarrageDefaultFloatingPadding)
                )
            }
        )
        IconButton(
            onClick = {
                state.settingClick(EditBarrageStatus.Edit.Speed)
            },
            content = {
                Icon(
                    imageVector = Icons.Default.Speed,
                    contentDescription = "speed",
                    modifier = Modifier.padding(BarrageDefaultFloatingPadding)
                )
            }
        )
    }
}
