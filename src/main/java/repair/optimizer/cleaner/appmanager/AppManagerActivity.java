/*
 * Lists the device's user apps and system apps on two tabs and lets the user uninstall the
 * selected ones. onCreate builds the tabs, then startLoading fills a synchronized app list on a
 * worker thread and swaps the spinner for the pager when loading ends. Each InstalledAppsFragment
 * registers itself in fragments and shows its half of that shared list, and updateToolbar recounts
 * after selection changes. Uninstall requests go out from a background thread. AppRemovedReceiver,
 * registered only between onStart and onStop, drops removed packages and refreshes the tabs.
 */
package repair.optimizer.cleaner.appmanager;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import base.ColoredToolbarActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import utils.AnimationFactory;
import utils.AppInfo;
import utils.AppListProvider;
import utils.SelectableApp;

import repair.optimizer.cleaner.R;

public class AppManagerActivity extends ColoredToolbarActivity {

    private RelativeLayout loadingContainer;
    private ImageView loadingImage;
    private ViewPager2 pager;
    private Button deleteButton;
    private TextView toolbarText;
    private AppRemovedReceiver receiver = new AppRemovedReceiver();
    /**
     * Shared by the loader thread, the delete thread, the receiver and both fragments.
     * startLoading replaces it with a fresh synchronized list, and getApps returns whichever list
     * is current.
     */
    private List<SelectableApp> apps;

    /**
     * Keyed by the fragment's isSystem flag, so it holds at most one fragment per tab, and a
     * recreated fragment replaces the earlier entry for its key.
     */
    public HashMap<Boolean, InstalledAppsFragment> fragments = new LinkedHashMap<>();

