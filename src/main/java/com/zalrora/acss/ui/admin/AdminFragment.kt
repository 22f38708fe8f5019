/*
 * Lets an admin type a login and asks AdminViewModel to look it up. It then reacts to the view
 * model's state: a Show state opens the user-profile screen with the found user, and an Error
 * state puts its message on the search field. The binding exists only between onViewCreated and
 * onDestroyView.
 */
package com.zalrora.acss.ui.admin

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.zalrora.acss.R
import com.zalrora.acss.databinding.FragmentAdminBinding
import com.zalrora.acss.util.collectWithLifecycle
import com.zalrora.acss.util.navigateTo

class AdminFragment : Fragment(R.layout.fragment_admin) {

    private var _binding: FragmentAdminBinding? = null
    /**
     * Throws if read while _binding is null, which is before onViewCreated or after onDestroyView.
     */
    private val binding get() = _binding!!

    private val viewModel by viewModels<AdminViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        _binding = FragmentAdminBinding.bind(view)

        subscribeToState(view)

        binding.buttonSearch.setOnClickListener { onSearchButtonClicked() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun onSearchButtonClicked() {
        val login = binding.loginSearch.text.toString()

        // An empty field sends no request and shows nothing.
        if (login.isEmpty()) return

        viewModel.getDataByLogin(
            login = login
        )
    }

    private fun subscribeToState(view: View) {
        viewModel.state.collectWithLifecycle(this) { state ->
            if (state is AdminViewModel.State.Show) {
                // The profile screen receives the found item under "user" and isMe set to false.
                val bundle = Bundle().apply {
                    putSerializable("user", state.item)
                    putBoolean("isMe", false)
                }

                navigateTo(
                    view,
                    R.id.action_nav_admin_to_nav_user_profile,
                    bundle
                )
                // Replacing Show with Loading right after navigating keeps the same Show from
                // opening the profile a second time when state is collected again.
                viewModel._state.value = AdminViewModel.State.Loading
            }

            if (state is AdminViewModel.State.Error) {
                binding.loginSearch.error = state.errorMessage
            }
        }
    }

}
