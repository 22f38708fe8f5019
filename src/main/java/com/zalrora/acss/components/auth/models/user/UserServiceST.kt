/*
 * Keeps one user service for the whole process. createInstance builds it over the "auth"
 * preferences, and getInstance hands it out but throws until then. login stores the token pair as
 * JSON and caches the user. Every later request reads the access token back from the preferences,
 * so it must run only after tokens exist.
 */
package com.zalrora.acss.components.auth.models.user

import android.content.Context
import android.content.SharedPreferences
import com.zalrora.acss.components.auth.models.AuthTokenPair
import com.zalrora.acss.components.auth.models.user.repository.UserRepository
import com.zalrora.acss.components.auth.models.user.repository.dto.UserDTO
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Process-wide single instance holding the signed-in user. The token pair is kept in
 * SharedPreferences, so it outlives the process; the user is fetched again with getInfo.
 */
class UserServiceST private constructor(private val preferences: SharedPreferences) {
    private val userRepository = UserRepository()

    var userDTO: UserDTO? = null
        private set

    companion object {
        private const val TOKENS_KEY = "tokens"

        private var instance: UserServiceST? = null

        fun getInstance(): UserServiceST = instance ?: throw RuntimeException("null instance")

        /**
         * Later calls keep the first instance and ignore their context.
         */
        fun createInstance(context: Context) {
            if (instance == null) {
                instance = UserServiceST(context.getSharedPreferences("auth", Context.MODE_PRIVATE))
            }
        }
    }

    fun getTokenPair(): AuthTokenPair? =
        preferences.getString(TOKENS_KEY, null)?.let { Json.decodeFromString<AuthTokenPair>(it) }

    fun hasTokens(): Boolean = getTokenPair() != null

    /**
     * On success the tokens are written before the user is cached. A failed login leaves both the
     * stored tokens and userDTO as they were.
     */
    suspend fun login(login: String, password: String): Result<UserDTO> =
        userRepository.login(login, password).map {
            preferences.edit().putString(TOKENS_KEY, Json.encodeToString(it.tokens)).apply()
            userDTO = it.user
            it.user
        }

    /**
     * The !! throws NullPointerException when no tokens are stored. Of the request methods, only
     * this one refreshes userDTO; getInfoByLogin leaves it alone.
     */
    suspend fun getInfo(): Result<UserDTO> =
        userRepository.getInfo(getTokenPair()!!.accessToken).onSuccess { userDTO = it }

    suspend fun getInfoByLogin(login: String): Result<UserDTO> =
        userRepository.getInfoByLogin(getTokenPair()!!.accessToken, login)

    suspend fun changeRightsByLogin(login: String, isACSBlocked: Boolean): Result<Unit> =
        userRepository.changeRightsByLogin(login, getTokenPair()!!.accessToken, isACSBlocked)
}
