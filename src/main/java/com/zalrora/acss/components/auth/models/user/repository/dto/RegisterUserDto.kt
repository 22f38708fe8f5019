/*
 * Holds registration login and password; without @Serializable, kotlinx.serialization cannot
 * encode this class.
 */
package com.zalrora.acss.components.auth.models.user.repository.dto

data class RegisterUserDto(
    val login: String,
    val password: String
)
