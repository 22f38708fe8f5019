/*
 * Startup screen that decides where the app goes first. When the view is created it checks for an
 * active network with a cellular, Wi-Fi or Ethernet transport, and shows an error if there is
 * none. Otherwise it asks the view model to ping the server and watches its state: on a good ping,
 * users without stored tokens go to auth, and users with tokens have their info updated and then
 * go to profile on Update or to auth on Error. It also watches for a QR result handed back through
 * the current back stack entry and opens the QR result screen. The binding is valid only between
 * onViewCreated and onDestroyView.
 */
package com.zalrora.acss.ui.init

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.zalrora.acss.R
import com.zalrora.acss.components.auth.models.user.UserServiceST
import com.zalrora.acss.databinding.FragmentInitBinding
import com.zalrora.acss.util.collectWithLifecycle
import com.zalrora.acss.util.navigateTo

class InitFragment : Fragment(R.layout.fragment_init) {
    private var _binding: FragmentInitBinding? = null
    /**
     * Throws if read before onViewCreated binds the view or after onDestroyView clears it.
     */
    private val binding get() = _binding!!

    private val viewModel: InitFragmentViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _binding = FragmentInitBinding.bind(view)

        // Offline, neither the ping nor the QR observer starts, so the screen stays on the error
        // with no way forward.
        if (!checkInternetConnection()) {
            hideSpinner()
            handleError(R.string.noInternet)
        } else {
            pingServer()
            waitForQRScanResult()
        }
    }

    private fun waitForQRScanResult() {
        Log.d("1111", "122ee")
        // Back presses are ignored on this screen
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
            }
        })
        val navController = findNavController()
        // Another destination returns a Bundle under "qr_result" in this entry's saved state. A
        // null or empty "key_qr" is ignored, and view?.let skips navigation once the view is gone.
        navController.currentBackStackEntry
            ?.savedStateHandle
            ?.getLiveData<Bundle>("qr_result")
            ?.observe(viewLifecycleOwner) { result ->
                val qrData = result.getString("key_qr")
                if (!qrData.isNullOrEmpty()) {
                    view?.let {
                        val bundle = bundleOf(
                            "qrCode" to qrData
                        )
                        navigateTo(it, R.id.action_nav_init_to_qr_result, bundle)
                    }
                }
            }
    }

    private fun pingServer() {
        viewModel.pingServer()
        // Only Show states are handled here. A false item means the server did not answer the
        // ping.
        viewModel.state.collectWithLifecycle(this) { state ->
            if (state is InitFragmentViewModel.State.Show) {

                if (!state.item) {
                    hideSpinner()
                    handleError(R.string.serverIsUnabailable)
                } else {
                    val navController = findNavController()
                    // This only checks whether tokens are stored locally, not whether they are
                    // still valid.
                    if (!isUserAuthenticated()) {
                        hideSpinner()
                        navigateTo(navController, R.id.action_nav_init_to_nav_auth)
                    } else {
                        updateUser(navController)
                    }
                }
            }
        }
    }

    private fun updateUser(navController: NavController) {
        viewModel.updateUserInfo()
        // Every emitted state hides the spinner. Update leads to profile, Error leads to auth, and
        // any other state leaves the screen as it is.
        viewModel.state.collectWithLifecycle(this) { state ->
            hideSpinner()
            if (state is InitFragmentViewModel.State.Update) {
                navigateTo(navController, R.id.action_nav_init_to_nav_profile)
            }
            if (state is InitFragmentViewModel.State.Error) {
                navigateTo(navController, R.id.action_nav_init_to_nav_auth)
            }
        }
    }

    private fun checkInternetConnection(): Boolean {
        // A detached fragment or a missing active network counts as offline.
        val context = context ?: return false
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) ?: return false

        // This checks only the transport, not whether the network actually reaches the internet.
        // Any transport other than these three returns false.
        return when {
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                Log.i("Internet", "NetworkCapabilities.TRANSPORT_CELLULAR")
                true
            }
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                Log.i("Internet", "NetworkCapabilities.TRANSPORT_WIFI")
                true
            }
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                Log.i("Internet", "NetworkCapabilities.TRANSPORT_ETHERNET")
                true
            }
            else -> false
        }
    }

    private fun hideSpinner() {
        binding.spinner.visibility = View.GONE
    }
    private fun unhideSpinner() {
        binding.spinner.visibility = View.VISIBLE
    }
    private fun hideError() {
        binding.errorImage.visibility = View.GONE
        binding.error.visibility = View.GONE
    }

    private fun unhideError() {
        binding.errorImage.visibility = View.VISIBLE
        binding.error.visibility = View.VISIBLE
    }

    private fun isUserAuthenticated(): Boolean {
        return UserServiceST.getInstance().hasTokens()
    }

    /**
     * Shows the error image and text. The caller is responsible for hiding the spinner.
     */
    private fun handleError(@StringRes strId: Int) {
        unhideError()
        binding.error.text = requireContext().getString(strId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding so the destroyed view is not held while the fragment stays on the
        // back stack.
        _binding = null
    }
}
