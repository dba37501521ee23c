/*
 * Builds an e-sign forwarding panel from ButtonPanelBinding2 inside this RelativeLayout: a
 * headline, a body text and a continue button, each text fetched from SdkStrings by key along with
 * a resource id. The binding is kept as a field so that setContinueClickListener can reach the
 * button after construction. The view sets no click handler itself, so callers supply the action.
 */
package de.valvidex.sdk.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import app.binding.ButtonPanelBinding2
import de.valvidex.sdk.DrawableResources
import de.valvidex.sdk.util.SdkStrings
import de.valvidex.sdk.util.ViewUtils

class ESignConsentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val binding: ButtonPanelBinding2

    init {
        binding = ButtonPanelBinding2.inflate(LayoutInflater.from(context), this, true)

        binding.subtitleText.text = SdkStrings.getMessageOrDefault(
            context,
            "js.mobile.esign.forwarding.headline",
            SdkStrings.forwardingHeadlineRes,
        )
        binding.titleText.text = SdkStrings.getMessageOrDefault(
            context,
            "js.mobile.esign.forwarding.body",
            SdkStrings.forwardingBodyRes,
        )
        binding.actionButton.text = SdkStrings.getMessageOrDefault(
            context,
            "js.mobile.esign.forwarding.continue",
            SdkStrings.forwardingContinueRes,
        )
        binding.actionButton.setBackgroundResource(DrawableResources.buttonBackground)
        ViewUtils.applyButtonStyle(binding.actionButton)
    }

    /**
     * Each call replaces the previous listener, since a View holds only one click listener.
     */
    fun setContinueClickListener(l: View.OnClickListener) {
        binding.actionButton.setOnClickListener(l)
    }
}
