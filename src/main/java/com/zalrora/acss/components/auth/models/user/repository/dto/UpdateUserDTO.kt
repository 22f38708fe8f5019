/*
 * Serializable partial user update where omitted fields default to null, but the blocked flag has
 * no default and is required.
 */
package com.zalrora.acss.components.auth.models.user.repository.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateUserDTO(
    val password: String? = null,
    val name: String? = null,
    val photo: String? = null,
    val position: String? = null,
    val isACSBlocked: Boolean
)
