/*
 * Paints soft shadows on a Canvas: a radial gradient for arcs and a linear gradient for
 * rectangles, each drawn under a caller-supplied transform. setShadowColor derives three alpha
 * levels of one base color, and each draw method copies them into static color arrays before
 * building its shader. Those arrays are shared by all instances and refilled on every call, so
 * draws from different threads need to be serialized. drawRectShadow, and drawArcShadow with a
 * non-negative sweep, change the passed RectF in place.
 */
package shadow;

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

import androidx.core.graphics.ColorUtils;

public class ShadowPainter {
    /** Color lookups for linear gradients */
    private static final int[] linearColors = new int[3];
    /**
     * The stops run light at the start, medium in the middle and dark at the end, so in
     * drawRectShadow the gradient darkens from top to bottom.
     */
    private static final float[] linearPositions = new float[] {0, 0.5f, 1};

    /** Color lookups for radial gradients */
    private static final int[] radialColors = new int[4];
    /**
     * Entries 1 and 2 are replaced on each arc draw with the inner edge of the shadow band and its
     * midpoint; entries 0 and 3 stay at the center and the rim.
     */
    private static final float[] radialPositions = new float[] {0, 0, 0.5f, 1};

    /**
     * The base color at alpha 0, 20 and 68 out of 255, as set by setShadowColor.
     */
    private int lightColor;
    private int mediumColor;
    private int darkColor;

    /**
     * It is transparent, so drawing the wedge path with it adds no visible color.
     */
    private Paint borderPaint;
    private final Paint arcPaint;
    private final Paint rectPaint;
    /**
     * Its color tracks the dark shade; callers reach it through getPaint.
     */
    final private Paint paint = new Paint();

    /**
     * Path used to clip the canvas when drawing an arc with a non-negative sweep angle.
     */
    private final Path path = new Path();

    public ShadowPainter() {
        this(Color.BLACK);
    }

    public ShadowPainter(int shadowColor) {
        setShadowColor(shadowColor);

        this.borderPaint = new Paint();
        this.borderPaint.setColor(Color.TRANSPARENT);

        // Dithering reduces banding in the low-alpha gradients; rectPaint copies these settings.
        this.arcPaint = new Paint(Paint.DITHER_FLAG);
        this.arcPaint.setStyle(Paint.Style.FILL);

        this.rectPaint = new Paint(arcPaint);
    }

    /**
     * ドーナツ型のもの
     * @param canvas キャンバス
     * @param transform 描画時に適用する変換
     * @param rect 矩形の情報
     * @param shadowSize
     * @param startAngle 開始角度
     * @param sweepAngle 角度
     */
    public void drawArcShadow(
            Canvas canvas, Matrix transform, RectF rect,
            int shadowSize, float startAngle, float sweepAngle) {
        // A negative sweep marks the border case, where the shadow fills the inner band of rect
        // and is darkest at its rim. Otherwise the shadow is cast outside rect and is darkest
        // right next to it.
        boolean drawingBorder = sweepAngle < 0;

        if (drawingBorder) {
            radialColors[0] = Color.TRANSPARENT;
            radialColors[1] = lightColor;
            radialColors[2] = mediumColor;
            radialColors[3] = darkColor;
        } else {
            // The wedge of the original oval is recorded before rect grows, so it can be clipped
            // out and only the outer band gets painted.
            path.rewind();
            path.moveTo(rect.centerX(), rect.centerY());
            path.arcTo(rect, startAngle, sweepAngle);
            path.close();
            // A negative inset grows rect by shadowSize on every side.
            rect.inset(-shadowSize, -shadowSize);
            radialColors[0] = Color.TRANSPARENT;
            radialColors[1] = darkColor;
            radialColors[2] = mediumColor;
            radialColors[3] = lightColor;
        }

        float startRatio = rect.width() / 2;
        if (startRatio <= 0) {
            // Nothing to draw for an empty oval.
            return;
        }

        // For width 100 and shadowSize 10, the radius is 50, startRatio is 1 - 10/50 = 0.8 and
        // endRatio is 0.9, so the shadow spans the outer fifth of the radius.
        startRatio = 1 - shadowSize / startRatio;

        float endRatio = (1 - startRatio) / 2 + startRatio;

        radialPositions[1] = startRatio;
        radialPositions[2] = endRatio;

        RadialGradient gradient = new RadialGradient(rect.centerX(), rect.centerY(), rect.width() / 2,
                radialColors, radialPositions, Shader.TileMode.CLAMP);

        this.arcPaint.setShader(gradient);

        canvas.save();
        canvas.concat(transform);
        // Scales the y axis by height over width, after the transform, for everything drawn below,
        // so the circular gradient is stretched vertically.
        canvas.scale(1, rect.height() / rect.width());
        if (!drawingBorder) {
            // Clips the wedge out, so the gradient appears only beyond the original oval.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawPath(path, this.borderPaint);
        }
        // With useCenter true a pie slice is filled; in the outer case the clip trims it to the
        // band beyond the original arc.
        canvas.drawArc(rect, startAngle, sweepAngle, true, this.arcPaint);
        canvas.restore();
    }

    public void drawRectShadow(Canvas canvas, Matrix transform, RectF rect, int shadowSize) {
        // These two steps make rect span from shadowSize above its old top to its old bottom; for
        // top 10, bottom 20 and size 5, the result is top 5, bottom 20.
        rect.bottom += shadowSize;
        rect.offset(0, -shadowSize);
        linearColors[0] = lightColor;
        linearColors[1] = mediumColor;
        linearColors[2] = darkColor;

        LinearGradient gradient = new LinearGradient(rect.left, rect.top, rect.left, rect.bottom,
                linearColors, linearPositions, Shader.TileMode.CLAMP);

        rectPaint.setShader(gradient);
        canvas.save();
        canvas.concat(transform);
        canvas.drawRect(rect, rectPaint);
        canvas.restore();
    }

    public void setShadowColor(int baseColor) {
        // Only the alpha changes, so each gradient fades the same hue rather than shifting color.
        darkColor = ColorUtils.setAlphaComponent(baseColor, 68);
        mediumColor = ColorUtils.setAlphaComponent(baseColor, 20);
        lightColor = ColorUtils.setAlphaComponent(baseColor, 0);
        paint.setColor(darkColor);
    }

    public Paint getPaint() {
        return paint;
    }
}
