/*
 * Builds a full-screen barrage display: a background of either a solid colour or a video fills the
 * screen, the barrage text is drawn over it, and tapping the text turns editing on or off. Every
 * part reads and writes one BarrageState from rememberBarrageState. Its editStatus decides whether
 * the menu button and toolbar are shown and which editor panel AnimatedContent displays. The
 * toolbar sets editStatus to one Edit case, and each panel sends its edits back through state
 * properties or through changeText, changeFontSize and changeLight, so the background and text
 * redraw from the same state.
 */
package renrevik.idol.barrage

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ShortText
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.FontDownload
import androidx.compose.material.icons.outlined.FormatSize
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.TextFormat
import androidx.compose.material.icons.outlined.Wallpaper
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalFloatingToolbar
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconToggleButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil3.ImageLoader
import coil3.video.VideoFrameDecoder
import renrevik.common.basic.effects.HideSystemBarsEffect
import renrevik.common.basic.widget.RenrevikSlider
import renrevik.idol.barrage.state.BackgroundStatus
import renrevik.idol.barrage.state.BarrageDefaultText
import renrevik.idol.barrage.state.BarrageFontFamilyList
import renrevik.idol.barrage.state.BarrageState
import renrevik.idol.barrage.state.EditBarrageStatus
import renrevik.idol.barrage.state.rememberBarrageState
import renrevik.idol.barrage.utils.BackgroundVideoAssetPaths
import renrevik.idol.barrage.widgets.VideoBackground
import renrevik.image.basic.colorpicker.ColorPickerRow
import renrevik.image.basic.colorpicker.DefaultsColorList
import renrevik.resource.text.RenrevikFontFamily
import renrevik.resource.text.TextBottomSheetPicker

/**
 * Children of the Box are stacked in draw order: background, then the full-screen text box, then
 * the menu button and the editing panel on top. Because the later children sit above the text box,
 * taps on the menu, toolbar or panels reach them instead of toggling edit mode.
 */
@Composable
fun BarrageScreen(
    navigateToMine: () -> Unit,
) {
    HideSystemBarsEffect()
    // This one state instance is passed to the background, text box and editor panels, so a change
    // made in any panel shows at once in the others.
    val state = rememberBarrageState()
    Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize()) {
            BarrageBackgroundContent(state.backgroundStatus, Modifier.fillMaxSize())
            // The remembered interaction source, combined with indication = null, lets the whole
            // text area act as a tap target without drawing a ripple across the display.
            val interactionSource = remember { MutableInteractionSource() }
            BarrageTextBox(
                state = state,
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = {
                            state.editStatus = if (state.editStatus is EditBarrageStatus.Edit) {
                                EditBarrageStatus.Dismiss
                            } else {
                                EditBarrageStatus.Edit.Setting
                            }
                        }
                    )
            )
            // The menu button appears only while editing. Its top padding comes from the Scaffold
            // inner padding so it clears the top inset.
            BarrageAnimatedVisibility(
                visible = state.editStatus is EditBarrageStatus.Edit,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = innerPadding.calculateTopPadding(), end = 16.dp),
            ) {
                // This flag lives inside the AnimatedVisibility content, so it is dropped when the
                // button fades out, and the menu starts closed the next time editing begins.
                var menuExpanded by remember { mutableStateOf(false) }
                Box(modifier = Modifier) {
                    FloatingActionButton(
                        containerColor = MaterialTheme.colorScheme.tertiaryContainer,
                        contentColor = MaterialTheme.colorScheme.onTertiaryContainer,
                        onClick = {
                            menuExpanded = true
                        }
                    ) {
                        Icon(
                            imageVector = Icons.Default.Menu,
                            contentDescription = "menu",
                        )
                    }
                    DropdownMenu(
                        shape = MaterialTheme.shapes.extraLarge,
                        containerColor = MaterialTheme.colorScheme.surface,
                        expanded = menuExpanded,
                        onDismissRequest = { menuExpanded = false },
                        modifier = Modifier,
                    ) {
                        DropdownMenuItem(
                            text = { Text(text = stringResource(R.string.settings)) },
                            onClick = { },
                            leadingIcon = {
                                Icon(
                                    Icons.Outlined.Settings,
                                    contentDescription = null
                                )
                            }
                        )
                        DropdownMenuItem(
                            text = { Text(text = stringResource(R.string.mine)) },
                            onClick = { navigateToMine() },
                            leadingIcon = {
                                Icon(
                                    Icons.Outlined.AccountCircle,
                                    contentDescription = null
                                )
                            }
                        )
                    }
                }
            }
            // The editing panel is anchored to the bottom and composed after the text box, so its
            // controls take taps in that area.
            BarrageEditContent(
                state = state,
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
            )
        }
    }
}

