package com.zalrora.acss

import android.os.Parcel
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalrora.acss.components.acs.models.gate.repository.GateRepository
import com.zalrora.acss.components.auth.models.user.repository.UserRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.ServerSocket

class AdminTest : AppTest() {
    private fun adminItemVisible() =
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.findItem(R.id.nav_admin).isVisible

    private fun search(login: String) {
        click(R.id.nav_admin)
        waitForDestination(R.id.nav_admin)
        activity.findViewById<EditText>(R.id.login_search).setText(login)
        click(R.id.button_search)
    }

    @Test
    fun anOrdinaryUserHasNoAdminTab() {
        logIn("ivanov", "password1")
        waitForDestination(R.id.nav_profile)
        assertFalse(adminItemVisible())
    }

    @Test
    fun anAdminFindsAUserSeesThePassesAndBlocksTheDoor() {
        logIn("admin", "adminpass1")
        waitForDestination(R.id.nav_profile)
        assertTrue(adminItemVisible())
        search("petrov")
        waitForDestination(R.id.nav_user_profile)
        waitForText(R.id.name, "Пётр Петров")
        waitFor("petrov's passes") { activity.findViewById<RecyclerView>(R.id.visits).adapter!!.itemCount == 3 }
        // Writing the saved navigation state to a Parcel throws if any back stack argument cannot
        // be parcelled, such as the user handed to the profile.
        Parcel.obtain().apply { writeBundle(navController().saveState()) }.recycle()

        val serverUrl = System.getProperty("acss.serverUrl")
        val blocked = activity.findViewById<SwitchCompat>(R.id.blocked)
        // Points the server URL at a port that the closed ServerSocket has just freed. Nothing
        // listens there, so the first block request is expected to fail and the switch to flip
        // back.
        System.setProperty("acss.serverUrl", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}")
        blocked.performClick()
        waitFor("the switch to go back") { !blocked.isChecked }

        System.setProperty("acss.serverUrl", serverUrl)
        blocked.performClick()
        waitFor("the block") { server.user("petrov")!!.blocked }
        val refused = runBlocking {
            // Logs in as petrov directly through the repositories, without the UI, so the refusal
            // comes from the server's blocked flag alone.
            val token = UserRepository().login("petrov", "password2").getOrThrow().tokens.accessToken
            GateRepository().openDoor(token, "123456")
        }
        assertEquals("Status 401 : Blocked", refused.exceptionOrNull()?.message)

        // Going back from the profile must land on the admin search, with the typed login still in
        // place.
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor("the search field") { textOf(R.id.login_search) == "petrov" }
        assertEquals(R.id.nav_admin, navController().currentDestination?.id)
    }

    @Test
    fun anUnknownLoginShowsTheFieldError() {
        logIn("admin", "adminpass1")
        waitForDestination(R.id.nav_profile)
        search("nobody")
        waitFor("the field error") { activity.findViewById<EditText>(R.id.login_search).error?.startsWith("Status 404") == true }
    }
}
