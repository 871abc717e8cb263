/*
 * Declares the persisted data classes and one Jetpack DataStore for each, each stored as a JSON
 * file through a shared serializer. The stores are private Context delegates that callers reach
 * through public getters. When a file lacks a field, that field takes its class default on read.
 */
package renrevik.common.fundamental.datasource

import android.content.Context
import androidx.datastore.core.CorruptionException
import androidx.datastore.core.DataStore
import androidx.datastore.core.Serializer
import androidx.datastore.dataStore
import java.io.InputStream
import java.io.OutputStream
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

@Serializable
data class BasicData(val paymentStatus: PaymentStatus = PaymentStatus())

/**
 * A fresh install reads these defaults: payment on, trial off, not VIP.
 */
@Serializable
data class PaymentStatus(
    val paymentEnable: Boolean = true,
    val trialEnable: Boolean = false,
    val isVip: Boolean = false,
)

@Serializable
data class UserData(val token: UserToken = UserToken())

/**
 * A null token means no account; MineScreen treats an empty token the same way.
 */
@Serializable
data class UserToken(val token: String? = null)

@Serializable
class StyleData

@Serializable
class AppVersionData

/**
 * encodeDefaults writes every field, even those at their default, so each file holds the full
 * state. ignoreUnknownKeys lets files with extra fields still load.
 */
private val json = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}

/**
 * Stores a value as JSON; a file that can't be read is reported as corrupt.
 */
private class JsonSerializer<T>(
    override val defaultValue: T,
    private val serializer: KSerializer<T>,
) : Serializer<T> {
    /**
     * A file that doesn't decode as the type raises CorruptionException, the type DataStore uses
     * for unreadable data. None of these delegates sets a corruption handler.
     */
    override suspend fun readFrom(input: InputStream): T = try {
        json.decodeFromString(serializer, input.readBytes().decodeToString())
    } catch (e: SerializationException) {
        throw CorruptionException("Cannot read stored data", e)
    }

    override suspend fun writeTo(t: T, output: OutputStream) {
        output.write(json.encodeToString(serializer, t).encodeToByteArray())
    }
}

/**
 * The dataStore delegate keeps one store per file name in the process, and DataStore requires
 * exactly one active instance per file.
 */
private val Context.basicStore by dataStore(
    fileName = "basic_data.json",
    serializer = JsonSerializer(defaultValue = BasicData(), serializer = BasicData.serializer()),
)
private val Context.userStore by dataStore(
    fileName = "user_data.json",
    serializer = JsonSerializer(defaultValue = UserData(), serializer = UserData.serializer()),
)
private val Context.styleStore by dataStore(
    fileName = "style_data.json",
    serializer = JsonSerializer(defaultValue = StyleData(), serializer = StyleData.serializer()),
)
private val Context.appVersionStore by dataStore(
    fileName = "app_version_data.json",
    serializer = JsonSerializer(defaultValue = AppVersionData(), serializer = AppVersionData.serializer()),
)

/**
 * Public getters expose the private delegates.
 */
fun Context.getBasicDataStore(): DataStore<BasicData> = basicStore

fun Context.getUserDataStore(): DataStore<UserData> = userStore

fun Context.getStyleDataStore(): DataStore<StyleData> = styleStore

fun Context.getAppVersionDataStore(): DataStore<AppVersionData> = appVersionStore
