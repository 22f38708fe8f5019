package com.zalrora.acss

import acs.standin.AcsStandInServer
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import org.robolectric.RuntimeEnvironment
import com.zalrora.acss.components.auth.models.user.UserServiceST
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/**
 * Starts the stand-in server on 127.0.0.1 for each test and the app as the manifest joins it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val server = AcsStandInServer()
    private var controller: ActivityController<MainActivity>? = null
    val activity: MainActivity get() = controller!!.get()

    @Before
    fun startServer() {
        // Port 0 lets the server pick a free port. The property must be set before restartProcess,
        // so that the app built there uses it.
        System.setProperty("acss.serverUrl", "http://127.0.0.1:${server.start()}")
        setOnline(true)
        restartProcess()
    }

    @After
    fun stopServer() {
        // The activity is torn down before the server stops.
        controller?.pause()?.stop()?.destroy()
        server.stop()
    }

    fun setOnline(online: Boolean) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        // Online means the active network has a Wi-Fi transport. Offline sets capabilities with no
        // transport at all.
        if (online) shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    /** What a new process sees: the singletons made anew by the application, the stored preferences kept. */
    fun restartProcess() {
        controller?.pause()?.stop()?.destroy()
        // Clears the private static instance by reflection, because createInstance would keep an
        // existing one. The "auth" preferences stay in the application, so stored tokens survive
        // the restart.
        UserServiceST::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        UserServiceST.createInstance(RuntimeEnvironment.getApplication())
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    fun navController(): NavController =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    fun waitFor(what: String, condition: () -> Boolean) {
        // Waits at most 400 rounds. Each round runs the main-looper tasks due within 10 ms, then
        // sleeps 10 ms so that background requests can progress. That is about 4 seconds of real
        // sleep before the test fails.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    fun waitForDestination(id: Int) = waitFor("destination ${activity.resources.getResourceEntryName(id)}") {
        navController().currentDestination?.id == id
    }

    fun waitForText(id: Int, text: String) = waitFor("text '$text'") { textOf(id) == text }

    /**
     * Null for a missing or hidden view, so waits on text only match what is on screen.
     */
    fun textOf(id: Int): String? = activity.findViewById<TextView>(id)?.takeIf { it.isShown }?.text?.toString()

    fun click(id: Int) = activity.findViewById<View>(id).performClick()

    fun logIn(login: String, password: String) {
        waitForDestination(R.id.nav_auth)
        activity.findViewById<EditText>(R.id.login).setText(login)
        activity.findViewById<EditText>(R.id.password).setText(password)
        click(R.id.next)
    }
}
