/*
 * Checks that the server answers by sending a GET to its ping path through the shared Network
 * client, and returns the outcome as a Result.
 */
package com.zalrora.acss.components.init.models.repository

import com.zalrora.acss.config.Constants
import com.zalrora.acss.config.Network
import io.ktor.client.request.request
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InitRepository {

    suspend fun ping(): Result<Boolean> {
        // The request runs on the IO dispatcher, so callers on the main thread are not blocked
        // while it waits.
        return withContext(Dispatchers.IO) {
            try {
                // Any status other than 200 OK gives success(false) rather than a failure.
                Result.success(
                    Network.client.request("${Constants.serverUrl}/api/utils/ping") { method = HttpMethod.Get }.status == HttpStatusCode.OK
                )
            } catch (error: Throwable) {
                // A connection error or any other throwable becomes a failure result instead of
                // propagating.
                Result.failure(error)
            }
        }
    }

}
