/*
 * Loads visit pages for Paging through the injected request function, which takes a page number
 * counted from zero and a page size. Page numbers are the keys: load fetches one page, and
 * getRefreshKey picks a page near the current scroll position after invalidation.
 */
package com.zalrora.acss.components.acs.models.visit

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.zalrora.acss.components.acs.models.visit.repository.dto.VisitDto

class VisitListPagingSource(
    private val request: suspend (Int, Int) -> Result<List<VisitDto>>,
) : PagingSource<Int, VisitDto>() {

    override fun getRefreshKey(state: PagingState<Int, VisitDto>): Int? {
        return state.anchorPosition?.let {
            // Recovers the anchored page's own number from a neighbour key: a page with prevKey 2
            // is page 3, and one with nextKey 5 is page 4.
            state.closestPageToPosition(it)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(it)?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, VisitDto> {
        val page = params.key ?: 0 // 0 - service page number
        // With loadSize 20, a full page 3 gets keys 2 and 4, and a page of 12 items gets no next
        // key. Page 0 has no previous key. Failures are passed on as LoadResult.Error.
        return request(page, params.loadSize).fold(
            onSuccess = {
                LoadResult.Page(
                    data = it,
                    prevKey = if (page - 1 >= 0) page - 1 else null,
                    nextKey = if (it.size == params.loadSize) page + 1 else null
                 )
            },
            onFailure = {
                LoadResult.Error(it)
            }
        )
    }
}
