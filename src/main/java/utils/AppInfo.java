package utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

/**
 * One installed package, as read when the app list was taken. It holds only plain values, so it
 * can travel inside an Intent extra; the icon is loaded on demand with getIcon.
 */
public class AppInfo implements Serializable {

    private final String packageName;
    private final String name;
    private final long updateTime;
    private final double size;
    private final boolean system;
    private final String apkPath;

    /**
     * Reads the label, last install or update time, APK size and system flag of the package.
     */
    AppInfo(PackageManager pm, PackageInfo info) {
        ApplicationInfo appInfo = info.applicationInfo;
        packageName = info.packageName;
        name = appInfo.loadLabel(pm).toString();
        updateTime = info.lastUpdateTime;
        system = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        apkPath = appInfo.sourceDir;

        // The base APK plus any split APKs, in decimal megabytes.
        long bytes = new File(appInfo.sourceDir).length();
        if (appInfo.splitSourceDirs != null) {
            for (String split : appInfo.splitSourceDirs) {
                bytes += new File(split).length();
            }
        }
        size = bytes / 1_000_000.0;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    /**
     * The date the package was installed or last updated, in the default locale's medium form.
     */
    public String getDate() {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(updateTime));
    }

    /**
     * The size of the package's APK files in megabytes (1 MB = 1,000,000 bytes).
     */
    public double getSize() {
        return size;
    }

    public boolean isSystem() {
        return system;
    }

    /**
     * The path of the package's base APK file.
     */
    public String getApkPath() {
        return apkPath;
    }

    /**
     * Loads the package's icon. A package that is no longer installed gets the default activity
     * icon.
     */
    public Drawable getIcon(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return pm.getDefaultActivityIcon();
        }
    }
}
