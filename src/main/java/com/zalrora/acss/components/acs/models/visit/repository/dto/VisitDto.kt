/*
 * Serializable record of one visit tying a user to a gate.
 */
package com.zalrora.acss.components.acs.models.visit.repository.dto

import kotlinx.serialization.Serializable

@Serializable
data class VisitDto(
    val id: Long,
    val userId: Long,
    val gateId: Long,
    val createdAt: String,
    val visitType: VisitType,
)
