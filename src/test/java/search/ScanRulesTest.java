/*
 * Tests KmpMatcher's byte search, AppListProvider's filters over packages installed through
 * TestPackages.install, and VirusScanner on those packages' APK files. byName and names key the
 * results by package name in a TreeMap, so each list compares as a sorted string whatever order
 * the provider returns.
 */
package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static repair.optimizer.cleaner.TestPackages.EICAR;
import static repair.optimizer.cleaner.TestPackages.context;
import static repair.optimizer.cleaner.TestPackages.install;

import android.content.pm.ApplicationInfo;
import java.util.List;
import java.util.TreeMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import utils.AppInfo;
import utils.AppListProvider;

/** The rules the app scans rest on: pattern search, app list filters and the APK virus scan. */
@RunWith(RobolectricTestRunner.class)
public class ScanRulesTest {

    static int find(String data, String pattern) {
        return KmpMatcher.indexOf(data.getBytes(), pattern.getBytes());
    }

    static TreeMap<String, AppInfo> byName(List<AppInfo> apps) {
        TreeMap<String, AppInfo> map = new TreeMap<>();
        apps.forEach(app -> map.put(app.getPackageName(), app));
        return map;
    }

    static String names(List<AppInfo> apps) {
        return byName(apps).keySet().toString();
    }

    @Test
    public void kmpMatcherFindsFirstMatch() {
        // The cases cover the first of two matches, a match in the middle and at the end, and a
        // partial match that must restart one byte later ("aaab"). They also cover an overlapping
        // retry ("abababc"), a mismatch in the last byte, and empty data.
        assertEquals(0, find("abcab", "ab"));
        assertEquals(2, find("xxabyy", "ab"));
        assertEquals(3, find("xyzab", "ab"));
        assertEquals(1, find("aaab", "aab"));
        assertEquals(2, find("abababc", "ababc"));
        assertEquals(-1, find("abcab", "abd"));
        assertEquals(-1, find("", "a"));
    }

    @Test
    public void appListMasksSelfStoppedAndHidden() throws Exception {
        install("com.user", 0, true, new byte[1]);
        install("com.sys", ApplicationInfo.FLAG_SYSTEM, false, new byte[1]);
        install("com.off", ApplicationInfo.FLAG_STOPPED, false, new byte[1]);
        // Per these results, a second argument of 1 lists the non-system packages, 2 the system
        // one and 3 both. With false this app's own package is included, and with true it is left
        // out. Stopped com.off appears in the installed lists but not in the running one, and it
        // alone is hidden.
        assertEquals("[com.off, com.user, repair.optimizer.cleaner]",
                names(AppListProvider.getInstalledApps(context(), 1, false)));
        assertEquals("[com.sys]", names(AppListProvider.getInstalledApps(context(), 2, true)));
        assertEquals("[com.off, com.sys, com.user]",
                names(AppListProvider.getInstalledApps(context(), 3, true)));
        assertEquals("[com.sys, com.user]", names(AppListProvider.getRunningApps(context(), 3, true)));
        assertEquals("[com.off]", names(AppListProvider.getHiddenApps(context())));
    }

    @Test
    public void virusScannerFindsSignatureInApk() throws Exception {
        install("com.clean", 0, false, "plain code".getBytes());
        // The signature sits between other bytes, so the scan must search the whole file.
        install("com.bad", 0, false, ("head" + EICAR + "tail").getBytes());
        install("com.gone", 0, false, new byte[0]);
        TreeMap<String, AppInfo> apps = byName(AppListProvider.getInstalledApps(context(), 1, true));
        // com.gone's APK is deleted after listing, so its scan finds no file and returns null, the
        // same as for the clean one.
        context().getCacheDir().toPath().resolve("com.gone.apk").toFile().delete();
        assertNull(VirusScanner.scan(apps.get("com.clean")));
        assertEquals("EICAR-Test-File", VirusScanner.scan(apps.get("com.bad")).getName());
        assertNull(VirusScanner.scan(apps.get("com.gone")));
    }
}
