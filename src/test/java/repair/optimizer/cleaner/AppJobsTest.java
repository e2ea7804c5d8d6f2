/*
 * Runs the app's list, scan and cleaning screens and the battery saver service on packages that
 * TestPackages installs. Each test checks what the screen shows and which activities it starts.
 * Screens load in the background, so tests poll with waitFor until a view is visible and idle the
 * main looper before reading rows. Deletions show up as started DELETE intents, and an uninstall
 * is simulated with a package-removed broadcast. Kills are read back from the shadow
 * ActivityManager as the package last killed in the background.
 */
package repair.optimizer.cleaner;

import static android.content.pm.ApplicationInfo.FLAG_STOPPED;
import static android.content.pm.ApplicationInfo.FLAG_SYSTEM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static repair.optimizer.cleaner.TestPackages.EICAR;
import static repair.optimizer.cleaner.TestPackages.context;
import static repair.optimizer.cleaner.TestPackages.install;
import static repair.optimizer.cleaner.TestPackages.waitFor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import repair.optimizer.cleaner.appmanager.AppManagerActivity;
import repair.optimizer.cleaner.appscanner.AppThreatActivity;
import repair.optimizer.cleaner.backuping.BackupActivity;
import repair.optimizer.cleaner.batterysaver.BatterySaverService;
import repair.optimizer.cleaner.fulltest.ActivityFullTest;
import repair.optimizer.cleaner.hiddenapps.HiddenAppsActivity;
import repair.optimizer.cleaner.memorycleaner.MemoryCleanerActivity;
import repair.optimizer.cleaner.permissionscanner.PermissionScannerActivity;
import threats.ThreatInfo;
import utils.AppListProvider;

