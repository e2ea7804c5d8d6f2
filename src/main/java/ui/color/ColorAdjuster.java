/*
 * Blends a color toward a target color by an amount that grows with elevation, with an optional
 * light tint on top. applyOverlayIfNeeded limits this to the theme's surface color when the
 * feature is enabled. The theme constructor reads the settings, falling back to disabled and color
 * 0 when attributes are missing.
 */
package ui.color;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public class ColorAdjuster {

    // Alpha of the tint layered over an adjusted color.
    private static final int TINT_ALPHA = (int) Math.round(0.02 * 255);
    private final boolean enabled;
    private final int targetColor;
    private final int tintColor;
    private final int surfaceColor;
    private final float density;

    public ColorAdjuster(Context context) {
        this(MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false),
                MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0),
                MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0),
                MaterialColors.getColor(context, R.attr.colorSurface, 0), context.getResources().getDisplayMetrics().density);
    }

    /** Blend fraction toward the target color for the given elevation, capped at 1. */
    public float overlayFraction(float elevation) {
        // A zero or negative density or elevation gives 0. Example: when elevation equals density,
        // log1p(1)=0.693, times 4.5 is 3.12, plus 2 is 5.12, divided by 100 gives a fraction of
        // about 0.051.
        if (!(density <= 0.0F) && !(elevation <= 0.0F)) {
            return Math.min(((float) Math.log1p(elevation / density) * 4.5F + 2.0F) / 100.0F, 1.0F);
        }
        return 0.0F;
    }

    public int applyOverlay(int color, float elevation) {
        float fraction = overlayFraction(elevation);
        int alpha = Color.alpha(color);
        // The input is made opaque before layering, so the blend works on the pure color. Its own
        // alpha is put back at the end.
        int blended = MaterialColors.layer(ColorUtils.setAlphaComponent(color, 255), targetColor, fraction);
        // The tint is added only when some blending happened. A tintColor of 0, which is also the
        // fallback for a missing attribute, means no tint.
        if (fraction > 0.0F) {
            if (tintColor != 0) {
                blended = MaterialColors.layer(blended, ColorUtils.setAlphaComponent(tintColor, TINT_ALPHA));
            }
        }
        // Keep the original alpha of the input color.
        return ColorUtils.setAlphaComponent(blended, alpha);
    }

    /** Adjusts only when enabled and the color is the surface color; otherwise returns it unchanged. */
    public int applyOverlayIfNeeded(int color, float elevation) {
        return enabled && isSurfaceColor(color) ? applyOverlay(color, elevation) : color;
    }

    public ColorAdjuster(boolean enabled, int targetColor, int tintColor, int surfaceColor, float density) {
        this.enabled = enabled;
        this.targetColor = targetColor;
        this.tintColor = tintColor;
        this.surfaceColor = surfaceColor;
        this.density = density;
    }

    /**
     * Alpha is ignored on the input color, but surfaceColor is compared unchanged. A surface color
     * with alpha below 255 therefore never matches.
     */
    private boolean isSurfaceColor(int color) {
        return ColorUtils.setAlphaComponent(color, 255) == surfaceColor;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
