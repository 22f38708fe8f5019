package com.zalrora.acss.components.auth.models.user.repository.dto

import kotlinx.serialization.Serializable

/**
 * Every field but isACSBlocked may be null, so isACSBlocked must always be supplied.
 */
@Serializable
data class UpdateUserDTO(
    val password: String?,
    val name: String?,
    val photo: String?,
    val position: String?,
    val isACSBlocked: Boolean
)
