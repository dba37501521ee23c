/*
 * Inflates a text panel into this relative layout, applies the shared text style to its title and
 * exposes the panel's right-hand layout as drawingViewPlaceholder for callers to fill.
 */
package de.valvidex.sdk.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.binding.TextPanelBinding
import de.valvidex.sdk.util.ViewUtils

class SignContractView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) :
    RelativeLayout(context, attributeSet, defStyle) {

    private var binding = TextPanelBinding.inflate(LayoutInflater.from(context), this, true)
    var drawingViewPlaceholder: LinearLayout = binding.rightLayout

    init {
        ViewUtils.applyTextStyle(binding.titleText)
    }

    fun setTextViewResignOnClickListener(listener: View.OnClickListener) {
        binding.titleText.setOnClickListener(listener)
        // Resets the title's pressed state right after its listener is attached.
        binding.titleText.isPressed = false
    }

}
