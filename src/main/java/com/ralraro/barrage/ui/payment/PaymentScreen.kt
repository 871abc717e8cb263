/*
 * Builds a VIP payment screen: an endlessly auto-scrolling image backdrop with a back button and a
 * purchase-records link, above a panel where the user picks a product and a payment method and
 * taps pay. PaymentScreen reads the products, the picked product, the picked method and the
 * processing status from the state returned by rememberPaymentState. It writes every pick straight
 * back to that state, so the pickers hold no state of their own. ProductsPicker shows a
 * placeholder with a spinner until the product list is non-empty, then one ProductItem per
 * product. The backdrop is moved by autoScroll, which a LaunchedEffect calls in a loop for as long
 * as the screen is shown.
 */
package com.ralraro.barrage.ui.payment

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralraro.barrage.R
import renrevik.common.basic.widget.ProcessDialog
import renrevik.common.basic.widget.ProcessDialogStatus
import renrevik.common.fundamental.constants.PaymentMethod
import renrevik.common.fundamental.protocol.payment.ProductsReply
import renrevik.common.fundamental.ui.payment.state.rememberPaymentState

/**
 * Distance in pixels that one autoScroll call moves the list; with the default 800 ms linear tween
 * that is 250 pixels per second.
 */
const val SCROLL_DX = 200f

/**
 * Wires the payment state into the layout. The top Box gets whatever height the bottom panel
 * leaves over through weight(1f), and the back button and the record link call the two navigation
 * lambdas directly.
 */
@Composable
fun PaymentScreen(navigateUp: () -> Unit, navigateToVipService: () -> Unit) {
    Scaffold(modifier = Modifier
        .fillMaxSize()) { innerPadding ->
        val state = rememberPaymentState(navigateUp)
        // Shared by the LazyColumn and the auto-scroll effect; the effect moves the list by
        // driving this state, not the list itself.
        val listState = rememberLazyListState()
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                // Keeps the background list scrolling on its own
                LaunchedEffect(Unit) {
                    // The Unit key starts this effect once when the Box enters composition and
                    // cancels it when the Box leaves, which is what ends the loop. Each pass
                    // suspends for the full length of one animation, so the loop does not spin
                    // even when the list can no longer move.
                    while (true) {
                        listState.autoScroll()
                    }
                }
                LazyColumn(modifier = Modifier.fillMaxWidth(), state = listState) {
                    // Int.MAX_VALUE items make the list practically endless; LazyColumn composes
                    // only the rows on screen, so the count costs nothing up front.
                    items(Int.MAX_VALUE) {
                        // Picks the resource id by offset: even indices use img_payment_bg and odd
                        // indices the id one above it, so two images alternate down the list. For
                        // example, index 5 gives img_payment_bg + 1.
                        val id = it % 2 + R.drawable.img_payment_bg
                        Image(
                            painter = painterResource(id), contentDescription = null,
                            modifier = Modifier.fillMaxWidth(), contentScale = ContentScale.FillWidth
                        )
                    }
                }
                // Drawn after the list inside the same Box, so the back button and the record link
                // sit on top of the images; statusBarsPadding keeps them below the status bar.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .statusBarsPadding()
                        .padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    IconButton(onClick = navigateUp) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Default.ArrowBack,
                            contentDescription = null,
                            tint = Color.White
                        )
                    }
                    TextButton(onClick = navigateToVipService) {
                        Text(text = "购买记录", color = Color.White)
                    }
                }
                // Fades the bottom 80 dp of the backdrop from transparent into the theme
                // background, so the images blend into the panel below.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(80.dp)
                        .align(Alignment.BottomCenter)
                        .background(
                            brush = Brush.verticalGradient(
                                colors = listOf(
                                    Color.Transparent,
                                    MaterialTheme.colorScheme.background
                                )
                            )
                        )
                )
            }
            // The panel is measured at its own height, and everything it leaves goes to the
            // weighted backdrop above it.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    "解锁所有功能",
                    modifier = Modifier.padding(start = 16.dp),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    fontStyle = FontStyle.Italic
                )
                Text(
                    "更多创意可能，升级您的编辑体验，订阅 VIP 版，尽享高级功能",
                    modifier = Modifier.padding(start = 16.dp),
                    fontSize = 10.sp,
                    fontStyle = FontStyle.Italic
                )
                Text(
                    "智能消除笔、AI抠图、老照片上色、照片卡通化、照片修复等功能无限制使用",
                    modifier = Modifier.padding(start = 16.dp),
                    fontSize = 10.sp,
                    fontStyle = FontStyle.Italic,
                    fontWeight = FontWeight.Bold
                )
                // A pick is written straight into the state, and the same state value comes back
                // as product, so the highlight follows the state on the next recomposition.
                ProductsPicker(
                    list = state.products,
                    product = state.pickedProduct,
                    onPick = { state.pickedProduct = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 16.dp)
                )
                PaymentMethodPicker(
                    method = state.pickedPaymentMethod,
                    onPick = { state.pickedPaymentMethod = it },
                    modifier = Modifier
                        .fillMaxWidth()
                )
                // navigationBarsPadding adds the system navigation bar inset below the button, on
                // top of the 8 dp top padding.
                Button(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(top = 8.dp)
                        .navigationBarsPadding(),
                    onClick = state::pay
                ) {
                    Text("支付")
                }
            }
        }
        // Shown according to the state's processing status; dismissing it sets that status to
        // Dismiss, which is how the dialog is hidden again.
        ProcessDialog(state.processing) { state.processing = ProcessDialogStatus.Dismiss }
    }
}

