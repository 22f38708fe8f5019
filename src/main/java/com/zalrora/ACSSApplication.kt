/*
 * Creates the app-wide service singletons once at process start, so later getInstance calls on
 * them find an instance; only the user service receives the Application context.
 */
package com.zalrora

import android.app.Application

import com.zalrora.acss.components.acs.models.gate.GateServiceST
import com.zalrora.acss.components.acs.models.visit.VisitServiceST
import com.zalrora.acss.components.auth.models.user.UserServiceST
import com.zalrora.acss.components.init.models.InitServiceST

class ACSSApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        UserServiceST.createInstance(this)
        GateServiceST.createInstance()
        VisitServiceST.createInstance()
        InitServiceST.createInstance()
    }
}
