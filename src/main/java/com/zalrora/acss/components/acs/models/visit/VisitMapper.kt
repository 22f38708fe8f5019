/*
 * Declares VisitMapper, an empty class that holds no members or logic.
 */
package com.zalrora.acss.components.acs.models.visit

class VisitMapper {

}
