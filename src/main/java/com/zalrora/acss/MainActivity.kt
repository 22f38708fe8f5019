/*
 * Hosts the app's single activity: it inflates an edge-to-edge layout, binds the toolbar and
 * bottom navigation bar to the navigation controller, and reacts to every destination change. On
 * each change it hides the bottom bar on the auth and init screens and shows the admin menu item
 * only when the cached user holds ROLE_ADMIN. setupUI must run before setupNavigation, because the
 * navigation setup looks up views that only exist once the layout is set.
 */
package com.zalrora.acss

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI

import com.zalrora.acss.components.auth.models.user.UserServiceST
import com.zalrora.acss.components.auth.models.user.repository.dto.UserDTO
import com.google.android.material.bottomnavigation.BottomNavigationView

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupUI()

        setupNavigation()
    }

    private fun setupNavigation() {
        val navView: BottomNavigationView = findViewById(R.id.bottom_navigation)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // Fails at startup if the nav_host_fragment container does not hold a NavHostFragment.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as? NavHostFragment
            ?: throw IllegalStateException("NavHostFragment is null")
        val navController = navHostFragment.navController

        // These four destinations count as top-level, so the toolbar shows no Up arrow on them.
        val appBarConfiguration = AppBarConfiguration.Builder(
            R.id.nav_auth,
            R.id.nav_scan,
            R.id.nav_profile,
            R.id.nav_admin
        ).setOpenableLayout(null)
            .build()

        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration)
        NavigationUI.setupWithNavController(navView, navController)

        // Turns off the Up arrow on the action bar that the toolbar became above.
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)

        navController.addOnDestinationChangedListener { _, destination, _ ->
            Log.d("Navigate", "Navigate to ${destination.label}")

            // For example, moving to nav_scan shows the bar, while nav_auth or nav_init hides it.
            navView.visibility = if (destination.id != R.id.nav_auth && destination.id != R.id.nav_init) {
                View.VISIBLE
            } else View.GONE

            // Admin visibility is recomputed on every navigation; with no cached user, the item
            // keeps whatever visibility it had before.
            val userDTO = getCachedUser()
            if (userDTO != null) {
                val adminButton = navView.menu.findItem(R.id.nav_admin)
                adminButton.isVisible = userDTO.roles.any { it.name == "ROLE_ADMIN" }
            }
        }
    }

    private fun getCachedUser(): UserDTO? {
        return UserServiceST.getInstance().userDTO
    }

    private fun setupUI() {
        enableEdgeToEdge()
        setContentView(R.layout.activity_main)
        // Pads the root view by the system bar insets so content is not drawn under the status or
        // navigation bars, then passes the insets on unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
    }
}
