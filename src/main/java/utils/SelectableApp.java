package utils;

import android.graphics.drawable.Drawable;

/**
 * A row of an app list: the app, its icon, and whether the user has ticked it.
 */
public class SelectableApp {

    public final AppInfo app;
    public final Drawable icon;
    public boolean selected;

    public SelectableApp(AppInfo app, Drawable icon) {
        this.app = app;
        this.icon = icon;
    }
}
