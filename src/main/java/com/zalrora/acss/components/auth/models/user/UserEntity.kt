package com.zalrora.acss.components.auth.models.user

/**
 * Has no roles or blocked flag, so fromDto drops those UserDTO fields.
 */
data class UserEntity(
    val id: Long,
    val login: String,
    val name: String,
    val photo: String,
    val position: String
)
