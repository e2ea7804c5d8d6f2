package utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

/**
 * The view animations the screens share. Each is started on the main thread, posted there when
 * called from a worker thread.
 */
public class AnimationFactory {

    /**
     * Turns the view about its centre by degrees over durationMs at an even speed, endlessly when
     * repeat is set. Returns the animation so the caller can cancel it.
     */
    public static Animation rotate(View view, float degrees, long durationMs, boolean repeat) {
        Animation rotation = new RotateAnimation(0, degrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(durationMs);
        rotation.setInterpolator(new LinearInterpolator());
        if (repeat) {
            rotation.setRepeatCount(Animation.INFINITE);
        }
        start(view, rotation);
        return rotation;
    }

    /**
     * Grows the view about its centre to scalePercent of its size (2000 is twenty times) while it
     * fades away, over durationMs; the view stays invisible afterwards.
     */
    public static void animateOut(View view, int scalePercent, int durationMs) {
        float scale = scalePercent / 100f;
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(1, scale, 1, scale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(1, 0));
        set.setDuration(durationMs);
        set.setFillAfter(true);
        start(view, set);
    }

    /**
     * Fades the view away over durationMs; it stays invisible afterwards.
     */
    public static void fadeOut(View view, int durationMs) {
        Animation fade = new AlphaAnimation(1, 0);
        fade.setDuration(durationMs);
        fade.setFillAfter(true);
        start(view, fade);
    }

    private static void start(View view, Animation animation) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            view.startAnimation(animation);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> view.startAnimation(animation));
        }
    }
}
