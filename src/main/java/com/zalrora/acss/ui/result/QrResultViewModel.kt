/*
 * Opens a gate with a scanned code and exposes the outcome as state. It stays Loading until the
 * request ends, then becomes Result with the returned code or Error with the failure message.
 */
package com.zalrora.acss.ui.result

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalrora.acss.components.acs.models.gate.GateServiceST
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class QrResultViewModel : ViewModel() {
    val _state = MutableStateFlow<State>(State.Loading)
    val state = _state.asStateFlow()

    sealed interface State {
        data object Loading : State
        data class Result(val resultCode: Int) : State
        data class Error(val errorMessage: String) : State
    }

    fun openDoor(code: Long) {
        viewModelScope.launch {
            // The code is sent as its decimal string, so leading zeros are lost: the value 00123
            // goes out as "123".
            GateServiceST.getInstance().openDoor(code.toString())
                .onSuccess { _state.emit(State.Result(it)) }
                .onFailure { _state.emit(State.Error(it.message.toString())) }
        }
    }
}
