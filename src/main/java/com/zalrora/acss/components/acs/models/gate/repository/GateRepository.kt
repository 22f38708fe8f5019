/*
 * Sends a bearer-authorized JSON POST to the server's ACS open endpoint and wraps the whole
 * outcome in a Result. A success carries the HTTP status value. A non-200 reply becomes a failure
 * whose message holds the status and the body text.
 */
package com.zalrora.acss.components.acs.models.gate.repository

import android.util.Log

import com.zalrora.acss.config.Constants
import com.zalrora.acss.config.Network

import io.ktor.client.call.body
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GateRepository {
    /**
     * The work runs on the IO dispatcher, off the caller's thread, and runCatching turns any
     * thrown error, including network errors, into Result.failure.
     */
    suspend fun openDoor(token: String, code: String): Result<Int> = withContext(Dispatchers.IO) {
        runCatching {
            val response = Network.client.post("${Constants.serverUrl}/api/acs/open") {
                headers {
                    append(HttpHeaders.Authorization, "Bearer $token")
                }
                contentType(ContentType.Application.Json)
                // The code is inserted unquoted as the JSON value, so "1234" yields { "code":
                // 1234, "visitType": "APP" }.
                setBody(
                    """
                    { "code": $code, "visitType": "APP" }
                """.trimIndent()
                )
            }
            // Only exactly 200 counts as success; a 201 or 204, for example, falls into the else
            // branch and becomes a failure.
            if (response.status == HttpStatusCode.OK) {
                Log.d("UserRepository", response.bodyAsText())
            } else {
                val text = response.body<String>()
                throw IllegalStateException("Status ${response.status}: $text")
            }
            // Reached only after a 200, so a successful Result always holds 200.
            response.status.value
        }
    }
}
