package renrevik.common.fundamental.protocol.payment

import kotlinx.serialization.Serializable
import renrevik.common.fundamental.constants.PaymentMethod

@Serializable
data class OrderRequest(val productId: Int, val method: PaymentMethod)

/** An order as the server keeps it; price is what the product cost when ordered. */
@Serializable
data class Order(val id: Int, val product: String, val price: Double, val method: PaymentMethod, val paid: Boolean)

@Serializable
data class OrdersReply(val orders: List<Order>)

/** The billing service's answer for an order. */
@Serializable
data class PayReply(val paid: Boolean)
