/*
 * Navigates by action id, either from a view whose NavController is looked up or from a given
 * NavController, optionally passing a Bundle.
 */
package com.zalrora.acss.util

import android.os.Bundle
import android.view.View
import androidx.navigation.NavController
import androidx.navigation.Navigation

fun navigateTo(view: View, actionId: Int) {
    // Throws if the view has no NavController.
    Navigation.findNavController(view).navigate(actionId)
}

fun navigateTo(navController: NavController, actionId: Int) {
    navController.navigate(actionId)
}

fun navigateTo(view: View, actionId: Int, bundle: Bundle) {
    Navigation.findNavController(view).navigate(actionId, bundle)
}

fun navigateTo(navController: NavController, actionId: Int, bundle: Bundle) {
    navController.navigate(actionId, bundle)
}
