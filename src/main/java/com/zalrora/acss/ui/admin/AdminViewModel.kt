/*
 * Loads one user's details by login and publishes the outcome as a state stream that starts at
 * Loading and becomes Show or Error once the lookup returns. Each getDataByLogin call runs in the
 * view model's scope, so it stops when the view model is cleared.
 */
package com.zalrora.acss.ui.admin

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalrora.acss.components.auth.models.user.UserServiceST
import com.zalrora.acss.components.auth.models.user.repository.dto.UserDTO
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AdminViewModel : ViewModel() {
    val _state = MutableStateFlow<State>(State.Loading)
    val state = _state.asStateFlow()

    fun getDataByLogin(login: String) {
        viewModelScope.launch {
            val result = UserServiceST.getInstance().getInfoByLogin(login)
            if(result.isSuccess) {
                val user = result.getOrThrow()
                _state.emit(State.Show(
                    item = user
                ))
            } else {
                // The exception's message becomes the error text, or the word "null" if the
                // message is null, and the same text is logged.
                _state.emit(State.Error(result.exceptionOrNull()!!.message.toString()))
                Log.e("AdminViewModel", result.exceptionOrNull()!!.message.toString())
            }
        }
    }

    sealed interface State {
        data class Show(val item: UserDTO) : State
        data object Loading : State
        data class Error(val errorMessage: String) : State
    }
}
