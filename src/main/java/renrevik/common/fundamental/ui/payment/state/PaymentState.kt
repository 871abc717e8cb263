/*
 * Holds the payment screen's Compose state and runs the purchase against the server.
 * rememberPaymentState creates one PaymentState per composition and loads the products in a
 * launched effect. pay() reads the user's token and creates an order, or reuses the pending one
 * when the request is identical. It then asks the server to pay that order, and on success marks
 * the user as VIP in the basic data store and navigates up. Progress, success and every error all
 * surface through `processing`.
 */
package renrevik.common.fundamental.ui.payment.state

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import renrevik.common.basic.widget.ProcessDialogStatus
import renrevik.common.fundamental.ServerClient
import renrevik.common.fundamental.ServerException
import renrevik.common.fundamental.constants.PaymentMethod
import renrevik.common.fundamental.datasource.getBasicDataStore
import renrevik.common.fundamental.datasource.getUserDataStore
import renrevik.common.fundamental.protocol.payment.OrderRequest
import renrevik.common.fundamental.protocol.payment.ProductsReply

/**
 * The scope comes from rememberCoroutineScope, so work started by pay() is cancelled when the
 * composable leaves.
 */
class PaymentState(
    private val context: Context,
    private val scope: CoroutineScope,
    private val navigateUp: () -> Unit,
) {
    /**
     * Only loadProducts replaces the list, and it stays empty until the server answers.
     */
    var products by mutableStateOf<List<ProductsReply.Product>>(emptyList())
        private set
    var pickedProduct by mutableStateOf<ProductsReply.Product?>(null)
    var pickedPaymentMethod by mutableStateOf(PaymentMethod.WECHAT)
    /**
     * Dismiss means no dialog; every path through pay() ends in Processing, Success or Failure.
     */
    var processing by mutableStateOf<ProcessDialogStatus>(ProcessDialogStatus.Dismiss)

    // The last order and what it was for: paying for the same again asks about that order once more.
    private var pending: Pair<OrderRequest, Int>? = null

    /**
     * Called from the launched effect on its coroutine; on failure the products stay as they were,
     * empty at first, and the error shows as a Failure dialog.
     */
    internal suspend fun loadProducts() {
        try {
            products = ServerClient.products().products
        } catch (e: ServerException) {
            processing = ProcessDialogStatus.Failure(e.message.orEmpty())
        }
    }

    fun pay() {
        // Copied at tap time, so the coroutine pays for the product that was picked when the
        // button was pressed.
        val product = pickedProduct
        if (product == null) {
            processing = ProcessDialogStatus.Failure("请选择商品")
            return
        }
        // Set before launching so the dialog shows at once, while the token read is still pending.
        processing = ProcessDialogStatus.Processing
        // Runs on the main thread, where navigateUp and the state writes below take place.
        scope.launch(Dispatchers.Main) {
            val token = context.getUserDataStore().data.first().token.token
            if (token.isNullOrEmpty()) {
                processing = ProcessDialogStatus.Failure("请先登录")
                return@launch
            }
            // The try expression yields the final status, and processing is assigned once, after
            // the chosen branch finishes.
            processing = try {
                // Unlike the product, the payment method is read inside the coroutine.
                val request = OrderRequest(productId = product.id, method = pickedPaymentMethod)
                // The stored id is reused only for an equal request. For example, paying twice for
                // the same product by WeChat sends one order; switching to Alipay creates a new
                // order and replaces `pending`.
                val orderId = pending?.takeIf { it.first == request }?.second
                    ?: ServerClient.order(token, request).id.also { pending = request to it }
                // `pending` is left in place after a successful payment too.
                if (ServerClient.pay(token, orderId).paid) {
                    // updateData applies the transform to the stored value and persists the
                    // result, changing only isVip.
                    context.getBasicDataStore().updateData { it.copy(paymentStatus = it.paymentStatus.copy(isVip = true)) }
                    // navigateUp is called before the Success status is assigned.
                    navigateUp()
                    ProcessDialogStatus.Success("支付成功")
                } else {
                    ProcessDialogStatus.Failure("支付未完成")
                }
            } catch (e: ServerException) {
                // Only ServerException becomes a Failure here; any other exception leaves
                // processing at Processing.
                ProcessDialogStatus.Failure(e.message.orEmpty())
            }
        }
    }
}

/** The payment screen's state; the products load from the server as the screen opens. */
@Composable
fun rememberPaymentState(navigateUp: () -> Unit): PaymentState {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember has no keys, so the first context, scope and navigateUp are kept, and a new
    // navigateUp passed on a later recomposition is ignored.
    val state = remember { PaymentState(context = context, scope = scope, navigateUp = navigateUp) }
    // Keyed on the state, so the products load once for each remembered instance.
    LaunchedEffect(state) { state.loadProducts() }
    return state
}
