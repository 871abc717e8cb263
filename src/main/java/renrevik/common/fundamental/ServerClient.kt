/*
 * Sends JSON requests to the server and decodes the replies into the protocol types. Each public
 * method names an HTTP method and a path, and adds a token and a serialized body where needed. The
 * shared call helper opens the connection, writes the body, reads the reply and decodes it.
 * Connection failures and non-2xx replies both come out as ServerException, whose message the UI
 * states show. keepAccount stores what a login returns in the user and basic data stores.
 */
package renrevik.common.fundamental

import android.content.Context
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import renrevik.common.fundamental.datasource.UserToken
import renrevik.common.fundamental.datasource.getBasicDataStore
import renrevik.common.fundamental.datasource.getUserDataStore
import renrevik.common.fundamental.protocol.ErrorReply
import renrevik.common.fundamental.protocol.feedback.FeedbackRequest
import renrevik.common.fundamental.protocol.payment.Order
import renrevik.common.fundamental.protocol.payment.OrderRequest
import renrevik.common.fundamental.protocol.payment.OrdersReply
import renrevik.common.fundamental.protocol.payment.PayReply
import renrevik.common.fundamental.protocol.payment.ProductsReply
import renrevik.common.fundamental.protocol.user.AccountReply
import renrevik.common.fundamental.protocol.user.AccountRequest

/** A refused request or a failed connection; the message is fit to show the user. */
internal class ServerException(message: String) : Exception(message)

/**
 * The app's client for the maker's server at BuildConfig.SERVER_URL. Every call runs on
 * Dispatchers.IO and throws ServerException when it fails.
 */
internal object ServerClient {
    /**
     * Unknown keys in replies are skipped, so extra fields from the server don't break decoding.
     */
    private val json = Json { ignoreUnknownKeys = true }

    suspend fun register(request: AccountRequest): AccountReply =
        call("POST", "/user/register", body = json.encodeToString(request))

    suspend fun login(request: AccountRequest): AccountReply =
        call("POST", "/user/login", body = json.encodeToString(request))

    suspend fun guestLogin(): AccountReply = call("POST", "/user/guest", body = "{}")

    suspend fun feedback(request: FeedbackRequest): Unit =
        call("POST", "/feedback", body = json.encodeToString(request))

    suspend fun products(): ProductsReply = call("GET", "/products")

    suspend fun order(token: String, request: OrderRequest): Order =
        call("POST", "/orders", token, json.encodeToString(request))

    suspend fun orders(token: String): OrdersReply = call("GET", "/orders", token)

    // WeChat Pay and Alipay are reached through the server, which answers whether the order is paid.
    suspend fun pay(token: String, orderId: Int): PayReply = call("POST", "/orders/$orderId/pay", token, "{}")

    /**
     * The reified T lets each caller's return type pick the serializer; for example, products()
     * decodes into ProductsReply.
     */
    private suspend inline fun <reified T> call(method: String, path: String, token: String? = null, body: String? = null): T =
        withContext(Dispatchers.IO) {
            // Any IOException from opening, writing or reading becomes a fixed network message.
            // ServerException isn't an IOException, so a refusal from the server passes through
            // with the server's own message.
            val text = try {
                // The path is appended directly to SERVER_URL, so every path starts with a slash.
                val connection = URL(BuildConfig.SERVER_URL + path).openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = method
                    // Both timeouts are 5000 ms. A timeout raises an IOException and turns into
                    // the network message.
                    connection.connectTimeout = 5000
                    connection.readTimeout = 5000
                    // The token goes into the Authorization header as it is, with no scheme
                    // prefix.
                    token?.let { connection.setRequestProperty("Authorization", it) }
                    if (body != null) {
                        connection.doOutput = true
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                        // Kotlin's toByteArray encodes in UTF-8, which matches the charset named
                        // in the header.
                        connection.outputStream.use { it.write(body.toByteArray()) }
                    }
                    // Reading responseCode sends the request. Any status outside 200..299, such as
                    // 401 or 500, has its error body decoded as ErrorReply.
                    if (connection.responseCode !in 200..299) {
                        val error = connection.errorStream.bufferedReader().use { it.readText() }
                        throw ServerException(json.decodeFromString<ErrorReply>(error).message)
                    }
                    connection.inputStream.bufferedReader().use { it.readText() }
                } finally {
                    // finally disconnects on success and on every exception path.
                    connection.disconnect()
                }
            } catch (e: IOException) {
                throw ServerException("网络连接失败")
            }
            // Decoding runs after the connection is closed and outside the IOException catch.
            json.decodeFromString<T>(text)
        }
}

/** Keeps a signed-in account: its token in the user store and its VIP state in the basic store. */
internal suspend fun Context.keepAccount(account: AccountReply) {
    // The token is written first, then VIP; these are two separate store updates.
    getUserDataStore().updateData { it.copy(token = UserToken(account.token)) }
    // copy replaces only isVip, so the other payment switches keep their stored values.
    getBasicDataStore().updateData { it.copy(paymentStatus = it.paymentStatus.copy(isVip = account.vip)) }
}
