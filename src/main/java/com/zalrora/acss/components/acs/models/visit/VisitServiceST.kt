/*
 * Fetches visits one page at a time, either the current user's or those of a given login. Each
 * call attaches the access token held by UserServiceST to a VisitRepository call and unwraps the
 * page content from the result. The service is a single shared instance: createInstance must run
 * before getInstance, and UserServiceST must already hold tokens.
 */
package com.zalrora.acss.components.acs.models.visit

import com.zalrora.acss.components.acs.models.visit.repository.VisitRepository
import com.zalrora.acss.components.acs.models.visit.repository.dto.VisitDto
import com.zalrora.acss.components.auth.models.user.UserServiceST

class VisitServiceST {
    private val visitRepository = VisitRepository()

    suspend fun getLastVisitsByLogin(pageNum: Int, pageSize: Int, login: String): Result<List<VisitDto>> {
        // Missing tokens end the call with an exception instead of a failed Result.
        if (!UserServiceST.getInstance().hasTokens()) {
            throw RuntimeException("access token is null")
        }

        val accessToken = UserServiceST.getInstance().getTokenPair()!!.accessToken

        // map keeps a repository failure as a failed Result and, on success, replaces the paged
        // response with its content list.
        return visitRepository.getLastVisitsByLogin(pageNum, pageSize, accessToken, login)
            .map { it.content }
    }

    suspend fun getMyLastVisits(pageNum: Int, pageSize: Int): Result<List<VisitDto>> {
        if (!UserServiceST.getInstance().hasTokens()) {
            throw RuntimeException("access token is null")
        }

        val accessToken = UserServiceST.getInstance().getTokenPair()!!.accessToken

        return visitRepository.getMyLastVisits(pageNum, pageSize, accessToken)
            .map { it.content }
    }

    companion object {
        private var instance: VisitServiceST? = null

        /**
         * Creates the instance once; later calls leave the existing one in place.
         */
        fun createInstance() {
            if (instance == null) {
                instance = VisitServiceST()
            }
        }

        fun getInstance(): VisitServiceST {
            // Throws until createInstance has been called.
            return instance ?: throw RuntimeException("null instance")
        }
    }
}
