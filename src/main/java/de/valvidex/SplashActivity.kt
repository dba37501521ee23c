/*
 * Shows the logo animation tinted for the current day or night mode, then after a fixed delay
 * opens StartActivity and closes itself. onCreate inflates the binding before setupLogoAnimation
 * reads it, and onDestroy clears it, so the binding is only usable between those two calls.
 */
package de.valvidex

import databinding.SplashBinding
import util.LottieUtils
import common.PermissionActivity

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.Window

import androidx.core.graphics.toColorInt
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : PermissionActivity() {

    private var _binding: SplashBinding? = null
    /**
     * Throws if read before onCreate inflates the layout or after onDestroy clears the backing
     * field.
     */
    private val binding get() = _binding!!

    private fun setupLogoAnimation() = binding.logo.apply {
        LottieUtils.loadAnimation(this, "animate_logo.json")

        LottieUtils.setColor(this, R.color.color_primary, "Primary")
        LottieUtils.setColor(this, R.color.color_secondary, "Secondary")
        LottieUtils.setColor(this, R.color.color_secondary, "Dot")

        // The mode colors are set after the resource colors, so they override those layers; an
        // undefined night mode keeps the resource colors.
        when (baseContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_NO -> {
                LottieUtils.setColor(this, "#1C1E39".toColorInt(), "Primary")
                LottieUtils.setColor(this, "#FF6B40".toColorInt(), "Dot")
            }

            Configuration.UI_MODE_NIGHT_YES -> {
                LottieUtils.setColor(this, Color.WHITE, "Primary")
                LottieUtils.setColor(this, Color.WHITE, "Secondary")
                LottieUtils.setColor(this, "#FF6B40".toColorInt(), "Dot")
            }

            else -> Unit
        }
    }

    private fun navigateAfterDelay() {
        // lifecycleScope cancels this coroutine when the activity is destroyed, so leaving within
        // 2700 ms never opens StartActivity.
        lifecycleScope.launch {
            delay(2700)
            startActivity(Intent(this@SplashActivity, StartActivity::class.java))
            // Finishing removes the splash from the back stack, so Back from StartActivity does
            // not return here.
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)

        _binding = SplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupLogoAnimation()
        navigateAfterDelay()
    }

    override fun onDestroy() {
        _binding = null
        super.onDestroy()
    }
}
