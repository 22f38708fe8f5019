package com.zalrora.acss

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test

class ProfileTest : AppTest() {
    private fun row(position: Int): List<String> {
        val item = activity.findViewById<RecyclerView>(R.id.visits).findViewHolderForAdapterPosition(position)!!.itemView
        return listOf(R.id.scan_time, R.id.scanner_id, R.id.pass_type).map { item.findViewById<TextView>(it).text.toString() }
    }

    @Test
    fun theProfileShowsTheUserAndThePagedPassesNewestFirst() {
        logIn("ivanov", "password1")
        waitForDestination(R.id.nav_profile)
        assertEquals(listOf("Иван Иванов", "ivanov", "Инженер"), listOf(R.id.name, R.id.login, R.id.position).map(::textOf))

        val visits = activity.findViewById<RecyclerView>(R.id.visits)
        // ivanov has 15 visits, so with pages of 10 the count reaches 15 only after the second
        // page has loaded.
        waitFor("both pages of passes") { visits.adapter!!.itemCount == 15 && visits.findViewHolderForAdapterPosition(1) != null }
        // The newest visit comes first. The last seeded visit is at 8:00 plus 14 hours, which is
        // 22:00; its index is even, so it was at gate 1 by app. The 21:00 visit has an odd index,
        // so it was at gate 2 by card.
        assertEquals(listOf("1 December 2024 в 22:00", "Идентификатор турникета - 1", "Тип прохода - Приложение"), row(0))
        assertEquals(listOf("1 December 2024 в 21:00", "Идентификатор турникета - 2", "Тип прохода - Карта"), row(1))
    }
}
