/*
 * Wraps the server's login, door-opening and user endpoints as suspend calls that run on the IO
 * dispatcher through the shared Network.client against Constants.serverUrl. Every call except
 * login sends the caller's token as a Bearer Authorization header. Each body sits in runCatching,
 * so network errors, non-200 statuses and body decoding failures all come back as a failed Result
 * instead of throwing. On success callers get a decoded DTO, the status code or Unit. No state is
 * kept between calls, so they can be made in any order.
 */
package com.zalrora.acss.components.auth.models.user.repository

import android.util.Log
import com.zalrora.acss.components.auth.models.user.repository.dto.LoginDTO
import com.zalrora.acss.components.auth.models.user.repository.dto.LoginResponseDTO
import com.zalrora.acss.components.auth.models.user.repository.dto.UpdateUserDTO
import com.zalrora.acss.components.auth.models.user.repository.dto.UserDTO
import com.zalrora.acss.config.Constants
import com.zalrora.acss.config.Network
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.encodeURLPath
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UserRepository {
    /**
     * Yields Result<LoginResponseDTO>. Any status other than 200 fails with the status object
     * itself as the error message, so a 401 reaches the caller as a failure whose message is that
     * status text.
     */
    suspend fun login(login: String, password: String) = withContext(Dispatchers.IO) {
        runCatching {
            val response = Network.client.post("${Constants.serverUrl}/api/auth/login") {
                headers {
                    append(HttpHeaders.ContentType, io.ktor.http.ContentType.Application.Json.toString())
                }
                contentType(io.ktor.http.ContentType.Application.Json)
                setBody(LoginDTO(
                    login = login,
                    password = password
                ))
            }

            if (response.status != HttpStatusCode.OK) {
                error(response.status)
            }

            response.body<LoginResponseDTO>()
        }
    }

    /**
     * The success value is the numeric status, which can only be 200 here.
     */
    suspend fun openDoor(token: String, code: String) = withContext(Dispatchers.IO) {
        runCatching {
            val response = Network.client.post("${Constants.serverUrl}/api/acs/open") {
                headers {
                    append(HttpHeaders.Authorization, "Bearer $token")
                }
                contentType(io.ktor.http.ContentType.Application.Json)
                // The JSON is built by string templating rather than from a DTO, with code
                // inserted as written and without surrounding quotes.
                setBody(
                    """
                        { "code": $code }
                    """.trimIndent()
                )
            }

            if (response.status == HttpStatusCode.OK)
                response.status.value
            else
                error("Status ${response.status}: ${response.body<String>()}")
        }

    }

    /**
     * Fetches the record of the user the token belongs to; the request carries no user id, only
     * the token.
     */
    suspend fun getInfo(token: String) = withContext(Dispatchers.IO) {
        runCatching {
            val response = Network.client.get("${Constants.serverUrl}/api/users/me") {
                headers {
                    append(HttpHeaders.Authorization, "Bearer $token")
                }
            }

            if (response.status != HttpStatusCode.OK) {
                error("Status ${response.status}: ${response.body<String>()}")
            }

            response.body<UserDTO>()
        }
    }

    suspend fun getInfoByLogin(token: String, login: String) = withContext(Dispatchers.IO) {
        runCatching {
            // encodeURLPath escapes characters that are not allowed in a URL path, so a login
            // containing a space is sent as %20.
            val loginEnc = login.encodeURLPath()
            val response = Network.client.get("${Constants.serverUrl}/api/users/login/$loginEnc") {
                headers {
                    append(HttpHeaders.Authorization, "Bearer $token")
                }
                setBody(
                    """
                        { "code": "$loginEnc" }
                    """.trimIndent()
                )
            }

            if (response.status != HttpStatusCode.OK) {
                error("Status ${response.status}: ${response.body<String>()}")
            }

            response.body<UserDTO>()
        }
    }

    /**
     * Yields Result<Unit>. Success only means the server answered 200, because the response body
     * is never decoded.
     */
    suspend fun changeRightsByLogin(login: String, token: String, isACSBlocked: Boolean) = withContext(Dispatchers.IO) {
        runCatching {
            val loginEnc = login.encodeURLPath()
            val response = Network.client.patch("${Constants.serverUrl}/api/users/login/$loginEnc") {
                headers {
                    append(HttpHeaders.Authorization, "Bearer $token")
                }
                contentType(io.ktor.http.ContentType.Application.Json)
                // Only the blocked flag is sent; the other fields stay null
                setBody(UpdateUserDTO(
                    isACSBlocked = isACSBlocked
                ))
            }
            if (response.status != HttpStatusCode.OK) {
                // The status and body are logged as a warning before the call fails with the same
                // text.
                Log.w("UserRepository", "Status: ${response.status}, Body: ${response.body<String>()}")
                error("Status ${response.status}: ${response.body<String>()}")
            }
        }

    }
}
