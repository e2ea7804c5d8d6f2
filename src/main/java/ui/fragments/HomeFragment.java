/*
 * Home screen fragment that inflates fragment_home and links six buttons to their feature screens.
 * Three of those buttons open MemoryCleanerActivity, each with a different "type" extra. A native
 * ad is placed in linking_container only when Billing reports the user is not premium, checked
 * once each time the view is created.
 */
package ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sdk.billinglibrary.Billing;

import linking.LinkingAds;
import repair.optimizer.cleaner.R;
import repair.optimizer.cleaner.batterysaver.BatteryInfoActivity;
import repair.optimizer.cleaner.filecleaner.FileCleaner1Activity;
import repair.optimizer.cleaner.fulltest.ActivityFullTest;
import repair.optimizer.cleaner.memorycleaner.MemoryCleanerActivity;

public class HomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment system.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Each of these ids must exist in fragment_home. A missing one makes findViewById return
        // null, and the listener call then throws.
        view.findViewById(R.id.btn_fast_repair).setOnClickListener(this::openFullTest);
        view.findViewById(R.id.btn_fast_boost).setOnClickListener(this::openBooster);
        view.findViewById(R.id.btn_cpu_booster).setOnClickListener(this::openCpuBooster);
        view.findViewById(R.id.btn_battery_cooling).setOnClickListener(this::openCooler);
        view.findViewById(R.id.btn_junk_cleaner).setOnClickListener(this::openJunkCleaner);
        view.findViewById(R.id.btn_battery_saver).setOnClickListener(this::openBatterySaver);

        // Native ad only for users without a purchase.
        if (!Billing.isPremium()) {
            LinkingAds.showNative(getActivity(), 2,
                    R.layout.linking_native, view.findViewById(R.id.linking_container), false);
        }
    }

    private void openFullTest(View v) {
        startActivity(new Intent(getActivity(), ActivityFullTest.class));
    }

    private void openBooster(View v) {
        // "booster", "cpu" and "cooler" are the only values sent here. They pick the mode of the
        // shared memory cleaner screen.
        Intent intent = new Intent(getActivity(), MemoryCleanerActivity.class);
        intent.putExtra("type", "booster");
        startActivity(intent);
    }

    private void openCpuBooster(View v) {
        Intent intent = new Intent(getActivity(), MemoryCleanerActivity.class);
        intent.putExtra("type", "cpu");
        startActivity(intent);
    }

    private void openCooler(View v) {
        Intent intent = new Intent(getActivity(), MemoryCleanerActivity.class);
        intent.putExtra("type", "cooler");
        startActivity(intent);
    }

    /**
     * These screens open with no extras.
     */
    private void openJunkCleaner(View v) {
        startActivity(new Intent(getActivity(), FileCleaner1Activity.class));
    }

    private void openBatterySaver(View v) {
        startActivity(new Intent(getActivity(), BatteryInfoActivity.class));
    }
}