    /**
     * Runs on the UI thread after loading. Fragments that are not yet added are skipped because
     * they call refreshList themselves in onCreateView. The spinner animation is then stopped, and
     * the pager replaces the loading view.
     */
    private void showContent(Animation anim) {
        for (InstalledAppsFragment fragment : fragments.values()) {
            if (fragment.isAdded()) {
                fragment.refreshList();
            }
        }
        anim.cancel();
        anim.reset();
        loadingImage.clearAnimation();
        loadingContainer.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on a worker thread and appends every installed app, user and system, with its icon
     * already loaded, to apps. If running is false by the time the list is built, the content is
     * never shown.
     */
    private void loadApps(Animation anim) {
        running = true;
        for (AppInfo app : AppListProvider.getInstalledApps(this,
                AppListProvider.USER_APPS | AppListProvider.SYSTEM_APPS, true)) {
            apps.add(new SelectableApp(app, app.getIcon(this)));
        }

        if (!running) {
            return;
        }

        // The view changes in showContent must happen on the UI thread, so the call is posted
        // there.
        runOnUiThread(() -> showContent(anim));
    }

    /**
     * Only sends one uninstall request per selected app. Entries leave apps when the removal
     * broadcast arrives, not here; the receiver waits on the list's lock until this loop ends.
     */
    private void deleteSelected() {
        synchronized (apps) {
            for (SelectableApp app : apps) {
                if (app.selected) {
                    AppListProvider.uninstall(this, app.app.getPackageName());
                }
            }
        }
    }

    /**
     * Uninstall requests are sent off the UI thread, and the list changes later through
     * AppRemovedReceiver.
     */
    private void onDeleteClick(View view) {
        new Thread(this::deleteSelected).start();
    }

    /**
     * Position 0 is the user-apps tab and 1 the system tab, matching the isSystem flags that
     * AppTabsAdapter gives each page.
     */
    private static void configureTab(TabLayout.Tab tab, int position) {
        if (position == 0) {
            tab.setText(R.string.appmanager_tab_installed);
        }else if (position == 1) {
            tab.setText(R.string.appmanager_tab_system);
        }
    }

    private void startLoading() {
        // A synchronized list, because the loader thread adds entries while the fragments and the
        // receiver read them and the receiver removes them.
        apps = Collections.synchronizedList(new ArrayList<>());

        loadingContainer.setVisibility(View.VISIBLE);
        pager.setVisibility(View.INVISIBLE);
        Animation anim = AnimationFactory.rotate(loadingImage, 360, 1000, true);
        new Thread(() -> loadApps(anim)).start();
    }

    private void setupTabs() {
        AppTabsAdapter adapter = new AppTabsAdapter(this);
        TabLayout tabLayout = findViewById(R.id.apps_tabs);
        tabLayout.setTabRippleColor(null);
        pager.setAdapter(adapter);
        new TabLayoutMediator(tabLayout, pager,
                (tab, position) -> configureTab(tab, position)).attach();
    }

    private int getSelectedCount() {
        int count = 0;
        for (SelectableApp app : apps) {
            if (app.selected) {
                count++;
            }
        }

        return count;
    }

    /**
     * Adds up the sizes of the selected apps as a double, in whatever unit AppInfo.getSize
     * reports.
     */
    private double getSelectedSize() {
        double size = 0;

        for (SelectableApp app : apps) {
            if (app.selected) {
                size += app.app.getSize();
            }
        }

        return size;
    }

    /**
     * Called by the fragments after each selection change. With two selected apps of sizes 10.0
     * and 2.5, the toolbar shows the count 2 and the button shows 12.5 through the format strings.
     * With none selected, the button is disabled and the plain labels return.
     */
    public void updateToolbar() {
        if (getSelectedCount() > 0) {
            toolbarText.setText(getString(R.string.appmanager_toolbar_selected, getSelectedCount()));
            deleteButton.setEnabled(true);
            deleteButton.setText(getString(R.string.appmanager_btn_delete_size, getSelectedSize()));
        }else {
            toolbarText.setText(R.string.appmanager_toolbar);
            deleteButton.setEnabled(false);
            deleteButton.setText(R.string.appmanager_btn_delete);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manager);

        // init views
        loadingContainer = findViewById(R.id.loading_container);
        loadingImage = findViewById(R.id.img_loading);
        pager = findViewById(R.id.apps_pager);
        deleteButton = findViewById(R.id.btn_delete_apps);
        toolbarText = findViewById(R.id.toolbar_text);

        setupToolbar();
        setToolbarColor("#ffffff");
        setupTabs();
        getWindow().setStatusBarColor(Color.parseColor("#00C5B9"));
        getWindow().getDecorView().setSystemUiVisibility(0);

        startLoading();
        deleteButton.setOnClickListener(this::onDeleteClick);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Removal intents carry a package: URI, so the filter needs that data scheme for
        // ACTION_PACKAGE_REMOVED to match at all.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(receiver, filter);
    }

    @Override
    public void onStop() {
        // Pairs with the registration in onStart, so removals that happen while the activity is
        // stopped are not seen by this receiver.
        unregisterReceiver(receiver);
        super.onStop();
    }

    public List<SelectableApp> getApps() {
        return apps;
    }

    /**
     * Removes an uninstalled package's entries from apps and refreshes every fragment that is
     * added.
     */
    private class AppRemovedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Uri data = intent.getData();

            if (action == null || data == null || !action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                return;
            }

            // For the data package:a.b.c this yields a.b.c, the name that is compared with each
            // entry.
            String packageName = data.getEncodedSchemeSpecificPart();

            // Iterating a synchronized list needs its lock held. Removal goes through the
            // iterator, so the loop is not broken by its own deletions.
            synchronized (apps) {
                Iterator<SelectableApp> ite = apps.iterator();
                while (ite.hasNext()) {
                    AppInfo app = ite.next().app;
                    if (app.getPackageName().equals(packageName)) {
                        ite.remove();
                    }
                }

                for (InstalledAppsFragment fragment : fragments.values()) {
                    if (fragment.isAdded()) {
                        fragment.refreshList();
                    }
                }
            }
        }
    }

    /**
     * Creates the two pages: position 0 gets isSystem false, and any other position gets true.
     */
    private static class AppTabsAdapter extends FragmentStateAdapter {
        AppTabsAdapter(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public Fragment createFragment(int position) {
            Fragment fragment = new InstalledAppsFragment();
            Bundle args = new Bundle();
            if (position == 0) {
                args.putBoolean("isSystem", false);
            }else {
                args.putBoolean("isSystem", true);
            }
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }
}