/** The app-list, scan and cleaning jobs, run through their screens and service on installed test packages. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, resume and makes the activity visible, so its views are laid
        // out before the test reads them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The laid-out row at position of the RecyclerView listId. */
    static View row(View root, int listId, int position) {
        // Idling the main looper 100 ms lets pending layout run; before that the view holder can
        // be missing and this would throw on null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((RecyclerView) root.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for the next n activity starts. */
    static List<Intent> started(Activity activity, int n) throws InterruptedException {
        List<Intent> intents = new ArrayList<>();
        // Polls the shadow for started activities, collecting each one; the condition turns true
        // only when n have been gathered, and add always returns true on an ArrayList, so it only
        // records.
        waitFor(() -> {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            return intent != null && intents.add(intent) && intents.size() == n;
        });
        return intents;
    }

    /** The class an intent starts, or else its action and data. */
    static String describe(Intent intent) {
        // Explicit intents are named by their target class; others read as action, a space, then
        // data, e.g. "android.intent.action.DELETE package:com.user".
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    static String killed() {
        // The shadow ActivityManager remembers the package passed to killBackgroundProcesses.
        return shadowOf(context().getSystemService(ActivityManager.class)).getBackgroundPackage();
    }

    static void removed(String name) {
        // Sent as on an uninstall; the idle delivers it to the app's receivers before the caller
        // checks the lists.
        context().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + name)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appManagerListsTabsSelectsDeletesAndDropsRemoved() throws Exception {
        // The byte array's length sets the APK size: 1.5 MB and 2.5 MB here show as 1.5 and 2.5 in
        // their tabs and add up to 4.0 MB on the delete button.
        install("com.user", 0, true, new byte[1_500_000]);
        install("com.sys", FLAG_SYSTEM, false, new byte[2_500_000]);
        ActivityController<AppManagerActivity> screen = Robolectric.buildActivity(AppManagerActivity.class).setup();
        // fragments holds the tab fragments made so far, keyed by a boolean; before paging only
        // the first tab exists.
        waitFor(() -> screen.get().fragments.size() == 1);
        // As on rotation: the FragmentManager recreates the shown tab.
        AppManagerActivity activity = screen.recreate().get();
        ViewPager2 pager = activity.findViewById(R.id.apps_pager);
        waitFor(() -> pager.getVisibility() == View.VISIBLE);
        // Moving to the second tab without animation creates the other fragment.
        pager.setCurrentItem(1, false);
        waitFor(() -> activity.fragments.size() == 2);
        // As the counts and sizes show, the fragment under false lists com.user and the one under
        // true lists com.sys.
        View user = activity.fragments.get(false).getView();
        View system = activity.fragments.get(true).getView();
        assertEquals("1 apps 1.5", text(user, R.id.txt_num_apps) + " " + text(user, R.id.txt_total_size));
        assertEquals("1 apps 2.5", text(system, R.id.txt_num_apps) + " " + text(system, R.id.txt_total_size));
        // A row click ticks that app; ticks from both tabs add up in the one toolbar total.
        row(user, R.id.installed_apps_list, 0).performClick();
        row(system, R.id.installed_apps_list, 0).performClick();
        assertEquals("2 selected", text(activity.getWindow().getDecorView(), R.id.toolbar_text));
        TextView delete = activity.findViewById(R.id.btn_delete_apps);
        assertTrue(delete.isEnabled());
        assertEquals("Delete (4.0 MB)", delete.getText().toString());
        // One DELETE intent per ticked app; they are sorted so the check doesn't depend on start
        // order.
        delete.performClick();
        List<String> asked = new ArrayList<>();
        started(activity, 2).forEach(intent -> asked.add(describe(intent)));
        asked.sort(null);
        assertEquals("[android.intent.action.DELETE package:com.sys, android.intent.action.DELETE package:com.user]",
                asked.toString());
        // After the broadcast the user tab drops com.user while the system tab keeps com.sys.
        removed("com.user");
        assertEquals("0 apps", text(user, R.id.txt_num_apps));
        assertEquals("1 apps", text(system, R.id.txt_num_apps));
    }

    @Test
    public void hiddenAppsListsOnlyUserAppsWithoutLauncher() throws Exception {
        // Only com.hidden should be listed: com.shown differs by the boolean true and com.sys by
        // FLAG_SYSTEM.
        install("com.hidden", 0, false, new byte[300_000]);
        install("com.shown", 0, true, new byte[1]);
        install("com.sys", FLAG_SYSTEM, false, new byte[1]);
        HiddenAppsActivity activity = start(HiddenAppsActivity.class, null);
        View root = activity.getWindow().getDecorView();
        waitFor(() -> root.findViewById(R.id.list_hidden_apps).getVisibility() == View.VISIBLE);
        // 300,000 bytes show as 0.3 MB.
        assertEquals("1 hidden apps 0.3", text(root, R.id.txt_num_apps) + " " + text(root, R.id.txt_total_size));
        View row = row(root, R.id.hidden_apps_list, 0);
        assertEquals("com.hidden", text(row, R.id.txt_app_name));
        row.performClick();
        assertEquals("1 selected", text(root, R.id.toolbar_text));
        root.findViewById(R.id.btn_delete_apps).performClick();
        assertEquals("android.intent.action.DELETE package:com.hidden", describe(started(activity, 1).get(0)));
        removed("com.hidden");
        // After the removal broadcast the list is empty.
        assertEquals(0, ((RecyclerView) root.findViewById(R.id.hidden_apps_list)).getAdapter().getItemCount());
    }

    /** Opens the second row's popup menu (the first is this app) and picks the item itemId; gives the activity started. */
    static Intent pick(Activity activity, int itemId) throws Exception {
        row(activity.getWindow().getDecorView(), R.id.backup_apps_list, 1).performClick();
        // The popup's content is a ListView of MenuItems; the item whose id matches is clicked.
        ListView menu = (ListView) shadowOf(context()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, 0);
            }
        }
        return started(activity, 1).get(0);
    }

    @Test
    public void backupSharesApkAndLinkAndLaunches() throws Exception {
        // The APK holds the text "apk bytes", so the shared stream can be read back and compared.
        install("com.app", 0, true, "apk bytes".getBytes());
        BackupActivity activity = start(BackupActivity.class, null);
        waitFor(() -> activity.findViewById(R.id.backup_apps_list).getVisibility() == View.VISIBLE);
        View row = row(activity.getWindow().getDecorView(), R.id.backup_apps_list, 1);
        assertEquals("com.app", text(row, R.id.txt_app_name));
        // The started intent carries the share intent in EXTRA_INTENT, as a chooser does.
        Intent apk = pick(activity, R.id.share_apk).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = apk.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("application/vnd.android.package-archive", apk.getType());
        // The content URI must resolve through the activity's resolver to the APK's bytes.
        assertEquals("apk bytes", new String(activity.getContentResolver().openInputStream(uri).readAllBytes()));
        Intent link = pick(activity, R.id.share_link).getParcelableExtra(Intent.EXTRA_INTENT);
        // The link shared is the store's details page for the package id.
        assertEquals("https://play.google.com/store/apps/details?id=com.app", link.getStringExtra(Intent.EXTRA_TEXT));
        // The launch item starts the class com.app.Main.
        assertEquals("com.app.Main", describe(pick(activity, R.id.launch)));
    }

    @Test
    public void fullTestOpensThreatScreenForInfectedApp() throws Exception {
        install("com.a", 0, false, "a".getBytes());
        // Only com.bad's APK contains the EICAR string, and it is wrapped in other bytes, so the
        // scan must find it inside the file.
        install("com.bad", 0, false, ("x" + EICAR + "y").getBytes());
        install("com.c", 0, false, "c".getBytes());
        ActivityFullTest activity = start(ActivityFullTest.class, null);
        // The full test starts this activity on its own, with no clicks.
        Intent intent = started(activity, 1).get(0);
        assertEquals(AppThreatActivity.class.getName(), describe(intent));
        // The threats extra is a serializable list with one entry, for com.bad, under the asserted
        // threat name.
        List<ThreatInfo> threats = (List<ThreatInfo>) intent.getSerializableExtra("threats");
        assertEquals(1, threats.size());
        assertEquals("com.bad Threat: EICAR-Test-File",
                threats.get(0).getApp().getPackageName() + " " + threats.get(0).getThreatName());
    }

    @Test
    public void fullTestWithoutThreatRunsStagesToSuccess() throws Exception {
        install("com.clean", 0, false, "c".getBytes());
        ActivityFullTest activity = start(ActivityFullTest.class, null);
        Intent intent = started(activity, 1).get(0);
        // With no threat found, the success screen opens with the repaired text, all three stage
        // boxes end up ticked and the clean package is killed in the background.
        assertEquals(SuccessActivity.class.getName(), describe(intent));
        assertEquals("Your phone is repaired", intent.getStringExtra("extra_text"));
        for (int id : new int[] {R.id.chk_status_1, R.id.chk_status_2, R.id.chk_status_3}) {
            assertTrue(((CheckBox) activity.findViewById(id)).isChecked());
        }
        assertEquals("com.clean", killed());
    }

    @Test
    public void threatScreenUninstallsOnlyTickedApp() throws Exception {
        install("com.bad", 0, false, "b".getBytes());
        install("com.worse", 0, false, "w".getBytes());
        ArrayList<ThreatInfo> threats = new ArrayList<>();
        // Every app getInstalledApps returns here becomes a threat named "T"; row 1's name is read
        // rather than assumed, so the test doesn't rely on list order.
        AppListProvider.getInstalledApps(context(), 1, true).forEach(app -> threats.add(new ThreatInfo(app, "T")));
        AppThreatActivity activity = start(AppThreatActivity.class, new Intent().putExtra("threats", threats));
        View row = row(activity.getWindow().getDecorView(), R.id.threat_apps_list, 1);
        String name = text(row, R.id.txt_app_name);
        assertEquals("T", text(row, R.id.txt_threat_name));
        row.performClick();
        activity.findViewById(R.id.btn_delete_threats).performClick();
        assertEquals("android.intent.action.DELETE package:" + name, describe(started(activity, 1).get(0)));
        // Only the ticked row yields a DELETE, no second activity follows, and the screen then
        // finishes.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionManagerListsAppsWithDangerousPermissions() throws Exception {
        install("com.p1", 0, false, new byte[1], "android.permission.READ_CONTACTS");
        install("com.p2", 0, false, new byte[1], "android.permission.READ_CALENDAR", "android.permission.READ_CONTACTS");
        // INTERNET is not counted, so com.p3 is left out; com.p2 asks for two counted permissions.
        install("com.p3", 0, false, new byte[1], "android.permission.INTERNET");
        PermissionScannerActivity activity = start(PermissionScannerActivity.class, null);
        View root = activity.getWindow().getDecorView();
        assertEquals(2, ((RecyclerView) root.findViewById(R.id.permission_apps_list)).getAdapter().getItemCount());
        View row = row(root, R.id.permission_apps_list, 1);
        assertEquals("com.p2 Dangerous permissions: 2",
                text(row, R.id.txt_app_name) + " " + text(row, R.id.txt_permission_count));
        row.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A row click opens the system settings page for that app.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.p2", describe(intent));
    }

    @Test
    public void memoryCleanerKillsRunningAppsAndShowsSuccess() throws Exception {
        install("com.run", 0, false, new byte[1]);
        // com.stopped carries FLAG_STOPPED; killed() must then report com.run.
        install("com.stopped", FLAG_STOPPED, false, new byte[1]);
        // The type "cooler" selects the cooling text shown on the success screen.
        MemoryCleanerActivity activity = start(MemoryCleanerActivity.class, new Intent().putExtra("type", "cooler"));
        Intent intent = started(activity, 1).get(0);
        assertEquals(SuccessActivity.class.getName(), describe(intent));
        assertEquals("Battery cooled down", intent.getStringExtra("extra_text"));
        assertEquals("com.run", killed());
    }

    @Test
    public void batterySaverShowsNotificationAndKillsRunningApps() throws Exception {
        install("com.run", 0, false, new byte[1]);
        BatterySaverService service = Robolectric.setupService(BatterySaverService.class);
        // onHandleIntent is protected, so it is called by reflection on its own thread; the test
        // expects it to return only after onDestroy.
        Method handle = BatterySaverService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        Thread loop = new Thread(() -> {
            try {
                handle.invoke(service, (Object) null);
            } catch (ReflectiveOperationException e) {
                // Rethrown unchecked because a Runnable can't throw the checked exception.
                throw new AssertionError(e);
            }
        });
        loop.start();
        // The foreground notification shows the loop has started before the service is destroyed.
        waitFor(() -> shadowOf(service).getLastForegroundNotification() != null);
        service.onDestroy();
        loop.join(5000);
        // A thread still alive after the 5 s join means onDestroy did not end the loop.
        assertFalse(loop.isAlive());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Battery Saver", notification.extras.getString(Notification.EXTRA_TITLE));
        // killBackgroundApps is private and is called directly once the loop has stopped, so only
        // this call can have killed com.run.
        Method kill = BatterySaverService.class.getDeclaredMethod("killBackgroundApps");
        kill.setAccessible(true);
        kill.invoke(service);
        assertEquals("com.run", killed());
    }
}
