/*
 * Tools screen fragment that links six buttons to their tool screens, each started with no extras.
 * Duplicate search is gated on Billing.isPremium, which is checked at each click, so a purchase
 * made while the screen is open takes effect without recreating it.
 */
package ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sdk.billinglibrary.Billing;

import repair.optimizer.cleaner.InformationActivity;
import repair.optimizer.cleaner.R;
import repair.optimizer.cleaner.appmanager.AppManagerActivity;
import repair.optimizer.cleaner.backuping.BackupActivity;
import repair.optimizer.cleaner.duplicatesearch.DuplicateSearch1Activity;
import repair.optimizer.cleaner.hiddenapps.HiddenAppsActivity;
import repair.optimizer.cleaner.permissionscanner.PermissionScannerActivity;

public class ToolsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tools, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Each id must be in fragment_tools, or the listener call throws on a null view.
        view.findViewById(R.id.btn_search_duplicates).setOnClickListener(this::openDuplicateSearch);
        view.findViewById(R.id.btn_hidden_apps).setOnClickListener(this::openHiddenApps);
        view.findViewById(R.id.btn_device_info).setOnClickListener(this::openDeviceInfo);
        view.findViewById(R.id.btn_permission_manager).setOnClickListener(this::openPermissionManager);
        view.findViewById(R.id.btn_app_manager).setOnClickListener(this::openAppManager);
        view.findViewById(R.id.btn_backup).setOnClickListener(this::openBackup);
    }

    // Duplicate search is a paid feature; others get the purchase screen.
    private void openDuplicateSearch(View v) {
        // Non-premium users get the paywall instead of the duplicate search screen.
        if (Billing.isPremium()) {
            startActivity(new Intent(getActivity(), DuplicateSearch1Activity.class));
        } else {
            Billing.showPaywall(getActivity());
        }
    }

    /**
     * The remaining tools open without any purchase check.
     */
    private void openHiddenApps(View v) {
        startActivity(new Intent(getActivity(), HiddenAppsActivity.class));
    }

    private void openDeviceInfo(View v) {
        startActivity(new Intent(getActivity(), InformationActivity.class));
    }

    private void openPermissionManager(View v) {
        startActivity(new Intent(getActivity(), PermissionScannerActivity.class));
    }

    private void openAppManager(View v) {
        startActivity(new Intent(getActivity(), AppManagerActivity.class));
    }

    private void openBackup(View v) {
        startActivity(new Intent(getActivity(), BackupActivity.class));
    }
}
