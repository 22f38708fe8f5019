/*
 * Pairs an access token with a refresh token, serializable through kotlinx.serialization.
 */
package com.zalrora.acss.components.auth.models

import kotlinx.serialization.Serializable

@Serializable
data class AuthTokenPair(
    val accessToken: String,
    val refreshToken: String
)
