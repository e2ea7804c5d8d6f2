/*
 * Drives the junk cleaner's screens under Robolectric. FileCleaner1Activity asks for all-files
 * access and then hands the cleaning to the system's clear-cache screen. FileCleaner2Activity
 * lists the cache and files totals with ticks, and FileCleaner3Activity deletes the folders passed
 * to it. The screens hand their data on through the KEY_DIRS, KEY_CACHE and KEY_FILES extras.
 * Request codes tie each result to its step: 125 for the all-files access setting, 124 for the
 * storage permission and 235 for the clear-cache screen. Access state and the resolver are set
 * before each screen is built, because the screens act on them during setup.
 */
package repair.optimizer.cleaner.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static repair.optimizer.cleaner.tools.Steps.*;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.widget.CheckBox;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import repair.optimizer.cleaner.R;
import repair.optimizer.cleaner.SuccessActivity;
import repair.optimizer.cleaner.duplicatesearch.DuplicateSearch1Activity;
import repair.optimizer.cleaner.filecleaner.FileCleaner1Activity;
import repair.optimizer.cleaner.filecleaner.FileCleaner2Activity;
import repair.optimizer.cleaner.filecleaner.FileCleaner3Activity;
import utils.StorageUtils;

/**
 * The junk cleaner's three screens, and the storage access requests it shares with the duplicate search.
 */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanerTest {

    /** Lets ACTION_CLEAR_APP_CACHE resolve, as the system's settings app does. */
    private static void clearCacheScreen() {
        // Registers an activity that resolves ACTION_CLEAR_APP_CACHE, so the cleaner sees a screen
        // to send the clean to.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "ClearCache";
        shadowOf(app().getPackageManager())
                .addResolveInfoForIntent(new Intent(StorageManager.ACTION_CLEAR_APP_CACHE), info);
    }

    /** With access granted the system's clear-cache screen cleans (request 235); the app deletes nothing itself. */
    @Test
    public void cleanerAsksForAccessThenTheSystemCleans() throws Exception {
        // Ten bytes in the app cache; the file is checked again at the end to show that the
        // cleaner leaves it to the system screen, which does nothing here.
        File junk = write(app().getCacheDir(), "a.tmp", new byte[10]);
        // Refused first, so the screen's first started activity is the all-files access setting.
        allFilesAccess(false);
        clearCacheScreen();
        FileCleaner1Activity screen = Robolectric.buildActivity(FileCleaner1Activity.class).setup().get();
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Progress stays at 0% while the screen waits for access.
        assertEquals("0%", text(screen, R.id.txt_progress));
        // Granted before the setting's result is delivered, so the access check made on that
        // result passes.
        allFilesAccess(true);
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult clear = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(235, clear.requestCode);
        assertEquals(StorageManager.ACTION_CLEAR_APP_CACHE, clear.intent.getAction());
        // RESULT_OK from the clear-cache screen finishes the cleaner and starts the success
        // screen.
        shadowOf(screen).receiveResult(clear.intent, Activity.RESULT_OK, null);
        assertEquals("Junk files cleaned", awaitStart(SuccessActivity.class).getStringExtra("extra_text"));
        assertTrue(screen.isFinishing());
        assertTrue(junk.exists());
    }

    @Test
    public void listThenCleanEmptiesOnlyTheTickedFolders() throws Exception {
        // 2.5 MB sits in a cache subfolder and 1.6 MB under DCIM/.thumbnails. getCacheInfo below
        // finds the folders and the two sizes the list shows.
        File cache = write(new File(app().getCacheDir(), "img"), "a.tmp", new byte[2_500_000]);
        File thumb = write(external("DCIM/.thumbnails"), "t.jpg", new byte[1_600_000]);
        StorageUtils.CacheInfo info = StorageUtils.getCacheInfo(app());
        Intent list = new Intent(app(), FileCleaner2Activity.class)
                .putStringArrayListExtra("KEY_DIRS", info.getDirs())
                .putExtra("KEY_CACHE", info.cacheSize)
                .putExtra("KEY_FILES", info.filesSize);
        FileCleaner2Activity screen = Robolectric.buildActivity(FileCleaner2Activity.class, list).setup().get();
        // Unticking the caches leaves only the files total, 1,600,000 bytes, shown as 1 MB.
        screen.findViewById(R.id.container_caches).performClick();
        assertFalse(((CheckBox) screen.findViewById(R.id.chk_caches)).isChecked());
        assertEquals("Clean 1 MB", text(screen, R.id.btn_delete_files));
        screen.findViewById(R.id.btn_delete_files).performClick();

        // Only the ticked folder goes on. KEY_DIRS holds just the thumbnail folder and KEY_CACHE
        // is 0, so FileCleaner3Activity deletes the thumbnail and leaves the cache file in place.
        Intent clean = shadowOf(screen).getNextStartedActivity();
        assertEquals(FileCleaner3Activity.class.getName(), clean.getComponent().getClassName());
        assertEquals(List.of(thumb.getParent()), clean.getStringArrayListExtra("KEY_DIRS"));
        assertEquals(0L, clean.getLongExtra("KEY_CACHE", -1));
        assertEquals(1_600_000L, clean.getLongExtra("KEY_FILES", 0));
        Robolectric.buildActivity(FileCleaner3Activity.class, clean).setup();
        assertEquals("Junk files cleaned", awaitStart(SuccessActivity.class).getStringExtra("extra_text"));
        assertTrue(cache.exists());
        assertFalse(thumb.exists());
    }

    /** The total follows each tick; below 1 MB delete closes the list without cleaning. */
    @Test
    public void totalFollowsTicks() {
        // No KEY_DIRS here; the two sizes alone drive the total.
        Intent list = new Intent(app(), FileCleaner2Activity.class)
                .putExtra("KEY_CACHE", 2_500_000L).putExtra("KEY_FILES", 1_600_000L);
        FileCleaner2Activity screen = Robolectric.buildActivity(FileCleaner2Activity.class, list).setup().get();
        // With both ticked, 2,500,000 + 1,600,000 = 4,100,000 bytes shows as 4 MB. Without files,
        // 2,500,000 shows as 2 MB, and files alone as 1 MB.
        assertEquals("Clean 4 MB", text(screen, R.id.btn_delete_files));
        screen.findViewById(R.id.container_files).performClick();
        assertEquals("Clean 2 MB", text(screen, R.id.btn_delete_files));
        screen.findViewById(R.id.container_caches).performClick();
        screen.findViewById(R.id.container_files).performClick();
        assertEquals("Clean 1 MB", text(screen, R.id.btn_delete_files));
        // Unticking files leaves both boxes empty, for a total of 0.
        screen.findViewById(R.id.container_files).performClick();
        screen.findViewById(R.id.btn_delete_files).performClick();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * Without all-files access both screens ask for this app's setting with request 125 and close
     * when it comes back refused, or on a storage permission denial (124). With nothing to
     * clear caches the cleaner closes at once; with access, a cancelled clear-cache screen closes it.
     */
    @Test
    public void storageAccessRequests() {
        allFilesAccess(false);
        // The clear-cache resolver is not registered yet here, so with access refused the cleaner
        // finishes during setup.
        assertTrue(Robolectric.buildActivity(FileCleaner1Activity.class).setup().get().isFinishing());
        clearCacheScreen();
        // Both screens follow the same request steps, so each case runs for each type.
        for (Class<? extends Activity> type : List.of(FileCleaner1Activity.class, DuplicateSearch1Activity.class)) {
            Activity refused = Robolectric.buildActivity(type).setup().get();
            ShadowActivity.IntentForResult ask = shadowOf(refused).getNextStartedActivityForResult();
            assertEquals(125, ask.requestCode);
            assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, ask.intent.getAction());
            // The package: data makes the setting open this app's own page.
            assertEquals("package:" + app().getPackageName(), ask.intent.getDataString());
            assertFalse(refused.isFinishing());
            // Access is still refused when the setting returns, so the screen closes.
            shadowOf(refused).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
            assertTrue(refused.isFinishing());
            Activity denied = Robolectric.buildActivity(type).setup().get();
            denied.onRequestPermissionsResult(124, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                    new int[] {PackageManager.PERMISSION_DENIED});
            assertTrue(denied.isFinishing());
            Activity interrupted = Robolectric.buildActivity(type).setup().get();
            // Empty permission and result arrays are what Android delivers when a request is
            // interrupted; the screen treats that as a refusal too.
            interrupted.onRequestPermissionsResult(124, new String[0], new int[0]);
            assertTrue(interrupted.isFinishing());
        }
        allFilesAccess(true);
        FileCleaner1Activity granted = Robolectric.buildActivity(FileCleaner1Activity.class).setup().get();
        ShadowActivity.IntentForResult clear = shadowOf(granted).getNextStartedActivityForResult();
        assertEquals(235, clear.requestCode);
        shadowOf(granted).receiveResult(clear.intent, Activity.RESULT_CANCELED, null);
        assertTrue(granted.isFinishing());
        assertEquals(StorageManager.ACTION_CLEAR_APP_CACHE, shadowOf(granted).getNextStartedActivity().getAction());
    }
}
