/*
 * The server's list of products on offer. Each product has an id, a name, its actualPrice and its
 * originPrice.
 */
package renrevik.common.fundamental.protocol.payment

import kotlinx.serialization.Serializable

@Serializable
data class ProductsReply(val products: List<Product>) {
    @Serializable
    data class Product(val id: Int, val name: String, val actualPrice: Double, val originPrice: Double)
}
