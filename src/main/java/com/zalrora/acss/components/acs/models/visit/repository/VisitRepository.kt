/*
 * Fetches pages of visit records from the server, either for the caller's own account or for a
 * given login, and returns the decoded page or any error wrapped in a Result. Both methods run on
 * the IO dispatcher, send the token as a Bearer header and log the raw response body.
 */
package com.zalrora.acss.components.acs.models.visit.repository

import android.util.Log
import com.zalrora.acss.components.acs.models.visit.repository.dto.LastVisitsDto
import com.zalrora.acss.config.Constants
import com.zalrora.acss.config.Network
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.encodeURLPath
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VisitRepository {
    suspend fun getMyLastVisits(
        pageNum: Int,
        pageSize: Int,
        token: String
    ): Result<LastVisitsDto> = withContext(Dispatchers.IO) {
        try {
            val url = "${Constants.serverUrl}/api/acs/visits/me?page=${pageNum}&size=${pageSize}"

            val response: HttpResponse = Network.client.get(url) {
                headers {
                    append(HttpHeaders.Authorization, "Bearer $token")
                }
            }
            // The body is read as text before the status check, so error responses are logged too.
            val rawBody = response.bodyAsText()
            Log.d("VisitRepository", rawBody)

            // Any status other than 200 becomes an IllegalStateException carrying the status and
            // body text. The catch below turns it into a failed Result, so callers get a failure
            // rather than a thrown error.
            if (response.status == HttpStatusCode.OK) {
                val body: LastVisitsDto =
                    response.body()
                Result.success(body)
            } else {
                throw IllegalStateException(
                    "Status ${response.status}: ${response.body<String>()}"
                )
            }
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun getLastVisitsByLogin(
        pageNum: Int,
        pageSize: Int,
        token: String,
        login: String
    ): Result<LastVisitsDto> = withContext(Dispatchers.IO) {
        try {
            Log.d("VisitRepository", login)
            // This local shadows the parameter, so the URL and the request body both use the
            // path-encoded login. The unencoded value is logged just above.
            val login = login.encodeURLPath()

            val url = "${Constants.serverUrl}/api/acs/visits/login/$login?page=${pageNum}&size=${pageSize}"

            val response: HttpResponse = Network.client.get(url) {
                headers {
                    append(HttpHeaders.Authorization, "Bearer $token")
                }
                setBody("""{ "login": "$login" }""")
            }

            if (response.status == HttpStatusCode.OK) {
                // Unlike getMyLastVisits, the raw body is logged here only for successful
                // responses.
                val rawBody = response.bodyAsText()
                Log.d("VisitRepository", rawBody)
                val body: LastVisitsDto =
                    response.body()
                Result.success(body)
            } else {
                throw IllegalStateException(
                    "Status ${response.status}: ${response.body<String>()}"
                )
            }
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }
}
