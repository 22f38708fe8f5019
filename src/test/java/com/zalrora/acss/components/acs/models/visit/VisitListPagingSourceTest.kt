/*
 * Unit checks of VisitListPagingSource. A fake request lambda records each page and size asked
 * for. It returns found visits, or a failure when found is negative.
 */
package com.zalrora.acss.components.acs.models.visit

import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import com.zalrora.acss.components.acs.models.visit.repository.dto.VisitDto
import com.zalrora.acss.components.acs.models.visit.repository.dto.VisitType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class VisitListPagingSourceTest {
    private val requested = mutableListOf<Pair<Int, Int>>()

    private fun load(key: Int?, found: Int) = runBlocking {
        VisitListPagingSource { page, size ->
            requested += page to size
            if (found < 0) Result.failure(IllegalStateException("Status 401 "))
            else Result.success(List(found) { VisitDto(it.toLong(), 1, 1, "2024-12-01T08:00:00", VisitType.APP) })
        }.load(LoadParams.Refresh(key, 10, false))
    }

    @Test
    fun keysArePageNumbers() {
        val first = load(null, 10) as LoadResult.Page
        // A null key loads page 0. A full page of 10 gives next key 1 and no previous key.
        assertEquals(listOf(null, 1), listOf(first.prevKey, first.nextKey))
        val shortLast = load(2, 3) as LoadResult.Page
        // Three items, fewer than the load size of 10, mark page 2 as the last. So there is no
        // next key, and the previous key is 1.
        assertEquals(listOf(1, null), listOf(shortLast.prevKey, shortLast.nextKey))
        assertEquals(listOf(0 to 10, 2 to 10), requested)
    }

    @Test
    fun aFailedRequestIsAnError() {
        assertTrue(load(0, -1) is LoadResult.Error)
    }
}
