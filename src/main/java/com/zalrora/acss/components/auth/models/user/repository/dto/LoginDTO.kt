/*
 * Carries login and password credentials, encodable and decodable with kotlinx.serialization.
 */
package com.zalrora.acss.components.auth.models.user.repository.dto

import kotlinx.serialization.Serializable

@Serializable
data class LoginDTO(
    val login: String,
    val password: String)
