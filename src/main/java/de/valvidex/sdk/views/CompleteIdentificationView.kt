/*
 * Inflates ProgressDetailBinding into this LinearLayout, pads its content for the system bars and
 * fills two texts from SdkStrings, each through a message key plus a resource id.
 */
package de.valvidex.sdk.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import app.binding.ProgressDetailBinding
import app.insets.InsetsHelper
import de.valvidex.sdk.util.SdkStrings

class CompleteIdentificationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        val binding = ProgressDetailBinding.inflate(LayoutInflater.from(context), this, true)
        InsetsHelper.applySystemBarsPadding(binding.contentLayout)
        // The progress.title message fills subtitleText, while titleText below receives the
        // progress.description message.
        binding.subtitleText.text = SdkStrings.getMessageOrDefault(
            context,
            "js.mobile.videoident.progress.title",
            SdkStrings.progressTitleRes,
        )
        binding.titleText.text = SdkStrings.getMessageOrDefault(
            context,
            "js.mobile.videoident.progress.description",
            SdkStrings.progressDescriptionRes,
        )
    }
}
