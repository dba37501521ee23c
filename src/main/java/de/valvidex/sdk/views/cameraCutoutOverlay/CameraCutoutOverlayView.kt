/*
 * Draws a camera overlay made of a framing image, a focus view with a rounded cutout, and an
 * optional animation. The cutout type and the four edge percentages come from XML attributes or
 * from setType and setCutoutPercentages. On each layout or size change, updateCutout fits the
 * overlay image's intrinsic aspect ratio into its measured box. It then centres that size between
 * the edges given by the percentages and passes the rectangle to focusView. loadAnimation prepares
 * an animation, which playAnimation then shows and runs.
 */
package de.valvidex.sdk.views.cameraCutoutOverlay

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import capture.CaptureKind
import app.binding.CameraOverlayBinding
import de.valvidex.sdk.DrawableResources
import de.valvidex.sdk.StyleableAttributes
import kotlin.math.min

internal class CameraCutoutOverlayView constructor(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    /**
     * Fractions of the root's height or width, each measured inward from its own edge, so 0f
     * leaves that edge at the border.
     */
    private var topPercent: Float = 0f
    private var bottomPercent: Float = 0f
    private var startPercent: Float = 0f
    private var endPercent: Float = 0f

    companion object {
        /**
         * Each cutout edge is moved inward by half of STROKE_WIDTH so the stroke stays inside the
         * computed box; CORNER_RADIUS is passed unchanged to setCutoutRect.
         */
        internal const val STROKE_WIDTH: Float = 5.0f
        internal const val CORNER_RADIUS: Float = 40.0f
    }

    private lateinit var binding: CameraOverlayBinding

    private lateinit var overlayType: CaptureKind

    private fun setupViews(attrs: AttributeSet?) {
        // Attributes are read before inflation because setOverlayType and updateImageResource both
        // need overlayType to be set already.
        readOverlayType(attrs)
        readFloatAttributes(attrs)
        binding = CameraOverlayBinding.inflate(LayoutInflater.from(context), this, true)
        binding.focusView.setOverlayType(overlayType)
        updateImageResource()
        binding.focusView.invalidate()
        binding.focusView.requestLayout()
    }

    /**
     * Each getFloat falls back to the current field value, so an attribute left out keeps 0f; the
     * TypedArray is recycled even if a read throws.
     */
    private fun readFloatAttributes(attrs: AttributeSet?) {
        context.theme
            .obtainStyledAttributes(
                attrs ?: return,
                StyleableAttributes.CameraCutoutOverlayView,
                0, 0
            ).apply {
                try {
                    topPercent = getFloat(StyleableAttributes.CameraCutoutOverlayView_top, topPercent)
                    bottomPercent = getFloat(StyleableAttributes.CameraCutoutOverlayView_bottom, bottomPercent)
                    startPercent = getFloat(StyleableAttributes.CameraCutoutOverlayView_start, startPercent)
                    endPercent = getFloat(StyleableAttributes.CameraCutoutOverlayView_end, endPercent)
                } finally {
                    recycle()
                }
            }
    }

    private fun readOverlayType(attrs: AttributeSet?) {
        context.theme
            .obtainStyledAttributes(
                attrs ?: return,
                StyleableAttributes.CameraCutoutOverlayView,
                0, 0
            ).apply {
                try {
                    // The stored int is used directly as an index into CaptureKind.entries, so
                    // attribute values must follow the enum's declaration order; when the
                    // attribute is absent, Document is used.
                    val finalTypeInteger = getInt(
                        StyleableAttributes.CameraCutoutOverlayView_cutout_type,
                        CaptureKind.Document.ordinal
                    )
                    overlayType = CaptureKind.entries.toTypedArray()[finalTypeInteger]
                } finally {
                    recycle()
                }
            }
    }

    // Updates cutout of the camera view, depending on where the corners of the image are
    private fun updateCutout() {
        binding.focusView.setOverlayType(overlayType)
        // Example: a root height of 1000 with topPercent 0.1 and bottomPercent 0.2 gives
        // topDpPixels 100 and bottomDpPixels 800.
        val topDpPixels = topPercent * binding.root.measuredHeight
        val bottomDpPixels = (binding.root.measuredHeight.toFloat()) - binding.root.measuredHeight * bottomPercent

        val startPx = startPercent * binding.root.measuredWidth
        val endPx = (binding.root.measuredWidth.toFloat()) - binding.root.measuredWidth * endPercent

        // The drawable's intrinsic size sets the target aspect ratio, and overlayImage's measured
        // size is the box it must fit in.
        val stableWidthCost = binding.overlayImage.drawable.intrinsicWidth.toFloat()
        val stableHeightCost = binding.overlayImage.drawable.intrinsicHeight.toFloat()

        val stableRatio: Float = stableWidthCost / binding.overlayImage.drawable.intrinsicHeight
        val stableInverseRatio: Float = stableHeightCost / binding.overlayImage.drawable.intrinsicWidth

        var iteratingWidth = binding.overlayImage.measuredWidth.toFloat()
        var iteratingHeight = binding.overlayImage.measuredHeight.toFloat()

        var binaryIterationRatio: Float = iteratingWidth / iteratingHeight
        var binaryIterationInverseRatio: Float = iteratingHeight / iteratingWidth

        var i: Int = 0
        // Alternately shrinks the height or width until the box matches the drawable's ratio; each
        // side is capped at its measured size, so the box never grows. Example: a 300x200 drawable
        // in a 600x600 box gets height min(0.667*600, 600) = 400, giving 600x400.
        while (binaryIterationRatio != stableRatio || binaryIterationInverseRatio != stableInverseRatio) {
            i += 1
            // if we have a mismatch with the stable values, this is our adjustment step
            if (binaryIterationInverseRatio != stableInverseRatio) {
                iteratingHeight = min(stableInverseRatio * iteratingWidth, binding.overlayImage.measuredHeight.toFloat())
                binaryIterationInverseRatio = iteratingHeight / iteratingWidth
                binaryIterationRatio = iteratingWidth / iteratingHeight
            }

            // if we have a ratio mismatch with the stable values, this is our adjustment step
            if (binaryIterationRatio != stableRatio) {
                iteratingWidth = min(stableRatio * iteratingHeight, binding.overlayImage.measuredWidth.toFloat())
                binaryIterationInverseRatio = iteratingHeight / iteratingWidth
                binaryIterationRatio = iteratingWidth / iteratingHeight
            }

            // IN CASE OF DOUBT, GET OUT OF THE LOOP WHEN *YOU* WANT.
            if (i == 100) {
                break
            }
        }

        // Identify  vertical space
        val verticalSpace: Int = (bottomDpPixels.toInt() - topDpPixels.toInt())
        // Half of the leftover space goes to each side, which centres the fitted size; overshoot /
        // 2 is integer division, so 201 gives 100. Example: edges at 100 and 800 with a height of
        // 400 give ctop 252.5 and cbottom 647.5.
        val overshoot: Int = (verticalSpace - iteratingHeight.toInt())
        val adjustment: Float = (overshoot / 2).toFloat()
        val ctop = topDpPixels + adjustment + 0.5f * STROKE_WIDTH
        val cbottom = bottomDpPixels - adjustment - 0.5f * STROKE_WIDTH

        // Identify horizontal space
        val horizontalSpace: Int = (endPx.toInt() - startPx.toInt())
        val hOvershoot: Int = (horizontalSpace - iteratingWidth.toInt())
        val hAdjustment: Float = (hOvershoot / 2).toFloat()
        val cstart = startPx + hAdjustment + 0.5f * STROKE_WIDTH
        val cend = endPx - hAdjustment - 0.5f * STROKE_WIDTH
        binding.focusView.setCutoutRect(
            cstart,
            ctop,
            cend,
            cbottom,
            CORNER_RADIUS
        )
        binding.focusView.invalidate()
    }

    /**
     * guidelineLeft gets the midpoint between topPercent and 1 - bottomPercent, so 0.1 and 0.2
     * give 0.45; callers here ignore the returned binding.
     */
    private fun updateGuidelines(): CameraOverlayBinding = binding.apply {
        // First of all, also update guidelines
        this.guidelineCenter.setGuidelinePercent(topPercent)
        this.guidelineTop.setGuidelinePercent(1.0f - bottomPercent)
        this.guidelineRight.setGuidelinePercent(startPercent)
        this.guidelineBottom.setGuidelinePercent(1.0f - endPercent)
        this.guidelineLeft.setGuidelinePercent(topPercent + (((1.0f - bottomPercent) - topPercent) / 2.0f))
    }

    /**
     * Only Document selects the document image; every other CaptureKind gets the face image.
     */
    private fun updateImageResource() {
        binding.overlayImage.setImageResource(
            if (overlayType == CaptureKind.Document)
                DrawableResources.img_camera_overlay_document
            else DrawableResources.img_camera_overlay_face
        )
    }

    fun playAnimation(
        onFinished: Runnable
    ) {
        binding.animation.apply {
            // Clearing earlier listeners stops repeated calls from firing old callbacks;
            // onFinished runs only when the animation ends, not when it is cancelled, and the view
            // is hidden before it runs.
            removeAllAnimatorListeners()
            addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) = Unit
                override fun onAnimationEnd(animation: Animator) {
                    binding.animation.visibility = View.GONE
                    onFinished.run()
                }

                override fun onAnimationCancel(animation: Animator) = Unit
                override fun onAnimationRepeat(animation: Animator) = Unit
            })
            visibility = View.VISIBLE
            playAnimation()
        }
    }

    /**
     * Stops, hides and detaches any current animation before loading the new one, which stays
     * hidden until playAnimation; the scale is applied equally on both axes.
     */
    fun loadAnimation(path: String, scale: Float) {
        binding.animation.apply {
            removeAllAnimatorListeners()
            cancelAnimation()
            visibility = View.GONE
            setAnimation(path)
            scaleX = scale
            scaleY = scale
        }
    }

    // Public method to update percentages
    fun setCutoutPercentages(topPercent: Float, bottomPercent: Float, startPercent: Float, endPercent: Float) {
        this.topPercent = topPercent
        this.bottomPercent = bottomPercent
        this.startPercent = startPercent
        this.endPercent = endPercent
        // Only the guidelines change here; the cutout rectangle is recomputed in onLayout or
        // onSizeChanged.
        updateGuidelines()
    }

    /**
     * This block sits after the field initializers, so values read from attributes are not reset
     * to 0f by them.
     */
    init {
        setupViews(attrs)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateGuidelines()
    }

    /**
     * updateCutout relies on measured sizes, so it runs after the superclass has laid out the
     * children.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        updateCutout()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateCutout()
    }

    fun setType(type: CaptureKind) {
        this.overlayType = type
        // The image is replaced first because updateCutout uses the new drawable's intrinsic size.
        updateImageResource()
        updateCutout()
    }
}
