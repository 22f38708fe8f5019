/*
 * Serializable enum for how a pass was made: through the app or by card.
 */
package com.zalrora.acss.components.acs.models.visit.repository.dto

import kotlinx.serialization.Serializable

@Serializable
enum class VisitType {
    APP,
    CARD
}
