/*
 * Toggles view visibility, using GONE so hidden views take no space.
 */
package com.zalrora.acss.util

import android.view.View

fun View.visibleOrGone(isVisible: Boolean) {
    this.visibility = if (isVisible) View.VISIBLE else View.GONE
}
