package linking;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Stand-in for the maker's cross-promotion ad library, which no package registry serves. Nothing
 * is fetched: a block shows the app layout it is given.
 */
public final class LinkingAds {

    private LinkingAds() {
    }

    /**
     * There is nothing to load ahead.
     */
    public static void init(Activity activity) {
    }

    /**
     * Inflates the given layout into the container.
     */
    public static void showNative(Activity activity, int count, int layoutId, ViewGroup container,
                                  boolean fullWidth) {
        LayoutInflater.from(activity).inflate(layoutId, container, true);
    }
}
