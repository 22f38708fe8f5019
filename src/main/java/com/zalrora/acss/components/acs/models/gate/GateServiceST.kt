/*
 * Keeps one lazily created GateServiceST that wraps a GateRepository. createInstance must run
 * before getInstance, which otherwise throws. openDoor reads the current access token from the
 * user service and passes it, with the scanned code, to the repository.
 */
package com.zalrora.acss.components.acs.models.gate

import com.zalrora.acss.components.acs.models.gate.repository.GateRepository
import com.zalrora.acss.components.auth.models.user.UserServiceST

class GateServiceST {
    private val gateRepository = GateRepository()

    companion object {
        private var instance: GateServiceST? = null

        fun getInstance(): GateServiceST = instance ?: throw RuntimeException("null instance")

        fun createInstance() {
            if (instance == null) {
                instance = GateServiceST()
            }
        }
    }

    suspend fun openDoor(code: String): Result<Int> {
        // A missing token pair or access token throws here, before any request, rather than coming
        // back as a failed Result.
        val accessToken = UserServiceST.getInstance().getTokenPair()?.accessToken!!

        return gateRepository.openDoor(accessToken, code)
    }
}
