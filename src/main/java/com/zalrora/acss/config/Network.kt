/*
 * Builds one shared ktor HTTP client on the CIO engine. The client decodes JSON replies and writes
 * request and response headers to the Android debug log.
 */
package com.zalrora.acss.config

import android.util.Log
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.http.HttpHeaders
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

object Network {

    val client = HttpClient(CIO) {
        install(ContentNegotiation) {
            // Lenient parsing and ignoreUnknownKeys let replies that have extra fields or loosely
            // formatted JSON still decode.
            json(Json {
                isLenient = true
                ignoreUnknownKeys = true
            })
        }
        install(Logging) {
            logger = object : Logger {
                override fun log(message: String) {
                    Log.d("KTOR_CLIENT", message)
                }
            }
            level = LogLevel.HEADERS
            // The Authorization header is masked in the log, so its value is never printed.
            sanitizeHeader { header -> header == HttpHeaders.Authorization }
        }
    }

}
