/*
 * Runs the membership purchase end to end in MainActivity, against a server reached through the
 * shared test helpers. It checks the prompts for no product and for a logged-out user, then
 * registers an account, pays an order it marks paid itself, and confirms the VIP flag and the
 * purchase record. products comes from stubs/products.txt and must list what the payment screen
 * shows, in the same order. The steps must run in order, since each payment attempt builds on the
 * login and order state that the previous step left.
 */
package renrevik.common.fundamental.ui.payment

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ralraro.barrage.MainActivity
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import renrevik.common.fundamental.BasicControlManager
import renrevik.common.fundamental.await
import renrevik.common.fundamental.click
import renrevik.common.fundamental.tick
import renrevik.common.fundamental.datasource.BasicData
import renrevik.common.fundamental.datasource.UserData
import renrevik.common.fundamental.datasource.UserToken
import renrevik.common.fundamental.datasource.getBasicDataStore
import renrevik.common.fundamental.datasource.getUserDataStore
import renrevik.common.fundamental.openMine
import renrevik.common.fundamental.says
import renrevik.common.fundamental.server
import renrevik.common.fundamental.stamp
import renrevik.common.fundamental.waitFor

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp")
class PaymentTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    // id|name|actual price|origin price
    private val products = File("stubs/products.txt").readLines().filter { !it.startsWith("#") }.map { it.split("|") }

    // The second product with Alipay
    private fun pick() {
        rule.click(products[1][1])
        rule.click("支付宝支付")
        rule.click("支付")
    }

    @Test
    fun payRulesRecordsAndAPaidMark() {
        val app = rule.activity
        runBlocking {
            app.getUserDataStore().updateData { UserData() }
            app.getBasicDataStore().updateData { BasicData() }
        }
        rule.openMine()
        rule.click("开通会员")
        rule.waitFor(products[0][1])
        products.forEach { rule.onNodeWithText(it[1]).assertExists() }
        // Paying before a product is picked must give the product prompt. After pick, the next
        // prompt is the login one, because the user store was emptied.
        rule.click("支付")
        rule.says("请选择商品")
        pick()
        rule.says("请先登录")

        // A user registered by the test's own call logs in.
        val account = server("/user/register", """{"mobile":"15${stamp()}","password":"secret"}""")
        // The token is cut from the raw JSON reply with a regex, and !! fails the test if the
        // reply holds none.
        val token = Regex("\"token\":\"([^\"]+)\"").find(account)!!.groupValues[1]
        runBlocking { app.getUserDataStore().updateData { UserData(UserToken(token)) } }
        rule.click("支付")
        // The order now exists but is not paid, so the screen reports the payment as unfinished.
        rule.says("支付未完成")

        // The test's own mark pays the order; paying again finds it paid.
        val order = Regex("\"id\":(\\d+)").find(server("/orders", token = token))!!.groupValues[1]
        server("/orders/$order/paid", "{}", token)
        rule.click("支付")
        rule.waitFor("Ralraro 科技")
        // The paid result is checked both in the stored PaymentStatus and in BasicControlManager,
        // which follows the store and so is awaited.
        assertTrue(runBlocking { app.getBasicDataStore().data.first().paymentStatus.isVip })
        rule.await { BasicControlManager.isVip }

        // Lets the way back to the mine page end before leaving it again
        rule.tick()
        rule.click("开通会员")
        rule.click("购买记录")
        rule.waitFor("已支付")
        listOf(products[1][1], "支付宝支付", "￥" + products[1][2].toDouble()).forEach { rule.onNodeWithText(it).assertExists() }
    }
}
