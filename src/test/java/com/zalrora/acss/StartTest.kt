/*
 * Start-up checks on the init screen: no network, a server that cannot be reached, and a first run
 * without stored tokens, which goes to login.
 */
package com.zalrora.acss

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import java.net.ServerSocket

class StartTest : AppTest() {
    @Test
    fun withoutNetworkTheInitScreenSaysSo() {
        setOnline(false)
        restartProcess()
        waitForText(R.id.error, activity.getString(R.string.noInternet))
        assertEquals(R.id.nav_init, navController().currentDestination?.id)
    }

    @Test
    fun anUnreachableServerIsReported() {
        // This port has been freed by closing the socket, so nothing listens on it.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty("acss.serverUrl", "http://127.0.0.1:$closedPort")
        restartProcess()
        waitForText(R.id.error, activity.getString(R.string.serverIsUnabailable))
    }

    @Test
    fun withoutTokensTheLoginScreenOpensWithoutBottomNavigation() {
        // Robolectric gives each test empty preferences, so no tokens exist here.
        waitForDestination(R.id.nav_auth)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bottom_navigation).visibility)
    }
}
