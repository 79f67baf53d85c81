// Example: the OmniSDK core's part for the vivo channel, run under Robolectric (see README).

import android.app.Activity
import android.os.Looper
import com.velberia.shiyou.omnisdk.channel.vivo.OmniChannel
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.RoleInfo
import com.vivo.unionsdk.open.VivoUnionSDK
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VivoChannelExample {

    @Test
    fun run() {
        // The channel reads SDKInfo, so these fields are set before onCreate; in OmniChannelTest
        // the app id becomes VivoPayInfo.appId.
        SDKInfo.omniChannelAppId = "105123456"
        SDKInfo.omniChannelAppKey = "example-app-key"
        // This URL is used only when the order's nonceStr holds no http(s) notifyUrl; the order
        // below holds one, so that URL goes into VivoPayInfo instead.
        SDKInfo.omniNotifyServiceUrl = "https://pay.example.com/vivo/notify"
        // The listener is registered before onCreate so that the InitResult it posts is printed;
        // OmniBus never removes a listener.
        OmniBus.register { println("OmniBus event: $it") }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Runs the tasks queued on the main looper; OmniChannelTest does the same before it reads
        // login, pay and exit results.
        val runMainLooper = { shadowOf(Looper.getMainLooper()).idle() }
        val channel = OmniChannel()

        channel.onCreate(activity, null)
        // The player signs in on vivo's side (the stand-in in stubs/), is of age, and confirms exit at the end.
        VivoUnionSDK.account = Triple("player one", "open-4f2a", "token-9b7c")
        // In OmniChannelTest this pair of real-name flag and age ends up in the login data as
        // ext_data {"isRealName":true,"age":25}.
        VivoUnionSDK.realNameInfo = true to 25
        VivoUnionSDK.exitConfirmed = true
        channel.login(activity, emptyMap())
        runMainLooper()

        channel.onCreateRole(RoleInfo("role-1", "1", "Hero", "s1", "Server One"))
        println("reported to vivo: ${VivoUnionSDK.reportedRoles}")

        val notifyUrl = "https://game.example.com/pay/vivo"
        // toCent turns 6.0 yuan into orderAmount "600", the amount in fen.
        channel.pay(
            activity,
            Product(productId = "gems_60", productName = "60 gems", payAmount = 6.0),
            Order("order-1", """{"nonceStr":"{\"notifyUrl\":\"$notifyUrl\"}"}""")
        )
        runMainLooper()
        println("signed VivoPayInfo: ${VivoUnionSDK.lastPayInfo}")

        println("getChannelPayExtInfo: ${channel.getChannelPayExtInfo(Product(productId = "gems_60", payAmount = 6.0))}")
        for (name in listOf("SINGLETON_LOGIN", "SINGLETON_PAY", "LOGOUT")) println("isSupported($name): ${channel.isSupported(name)}")
        // OmniChannelTest expects the callback only on a confirmed exit, so this prints
        // ExitCallback.onExit(true).
        channel.onExit(activity) { println("ExitCallback.onExit($it)") }
        runMainLooper()
    }
}
