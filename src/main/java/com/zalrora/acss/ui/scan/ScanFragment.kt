/*
 * Has no view of its own. Its only work is to run the scanner activity and hand the result back
 * through the navigation back stack.
 */
package com.zalrora.acss.ui.scan

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import com.zalrora.acss.R

/**
 * Opens the camera scanner and hands the code (null when cancelled) to nav_init, which shows the
 * result screen.
 */
class ScanFragment : Fragment() {
    /**
     * Registered in a property initialiser, because the Activity Result API requires registration
     * before the fragment is started.
     */
    private val scanner = registerForActivityResult(ScanContract()) { result ->
        val navController = findNavController()
        navController.getBackStackEntry(R.id.nav_init).savedStateHandle["qr_result"] =
            bundleOf("key_qr" to result.contents)
        // With inclusive false, nav_init stays and everything above it is removed, this fragment
        // included.
        navController.popBackStack(R.id.nav_init, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs only on first creation. After recreation the launcher is registered again and
        // still receives the pending result, so launching again would open a second scanner.
        if (savedInstanceState == null) {
            scanner.launch(ScanOptions().setDesiredBarcodeFormats(ScanOptions.QR_CODE))
        }
    }
}
