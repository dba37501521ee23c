package render.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/**
 * Draws soft shadows as gradients: radial for corners, linear for edges. Both draw methods change
 * the RectF passed in.
 */
public class ShadowRenderer {

  //Gradient color used when drawing the corners. Corners use a radial gradient and edges use a
  // linear gradient for drawing shadows. These colors are the gradient's colors.
  private static final int[] radialColors = new int[4];
  private static final int[] linearColors = new int[3];

  /**
   * Entries 1 and 2 are overwritten on every corner draw. Only the ends, 0 and 1, stay fixed.
   */
  private static final float[] radialPositions = new float[]{0f, 0f, .5f , 1f};
  private static final float[] linearPositions = new float[]{0f, .5f, 1f};

  private final Path cornerPath = new Path();
  private Paint clearPaint = new Paint();

  private final Paint shadowPaint = new Paint();
  {
    // Runs before the constructor body, like the field initializers.
    clearPaint.setColor(Color.TRANSPARENT);
  }

  private final Paint radialPaint;
  private final Paint linearPaint;

  private int startColor;
  private int endColor;
  private int midColor;

  /**
   * Default colors for the shadow
   */
  public ShadowRenderer() {
    this(Color.BLACK);
  }

  /**
   * @param color color of the shadow
   */
  public ShadowRenderer(int color) {
    // This works before the paints below are created, because setBaseColor touches only
    // shadowPaint, which its field initializer has already built.
    setBaseColor(color);
    radialPaint = new Paint(Paint.DITHER_FLAG);
    radialPaint.setStyle(Paint.Style.FILL);
    // The copy constructor carries over the dither flag and FILL style, so this must follow the
    // lines above.
    linearPaint = new Paint(radialPaint);
  }


  /**
   * Draw a shadow in shape of a corner with specified size, rotation and position
   * Method requires the center of the circle and its bounds
   *
   * @param canvas canvas to draw on
   * @param parentMatrix transform matrix
   * @param bounds bounds of the corner
   * @param shadowRadius shadow radius
   * @param startAngle start angle
   * @param sweepAngle sweep angle
   */
  public void drawCornerShadow(
      Canvas canvas,
      Matrix parentMatrix,
      RectF bounds,
      int shadowRadius,
      float startAngle,
      float sweepAngle) {

    // is hole needed?
    boolean drawHole = sweepAngle < 0;

    float centerX = bounds.centerX();
    float centerY = bounds.centerY();

    Path cornerShadowPath = cornerPath;

    // A negative sweep draws the hole variant. Its colors run in reverse, and no wedge path or
    // outward inset is made.
    if(drawHole){
      radialColors[0] = 0;
      radialColors[1] = endColor;
      radialColors[2] = midColor;
      radialColors[3] = startColor;
    } else {
      cornerShadowPath.rewind();
      cornerShadowPath.moveTo(centerX, centerY);
      cornerShadowPath.arcTo(bounds, startAngle, sweepAngle);
      cornerShadowPath.close();
      // Grows the caller's bounds by shadowRadius on every side. The gradient and arc below use
      // the grown rect.
      bounds.inset(-shadowRadius, -shadowRadius);

      radialColors[0] = 0;
      radialColors[1] = startColor;
      radialColors[2] = midColor;
      radialColors[3] = endColor;
    }

    float width = bounds.width() / 2;
    float cornerRadius = width;
    // RadialGradient rejects a radius of zero or less, and the division below needs a nonzero
    // value.
    if(cornerRadius <= 0){
      return;
    }

    // Example: a 20-wide corner with shadowRadius 4 grows to 28 wide, so cornerRadius is 14,
    // midPosition is about 0.714 and the next stop about 0.857.
    float midPosition = 1f - ((float) (shadowRadius) / cornerRadius);
    radialPositions[1] = midPosition;
    radialPositions[2] = ((1f - midPosition) / 2f) + midPosition;

    RadialGradient gradient = new RadialGradient(centerX, centerY,
        cornerRadius, radialColors, radialPositions, Shader.TileMode.CLAMP);
    radialPaint.setShader(gradient);

    canvas.save();
    canvas.concat(parentMatrix);
    // Stretches the circular gradient to fit bounds that are not square.
    canvas.scale(1f, bounds.height() / bounds.width());

    if (!drawHole) {
      // Excludes the wedge itself, so only the ring outside it receives shadow.
      canvas.clipPath(cornerShadowPath, Region.Op.DIFFERENCE);
      canvas.drawPath(cornerShadowPath, clearPaint);
    }

    canvas.drawArc(bounds, startAngle, sweepAngle, true, radialPaint);
    canvas.restore();
  }

  /**
   * Draws a an edge shadow on canvas, shadow gradient is vertical
   *
   * @param canvas canvas to draw
   * @param parentMatrix transform matrix
   * @param bounds bounds of the rect
   * @param shadowRadius shadow radius
   */
  public void drawEdgeShadow(Canvas canvas, Matrix parentMatrix, RectF bounds, int shadowRadius) {
    // The net effect moves the top up by shadowRadius and leaves the bottom in place. Example: top
    // 10, bottom 20 and radius 4 give top 6, bottom 20. The caller's rect is changed.
    bounds.bottom += (float) shadowRadius;
    bounds.offset(0f, (float) (-shadowRadius));

    // The gradient runs from endColor at the top to startColor at the bottom.
    linearColors[0] = endColor;
    linearColors[1] = midColor;
    linearColors[2] = startColor;

    LinearGradient gradient = new LinearGradient(
        bounds.left,
        bounds.top,
        bounds.left,
        bounds.bottom,
        linearColors,
        linearPositions,
        Shader.TileMode.CLAMP
    );
    linearPaint.setShader(gradient);

    canvas.save();
    canvas.concat(parentMatrix);
    canvas.drawRect(bounds, linearPaint);
    canvas.restore();
  }

  @NonNull
  public Paint getShadowPaint() {
    return shadowPaint;
  }

  public void setBaseColor(@ColorInt int color){

    int shadowEndBase = 0x44; //68

    // All three shadow colors come from the base color through ColorUtils.setAlphaComponent, with 0x44, 20 and 0
    // respectively. shadowPaint then takes startColor.
    startColor = androidx.core.graphics.ColorUtils.setAlphaComponent(color, shadowEndBase);
    midColor = androidx.core.graphics.ColorUtils.setAlphaComponent(color, 20);
    endColor = androidx.core.graphics.ColorUtils.setAlphaComponent(color, 0);

    shadowPaint.setColor(startColor);
  }

}
