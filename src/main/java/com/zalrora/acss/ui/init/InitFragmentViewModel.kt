/*
 * Keeps the init screen's state in a StateFlow that starts as Loading. pingServer and
 * updateUserInfo each launch a coroutine in viewModelScope, call a singleton service and emit one
 * new State. Because each emit replaces the previous value, the call that finishes last decides
 * what collectors see.
 */
package com.zalrora.acss.ui.init

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalrora.acss.components.auth.models.user.UserServiceST
import com.zalrora.acss.components.auth.models.user.repository.dto.UserDTO
import com.zalrora.acss.components.init.models.InitServiceST
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class InitFragmentViewModel: ViewModel() {
    val _state: MutableStateFlow<State> = MutableStateFlow(State.Loading)
    val state: StateFlow<State> = _state.asStateFlow()

    sealed interface State {
        data object Loading: State
        data class Show(val item: Boolean): State
        data class Update(val item: UserDTO): State

        data class Error(val errorMessage: String): State
    }

    fun pingServer() {
        viewModelScope.launch {
            val res = InitServiceST.getInstance().ping()
            // A failed ping emits Show(false) rather than Error, so the screen gets the server's
            // reachability as a boolean either way.
            if (res.isSuccess) _state.emit(State.Show(true))
            else {
                _state.emit(State.Show(false))
                Log.d("InitFragmentViewModel", "failed to ping")
            }
        }
    }

    fun updateUserInfo() {
        viewModelScope.launch {
            val updateUserRes = UserServiceST.getInstance().getInfo()
            if (updateUserRes.isSuccess) _state.emit(State.Update(updateUserRes.getOrThrow()))
            else {
                // If the failure has no exception or no message, toString on the null yields the
                // text "null".
                _state.emit(State.Error(updateUserRes.exceptionOrNull()?.message.toString()))
                Log.d("InitFragmentViewModel", "failed to update user info ${updateUserRes.exceptionOrNull()?.message}")
            }
        }
    }
}
