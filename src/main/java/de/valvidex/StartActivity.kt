/*
 * Collects an identification code, formats and checks it as the user types, and starts an IDnow
 * ident with it. If the SDK already has a running session, onCreate asks the SDK to bring it up
 * and finishes. The field can be filled from a stored token, the SDK transaction token and the
 * launching or new intent, and every fill passes through the same text watcher. That watcher
 * inserts dashes and enables the button only for codes matching one of two group layouts. A click
 * revalidates, writes back the sanitized code, configures the SDK and starts the ident, showing
 * any thrown exception in a dialog.
 */
package de.valvidex

import databinding.StartBinding
import util.LottieUtils
import de.valvidex.sdk.util.AppLogger
import base.BaseActivity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

import androidx.activity.enableEdgeToEdge
import androidx.core.graphics.toColorInt
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope

import com.google.firebase.iid.FirebaseInstanceId

import de.valvidex.sdk.IDnowSDK

import java.util.regex.Pattern

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class StartActivity : BaseActivity() {

    private var _binding: StartBinding? = null
    private val binding get() = _binding!!

    /**
     * Field length as of the previous change, which lets the watcher tell a deleted dash from
     * forward typing.
     */
    private var codeLength = 0
    /**
     * Three characters, a dash and five characters; with matches() the whole code must fit, e.g.
     * ABC-12345 (9 characters). The getter compiles the pattern anew on each access.
     */
    private val shortCodePattern: Pattern
        get() = Pattern.compile(".{3}-.{5}$")
    /**
     * Three, six and two characters, e.g. ABC-123456-XY (13 characters); its second dash sits at
     * index 10, where the watcher adds it.
     */
    private val longCodePattern: Pattern
        get() = Pattern.compile(".{3}-.{6}-.{2}$")

    /**
     * Runs right before start() in the click handler and does nothing.
     */
    private fun onBeforeIdentStart() = Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (IDnowSDK.getInstance().isSessionActive()) {
            AppLogger.debug("StartActivity", "Bringing Video Activity to front")
            IDnowSDK.getInstance().bringUpActiveSession(this, intent)
            finish()
        }

        _binding = StartBinding.inflate(layoutInflater).apply {
            setContentView(root)
        }

        enableEdgeToEdge()
        // Routes insets to the container so its padding follows the system bars and the keyboard.
        ViewCompat.setOnApplyWindowInsetsListener(binding.container) { v, insets ->
            applyWindowInsetsPadding(v, insets)
        }

        LottieUtils.loadAnimation(binding.mainLogo, "static_logo.json")

        setupCodeInput()
        // The prefill runs after the watcher is attached, so its setText can enable the button; a
        // non-blank stored token replaces any transaction token set in setupCodeInput.
        prefillCodeField()

        when (baseContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_NO -> LottieUtils.setColor(binding.mainLogo, "#1C1E39".toColorInt(), "SecondaryVariant")
            Configuration.UI_MODE_NIGHT_YES -> LottieUtils.setColor(binding.mainLogo, Color.WHITE, "SecondaryVariant")
            else -> Unit
        }
    }

    private fun prefillCodeField() {
        val prefilledCode = ViewUtils.getToken(this)
        if (!prefilledCode.isNullOrBlank()) {
            binding.editTextCodeVip.setText(prefilledCode)
        }
    }

    override fun onDestroy() {
        _binding = null
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        IDnowSDK.fillTokenField(binding.editTextCodeVip, intent)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Runs after onCreate, so the binding exists; the SDK may fill the field from the
        // launching intent after the prefills done in onCreate.
        IDnowSDK.setFirebaseToken(FirebaseInstanceId.getInstance().getToken())
        IDnowSDK.fillTokenField(binding.editTextCodeVip, intent)
        IDnowSDK.setShowRatingDialog(true)
    }


    /**
     * Drops every character except ASCII letters, digits and dashes, e.g. " ab c-12 345" becomes
     * "abc-12345".
     */
    private fun sanitizeCode(): String = binding.editTextCodeVip.text.toString().replace("[^a-zA-Z0-9-]+".toRegex(), "")

    // Focuses the field and fakes a tap after a short delay so the keyboard opens
    private fun focusAndSimulateTouch(et: EditText) {
        et.requestFocus()
        lifecycleScope.launch {
            delay(100)
            // A down followed by an up at the view's top-left corner makes one complete tap.
            et.dispatchTouchEvent(
                MotionEvent.obtain(
                    SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_DOWN,
                    0f, 0f,
                    0
                )
            )
            et.dispatchTouchEvent(
                MotionEvent.obtain(
                    SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_UP,
                    0f, 0f,
                    0
                )
            )
        }
    }

    private fun setupCodeInput() = binding.run {
        editTextCodeVip.apply {
            focusAndSimulateTouch(this)
            setBackgroundResource(R.drawable.bg_rect)
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun afterTextChanged(s: Editable?) = Unit

                @SuppressLint("SetTextI18n")
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s.toString().isNotEmpty()) {
                        // The button state is judged on the text before any dash is added below.
                        binding.button.isEnabled = isCodeValid()
                        // Append a dash after each group while typing, but not when the user just deleted it
                        if (binding.editTextCodeVip.text.length == 3 && codeLength != 4 || binding.editTextCodeVip.text.length == 10 && codeLength != 11) {
                            // setText re-enters this watcher with the longer text; typing a third
                            // character (length 3, codeLength 2) gives "ABC-" and codeLength ends
                            // at 4, so deleting that dash (length 3, codeLength 4) does not add it
                            // again.
                            binding.editTextCodeVip.setText("$s-")
                            // setText leaves the cursor at the start, so it is moved behind the
                            // new dash.
                            binding.editTextCodeVip.setSelection(binding.editTextCodeVip.text.length)
                        }
                    } else binding.button.isEnabled = false

                    // Runs for every change, including a cleared field, so the next call compares
                    // against this length.
                    updateCodeLength()
                }
            })
        }

        button.apply {
            ViewUtils.setButtonBackground(this)
            // Stays disabled until the watcher sees a valid code.
            isEnabled = false
            setOnClickListener {
                if (validateCode()) {
                    try {
                        // The SDK is set up on each click, and start() reads the field after
                        // validateCode has replaced it with the sanitized code.
                        IDnowSDK.getInstance().initialize(this@StartActivity, "")
                        IDnowSDK.setShowVideoOverviewCheck(true, context)
                        IDnowSDK.setShowTermsConditionsEID(true, context)
                        IDnowSDK.setShowErrorSuccessScreen(true, context)
                        IDnowSDK.setOverrideEntryActivity(true)
                        IDnowSDK.setApp_GoogleRating(true)
                        onBeforeIdentStart()
                        IDnowSDK.getInstance().start(binding.editTextCodeVip.text.toString())
                    } catch (e: Exception) {
                        // Failures are logged and shown to the user in a dialog.
                        AppLogger.error("IDNOW_START", "Start ident failed", e)
                        AlertDialog.Builder(this@StartActivity)
                            .setTitle(android.R.string.dialog_alert_title)
                            .setMessage(e.localizedMessage ?: e.toString())
                            .setPositiveButton(android.R.string.ok, null)
                            .show()
                    }
                }
            }
        }

        // A transaction token held by the SDK is written to the field and passes through the
        // watcher like typed text.
        if (IDnowSDK.getTransactionToken() != "") {
            editTextCodeVip.setText(IDnowSDK.getTransactionToken())
        }
    }

    private fun validateCode(): Boolean {
        if (isCodeValid()) {
            // Writing back the sanitized text re-runs the watcher and drops characters the
            // patterns would not accept.
            binding.editTextCodeVip.setText(sanitizeCode())
            return true
        }
        showInvalidCodeDialog()
        return false
    }

    private fun updateCodeLength() {
        codeLength = binding.editTextCodeVip.text.length
    }

    private fun isCodeValid(): Boolean {
        val code = sanitizeCode()
        // Only full-length codes pass: 9 characters for the short layout or 13 for the long one.
        return shortCodePattern.matcher(code).matches() || longCodePattern.matcher(code).matches()
    }

    private fun showInvalidCodeDialog() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.invalid_code_title))
            .setMessage(getString(R.string.content_not_valid))
            .setPositiveButton("Ok") { di, _ -> di.dismiss() }
            .setIcon(R.drawable.ic_alert)
            .show()
    }

    private fun applyWindowInsetsPadding(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val ime = insets.getInsets(WindowInsetsCompat.Type.ime())
        // Left, top and right follow only the keyboard; the bottom takes the larger of navigation
        // bar and keyboard, e.g. 48 and 800 give 800.
        v.updatePadding(
            left = ime.left,
            top = ime.top,
            right = ime.right,
            bottom = maxOf(systemBars.bottom, ime.bottom)
        )
        // Returning CONSUMED keeps the container's children from applying these insets again.
        return WindowInsetsCompat.CONSUMED
    }
}