/**
 * Lays out the products side by side, each weighted equally so they share the row width. Only the
 * first product shows the pulsing badge instead of the struck-through original price. A card
 * counts as selected when it equals product, so a null product selects none.
 */
@Composable
private fun ProductsPicker(
    list: List<ProductsReply.Product>,
    product: ProductsReply.Product?,
    onPick: (ProductsReply.Product) -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top
    ) {
        // An empty list is treated as still loading: the invisible placeholder keeps the row at a
        // card's height, and the spinner is drawn centered over it.
        if (list.isEmpty()) {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                PlaceholderProduct()
                CircularProgressIndicator()
            }
        } else list.forEachIndexed { index, item ->
            ProductItem(
                item,
                index == 0,
                selected = item == product,
                onClick = { onPick(item) },
                modifier = Modifier.weight(1f)
            )
        }
    }
}

/**
 * Builds one product card, where modifier order matters. Background and the optional border cover
 * the full card, clickable comes next so the whole card including its padding reacts to taps, and
 * the 16 dp padding is applied inside.
 */
@Composable
private fun ProductItem(
    product: ProductsReply.Product,
    showBadge: Boolean,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = if (selected) {
            modifier
                .background(
                    color = Color(0xFF212121),
                    shape = MaterialTheme.shapes.medium
                )
                .border(
                    width = 1.dp,
                    color = MaterialTheme.colorScheme.primary,
                    shape = MaterialTheme.shapes.medium
                )
        } else {
            modifier.background(
                color = Color(0xFF212121),
                shape = MaterialTheme.shapes.medium
            )
        }
            .clickable(onClick = onClick)
            .padding(vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Text(product.name, fontSize = 10.sp)
        // alignByBaseline lines the small currency sign up with the baseline of the larger price
        // digits, even though their font sizes differ.
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
            Text(
                "￥",
                modifier = Modifier.alignByBaseline(),
                color = MaterialTheme.colorScheme.primary,
                fontSize = 10.sp
            )
            // actualPrice is shown through toString in whatever form that value prints, while the
            // original price below is cut to a whole number.
            Text(
                product.actualPrice.toString(),
                modifier = Modifier.alignByBaseline(),
                color = MaterialTheme.colorScheme.primary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // Only the first card pulses: the badge scales from 0.8 to 1.2 over 500 ms and back again
        // in Reverse mode, so one full pulse takes 1000 ms and repeats while the card is shown.
        if (showBadge) {
            val transition = rememberInfiniteTransition(label = "infinite")
            val scale by transition.animateFloat(
                initialValue = 0.8f,
                targetValue = 1.2f,
                animationSpec = infiniteRepeatable(
                    animation = tween(500),
                    repeatMode = RepeatMode.Reverse
                ),
                label = "Text Scale Animation"
            )
            Text(
                "限时特惠",
                modifier = Modifier.scale(scale),
                color = MaterialTheme.colorScheme.primary,
                fontSize = 8.sp,
                fontStyle = FontStyle.Italic,
                fontWeight = FontWeight.Bold
            )
        } else {
            // toInt keeps only the whole part of the original price, so a value of 29.9 would read
            // as 29, with the whole text struck through.
            Text(
                "原价￥${product.originPrice.toInt()}",
                fontSize = 8.sp,
                textDecoration = TextDecoration.LineThrough
            )
        }
    }
}

/**
 * Mirrors ProductItem's column with empty strings at the same font sizes and padding, so it takes
 * up the height of a real card without showing anything; ProductsPicker overlays the loading
 * spinner on it.
 */
@Composable
fun PlaceholderProduct() {
    Column(
        modifier = Modifier
            .padding(vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Text("", fontSize = 10.sp)
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
            Text(
                "",
                modifier = Modifier.alignByBaseline(),
                color = MaterialTheme.colorScheme.primary,
                fontSize = 10.sp
            )
            Text(
                "",
                modifier = Modifier.alignByBaseline(),
                color = MaterialTheme.colorScheme.primary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Text("", fontSize = 8.sp, textDecoration = TextDecoration.LineThrough)
    }
}

/**
 * Shows the two payment options as rows. The current method gets the dark rounded background and a
 * filled dot, the other gets an empty gray ring, and tapping a row only reports that method
 * through onPick without changing anything itself.
 */
@Composable
private fun PaymentMethodPicker(
    method: PaymentMethod,
    onPick: (PaymentMethod) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // clip comes before clickable so the press ripple stays inside the rounded shape, and the
        // 8 dp padding lies inside the tappable area.
        Row(
            modifier = (if (method == PaymentMethod.WECHAT)
                Modifier.background(
                    color = Color(0xFF212121),
                    shape = MaterialTheme.shapes.small
                )
            else
                Modifier)
                .fillMaxWidth()
                .clip(MaterialTheme.shapes.small)
                .clickable(onClick = { onPick(PaymentMethod.WECHAT) })
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Image(
                painter = painterResource(R.drawable.ic_payment_wechat),
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
            Text(
                "微信支付",
                modifier = Modifier.padding(start = 8.dp),
                fontSize = 10.sp
            )
            // Takes the free width, pushing the selection dot to the right edge.
            Spacer(Modifier.weight(1f))
            Box(
                modifier = if (method == PaymentMethod.WECHAT)
                    Modifier
                        .size(12.dp)
                        .background(
                            MaterialTheme.colorScheme.primary,
                            CircleShape
                        )
                else
                    Modifier
                        .size(12.dp)
                        .border(
                            width = 1.dp,
                            color = Color.LightGray,
                            shape = CircleShape
                        )
            )
        }
        // The condition is written the other way round from the row above, but it still gives the
        // background only when ALIPAY is picked.
        Row(
            modifier = (if (method != PaymentMethod.ALIPAY)
                Modifier
            else
                Modifier.background(
                    color = Color(0xFF212121),
                    shape = MaterialTheme.shapes.small
                ))
                .fillMaxWidth()
                .clip(MaterialTheme.shapes.small)
                .clickable(onClick = { onPick(PaymentMethod.ALIPAY) })
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Image(
                painter = painterResource(R.drawable.ic_payment_alipay),
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
            Text(
                "支付宝支付",
                modifier = Modifier.padding(start = 8.dp),
                fontSize = 10.sp
            )
            Spacer(Modifier.weight(1f))
            Box(
                modifier = if (method == PaymentMethod.ALIPAY)
                    Modifier
                        .size(12.dp)
                        .background(
                            MaterialTheme.colorScheme.primary,
                            CircleShape
                        )
                else
                    Modifier
                        .size(12.dp)
                        .border(
                            width = 1.dp,
                            color = Color.LightGray,
                            shape = CircleShape
                        )
            )
        }
    }
}

/**
 * Scrolls once by SCROLL_DX pixels along the animated curve and then returns; the caller loops it
 * for continuous motion. PreventUserInput means a user drag cannot take over the scroll while this
 * runs.
 */
suspend fun ScrollableState.autoScroll(
    animationSpec: AnimationSpec<Float> = tween(durationMillis = 800, easing = LinearEasing)
) {
    // Holds how far the scroll has actually moved so far, so each frame asks only for the gap
    // between the animated value and that distance.
    var previousValue = 0F
    scroll(scrollPriority = MutatePriority.PreventUserInput) {
        // animate reports absolute values from 0 to SCROLL_DX, while scrollBy wants a delta and
        // returns what it consumed. Frames at 50 and 120 request 50 and then 70; if the first
        // frame moved only 30, the second requests 90.
        animate(0F, SCROLL_DX, animationSpec = animationSpec) { value, _ ->
            previousValue += scrollBy(value - previousValue)
        }
    }
}
