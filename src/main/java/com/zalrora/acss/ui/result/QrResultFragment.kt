/*
 * Takes the "qrCode" argument, parses it to a Long and asks the view model to open the door, then
 * turns each state it emits into the text shown on screen; the close button leads to the profile
 * screen.
 */
package com.zalrora.acss.ui.result

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.zalrora.acss.R
import com.zalrora.acss.databinding.FragmentQrResultBinding
import com.zalrora.acss.ui.result.QrResultViewModel.State
import com.zalrora.acss.util.collectWithLifecycle
import com.zalrora.acss.util.navigateTo

class QrResultFragment : Fragment(R.layout.fragment_qr_result) {

    private var _binding: FragmentQrResultBinding? = null
    /**
     * Throws if read before onViewCreated sets _binding.
     */
    private val binding: FragmentQrResultBinding get() = _binding!!
    private val viewModel: QrResultViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _binding = FragmentQrResultBinding.bind(view)
        binding.close.setOnClickListener(::closeQrScanFragment)
        // Runs after binding so that a parse failure can already write to the result text.
        openDoor()
        viewModel.state.collectWithLifecycle(this) { state ->
            if (state is State.Result) {
                // Codes other than 200, 400 and 401 leave the text unchanged.
                when (state.resultCode) {
                    200 -> setResult(getString(R.string.success))
                    400 -> setResult(getString(R.string.wrong))
                    401 -> setResult(getString(R.string.cancel))
                }
            }
            if (state is State.Error) {
                setResult(state.errorMessage)
            }
        }
    }

    private fun openDoor() {
        // Without the argument nothing is requested or shown.
        val qrValue = getQrCode() ?: return
        val qrCodeValueLong = try {
            qrValue.toLong()
        } catch (exception: IllegalArgumentException) {
            setResult(getString(R.string.wrong))
            return
        }
        viewModel.openDoor(qrCodeValueLong)
    }

    private fun getQrCode(): String? {
        return arguments?.getString("qrCode")
    }

    private fun closeQrScanFragment(view: View) {
        navigateTo(view, R.id.action_qrResultFragment_to_profileFragment)
    }

    private fun setResult(result: String) {
        binding.result.text = result
    }
}
