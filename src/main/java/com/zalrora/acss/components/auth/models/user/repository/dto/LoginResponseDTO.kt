/*
 * Pairs an AuthTokenPair with a UserDTO; kotlinx.serialization needs both nested types to be
 * serializable as well.
 */
package com.zalrora.acss.components.auth.models.user.repository.dto

import com.zalrora.acss.components.auth.models.AuthTokenPair
import kotlinx.serialization.Serializable

@Serializable
data class LoginResponseDTO(
    val tokens: AuthTokenPair,
    val user: UserDTO
)
