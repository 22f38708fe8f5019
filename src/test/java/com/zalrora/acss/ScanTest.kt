package com.zalrora.acss

import android.app.Activity
import android.content.Intent
import com.google.zxing.client.android.Intents
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ScanTest : AppTest() {
    @Before
    fun logInAsIvanov() {
        logIn("ivanov", "password1")
        waitForDestination(R.id.nav_profile)
    }

    private fun scan(code: String) {
        click(R.id.nav_scan)
        waitFor("the scanner") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val scanner = shadowOf(activity).nextStartedActivityForResult
        // Answers the scanner launched by ScanFragment the way the zxing scanner would, with the
        // code under its result extra.
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, code))
        waitForDestination(R.id.nav_qr_result)
    }

    @Test
    fun aGateCodeOpensTheGateAndRecordsTheVisit() {
        scan("123456")
        waitForText(R.id.result, activity.getString(R.string.success))
        val visit = server.visits.last()
        // Code 123456 belongs to gate 1, so the new visit is by ivanov (id 1) at gate 1, by app.
        assertEquals(listOf(1L, 1L, "APP"), listOf(visit.userId, visit.gateId, visit.visitType))

        click(R.id.close)
        waitForDestination(R.id.nav_profile)
    }

    @Test
    fun anUnknownCodeShowsTheError() {
        scan("999")
        waitFor("the error") { textOf(R.id.result)!!.startsWith("Status 400") }
        assertEquals(18, server.visits.size)
    }

    @Test
    fun aCodeThatIsNoNumberShowsWrong() {
        scan("gate-1")
        waitForText(R.id.result, activity.getString(R.string.wrong))
    }
}
