/*
 * The two ways an order can be paid; sent in OrderRequest and returned in Order.
 */
package renrevik.common.fundamental.constants

enum class PaymentMethod { WECHAT, ALIPAY }
