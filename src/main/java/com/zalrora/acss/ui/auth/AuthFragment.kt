/*
 * Login screen that checks the typed login and password locally, marks field errors and recolours
 * the button, and passes valid input to AuthViewModel.login. It listens to two flows from the view
 * model: a GotoProfile action disables the button and navigates to the profile screen, and a
 * non-null error string is toasted and mapped to a readable message shown in errorTitle. The
 * binding exists only between onViewCreated and onDestroyView, so code that uses it must run in
 * that window.
 */
package com.zalrora.acss.ui.auth

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.zalrora.acss.R
import com.zalrora.acss.databinding.FragmentAuthBinding
import com.zalrora.acss.util.collectWithLifecycle
import com.zalrora.acss.util.navigateTo
import kotlin.text.Regex

class AuthFragment : Fragment(R.layout.fragment_auth) {

    private var _binding: FragmentAuthBinding? = null
    /**
     * Throws if read before onViewCreated or after onDestroyView, because _binding is null then.
     */
    private val binding get() = _binding!!

    private val viewModel: AuthViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _binding = FragmentAuthBinding.bind(view)

        viewModel.action.collectWithLifecycle(this) {
            when (it) {
                is AuthViewModel.Action.GotoProfile -> {
                    // The button stays disabled from here on; nothing in this class enables it
                    // again.
                    blockLoginButton()
                    navigateTo(view, R.id.action_authFragment_to_profileFragment)
                }
            }

        }

        viewModel.errorState.collectWithLifecycle(this) {
            // A null value shows nothing, and any error text already shown is left as it is.
            if (it != null) {
                Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
                // Matching compares the text exactly, trailing space included; "401" without
                // the space falls to the unknown-error text with the code inserted.
                val errorDescription = getErrorDescription(it)
                binding.errorTitle.setText(errorDescription)

                binding.errorTitle.visibility = View.VISIBLE
            }
        }

        binding.next.setOnClickListener { onLoginButtonClicked(view) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Maps the error string to a localized message; for example "500 " gives error_500, while
     * "403" gives error_unknown with "403" filled into its format argument.
     */
    private fun getErrorDescription(errorCode: String): String {
        return when (errorCode) {
            "401 " -> getString(R.string.error_401)
            "404 " -> getString(R.string.error_404)
            "500 " -> getString(R.string.error_500)
            else -> getString(R.string.error_unknown, errorCode)
        }
    }
    //info: blockLoginButton() блокирует кнопку
    private fun blockLoginButton(){
        binding.next.isEnabled = false
    }

    //info: getPasswordValidError(password) проверяет пароль на валидность и возвращает строку с названием ошибки
    private fun getPasswordValidError(password: String): String {
        // Only length is checked: "abc1234" (7 characters) gives LenError, "abcd1234" gives
        // NoErrors.
        return when{
            password.length < 8 -> return "LenError"
            else -> return "NoErrors"
        }
    }

    //info: validatePasswordAndSetError(password) проверяет пароль на валидность и выделяет ошибку
    private fun validatePasswordAndSetError(password: String){
        val passwordValidError = getPasswordValidError(password)
        when {
            passwordValidError == "LenError" -> binding.password.setError(getString(R.string.error_password_too_short))
            passwordValidError == "NoErrors" -> binding.password.setError(null)
        }
    }

    //info: getLoginValidError(username) проверяет логин на валидность и возвращает строку с названием ошибки
    private fun getLoginValidError(username: String): String {
        val allowedCharacters = Regex("^[a-zA-Z0-9_]+\$")

        // Checks run in order and the first failure wins: "" gives EmptyError, "ab" gives
        // LenError, "1abc" gives StartsWithDigitError, "ab-c" gives InvalidCharactersError,
        // "user_1" gives NoErrors.
        return when {
            username.isEmpty() -> return "EmptyError"
            username.length < 3 -> return "LenError"
            username[0].isDigit() -> return "StartsWithDigitError"
            !allowedCharacters.matches(username) -> return "InvalidCharactersError"
            else -> return "NoErrors"
        }
    }

    /**
     * Turns the code from getLoginValidError into the matching error on the login field, or clears
     * the error for NoErrors.
     */
    private fun validateLoginAndSetError(username: String){
        val userNameValidError = getLoginValidError(username)
        when {
            userNameValidError == "EmptyError" -> binding.login.setError(getString(R.string.error_login_empty))
            userNameValidError == "LenError" -> binding.login.setError(getString(R.string.error_login_too_short))
            userNameValidError == "StartsWithDigitError" -> binding.login.setError(getString(R.string.error_login_starts_with_digit))
            userNameValidError == "InvalidCharactersError" -> binding.login.setError(getString(R.string.error_login_invalid_characters))
            userNameValidError == "NoErrors" -> binding.login.setError(null)
        }
    }

    //info: onLoginButtonClicked(view) обрабатывает нажатие на кнопку входа
    private fun onLoginButtonClicked(view: View) {
        val login = binding.login.text.toString()
        val password = binding.password.text.toString()

        // The login branch below sets the tint again, so the button's final colour follows the
        // login check alone.
        if(getPasswordValidError(password) != "NoErrors"){
            binding.next.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.secondary));
            validatePasswordAndSetError(password)
        }
        else {
            binding.next.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.primary));
        }

        if(getLoginValidError(login) != "NoErrors"){
            binding.next.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.secondary));
            validateLoginAndSetError(login)
        }
        else {
            binding.next.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.primary));
        }

        // Both checks run again here; login is sent only when both return NoErrors, e.g. login
        // "user_1" with an 8-character password.
        if (getPasswordValidError(password) != "NoErrors" || getLoginValidError(login) != "NoErrors") return

        viewModel.login(login, password)
    }
}
