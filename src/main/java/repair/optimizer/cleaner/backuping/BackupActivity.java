/*
 * Lists the device's installed user and system apps and lets the user launch one, share its APK
 * file or share a store link to it. The list is fetched on a worker thread while a rotating image
 * spins, then posted back to the UI thread, where the animation is stopped and the loading view is
 * swapped for the RecyclerView. Tapping a row opens a popup menu whose entries depend on whether
 * the app has a launch intent and whether it is a system app. Sharing an APK copies the package's
 * installed file into the app's external files directory and exposes it through a FileProvider.
 * The copy is recorded in tempFiles so it can be deleted when the activity is finally destroyed.
 */
package repair.optimizer.cleaner.backuping;

import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.ColoredToolbarActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import utils.AnimationFactory;
import utils.AppInfo;
import utils.AppListProvider;

import repair.optimizer.cleaner.R;

public class BackupActivity extends ColoredToolbarActivity {

    private RecyclerView appsList;
    private BackupAppAdapter adapter;

    /**
     * APK copies handed to other apps through share(). Sharing the same app twice adds the same
     * path twice, which is harmless because a second delete of a missing file just returns false.
     */
    private List<File> tempFiles = new ArrayList<>();

    /**
     * Streams in 1024-byte chunks and overwrites any existing target. read returns -1 at end of
     * file, which ends the loop. Both streams are closed even when a read or write throws.
     */
    private void copyFile(File fromFile, File toFile) throws IOException {
        try (InputStream inpfs = new FileInputStream(fromFile);
             OutputStream out = new FileOutputStream(toFile)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = inpfs.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }


    /**
     * Reads the package's sourceDir (flags 0) and copies it to <external files
     * dir>/<packageName>.apk, overwriting any earlier copy of the same app. It returns null when
     * the package is unknown or the copy fails, so callers must check before using the result.
     */
    private File backupApk(AppInfo appInfo) {
        try {

            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(appInfo.getPackageName(), 0);

            File fromApk = new File(applicationInfo.sourceDir);
            File toApk = new File(getExternalFilesDir(null), appInfo.getPackageName() + ".apk");

            copyFile(fromApk.getAbsoluteFile(), toApk.getAbsoluteFile());

            return toApk;

        } catch (PackageManager.NameNotFoundException | IOException e) {

            return null;

        }
    }

    // Animations to stop when data loading is finished
    private RelativeLayout loadingContainer;
    private ImageView loadingImage;

    /**
     * Runs on the UI thread. cancel and reset stop the rotation, clearAnimation detaches it from
     * the image, and only then is the loading container hidden and the list shown.
     */
    private void showApps(List<AppInfo> appInfoList, Animation anim) {
        adapter.setApps(appInfoList);
        Log.d("MYTAG", "Len: " + appInfoList.size());

        anim.cancel();
        anim.reset();
        loadingImage.clearAnimation();
        loadingContainer.setVisibility(View.GONE);
        appsList.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the worker thread started by startLoading. The USER_APPS and SYSTEM_APPS flags are
     * combined with a bitwise OR so both kinds are fetched, and the result is handed to
     * runOnUiThread because views may only be changed on the UI thread.
     */
    private void loadAppsInBackground(Animation anim) {

        List<AppInfo> installedApps = AppListProvider.getInstalledApps(this,
                AppListProvider.USER_APPS | AppListProvider.SYSTEM_APPS, false);

        runOnUiThread(() -> showApps(installedApps, anim));
    }

    /**
     * Nothing is shared if the copy fails. The file gets two cleanup paths: deleteOnExit and the
     * tempFiles list used by onDestroy.
     */
    private void share(AppInfo appInfo) {
        File backupFile = this.backupApk(appInfo);
        if (backupFile == null) {
            return;
        }
        backupFile.deleteOnExit();
        tempFiles.add(backupFile);

        // The authority must match a FileProvider declared for this package with the ".provider"
        // suffix, otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", backupFile);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/vnd.android.package-archive");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, appInfo.getName());
        shareIntent.putExtra(Intent.EXTRA_TEXT, appInfo.getName());
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Putting the URI in ClipData lets the read-permission flag reach the app picked in the
        // chooser, not just the chooser itself.
        ClipData clipData = new ClipData(
                getString(R.string.backup_share_title),
                new String[]{"application/vnd.android.package-archive"},
                new ClipData.Item(uri));
        shareIntent.setClipData(clipData);

        startActivity(Intent.createChooser(shareIntent, getString(R.string.backup_share_title)));
        overridePendingTransition(R.anim.from_right, R.anim.to_left);
    }

    private void shareLink(AppInfo appInfo) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, appInfo.getName());
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appInfo.getPackageName());
        sendIntent.setType("text/plain");

