/*
 * Shows a message panel for a token with 0 or 1 retries left and wires up its buttons.
 * setRetryViews should come first, since the fallback view, progress bar and callback it stores
 * are reached only through null-safe calls. showRetries fills in the texts, hides the fallback and
 * then sets listeners; any other count does nothing. The buttons either return to the fallback and
 * run the callback, or they finish the activity and may restart the entry activity.
 */
package de.valvidex.sdk.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import app.binding.ButtonPanelBinding
import de.valvidex.sdk.Activities.entry.Activities_EntryActivity
import de.valvidex.sdk.DrawableResources
import de.valvidex.sdk.IDnowSDK
import de.valvidex.sdk.SdkConfig
import de.valvidex.sdk.util.StringResources

class TokenRetriesView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val binding = ButtonPanelBinding.inflate(LayoutInflater.from(getContext()), this, true)

    private var fallbackView: View? = null
    private var onRetry: (() -> Unit)? = null
    private var progressBar: ProgressBar? = null

    init {
        applyDefaultBackground()
    }

    private fun setRetryClickListener(button: View) {
        button.setOnClickListener { restartEntryActivity(this) }
    }

    private fun applyDefaultBackground() {
        // Set background drawable
        binding.actionButton.setBackgroundResource(DrawableResources.buttonBackground)
    }

    /**
     * setOnClickListener replaces any earlier listener, so calling showRetries with 1 and then
     * with 0 turns the action button from retry into restart.
     */
    private fun configureMainButton(tokenRetries: Int) {
        when (tokenRetries) {
            0 -> setRetryClickListener(binding.actionButton)
            1 -> binding.actionButton.setOnClickListener { runRetryCallback(this) }
        }
    }

    private fun showTokenMessages(tokenRetries: Int) {
        fallbackView?.visibility = GONE

        // show message panel
        visibility = VISIBLE

        // set texts
        when (tokenRetries) {
            0 -> {
                // token blocked
                binding.subtitleText.text = IDnowSDK.getInstance()
                    .getStringWithDefault(context, "js.mobile.userfeedback.blocked.title", StringResources.ok_js_mobile_ui_userfeedback_blocked_title)
                binding.titleText.text = IDnowSDK.getInstance()
                    .getStringWithDefault(context, "js.mobile.userfeedback.blocked.message", StringResources.ok_js_mobile_ui_userfeedback_blocked_message)

                binding.actionButton.text = IDnowSDK.getInstance()
                    .getStringWithDefault(context, "js.mobile.userfeedback.blocked.finish", StringResources.ok_js_mobile_ui_userfeedback_blocked_finish)
                // With no retries left, only the finish button stays visible.
                binding.secondaryButton.visibility = GONE
                progressBar?.visibility = GONE
            }
            1 -> {
                // token unlocked
                binding.subtitleText.text = IDnowSDK.getInstance()
                    .getStringWithDefault(context, "js.mobile.userfeedback.unblocked.title", StringResources.ok_js_mobile_ui_userfeedback_unblocked_title)
                binding.titleText.text = IDnowSDK.getInstance()
                    .getStringWithDefault(context, "js.mobile.userfeedback.unblocked.message", StringResources.ok_js_mobile_ui_userfeedback_unblocked_message)

                binding.actionButton.text = IDnowSDK.getInstance()
                    .getStringWithDefault(context, "js.mobile.userfeedback.unblocked.try.again",
                        StringResources.ok_js_mobile_ui_userfeedback_unblocked_try_again)
                // With one retry left, both buttons show: the action button retries now, and the
                // secondary one restarts the flow.
                binding.secondaryButton.visibility = VISIBLE
                // next retry button after alert is shown
                binding.secondaryButton.text = IDnowSDK.getInstance()
                    .getStringWithDefault(context, "js.mobile.userfeedback.unblocked.try.later", StringResources.ok_js_mobile_ui_userfeedback_unblocked_try_later)
                progressBar?.visibility = GONE
            }
        }
    }

    /**
     * Show alerts and UI Elements.
     * @param tokenRetries remaining retries
     */
    fun showRetries(tokenRetries: Int) {
        when (tokenRetries) {
            0 -> {
                showTokenMessages(tokenRetries)
                configureMainButton(tokenRetries)
            }
            1 -> {
                // token unlocked
                showTokenMessages(tokenRetries)
                // set buttons actions
                // retry
                configureMainButton(tokenRetries)
                // next retry button after alert is shown
                setRetryClickListener(binding.secondaryButton)
            }
        }
    }

    fun setRetryViews(view: View, progressBar: ProgressBar, onRetry: () -> Unit) {
        this.fallbackView = view
        this.onRetry = onRetry
        this.progressBar = progressBar
    }

    companion object {
        /**
         * The panel is hidden and the fallback shown before the callback runs, so the callback
         * already sees the fallback visible.
         */
        private fun runRetryCallback(view: TokenRetriesView) {
            view.visibility = View.GONE

            view.fallbackView?.visibility = View.VISIBLE

            view.onRetry?.invoke()
        }

        private fun restartEntryActivity(view: TokenRetriesView) {
            view.fallbackView?.visibility = View.VISIBLE

            // hide retries panel
            view.visibility = View.GONE

            // Unless an override entry activity is reported, the target is reset to
            // Activities_EntryActivity; with an override, whatever class SdkConfig.callbackClass
            // already holds is started.
            if (!IDnowSDK.getOverrideEntryActivity()) {
                SdkConfig.callbackClass = Activities_EntryActivity::class.java
            }

            // The view's context must be an Activity, since it is cast here and for finish(). With
            // CLEAR_TOP and SINGLE_TOP, an instance of the target already in the task has the
            // activities above it cleared and receives this intent rather than being recreated.
            val intentMainLP = Intent((view.context as Activity), SdkConfig.callbackClass)
            intentMainLP.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            (view.context as Activity).finish()
            // The current activity always finishes, but the target starts only if liveness has not
            // passed or an override is active; otherwise the activity just closes.
            if (!SdkConfig.isLivenessPassed || IDnowSDK.getOverrideEntryActivity()) {
                view.context.startActivity(intentMainLP)
            }
        }
    }
}
