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
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "ClearCache";
        shadowOf(app().getPackageManager())
                .addResolveInfoForIntent(new Intent(StorageManager.ACTION_CLEAR_APP_CACHE), info);
    }

    @Test
    public void cleanerAsksForAccessThenCleans() throws Exception {
        allFilesAccess(false);
        clearCacheScreen();
        FileCleaner1Activity screen = Robolectric.buildActivity(FileCleaner1Activity.class).setup().get();
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("0%", text(screen, R.id.txt_progress));
        allFilesAccess(true);
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals("Junk files cleaned", awaitStart(SuccessActivity.class).getStringExtra("extra_text"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void listThenCleanEmptiesTheFolders() throws Exception {
        File cache = write(new File(app().getCacheDir(), "img"), "a.tmp", new byte[2_500_000]);
        File thumb = write(external("DCIM/.thumbnails"), "t.jpg", new byte[600_000]);
        StorageUtils.CacheInfo info = StorageUtils.getCacheInfo(app());
        Intent list = new Intent(app(), FileCleaner2Activity.class)
                .putStringArrayListExtra("KEY_DIRS", info.getDirs())
                .putExtra("KEY_CACHE", info.cacheSize)
                .putExtra("KEY_FILES", info.filesSize);
        FileCleaner2Activity screen = Robolectric.buildActivity(FileCleaner2Activity.class, list).setup().get();
        assertEquals("Clean 3 MB", text(screen, R.id.btn_delete_files));
        screen.findViewById(R.id.container_caches).performClick();
        assertFalse(((CheckBox) screen.findViewById(R.id.chk_caches)).isChecked());
        assertEquals("Clean 0 MB", text(screen, R.id.btn_delete_files));
        screen.findViewById(R.id.container_caches).performClick();
        screen.findViewById(R.id.btn_delete_files).performClick();

        Intent clean = shadowOf(screen).getNextStartedActivity();
        assertEquals(FileCleaner3Activity.class.getName(), clean.getComponent().getClassName());
        assertEquals(info.getDirs(), clean.getStringArrayListExtra("KEY_DIRS"));
        assertEquals(2_500_000L, clean.getLongExtra("KEY_CACHE", 0));
        assertEquals(600_000L, clean.getLongExtra("KEY_FILES", 0));
        Robolectric.buildActivity(FileCleaner3Activity.class, clean).setup();
        assertEquals("Junk files cleaned", awaitStart(SuccessActivity.class).getStringExtra("extra_text"));
        assertFalse(cache.exists() || thumb.exists());
    }

    /** The total follows each tick; below 1 MB delete closes the list without cleaning. */
    @Test
    public void totalFollowsTicks() {
        Intent list = new Intent(app(), FileCleaner2Activity.class)
                .putExtra("KEY_CACHE", 2_500_000L).putExtra("KEY_FILES", 1_600_000L);
        FileCleaner2Activity screen = Robolectric.buildActivity(FileCleaner2Activity.class, list).setup().get();
        assertEquals("Clean 4 MB", text(screen, R.id.btn_delete_files));
        screen.findViewById(R.id.container_files).performClick();
        assertEquals("Clean 2 MB", text(screen, R.id.btn_delete_files));
        screen.findViewById(R.id.container_caches).performClick();
        screen.findViewById(R.id.container_files).performClick();
        assertEquals("Clean 1 MB", text(screen, R.id.btn_delete_files));
        screen.findViewById(R.id.container_files).performClick();
        screen.findViewById(R.id.btn_delete_files).performClick();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * Without all-files access both screens ask for this app's setting with request 125 and close
     * when it comes back refused, or on a storage permission denial (124). With nothing to
     * clear caches the cleaner closes at once.
     */
    @Test
    public void storageAccessRequests() {
        allFilesAccess(false);
        assertTrue(Robolectric.buildActivity(FileCleaner1Activity.class).setup().get().isFinishing());
        clearCacheScreen();
        for (Class<? extends Activity> type : List.of(FileCleaner1Activity.class, DuplicateSearch1Activity.class)) {
            Activity refused = Robolectric.buildActivity(type).setup().get();
            ShadowActivity.IntentForResult ask = shadowOf(refused).getNextStartedActivityForResult();
            assertEquals(125, ask.requestCode);
            assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, ask.intent.getAction());
            assertEquals("package:" + app().getPackageName(), ask.intent.getDataString());
            assertFalse(refused.isFinishing());
            shadowOf(refused).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
            assertTrue(refused.isFinishing());
            Activity denied = Robolectric.buildActivity(type).setup().get();
            denied.onRequestPermissionsResult(124, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                    new int[] {PackageManager.PERMISSION_DENIED});
            assertTrue(denied.isFinishing());
        }
    }
}
