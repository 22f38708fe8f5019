/*
 * Shows a profile from ProfileViewModel: the user's fields, a block switch for other users and the
 * paged visit list. The switch listener asks the view model to change rights, and each reported
 * error sets the switch back to the user's current flag.
 */
package com.zalrora.acss.ui.profile

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.zalrora.acss.R
import com.zalrora.acss.components.acs.models.visit.VisitAdapter
import com.zalrora.acss.databinding.FragmentProfileBinding
import com.zalrora.acss.util.collectWithLifecycle
import com.zalrora.acss.util.visibleOrGone

class ProfileFragment : Fragment(R.layout.fragment_profile) {
    private var _binding: FragmentProfileBinding? = null
    /**
     * Valid only between onViewCreated and onDestroyView; reading it at any other time throws.
     */
    private val binding get() = _binding!!

    private val viewModel: ProfileViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _binding = FragmentProfileBinding.bind(view)

        val user = viewModel.user
        binding.name.text = user.name
        binding.login.text = user.login
        binding.position.text = user.position

        // Only another user's profile can be blocked; a failed change puts the switch back.
        binding.blocked.visibleOrGone(!viewModel.isMe)
        // This is set before the listener is attached, so the initial state sends no request.
        binding.blocked.isChecked = user.isACSBlocked
        // The view model updates user.isACSBlocked only after a successful change. Comparing with
        // it here keeps the error reset below from sending the request again.
        binding.blocked.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked != user.isACSBlocked) viewModel.changeRights(isChecked)
        }
        viewModel.error.collectWithLifecycle(this) {
            Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
            binding.blocked.isChecked = user.isACSBlocked
        }

        val adapter = VisitAdapter()
        binding.visits.adapter = adapter
        viewModel.visits.collectWithLifecycle(this) { adapter.submitData(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
