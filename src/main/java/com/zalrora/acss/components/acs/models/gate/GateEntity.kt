/*
 * Empty model type for a gate, with no fields or behaviour.
 */
package com.zalrora.acss.components.acs.models.gate

class GateEntity {
}
