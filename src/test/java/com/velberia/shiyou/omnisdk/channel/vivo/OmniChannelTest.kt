/*
 * Drives the vivo OmniChannel against the VivoUnionSDK stub and reads both the calls recorded
 * there and the events posted on OmniBus. setUp resets the stub's shared state, registers a
 * listener that appends every event to events, and runs onCreate, so each test starts with
 * InitResult(true) recorded. Login, pay and exit results arrive through the main looper, so the
 * helpers idle it before reading events.last(); missed-order reports come from another thread, so
 * waitUntil polls for them. OmniBus has no way to unregister, so listeners from earlier tests stay
 * registered.
 */
package com.velberia.shiyou.omnisdk.channel.vivo

import android.app.Activity
import android.os.Looper
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.AccountResult
import com.velberia.shiyou.omnisdk.core.bus.entity.InitResult
import com.velberia.shiyou.omnisdk.core.bus.entity.LogoutResult
import com.velberia.shiyou.omnisdk.core.bus.entity.PayResult
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.RoleInfo
import com.vivo.unionsdk.open.OrderResultInfo
import com.vivo.unionsdk.open.VivoPayInfo
import com.vivo.unionsdk.open.VivoRoleInfo
import com.vivo.unionsdk.open.VivoUnionSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OmniChannelTest {
    private val events = mutableListOf<Any>()
    private lateinit var activity: Activity
    private val channel = OmniChannel()
    /**
     * extJson is empty, so the notify URL comes from SDKInfo, not from the order.
     */
    private val order = Order("o1")
    /**
     * 0.29 times 100 in double arithmetic is 28.999999999999996, which truncates to 28; toCent
     * reads "0.29" through BigDecimal, so paySignsTheOrder expects orderAmount "29".
     */
    private val product = Product(productId = "p1", payAmount = 0.29)

    @Before
    fun setUp() {
        SDKInfo.omniChannelAppId = "1001"
        SDKInfo.omniChannelAppKey = "key"
        // Empty, so the pay tests can tell whether the order's own notifyUrl was used.
        SDKInfo.omniNotifyServiceUrl = ""
        VivoUnionSDK.apply {
            account = null
            realNameInfo = null
            // The stub's pay answer is a code and a trans number; payMapsEachResultCode expects
            // PAY_UNPAID to end as FAILURE.
            payResult = PAY_UNPAID to null
            exitConfirmed = false
            missedOrders = emptyList()
            completedOrders.clear()
            reportedRoles.clear()
        }
        // Registered before onCreate so that its InitResult is captured.
        OmniBus.register { events += it }
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        channel.onCreate(activity, null)
    }

    private fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls every 10 ms for up to five seconds, then asserts once more so that a timeout fails the
     * test.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(10)
        assertTrue(condition())
    }

    /**
     * A null account in the stub makes login post a cancel, as loginCancelPostsAccountCancel
     * shows.
     */
    private fun login(name: String?, openId: String?, authToken: String?): Any {
        VivoUnionSDK.account = Triple(name, openId, authToken)
        channel.login(activity, emptyMap())
        idleMain()
        return events.last()
    }

    private fun payWith(code: Int, transNo: String? = null, payOrder: Order = order): Any {
        VivoUnionSDK.payResult = code to transNo
        channel.pay(activity, product, payOrder)
        idleMain()
        return events.last()
    }

    @Test
    fun onCreateRegistersWithVivoAndPostsInitSuccess() {
        // onCreate is expected to agree to vivo's privacy terms and to register both the account
        // callback and the missed-order handler.
        assertTrue(VivoUnionSDK.privacyAgreed)
        assertTrue(VivoUnionSDK.accountCallback != null && VivoUnionSDK.missOrderEventHandler != null)
        assertEquals(listOf<Any>(InitResult(true)), events)
    }

    @Test
    fun loginPostsAccountWithRealNameAndQueriesMissedOrders() {
        // The pair is the real-name flag and the age; the test expects both in ext_data as JSON.
        VivoUnionSDK.realNameInfo = true to 20
        VivoUnionSDK.missedOrders = listOf(OrderResultInfo("T9"))
        val expected = mapOf(
            "uid" to "open-1", "name" to "nick", "auth_token" to "tok",
            "ext_data" to """{"isRealName":true,"age":20}"""
        )
        assertEquals(AccountResult(AccountResult.Status.SUCCESS, AccountResult.Type.LOGIN, expected), login("nick", "open-1", "tok"))
        // The missed-order query finishes off the main looper; T9 is completed with the flag true,
        // as a missing order.
        waitUntil { VivoUnionSDK.completedOrders.isNotEmpty() }
        assertEquals(listOf(listOf("T9") to true), VivoUnionSDK.completedOrders)
    }

    @Test
    fun loginLeavesBlankFieldsOutAndFallsBackToNoRealName() {
        // The blank name " " and the empty token "" are left out, leaving only uid and ext_data;
        // with no real-name info, the flag is false and the age 0.
        val fallback = mapOf("uid" to "open-2", "ext_data" to """{"isRealName":false,"age":0}""")
        assertEquals(fallback, (login(" ", "open-2", "") as AccountResult).data)

        VivoUnionSDK.realNameInfo = true to 20
        // A new OmniChannel that was never created is expected to give the same fallback data,
        // even though real-name info is now set.
        OmniChannel().queryRealNameInfo(mapOf("uid" to "open-2"))
        assertEquals(fallback, (events.last() as AccountResult).data)
    }

    @Test
    fun loginCancelPostsAccountCancel() {
        // setUp left the account null, so vivo reports no sign-in and the channel posts a cancel.
        channel.login(activity, emptyMap())
        idleMain()
        assertEquals(AccountResult(AccountResult.Status.CANCEL, AccountResult.Type.LOGIN), events.last())
    }

    @Test
    fun vivoLogoutPostsChannelLogout() {
        // Calling vivo's logout callback directly is expected to post a logout without an account
        // switch.
        VivoUnionSDK.accountCallback!!.onVivoAccountLogout(0)
        assertEquals(LogoutResult(false), events.last())
    }

    @Test
    fun paySignsTheOrderAndReportsSuccess() {
        login("nick", "open-1", "tok")
        // Code 0 with trans number T1 completes that order with the flag false, unlike missed
        // orders, which carry true.
        assertEquals(PayResult(PayResult.Status.SUCCESS, OmniResponseCode.paySuccess, order = order), payWith(0, "T1"))
        assertEquals(listOf(listOf("T1") to false), VivoUnionSDK.completedOrders)
        // The amount is "29" fen from 0.29 yuan; the empty name and description fall back to the
        // product id "p1"; extInfo is the order id; extUid is the uid from login.
        val expected = VivoPayInfo(
            appId = "1001", cpOrderNo = "o1", orderAmount = "29", productName = "p1", productDesc = "p1",
            extInfo = "o1", vivoSignature = "c98200d1e4a7f3b22d6ba6c9ddcdf7f5", extUid = "open-1"
        )
        assertEquals(expected, VivoUnionSDK.lastPayInfo)
    }

    @Test
    fun payMapsEachResultCode() {
        // -1 is a cancel with no code or order, -100 maps to payUnKnown, and any other failing
        // code, such as 7, maps to payFailed, with internalError set to the code and its text. No
        // failure completes an order.
        assertEquals(PayResult(PayResult.Status.CANCEL), payWith(-1))
        assertEquals(PayResult(PayResult.Status.FAILURE, OmniResponseCode.payUnKnown, -100 to "-100", order), payWith(-100))
        assertEquals(PayResult(PayResult.Status.FAILURE, OmniResponseCode.payFailed, 7 to "7", order), payWith(7))
        assertEquals(PayResult.Status.FAILURE, (payWith(VivoUnionSDK.PAY_UNPAID) as PayResult).status)
        assertTrue(VivoUnionSDK.completedOrders.isEmpty())
    }

    @Test
    fun payTakesTheOrdersNotifyUrlOnlyWhenItIsHttp() {
        // The order's URL is used only when nonceStr parses as JSON whose notifyUrl starts with
        // http; ftp, a nonceStr that is not JSON, and an extJson that is not JSON all fall back to
        // this configured value.
        SDKInfo.omniNotifyServiceUrl = "https://configured/notify"
        fun notifyUrlFor(extJson: String): String? {
            payWith(0, payOrder = Order("o1", extJson))
            return VivoUnionSDK.lastPayInfo?.notifyUrl
        }
        assertEquals("https://srv/n", notifyUrlFor("""{"nonceStr":"{\"notifyUrl\":\"https://srv/n\"}"}"""))
        assertEquals("d450b9a46d0f64cc0f774c345759abb9", VivoUnionSDK.lastPayInfo?.vivoSignature)
        assertEquals("https://configured/notify", notifyUrlFor("""{"nonceStr":"{\"notifyUrl\":\"ftp://srv/n\"}"}"""))
        assertEquals("https://configured/notify", notifyUrlFor("""{"nonceStr":"not json"}"""))
        assertEquals("https://configured/notify", notifyUrlFor("not json"))
    }

    @Test
    fun missedOrdersWithTransNosAreReportedAsMissing() {
        val handler = VivoUnionSDK.missOrderEventHandler!!
        // Entries that are empty, null, or have a null trans number are skipped, and a null list
        // is ignored; blanks such as " " are skipped too, so T2 and T3 are reported together in
        // one call, flagged as missing.
        handler.process(listOf(OrderResultInfo(""), null, OrderResultInfo(null)))
        handler.process(null)
        handler.process(listOf(OrderResultInfo("T2"), OrderResultInfo(" "), OrderResultInfo("T3")))
        waitUntil { VivoUnionSDK.completedOrders.isNotEmpty() }
        // The extra 100 ms gives any further report time to arrive, so the assert would see a
        // second completion call.
        Thread.sleep(100)
        assertEquals(listOf(listOf("T2", "T3") to true), VivoUnionSDK.completedOrders)
    }

    @Test
    fun payExtInfoCarriesTheVersion() {
        assertEquals("""{"version":"5_4.6.0.1"}""", channel.getChannelPayExtInfo(product))
    }

    @Test
    fun roleReportsReachVivoAndErrorsAreSwallowed() {
        val role = RoleInfo("r1", "10", "hero", "s1", "server one")
        channel.onCreateRole(role)
        channel.onEnterGame(role)
        // Both reports are expected to pass the same VivoRoleInfo, copied field by field from the
        // RoleInfo.
        assertEquals(List(2) { VivoRoleInfo("r1", "10", "hero", "s1", "server one") }, VivoUnionSDK.reportedRoles)

        // With privacy not agreed, the test expects no exception to escape onEnterGame and no
        // third report.
        VivoUnionSDK.privacyAgreed = false
        channel.onEnterGame(role)
        assertEquals(2, VivoUnionSDK.reportedRoles.size)
    }

    @Test
    fun exitCallsBackOnlyOnConfirm() {
        val exits = mutableListOf<Boolean>()
        // Without confirmation the callback is not called at all, not even with false.
        channel.onExit(activity) { exits += it }
        idleMain()
        assertTrue(exits.isEmpty())

        VivoUnionSDK.exitConfirmed = true
        channel.onExit(activity) { exits += it }
        idleMain()
        assertEquals(listOf(true), exits)
    }

    @Test
    fun onlySingletonLoginAndPayAreSupported() {
        // Feature names are passed as strings; LOGOUT is not among the supported ones.
        assertTrue(channel.isSupported("SINGLETON_LOGIN"))
        assertTrue(channel.isSupported("SINGLETON_PAY"))
        assertFalse(channel.isSupported("LOGOUT"))
    }
}
