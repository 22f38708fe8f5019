/*
 * Declares the FlowExtensions class, which has no members.
 */
package com.zalrora.acss.util

class FlowExtensions
