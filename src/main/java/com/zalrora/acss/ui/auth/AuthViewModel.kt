/*
 * Runs a login through UserServiceST in viewModelScope and reports back in two flows: a one-off
 * GotoProfile action on success, and otherwise the failure message as state.
 */
package com.zalrora.acss.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalrora.acss.components.auth.models.user.UserServiceST
import com.zalrora.acss.util.MutablePublishFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AuthViewModel : ViewModel() {
    val _action = MutablePublishFlow<Action>()
    val action = _action.asSharedFlow()

    /**
     * The failed request's message, e.g. the status text "401 "; null until a login fails.
     */
    val _errorState = MutableStateFlow<String?>(null)
    val errorState = _errorState.asStateFlow()

    sealed interface Action {
        data object GotoProfile : Action
    }

    fun login(login: String, password: String) {
        viewModelScope.launch {
            // For a failure without a message, message.toString() gives the text "null". Because
            // errorState is a StateFlow, the same message twice in a row does not notify
            // collectors again.
            UserServiceST.getInstance().login(login, password)
                .onSuccess { _action.emit(Action.GotoProfile) }
                .onFailure { _errorState.emit(it.message.toString()) }
        }
    }
}
