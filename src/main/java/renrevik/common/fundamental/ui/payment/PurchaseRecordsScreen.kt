/*
 * Shows the signed-in user's orders, fetched once from the server, under a top bar that navigates
 * back. A launched effect reads the token from the user data store. It then either sets a login
 * message or fills `orders`, and a server error's message goes into `message`. The body picks one
 * of four views from those two values: the message, a loading spinner while the orders are
 * unknown, an empty-list text, or one row per order.
 */
package renrevik.common.fundamental.ui.payment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.first
import renrevik.common.basic.widget.ProcessLoading
import renrevik.common.basic.widget.RenrevikTopBar
import renrevik.common.fundamental.ServerClient
import renrevik.common.fundamental.ServerException
import renrevik.common.fundamental.constants.PaymentMethod
import renrevik.common.fundamental.datasource.getUserDataStore
import renrevik.common.fundamental.protocol.payment.Order

/** The logged-in user's orders, as the server keeps them. */
@Composable
fun PurchaseRecordsScreen(navigateUp: () -> Unit) {
    val context = LocalContext.current
    // Null means the server hasn't answered yet, which is different from an empty list, meaning
    // the user has no orders.
    var orders by remember { mutableStateOf<List<Order>?>(null) }
    // Any non-null message wins over the orders in the `when` below, so an error hides the list.
    var message by remember { mutableStateOf<String?>(null) }
    // Keyed on Unit, so the fetch runs once when the screen enters composition, not on every
    // recomposition, and leaving the screen cancels it.
    LaunchedEffect(Unit) {
        // first() takes the stored value as it is now instead of collecting updates, so logging in
        // while this screen is open doesn't refetch.
        val token = context.getUserDataStore().data.first().token.token
        // An empty token counts as logged out, the same as a missing one.
        if (token.isNullOrEmpty()) {
            message = "请先登录"
        } else try {
            // Only ServerException is caught; any other exception thrown here escapes the effect.
            orders = ServerClient.orders(token).orders
        } catch (e: ServerException) {
            message = e.message
        }
    }
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = { RenrevikTopBar(title = "购买记录", navigateUp = navigateUp) },
    ) { padding ->
        val list = orders
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentAlignment = Alignment.Center,
        ) {
            // `list` is a plain local copy of the delegated `orders`, which lets the branches
            // below smart-cast it to non-null.
            when {
                // orEmpty only satisfies the type, because a delegated property can't be
                // smart-cast; this branch is reached only with a non-null message.
                message != null -> Text(text = message.orEmpty())
                list == null -> ProcessLoading()
                list.isEmpty() -> Text(text = "暂无购买记录")
                else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Rows are keyed by order id so they keep their identity when the list
                    // changes; LazyColumn throws if two orders share an id.
                    items(list, key = { it.id }) { order ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Column {
                                Text(text = order.product)
                                // Every method other than WECHAT gets the Alipay label.
                                Text(
                                    text = if (order.method == PaymentMethod.WECHAT) "微信支付" else "支付宝支付",
                                    fontSize = 12.sp,
                                )
                            }
                            Column(horizontalAlignment = Alignment.End) {
                                // The price is printed as the value gives it, with no formatting
                                // beyond the yuan sign.
                                Text(text = "￥${order.price}", color = MaterialTheme.colorScheme.primary)
                                Text(text = if (order.paid) "已支付" else "未支付", fontSize = 12.sp)
                            }
                        }
                        // A divider follows every row, the last one included.
                        HorizontalDivider()
                    }
                }
            }
        }
    }
}
