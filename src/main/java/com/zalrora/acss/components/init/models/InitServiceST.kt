/*
 * Holds one shared InitServiceST that forwards ping calls to its own InitRepository;
 * createInstance must run before any getInstance call.
 */
package com.zalrora.acss.components.init.models

import com.zalrora.acss.components.init.models.repository.InitRepository

class InitServiceST {

    private val initRepository = InitRepository()

    companion object {

        private var instanceOrNull: InitServiceST? = null

        // Repeat calls do nothing and keep the first instance.
        fun createInstance() {
            if (instanceOrNull == null)
                instanceOrNull = InitServiceST()
        }

        fun getInstance(): InitServiceST {
            // Throws until createInstance has run once.
            return instanceOrNull ?: throw RuntimeException("null instance")
        }

    }

    suspend fun ping(): Result<Boolean> {
        return initRepository.ping()
    }

}
