/*
 * Ties flow collection to a fragment's view lifecycle, so collectors run only while the view is
 * STARTED.
 */
package com.zalrora.acss.util

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

fun <T> Flow<T>.collectWithLifecycle(fragment: Fragment, function: suspend (T) -> Unit) {
    fragment.viewLifecycleOwner.lifecycleScope.launch {
        // Cancels collection when the view stops and starts a fresh collect when it restarts.
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            collect { function(it) }
        }
    }
}

fun <T> Flow<T>.collectWhenStarted(
    fragment: Fragment,
    collector: (T) -> Unit
) {
    fragment.viewLifecycleOwner.lifecycleScope.launch {
        // flowWithLifecycle defaults to the STARTED state.
        flowWithLifecycle(fragment.viewLifecycleOwner.lifecycle)
            .collect(collector)
    }
}
