/*
 * Checks two drawing helpers under Robolectric's native graphics. One is ColorAdjuster's elevation
 * overlay in a Material theme. The other is ShadowPainter's rectangle and arc shadows, judged by
 * the alpha of pixels read back from the bitmap.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.ContextThemeWrapper;
import com.google.android.material.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import shadow.ShadowPainter;
import ui.color.ColorAdjuster;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {

    /**
     * A fresh transparent ARGB bitmap per test, so alpha 0 at a pixel means nothing was drawn
     * there.
     */
    private final Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);

    @Test
    public void darkThemeLiftsOnlyTheSurfaceColorAndKeepsItsAlpha() {
        Application context = RuntimeEnvironment.getApplication();
        ColorAdjuster adjuster = new ColorAdjuster(new ContextThemeWrapper(context, R.style.Theme_MaterialComponents));
        int surface = context.getColor(R.color.design_dark_default_color_surface);
        // The dark surface colour at half alpha must come back lighter with alpha still 0x80;
        // blue, which is not that surface colour, must come back unchanged.
        int lifted = adjuster.applyOverlayIfNeeded(surface & 0x80FFFFFF, 8);
        assertTrue(Color.red(lifted) > Color.red(surface));
        assertEquals(0x80, Color.alpha(lifted));
        assertEquals(Color.BLUE, adjuster.applyOverlayIfNeeded(Color.BLUE, 8));
    }

    @Test
    public void rectShadowGrowsUpwardAndDarkensDownward() {
        RectF rect = new RectF(0, 20, 60, 40);
        // drawRectShadow moves rect.top up by the size, from 20 to 10, so row 5 stays empty and
        // the shadow is fainter at row 12 than at row 38.
        new ShadowPainter().drawRectShadow(new Canvas(bitmap), new Matrix(), rect, 10);
        assertEquals(10, rect.top, 0);
        assertEquals(0, Color.alpha(bitmap.getPixel(5, 5)));
        assertTrue(Color.alpha(bitmap.getPixel(5, 12)) < Color.alpha(bitmap.getPixel(5, 38)));
    }

    @Test
    public void arcShadowStaysOutsideTheWedge() {
        // A 0 to 90 degree arc of the 20..40 oval with size 10: pixel 33,33 inside the wedge stays
        // clear, while 39,39 near the oval's edge is shaded.
        new ShadowPainter().drawArcShadow(new Canvas(bitmap), new Matrix(), new RectF(20, 20, 40, 40), 10, 0, 90);
        assertEquals(0, Color.alpha(bitmap.getPixel(33, 33)));
        assertTrue(Color.alpha(bitmap.getPixel(39, 39)) > 0);
    }
}