/**
 * Picks the background from the status type. SolidColor fills the area with its colour; Video
 * hands its path, as a uri string, to VideoBackground at full size.
 */
@Composable
private fun BarrageBackgroundContent(
    status: BackgroundStatus,
    modifier: Modifier = Modifier,
) {
    Box(modifier = modifier) {
        when (status) {
            is BackgroundStatus.SolidColor -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(status.color)
                )
            }
            is BackgroundStatus.Video -> {
                VideoBackground(
                    videoUriString = status.path,
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
    }
}

/**
 * Stacks the active editor panel above the floating toolbar. AnimatedContent is keyed on
 * editStatus, so each toolbar choice swaps the panel with the default content transition.
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
private fun BarrageEditContent(
    state: BarrageState,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        AnimatedContent(
            targetState = state.editStatus,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 16.dp)
                .padding(horizontal = 16.dp)
                .align(Alignment.CenterHorizontally),
        ) { status ->
            when (status) {
                // Setting and Dismiss both render no panel. Setting is the status right after the
                // first tap, so at that point only the toolbar is visible.
                EditBarrageStatus.Edit.Setting,
                EditBarrageStatus.Dismiss -> {}
                EditBarrageStatus.Edit.Text -> {
                    InputTextContent(state = state, modifier = Modifier.fillMaxWidth())
                }
                EditBarrageStatus.Edit.Background -> {
                    // Picking a colour or a video replaces the whole backgroundStatus. Brightness
                    // changes go through changeLight instead of a direct assignment.
                    BackgroundEditContent(
                        status = state.backgroundStatus,
                        onBackgroundPick = { state.backgroundStatus = it },
                        light = state.light,
                        onLightChange = { state.changeLight(it) },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                EditBarrageStatus.Edit.Color -> {
                    // textStatus is replaced by a copy with only color changed, so the text and
                    // font stay as they were.
                    TextColorPickerContent(
                        color = state.textStatus.color,
                        onColorPick = {
                            state.textStatus = state.textStatus.copy(color = it)
                        },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                EditBarrageStatus.Edit.Size -> {
                    // The font scale is limited to 0.5 to 2, from half to double. Each change goes
                    // through changeFontSize rather than being assigned directly.
                    RenrevikSlider(
                        value = state.fontSizeScale,
                        onValueChange = { state.changeFontSize(it) },
                        valueRange = 0.5f..2f,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 24.dp),
                    )
                }
                EditBarrageStatus.Edit.Font -> {
                    // As with colour, only fontFamily changes in the copied textStatus.
                    TextFontPickerContent(
                        fontFamily = state.textStatus.fontFamily,
                        onFontPick = {
                            state.textStatus = state.textStatus.copy(fontFamily = it)
                        },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                EditBarrageStatus.Edit.Speed -> {
                    // The speed slider covers 0.5 to 5 and, unlike size, writes state.speed
                    // directly.
                    RenrevikSlider(
                        value = state.speed,
                        onValueChange = { state.speed = it },
                        valueRange = 0.5f..5f,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 24.dp),
                    )
                }
            }
        }

        // The toolbar shows for every Edit case, including Setting, and hides on Dismiss. The 48dp
        // bottom padding lifts it off the screen edge.
        BarrageAnimatedVisibility(
            visible = state.editStatus is EditBarrageStatus.Edit,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(bottom = 48.dp)
        ) {
            // expanded is fixed at true, so the toolbar never collapses. The inner Row scrolls
            // horizontally so all six buttons stay reachable on narrow screens.
            HorizontalFloatingToolbar(
                expanded = true,
                content = {
                    Row(
                        modifier = Modifier
                            .horizontalScroll(rememberScrollState()),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Each button is checked only while editStatus equals its own case.
                        // onCheckedChange ignores the new checked value and always selects that
                        // case, so tapping the button that is already selected keeps its panel
                        // open instead of closing it.
                        IconToggleButton(
                            checked = state.editStatus is EditBarrageStatus.Edit.Background,
                            onCheckedChange = { state.editStatus = EditBarrageStatus.Edit.Background }
                        ) {
                            Icon(
                                imageVector = Icons.Outlined.Wallpaper,
                                contentDescription = "background",
                                modifier = Modifier
                                    .padding(BarrageDefaultFloatingPadding)
                            )
                        }
                        IconToggleButton(
                            checked = state.editStatus is EditBarrageStatus.Edit.Text,
                            onCheckedChange = { state.editStatus = EditBarrageStatus.Edit.Text }
                        ) {
                            Icon(
                                imageVector = Icons.Outlined.TextFormat,
                                contentDescription = "text",
                                modifier = Modifier
                                    .padding(BarrageDefaultFloatingPadding)
                            )
                        }
                        IconToggleButton(
                            checked = state.editStatus is EditBarrageStatus.Edit.Color,
                            onCheckedChange = { state.editStatus = EditBarrageStatus.Edit.Color }
                        ) {
                            Icon(
                                imageVector = Icons.Default.Palette,
                                contentDescription = "color",
                                modifier = Modifier
                                    .padding(BarrageDefaultFloatingPadding)
                            )
                        }
                        IconToggleButton(
                            checked = state.editStatus is EditBarrageStatus.Edit.Size,
                            onCheckedChange = { state.editStatus = EditBarrageStatus.Edit.Size }
                        ) {
                            Icon(
                                imageVector = Icons.Outlined.FormatSize,
                                contentDescription = "size",
                                modifier = Modifier
                                    .padding(BarrageDefaultFloatingPadding)
                            )
                        }
                        IconToggleButton(
                            checked = state.editStatus is EditBarrageStatus.Edit.Font,
                            onCheckedChange = { state.editStatus = EditBarrageStatus.Edit.Font }
                        ) {
                            Icon(
                                imageVector = Icons.Outlined.FontDownload,
                                contentDescription = "font",
                                modifier = Modifier
                                    .padding(BarrageDefaultFloatingPadding)
                            )
                        }
                        IconToggleButton(
                            checked = state.editStatus is EditBarrageStatus.Edit.Speed,
                            onCheckedChange = { state.editStatus = EditBarrageStatus.Edit.Speed }
                        ) {
                            Icon(
                                imageVector = Icons.Default.Speed,
                                contentDescription = "speed",
                                modifier = Modifier
                                    .padding(BarrageDefaultFloatingPadding)
                            )
                        }
                    }
                }
            )
        }
    }
}

/**
 * A fade in and fade out wrapper used for both the menu button and the toolbar, so both appear and
 * disappear with the same transition.
 */
@Composable
internal fun BarrageAnimatedVisibility(
    visible: Boolean,
    modifier: Modifier = Modifier,
    content: @Composable AnimatedVisibilityScope.() -> Unit,
) {
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(),
        exit = fadeOut(),
        content = content,
    )
}

