/*
 * Serializable wrapper that holds a list of visits under a content key.
 */
package com.zalrora.acss.components.acs.models.visit.repository.dto

import kotlinx.serialization.Serializable

@Serializable
data class LastVisitsDto(
    val content: List<VisitDto>,
)
