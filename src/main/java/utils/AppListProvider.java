package utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the installed packages and asks the system to uninstall them. The int mask chooses which
 * apps are listed: USER_APPS, SYSTEM_APPS (ApplicationInfo.FLAG_SYSTEM), or both together.
 */
public class AppListProvider {

    public static final int USER_APPS = 1;
    public static final int SYSTEM_APPS = 2;

    /**
     * The installed apps chosen by mask; with excludeSelf this app's own package is left out.
     */
    public static List<AppInfo> getInstalledApps(Context context, int mask, boolean excludeSelf) {
        return listApps(context, mask, excludeSelf, false);
    }

    /**
     * Like getInstalledApps, but only packages that are not stopped (ApplicationInfo.FLAG_STOPPED
     * clear).
     */
    public static List<AppInfo> getRunningApps(Context context, int mask, boolean excludeSelf) {
        return listApps(context, mask, excludeSelf, true);
    }

    /**
     * User apps, other than this one, that have no launcher entry.
     */
    public static List<AppInfo> getHiddenApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<AppInfo> hidden = new ArrayList<>();
        for (AppInfo app : getInstalledApps(context, USER_APPS, true)) {
            if (pm.getLaunchIntentForPackage(app.getPackageName()) == null) {
                hidden.add(app);
            }
        }
        return hidden;
    }

    /**
     * Asks the system to uninstall the package. The system shows its own confirmation and, once
     * the package is gone, sends ACTION_PACKAGE_REMOVED. The new-task flag lets callers pass any
     * context, from any thread.
     */
    public static void uninstall(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static List<AppInfo> listApps(Context context, int mask, boolean excludeSelf,
                                          boolean runningOnly) {
        PackageManager pm = context.getPackageManager();
        List<AppInfo> apps = new ArrayList<>();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            int flags = info.applicationInfo.flags;
            int kind = (flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? SYSTEM_APPS : USER_APPS;
            if ((mask & kind) == 0) {
                continue;
            }
            if (excludeSelf && info.packageName.equals(context.getPackageName())) {
                continue;
            }
            if (runningOnly && (flags & ApplicationInfo.FLAG_STOPPED) != 0) {
                continue;
            }
            apps.add(new AppInfo(pm, info));
        }
        return apps;
    }
}
