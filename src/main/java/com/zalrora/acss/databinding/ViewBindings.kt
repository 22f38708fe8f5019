/*
 * Binding classes that look up each layout's views by id once, when they are built, and hand them
 * to the fragments and the visit list. bind wraps a view that the fragment has already inflated;
 * only ItemScannerViewBinding inflates its own layout.
 */
package com.zalrora.acss.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.zalrora.acss.R

// The view-binding classes of the layouts, with the views the code uses (written by hand, as this
// build has no Android Gradle plugin to generate them).

class FragmentInitBinding(val root: View) {
    /**
     * The lookups make no checks of their own. Each one relies on the id being in the given view's
     * tree, and findViewById gives null when it is not.
     */
    val spinner: ProgressBar = root.findViewById(R.id.spinner)
    val errorImage: ImageView = root.findViewById(R.id.error_image)
    val error: TextView = root.findViewById(R.id.error)

    companion object {
        // This does not inflate. It takes the view inflated from the fragment's layout; for
        // example, ProfileFragment calls it in onViewCreated.
        fun bind(view: View) = FragmentInitBinding(view)
    }
}

class FragmentAuthBinding(val root: View) {
    val login: EditText = root.findViewById(R.id.login)
    val password: EditText = root.findViewById(R.id.password)
    val next: Button = root.findViewById(R.id.next)
    val errorTitle: TextView = root.findViewById(R.id.error_title)

    companion object {
        fun bind(view: View) = FragmentAuthBinding(view)
    }
}

class FragmentAdminBinding(val root: View) {
    val loginSearch: EditText = root.findViewById(R.id.login_search)
    val buttonSearch: Button = root.findViewById(R.id.button_search)

    companion object {
        fun bind(view: View) = FragmentAdminBinding(view)
    }
}

class FragmentQrResultBinding(val root: View) {
    val result: TextView = root.findViewById(R.id.result)
    val close: Button = root.findViewById(R.id.close)

    companion object {
        fun bind(view: View) = FragmentQrResultBinding(view)
    }
}

class FragmentProfileBinding(val root: View) {
    val name: TextView = root.findViewById(R.id.name)
    val login: TextView = root.findViewById(R.id.login)
    val position: TextView = root.findViewById(R.id.position)
    val blocked: SwitchCompat = root.findViewById(R.id.blocked)
    val visits: RecyclerView = root.findViewById(R.id.visits)

    companion object {
        fun bind(view: View) = FragmentProfileBinding(view)
    }
}

/**
 * One row of the visit list: the scan time, the turnstile id and the pass type, in the order
 * ProfileTest reads them.
 */
class ItemScannerViewBinding(val root: View) {
    val scanTime: TextView = root.findViewById(R.id.scan_time)
    val scannerId: TextView = root.findViewById(R.id.scanner_id)
    val passType: TextView = root.findViewById(R.id.pass_type)

    companion object {
        // For a RecyclerView row, attachToParent must be false, because the RecyclerView attaches
        // the row itself.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ItemScannerViewBinding(inflater.inflate(R.layout.item_scanner_view, parent, attachToParent))
    }
}
