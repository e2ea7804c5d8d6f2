/*
 * Lists hidden apps found by AppListProvider so the user can select and uninstall them. onCreate
 * wires the RecyclerView, the check-all box and the delete button. startLoading then shows a
 * spinner while a worker thread builds SelectableApp items with icons, and the UI thread adds them
 * to appItems, hands that list to the adapter and shows the count and total size. appItems is
 * shared by the adapter, the selection counters and the package-removed receiver. The receiver
 * drops uninstalled packages and refreshes the toolbar and totals, and it is registered only
 * between onStart and onStop.
 */
package repair.optimizer.cleaner.hiddenapps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.ColoredToolbarActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import utils.AnimationFactory;
import utils.AppInfo;
import utils.AppListAdapter;
import utils.AppListProvider;
import utils.SelectableApp;

import repair.optimizer.cleaner.R;

public class HiddenAppsActivity extends ColoredToolbarActivity {

    private RelativeLayout loadingContainer;
    private ImageView loadingImage;
    private Button deleteButton;
    private TextView toolbarText;
    private TextView totalSizeText;
    private TextView appCountText;
    private RelativeLayout listContainer;
    private AppListAdapter appAdapter;

    /**
     * One instance for the activity's life, so the same object is registered in onStart and
     * unregistered in onStop.
     */
    private PackageRemovedReceiver packageReceiver = new PackageRemovedReceiver();
    /**
     * Changed only on the UI thread. The worker builds a separate list, which is appended inside a
     * runOnUiThread block.
     */
    private List<SelectableApp> appItems = new ArrayList<>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hidden_apps);

        loadingContainer = findViewById(R.id.loading_container);
        loadingImage = findViewById(R.id.img_loading);
        deleteButton = findViewById(R.id.btn_delete_apps);
        toolbarText = findViewById(R.id.toolbar_text);
        totalSizeText = findViewById(R.id.txt_total_size);
        appCountText = findViewById(R.id.txt_num_apps);
        listContainer = findViewById(R.id.list_hidden_apps);

        setupToolbar();
        // White toolbar and teal status bar. setSystemUiVisibility(0) then resets every system UI
        // visibility flag.
        setToolbarColor("#ffffff");
        getWindow().setStatusBarColor(Color.parseColor("#00C5B9"));
        getWindow().getDecorView().setSystemUiVisibility(0);
        RecyclerView appList = findViewById(R.id.hidden_apps_list);
        appList.setLayoutManager(new LinearLayoutManager(this));
        appAdapter = new AppListAdapter(this);
        // The click handler receives the row view and its adapter position.
        appAdapter.setOnItemClickListener(this::onItemChecked);
        appList.setAdapter(appAdapter);
        CheckBox checkAllBox = findViewById(R.id.chk_check_all);
        checkAllBox.setOnCheckedChangeListener(this::onCheckAllChanged);
        startLoading();
        deleteButton.setOnClickListener((view) -> deleteSelectedApps(view));
    }

    @Override
    public void onStart() {
        super.onStart();
        // ACTION_PACKAGE_REMOVED carries the package in a package: URI. Without the data scheme,
        // the filter would not match that broadcast.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
    }

    @Override
    public void onStop() {
        // Paired with onStart, so removals are only applied to the list while the activity is
        // started.
        unregisterReceiver(packageReceiver);
        super.onStop();
    }

    /**
     * Stops and resets the spinner before hiding its container, then shows the list. The count is
     * the number of adapter items, and the total size is printed to one decimal, so 12.345 becomes
     * 12.3 with the default locale's decimal separator.
     */
    private void showResults(Animation animation) {
        animation.cancel();
        animation.reset();
        loadingImage.clearAnimation();
        loadingContainer.setVisibility(View.GONE);
        listContainer.setVisibility(View.VISIBLE);
        appCountText.setText(getString(R.string.hiddenapps_total, appAdapter.getItemCount()));
        totalSizeText.setText(String.format(Locale.getDefault(), "%.1f", appAdapter.getTotalSize()));
    }

    /**
     * Runs on a worker thread, so the per-app icon lookups stay off the UI thread. The loaded
     * apps join appItems and the adapter on the UI thread. If running is cleared during loading,
     * the results are never shown.
     */
    private void loadAppsInBackground(Animation animation) {
        running = true;
        List<SelectableApp> loaded = new ArrayList<>();

        for (AppInfo appInfo : AppListProvider.getHiddenApps(this)) {
            loaded.add(new SelectableApp(appInfo, appInfo.getIcon(this)));
        }

        if (!running)
            return;

        runOnUiThread(() -> {
            appItems.addAll(loaded);
            appAdapter.setItems(appItems);
            showResults(animation);
        });
    }

    /**
     * The rotation animation is passed to the worker so showResults can cancel it on the UI thread
     * once loading is done.
     */
    private void startLoading() {
        loadingContainer.setVisibility(View.VISIBLE);
        listContainer.setVisibility(View.GONE);
        Animation animation = AnimationFactory.rotate(loadingImage, 360,
                1000, true);
        new Thread(() -> loadAppsInBackground(animation)).start();
    }

    /**
     * After the adapter applies the new selection, updateToolbar recounts the selection from
     * appItems.
     */
    private void onCheckAllChanged(CompoundButton compoundButton, boolean checked) {
        appAdapter.setSelectAll(checked);
        updateToolbar();
    }

    /**
     * Starts an uninstall through AppListProvider for each selected app. Rows are only removed
     * later, when PackageRemovedReceiver sees the removal broadcast.
     */
    private void deleteSelectedApps(View view) {
        for (SelectableApp appItem : appItems) {
            if (appItem.selected) {
                AppListProvider.uninstall(this, appItem.app.getPackageName());
            }
        }
    }

    /**
     * Toggles the row's check box directly, then copies its new state into the SelectableApp at
     * that adapter position, so the box and the selected flag agree.
     */
    private void onItemChecked(final View view, int position) {
        final CheckBox checkBox = view.findViewById(R.id.chk_app);
        checkBox.setChecked(!checkBox.isChecked());
        final SelectableApp appInfo = appAdapter.getItem(position);
        appInfo.selected = checkBox.isChecked();
        updateToolbar();
    }

    /**
     * Linear count over appItems. updateToolbar calls it twice when anything is selected.
     */
    private int countSelected() {
        int selected = 0;
        for (final SelectableApp appInfo : appItems) {
            if (appInfo.selected) {
                ++selected;
            }
        }

        return selected;
    }

    /**
     * Sums getSize over selected apps in whatever unit AppInfo reports. The result fills the
     * appmanager_btn_delete_size string.
     */
    private double totalSelectedSize() {
        double appsSize = 0;
        for (SelectableApp appInfo : appItems) {
            if (appInfo.selected) {
                appsSize += appInfo.app.getSize();
            }
        }

        return appsSize;
    }

    /**
     * With, say, 2 apps selected, the toolbar shows 2 and the button is enabled with their summed
     * size. With none selected, both texts revert and the button is disabled, so a delete cannot
     * start with nothing chosen.
     */
    public void updateToolbar() {
        if (countSelected() > 0) {
            toolbarText.setText(getString(R.string.appmanager_toolbar_selected, countSelected()));
            deleteButton.setEnabled(true);
            deleteButton.setText(getString(R.string.appmanager_btn_delete_size, totalSelectedSize()));
        } else {
            toolbarText.setText(R.string.hiddenapps_toolbar);
            deleteButton.setEnabled(false);
            deleteButton.setText(R.string.appmanager_btn_delete);
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and may edit appItems and
     * the adapter directly.
     */
    private class PackageRemovedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final Uri packageUri = intent.getData();

            // Both the action and the data URI are needed to identify the removed package.
            if (action == null || packageUri == null) {
                return;
            }

            if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // In a package: URI, the scheme-specific part is the bare package name.
                final String packageName = packageUri.getEncodedSchemeSpecificPart();

                // Removing through the iterator avoids a ConcurrentModificationException. Every
                // entry with that package name is dropped.
                for (Iterator<SelectableApp> infoIter = appItems.iterator(); infoIter.hasNext(); ) {
                    if (infoIter.next().app.getPackageName().equals(packageName)) {
                        infoIter.remove();
                    }
                }

                // Redraws the whole list, then recomputes the toolbar, count and size from the
                // shortened data.
                appAdapter.notifyDataSetChanged();
                updateToolbar();
                appCountText.setText(getString(R.string.hiddenapps_total, appAdapter.getItemCount()));
                totalSizeText.setText(String.format(Locale.getDefault(), "%.1f", appAdapter.getTotalSize()));
            }
        }
    }
}
