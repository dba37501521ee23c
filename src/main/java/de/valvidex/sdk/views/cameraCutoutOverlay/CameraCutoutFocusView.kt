/*
 * Draws a translucent black layer over the whole view with a see-through hole at the cutout, then
 * a white outline around that hole. Callers place the hole with setCutoutRect and pick its shape
 * with setOverlayType. Each setter stores its value and calls invalidate, so onDraw rebuilds the
 * one reused Path from the current state on the next frame. Selfie gets an oval and every other
 * kind a rounded rectangle.
 */
package de.valvidex.sdk.views.cameraCutoutOverlay

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import capture.CaptureKind

/**
 * Dims the camera preview except for the cutout: a rounded rectangle for a document, an oval for
 * the face, outlined with a stroke.
 */
class CameraCutoutFocusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var overlayType = CaptureKind.Document
    private val cutout = RectF()
    private var cornerRadius = 0f
    /**
     * An alpha of 153 out of 255 makes the black about 60 percent opaque, so the preview still
     * shows through.
     */
    private val dimPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(153, 0, 0, 0) }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = CameraCutoutOverlayView.STROKE_WIDTH
        color = Color.WHITE
    }
    private val path = Path()

    fun setOverlayType(type: CaptureKind) {
        overlayType = type
        invalidate()
    }

    fun setCutoutRect(left: Float, top: Float, right: Float, bottom: Float, cornerRadius: Float) {
        cutout.set(left, top, right, bottom)
        this.cornerRadius = cornerRadius
        invalidate()
    }

    /**
     * Returns a copy, so callers cannot move the cutout without going through setCutoutRect and
     * its invalidate.
     */
    fun getCutoutRect(): RectF = RectF(cutout)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        path.reset()
        // With EVEN_ODD, points inside both the full-view rectangle and the cutout lie inside two
        // contours and stay unfilled, which makes the hole.
        path.fillType = Path.FillType.EVEN_ODD
        path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        // An empty cutout, as before the first setCutoutRect, dims the whole view and draws no
        // outline.
        if (!cutout.isEmpty) {
            if (overlayType == CaptureKind.Selfie) {
                path.addOval(cutout, Path.Direction.CW)
            } else {
                path.addRoundRect(cutout, cornerRadius, cornerRadius, Path.Direction.CW)
            }
        }
        canvas.drawPath(path, dimPaint)
        if (!cutout.isEmpty) {
            if (overlayType == CaptureKind.Selfie) {
                canvas.drawOval(cutout, strokePaint)
            } else {
                canvas.drawRoundRect(cutout, cornerRadius, cornerRadius, strokePaint)
            }
        }
    }
}
