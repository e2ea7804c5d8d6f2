/*
 * Hosts the main screen: a three-page ViewPager2 linked to tabs, a side drawer of tool shortcuts,
 * and a premium upsell. onCreate builds the pager before the drawer and only then applies the
 * starting page from the launching intent, because handleStartFragment needs viewPager set. It
 * then initialises linking ads and launches the onboarding activity on top. Premium users get the
 * pro banner hidden; for everyone else the banner is wired up and an offer is shown. A back press
 * closes an open drawer, and otherwise shows the rate dialog instead of leaving.
 */
package repair.optimizer.cleaner;

import ui.fragments.HomeFragment;
import ui.fragments.TestsFragment;
import ui.fragments.ToolsFragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sdk.billinglibrary.Billing;
import com.sdk.onboardlibrary.OnBoardActivity;

import base.BaseActivity;

import linking.LinkingAds;

import rate.RateHelper;

import repair.optimizer.cleaner.batterysaver.BatteryInfoActivity;
import repair.optimizer.cleaner.filecleaner.FileCleaner1Activity;
import repair.optimizer.cleaner.hiddenapps.HiddenAppsActivity;

public class MainActivity extends BaseActivity {

    private MainPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private DrawerLayout drawerLayout;

    /**
     * Takes a View only so it fits a click-listener method reference; the argument is ignored.
     */
    private void toggleDrawer(View view) {
        if (drawerLayout.isOpen())
            drawerLayout.close();
        else
            drawerLayout.open();
    }

    /**
     * Positions must match MainPagerAdapter.createFragment: 0 is dashboard/home, 1 is tools and 2
     * is tests. Any other position leaves the tab without text or icon.
     */
    private static void configureTab(TabLayout.Tab tab, int i) {
        switch (i) {
            case 0:
                tab.setText(R.string.main_tab_dashboard);
                tab.setIcon(R.drawable.dashboard);
                break;
            case 1:
                tab.setText(R.string.main_tab_tools);
                tab.setIcon(R.drawable.tools);
                break;
            case 2:
                tab.setText(R.string.main_tab_tests);
                tab.setIcon(R.drawable.tests);
                break;
        }
    }

    /**
     * SuccessActivity sends fragment=2 to open the tests tab. A missing extra defaults to 0, which
     * is already the first page, so no call is made.
     */
    private void handleStartFragment() {
        Intent intent = getIntent();
        if (intent == null)
            return;
        int fragmentNumber = intent.getIntExtra("fragment", 0);
        if (fragmentNumber != 0)
            viewPager.setCurrentItem(fragmentNumber);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Window window = getWindow();
        window.setStatusBarColor(Color.parseColor("#f1f2f6"));

        findViewById(R.id.btn_settings).setOnClickListener(this::openSettings);
        setupViewPager();
        setupDrawer();
        handleStartFragment();

        LinkingAds.init(this);
        // Runs on every onCreate, placing the onboarding screen above this one each time the
        // activity is created.
        startActivity(new Intent(this, OnBoardActivity.class));

        if(Billing.isPremium()) {
            findViewById(R.id.banner_pro).setVisibility(View.GONE);
        } else {
            findViewById(R.id.banner_pro).setOnClickListener(this::openProBanner);
            Billing.showOffer(this, 30L);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's home button; here it opens the drawer from the start
        // edge instead of navigating up.
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupViewPager() {
        pagerAdapter = new MainPagerAdapter(this);

        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);

        // attach requires the adapter to be set already, since the mediator creates one tab per
        // adapter item and labels each through configureTab.
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> configureTab(tab, position));
        mediator.attach();

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {

            }
        });
    }

    private void setupDrawer() {
        drawerLayout = findViewById(R.id.drawer);

        findViewById(R.id.btn_drawer).setOnClickListener(this::toggleDrawer);
        findViewById(R.id.drawer_back).setOnClickListener(this::closeDrawer);
        findViewById(R.id.drawer_rate_us).setOnClickListener(this::openRateUs);
        findViewById(R.id.drawer_battery_saver).setOnClickListener(this::openBatterySaver);
        findViewById(R.id.drawer_junk_cleaner).setOnClickListener(this::openJunkCleaner);
        findViewById(R.id.drawer_device_info).setOnClickListener(this::openDeviceInfo);
        findViewById(R.id.drawer_hidden_apps).setOnClickListener(this::openHiddenApps);
        // The native linking ad is inflated into the drawer container only for non-premium users.
        if(!Billing.isPremium())
            LinkingAds.showNative(this, 2, R.layout.linking_drawer, findViewById(R.id.drawer_linking_container), false);
    }

    private void openSettings(View v) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    private void openProBanner(View v) {
        Billing.openPremium(this);
    }

    private void closeDrawer(View v) {
        drawerLayout.close();
    }

    private void openRateUs(View v) {
        RateHelper.showRateDialog(this, false, true);
    }

    private void openBatterySaver(View v) {
        startActivity(new Intent(this, BatteryInfoActivity.class));
    }

    private void openJunkCleaner(View v) {
        startActivity(new Intent(this, FileCleaner1Activity.class));
    }

    private void openDeviceInfo(View v) {
        startActivity(new Intent(this, InformationActivity.class));
    }

    private void openHiddenApps(View v) {
        startActivity(new Intent(this, HiddenAppsActivity.class));
    }

    @Override
    public void onBackPressed() {
        // Checks the START edge, the same edge onOptionsItemSelected opens; super.onBackPressed is
        // not called, so back never simply finishes the activity here.
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else
            RateHelper.showRateDialog(this, true, false);
    }

    /**
     * Static nested class, so it keeps no hidden reference to MainActivity beyond the
     * FragmentActivity passed to FragmentStateAdapter.
     */
    static class MainPagerAdapter extends FragmentStateAdapter {

        MainPagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 0:
                    return new HomeFragment();
                case 1:
                    return new ToolsFragment();
                case 2:
                    return new TestsFragment();
            }
            return new HomeFragment();
        }

        @Override
        public int getItemCount() {
            // Must agree with the cases in createFragment and configureTab.
            return 3;
        }
    }
}
