/*
 * Shows a single title inflated from ProgressTextBinding and attached directly to this
 * LinearLayout.
 */
package de.valvidex.sdk.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import app.binding.ProgressTextBinding
import app.insets.InsetsHelper
import de.valvidex.sdk.util.SdkStrings

class CompleteEsignView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) :
    LinearLayout(context, attrs, defStyleAttr) {
    init {
        val binding = ProgressTextBinding.inflate(LayoutInflater.from(context), this, true)
        // The content layout gets system-bar padding, and the title comes from SdkStrings through
        // a message key and a default resource.
        InsetsHelper.applySystemBarsPadding(binding.contentLayout)
        binding.titleText.text = SdkStrings.getMessageOrDefault(context, SdkStrings.eSignCompleteKey, SdkStrings.eSignCompleteTextRes)
    }
}
