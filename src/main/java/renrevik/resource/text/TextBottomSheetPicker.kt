/*
 * Shows a bottom sheet where the user browses texts grouped by type and picks one. Nothing is
 * composed unless visible is true; inside, a LaunchedEffect fills a state list of text types, and
 * a loading indicator shows while that list is empty. Once the list is filled, a scrollable tab
 * row and a horizontal pager share one pager state, so tapping a tab scrolls the pager and swiping
 * the pager moves the selected tab. Each page is a two-column staggered grid of cards, and a
 * card's check button hands its text to onTextPick and then closes the sheet.
 */
package renrevik.resource.text

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import renrevik.common.basic.widget.RenrevikBottomSheet
import renrevik.common.basic.widget.ProcessLoading

@Composable
fun TextBottomSheetPicker(
    visible: Boolean,
    onVisibleChange: (Boolean) -> Unit,
    onTextPick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // When visible turns false, this whole block leaves composition, so the remembered list and
    // the effect are dropped and reopening the sheet loads the texts again.
    if (visible) {
        // The context is captured here because generateRenrevikTexts needs it inside the effect.
        val context = LocalContext.current
        // A snapshot state list is used so that filling it from the effect recomposes the sheet
        // from the loading box to the tabs.
        val textTypes = remember {
            mutableStateListOf<RenrevikTexts.TextType>()
        }
        // Load the texts once, off the main thread
        LaunchedEffect(Unit) {
            withContext(Dispatchers.Default) {
                val db = context.generateRenrevikTexts()
                // Clearing before adding leaves the list holding exactly db.data; if db.data is
                // empty, the list stays empty and the loading indicator never goes away.
                textTypes.apply {
                    clear()
                    addAll(db.data)
                }
            }
        }

        RenrevikBottomSheet(
            visible = visible,
            onVisibleChange = onVisibleChange,
            topContent = { Text(text = "Text") },
            bottomContent = {
                Button(
                    onClick = { onVisibleChange(false) },
                    content = { M3Icon(Icon.close) },
                )
            },
        ) {
            // The weight lets the loading box take the remaining height of the sheet between its
            // top and bottom content.
            if (textTypes.isEmpty()) Box(
                modifier = Modifier.weight(1f)
            ) {
                ProcessLoading()
            }
            else {
                // Tab clicks need this scope because animateScrollToPage suspends and cannot run
                // directly in an onClick.
                val scope = rememberCoroutineScope()
                // The page count lambda reads textTypes.size, and the pager state is only created
                // after the list is non-empty, so the pager always has at least one page.
                val pagerState = rememberPagerState { textTypes.size }
                PrimaryScrollableTabRow(
                    selectedTabIndex = pagerState.currentPage,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // Tab index i matches page index i; with three types, tapping the third tab
                    // animates the pager to page 2.
                    textTypes.forEachIndexed { i, t ->
                        Tab(
                            selected = pagerState.currentPage == i,
                            onClick = {scope.launch { pagerState.animateScrollToPage(i) }},
                            content = {
                                Text(
                                    text = t.type,
                                    modifier = Modifier.padding(vertical = 16.dp),
                                    color = Color.White,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                        )
                    }
                }

                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                ) { page ->
                    val textType = textTypes[page]
                    LazyVerticalStaggeredGrid(
                        columns = StaggeredGridCells.Fixed(2),
                        modifier = Modifier
                            .fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalItemSpacing = 16.dp,
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        // Items are produced by count and looked up by index; with two fixed
                        // columns, the texts at index 0 and 1 start the two columns, and cards of
                        // different heights stagger below them.
                        items(textType.texts.size) { textIndex ->
                            val text = textType.texts[textIndex]
                            Card(modifier = Modifier.fillMaxWidth()) {
                                Text(
                                    text = text,
                                    modifier = Modifier.padding(16.dp),
                                )
                                // The full-width box with BottomEnd alignment puts the check
                                // button at the end of the card, below the text. A click passes
                                // the text to onTextPick first and only then closes the sheet.
                                Box(
                                    modifier = Modifier.fillMaxWidth(),
                                    contentAlignment = Alignment.BottomEnd,
                                    content = {
                                        IconButton(
                                            onClick = {
                                                onTextPick(text)
                                                onVisibleChange(false)
                                            },
                                            content = { M3Icon(Icon.check) }
                                        )
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