        Intent shareIntent = Intent.createChooser(sendIntent, null);
        startActivity(shareIntent);
        overridePendingTransition(R.anim.from_right, R.anim.to_left);
    }

    /**
     * True only when the package declares an activity the launcher can start.
     */
    private boolean isLaunchable(String packageName) {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        return launchIntent != null;
    }

    /**
     * The intent is fetched again instead of reused from isLaunchable, so a null result here
     * simply does nothing. NEW_TASK starts the app in its own task.
     */
    private void launchApp(String packageName) {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchIntent);
            overridePendingTransition(R.anim.from_right, R.anim.to_left);
        }
    }

    /**
     * Returning false for unknown ids lets the popup treat the click as unhandled.
     */
    private boolean handleMenuItem(String packageName, AppInfo appInfo, MenuItem item) {
        switch (item.getItemId()) {
            case (R.id.share_apk):
                this.share(appInfo);
                return true;
            case (R.id.share_link):
                this.shareLink(appInfo);
                return true;
            case (R.id.launch):
                this.launchApp(packageName);
                return true;
            default:
                return false;
        }
    }

    /**
     * Hides launch when the app has no launch intent and hides both share entries for system apps,
     * so a system app without a launch intent gets an empty menu. The listener captures
     * packageName and info when the menu opens, so later list changes do not alter what it acts
     * on.
     */
    private void showItemMenu(View v, int position) {
        PopupMenu popup = new PopupMenu(this, v, Gravity.END);
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.backup_menu, popup.getMenu());
        Menu menu = popup.getMenu();

        AppInfo info = adapter.getApp(position);
        String packageName = info.getPackageName();

        if (!this.isLaunchable(packageName)) {
            menu.findItem(R.id.launch).setVisible(false);
        }

        if (info.isSystem()) {
            menu.findItem(R.id.share_link).setVisible(false);
            menu.findItem(R.id.share_apk).setVisible(false);
        }

        popup.setOnMenuItemClickListener(item -> handleMenuItem(packageName, info, item));
        //displaying the popup
        popup.show();
    }

    /**
     * The animation is created before the thread starts and the same object is passed through to
     * showApps, which is the only place it is stopped.
     */
    private void startLoading() {

        final Animation anim = AnimationFactory.rotate(loadingImage, 360, 1000, true);

        new Thread(() -> loadAppsInBackground(anim)).start();
    }

    /**
     * Views and the adapter must be set up before startLoading, because the background result is
     * delivered to adapter, loadingImage and loadingContainer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        setupToolbar();
        setToolbarTextColor("#141414");

        this.loadingContainer = findViewById(R.id.loading_container);
        this.loadingImage = findViewById(R.id.img_loading);

        this.appsList = findViewById(R.id.backup_apps_list);
        this.appsList.setLayoutManager(new LinearLayoutManager(this));
        this.adapter = new BackupAppAdapter(this);
        this.adapter.setClickListener(this::showItemMenu);
        this.appsList.setAdapter(this.adapter);

        this.startLoading();
    }

    /**
     * On a configuration change the copies are kept, since a share target may still be reading
     * them; otherwise each recorded copy is deleted and the delete result is ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!isChangingConfigurations()) {
            for (File file : this.tempFiles) {
                file.delete();
            }
        }
    }
}
