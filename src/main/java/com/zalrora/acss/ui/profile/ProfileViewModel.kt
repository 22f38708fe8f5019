/*
 * Works out from the navigation arguments whose profile to show. It supplies that user, their
 * visits as a cached paged flow, and rights changes whose failures go out as messages.
 */
package com.zalrora.acss.ui.profile

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import com.zalrora.acss.components.acs.models.visit.VisitListPagingSource
import com.zalrora.acss.components.acs.models.visit.VisitServiceST
import com.zalrora.acss.components.auth.models.user.UserServiceST
import com.zalrora.acss.components.auth.models.user.repository.dto.UserDTO
import com.zalrora.acss.util.MutablePublishFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * Reads the arguments "isMe" (true when absent: the signed-in user) and "user" (another user).
 */
class ProfileViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {
    val isMe: Boolean = savedStateHandle["isMe"] ?: true
    /**
     * For isMe, UserServiceST must already hold a user from login or getInfo; otherwise the "user"
     * argument must be set. If either is missing, this throws NullPointerException. For isMe, this
     * is the very object that UserServiceST holds.
     */
    val user: UserDTO = if (isMe) UserServiceST.getInstance().userDTO!! else savedStateHandle["user"]!!

    // Keys are page numbers, so the first load takes one page like the rest.
    val visits = Pager(PagingConfig(pageSize = PAGE_SIZE, initialLoadSize = PAGE_SIZE, enablePlaceholders = false)) {
        VisitListPagingSource { page, size ->
            if (isMe) VisitServiceST.getInstance().getMyLastVisits(page, size)
            else VisitServiceST.getInstance().getLastVisitsByLogin(page, size, user.login)
        }
    }.flow.cachedIn(viewModelScope)

    val _error = MutablePublishFlow<String>()
    val error = _error.asSharedFlow()

    fun changeRights(isACSBlocked: Boolean) {
        viewModelScope.launch {
            // Success changes the shared user object in place. Failure leaves it as it was and
            // only emits the message.
            UserServiceST.getInstance().changeRightsByLogin(user.login, isACSBlocked)
                .onSuccess { user.isACSBlocked = isACSBlocked }
                .onFailure { _error.emit(it.message.toString()) }
        }
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
