/*
 * Holds one authority's id and name, serializable through both kotlinx.serialization and Java
 * serialization.
 */
package com.zalrora.acss.components.auth.models.user.repository.dto

import kotlinx.serialization.Serializable

@Serializable
data class AuthorityDTO(
 val id: Long,
 val name: String
): java.io.Serializable
