/*
 * Login flow checks. A good login reaches the profile and survives a restart through the stored
 * tokens. A wrong password shows the text for 401. Bad field input is rejected at once.
 */
package com.zalrora.acss

import android.view.View
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class LoginTest : AppTest() {
    @Test
    fun aGoodLoginReachesTheProfileAndARestartGoesStraightThere() {
        logIn("ivanov", "password1")
        waitForDestination(R.id.nav_profile)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bottom_navigation).visibility)

        restartProcess()
        waitForDestination(R.id.nav_profile)
        waitForText(R.id.name, "Иван Иванов")
        // No Ktor client log line may contain the password, a Bearer header or the token field
        // name.
        assertFalse(ShadowLog.getLogsForTag("KTOR_CLIENT").any { log -> listOf("password1", "Bearer", "accessToken").any { it in log.msg } })
    }

    @Test
    fun aWrongPasswordShowsTheTextFor401() {
        logIn("ivanov", "password9")
        waitForText(R.id.error_title, activity.getString(R.string.error_401))
        assertEquals(R.id.nav_auth, navController().currentDestination?.id)
    }

    @Test
    fun theFieldChecksShowTheirErrors() {
        logIn("1abc", "short")
        // These are checked straight after the click with no wait, so the field checks must run
        // synchronously on the main thread.
        assertEquals(activity.getString(R.string.error_login_starts_with_digit), activity.findViewById<EditText>(R.id.login).error)
        assertEquals(activity.getString(R.string.error_password_too_short), activity.findViewById<EditText>(R.id.password).error)
    }
}
