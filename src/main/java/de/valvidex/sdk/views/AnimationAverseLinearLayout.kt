package de.valvidex.sdk.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** A LinearLayout whose layout changes appear at once, without transition animations. */
class AnimationAverseLinearLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    init {
        layoutTransition = null
        layoutAnimation = null
    }
}
