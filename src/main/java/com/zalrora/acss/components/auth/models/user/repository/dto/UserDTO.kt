/*
 * User record that both kotlinx serialization and Java serialization can serialize, with roles
 * held as AuthorityDTO entries.
 */
package com.zalrora.acss.components.auth.models.user.repository.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the blocked flag is a var, serialized under the key acsblocked.
 */
@Serializable
data class UserDTO(
    val id: Long,
    val login: String,
    val name: String,
    val photo: String,
    val position: String,
    val roles: List<AuthorityDTO>,
    @SerialName("acsblocked")
    var isACSBlocked: Boolean
): java.io.Serializable