/**
 * Edits a local draft of the barrage text. The draft only reaches the state when Send is pressed;
 * the picker sheet and the clear button change only the draft.
 */
@Composable
private fun InputTextContent(
    state: BarrageState,
    modifier: Modifier = Modifier,
) {
    var openTextPicker by remember { mutableStateOf(false) }
    // The placeholder text is shown as an empty field
    var text by remember {
        // The draft is seeded once per entry into composition. Since AnimatedContent removes this
        // panel when another is chosen, reopening the Text panel seeds it again from state. For
        // example, if textStatus.text equals BarrageDefaultText, the field starts as ""; if it is
        // "hello", the field starts as "hello".
        mutableStateOf(
            if (state.textStatus.text == BarrageDefaultText) {
                ""
            } else {
                state.textStatus.text
            }
        )
    }
    Card(modifier = modifier) {
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, end = 24.dp, top = 16.dp),
            label = { Text(text = stringResource(R.string.please_input_barrage_content)) },
            trailingIcon = {
                if (text.isNotEmpty()) {
                    // The clear button appears only when the draft is non-empty and empties the
                    // draft, not the shown barrage.
                    IconButton(onClick = { text = "" }) {
                        Icon(
                            imageVector = Icons.Default.Clear,
                            contentDescription = "clear",
                        )
                    }
                }
            },
            shape = CardDefaults.shape,
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp)
                .padding(horizontal = 24.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Both buttons use weight(1f), so they split the row width equally after the 16dp gap.
            Button(
                modifier = Modifier.weight(1f),
                onClick = { openTextPicker = true }
            ) {
                InputTextPickerButtonContent()
            }
            val clickEnable by remember {
                // Recomputed whenever the draft or the current text changes. Send is enabled only
                // for a non-blank draft that differs from what is shown. For example, a draft of
                // "hi" while "hi" is shown is disabled, "   " is disabled because it is blank, and
                // "hey" while "hi" is shown is enabled.
                derivedStateOf {
                    text.isNotBlank() && (state.textStatus.text != text)
                }
            }
            Button(
                modifier = Modifier.weight(1f),
                enabled = clickEnable,
                onClick = { state.changeText(text) },
            ) {
                InputTextSendButtonContent()
            }
        }
    }
    // A text chosen in the sheet only fills the draft; the user still has to press Send.
    TextBottomSheetPicker(
        visible = openTextPicker,
        onVisibleChange = { openTextPicker = it },
        onTextPick = { text = it }
    )
}

/**
 * Lays the font chips out in a FlowRow, so they wrap onto further lines when they don't fit one
 * row.
 */
@Composable
private fun TextFontPickerContent(
    fontFamily: RenrevikFontFamily,
    onFontPick: (RenrevikFontFamily) -> Unit,
    modifier: Modifier = Modifier,
) {
    Card(modifier = modifier) {
        FlowRow(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            TextFontPickerItems(
                fontFamily = fontFamily,
                onFontPick = onFontPick,
            )
        }
    }
}

/**
 * The colour choices are Color.Green followed by DefaultsColorList. The current text colour is
 * passed so the row can mark it.
 */
@Composable
private fun TextColorPickerContent(
    color: Color,
    onColorPick: (Color) -> Unit,
    modifier: Modifier = Modifier,
) {
    Card(modifier = modifier) {
        ColorPickerRow(
            color = color,
            onValueChange = onColorPick,
            list = listOf(Color.Green) + DefaultsColorList,
        )
    }
}

/**
 * Shows three controls in one card: solid colour swatches, a row of video background previews, and
 * the brightness slider.
 */
@Composable
private fun BackgroundEditContent(
    status: BackgroundStatus,
    onBackgroundPick: (BackgroundStatus) -> Unit,
    light: Float,
    onLightChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
) {
    Card(modifier = modifier) {
        // Color.Black is placed ahead of the shared default colours for backgrounds.
        val colors = listOf(Color.Black) + DefaultsColorList
        // This is null when the current background is a video rather than a solid colour.
        val selected = (status as? BackgroundStatus.SolidColor)?.color
        ColorPickerRow(
            color = selected,
            onValueChange = { onBackgroundPick(BackgroundStatus.SolidColor(it)) },
            list = colors,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
        )
        val context = LocalContext.current
        // Loader able to decode video frames for the background previews
        val imageLoader = remember {
            // The loader gets VideoFrameDecoder so Coil can decode a frame from each video file
            // for the previews. It is remembered, so it is built once per time the panel enters
            // composition rather than on every recomposition.
            ImageLoader.Builder(context).components {
                add(VideoFrameDecoder.Factory())
            }.build()
        }
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // There is one item per entry in BackgroundVideoAssetPaths. ImageItemContent returns a
            // function that is invoked at once with the item scope and index.
            items(count = BackgroundVideoAssetPaths.size) { index ->
                ImageItemContent(BackgroundVideoAssetPaths, context, onBackgroundPick, imageLoader)(this, index)
            }
        }

        // Brightness ranges from 0.1 to 1, so the slider's lowest value is above zero.
        RenrevikSlider(
            value = light,
            onValueChange = onLightChange,
            valueRange = 0.1f..1f,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .padding(bottom = 16.dp),
        )
    }
}

/**
 * Padding of the toolbar's icons inside their 40dp buttons.
 */
val BarrageDefaultFloatingPadding = 4.dp

/**
 * Emits the icon and label straight into the Button's row. The icon is 18dp and the label starts
 * 8dp after it.
 */
@Composable
fun InputTextPickerButtonContent() {
    Icon(
        imageVector = Icons.Default.ShortText,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
    )
    Text(text = "选择文案", modifier = Modifier.padding(start = 8.dp))
}

/**
 * Same layout as the picker button: an 18dp icon, then a label 8dp after it.
 */
@Composable
fun InputTextSendButtonContent() {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.Send,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
    )
    Text(text = "发送", modifier = Modifier.padding(start = 8.dp))
}

/**
 * One chip per font, its name drawn in that font; the current one is checked.
 */
@Composable
fun TextFontPickerItems(
    fontFamily: RenrevikFontFamily,
    onFontPick: (RenrevikFontFamily) -> Unit,
) {
    // Chips follow BarrageFontFamilyList order. Selection is decided by equality with fontFamily,
    // and only the selected chip gets the check icon.
    BarrageFontFamilyList.forEach { item ->
        FilterChip(
            selected = item == fontFamily,
            onClick = { onFontPick(item) },
            label = { Text(text = item.name, fontFamily = item.font) },
            leadingIcon = if (item == fontFamily) {
                { Icon(imageVector = Icons.Default.Check, contentDescription = null) }
            } else null,
        )
    }
}
