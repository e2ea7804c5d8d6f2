/*
 * Shows either the user apps or the system apps from the activity's shared list, chosen by the
 * isSystem argument, with an app count and a total size. onCreateView registers the fragment with
 * the activity, builds the list and fills it. The activity calls refreshList again when loading
 * ends or a package is removed. Selection changes from row taps or the check-all box are reported
 * back through updateToolbar.
 */
package repair.optimizer.cleaner.appmanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import utils.AppListAdapter;
import utils.SelectableApp;

import repair.optimizer.cleaner.R;

public class InstalledAppsFragment extends Fragment {

    private boolean isSystem;
    private TextView totalSizeText, appCountText;
    private AppListAdapter adapter;
    private AppManagerActivity activity;

    /**
     * Applies the check-all state to every row in the adapter, then lets the toolbar recount.
     */
    private void onCheckAllChanged(CompoundButton btn, boolean checked) {
        adapter.setSelectAll(checked);
        activity.updateToolbar();
    }

    /**
     * Toggles the tapped row's checkbox and copies its new state into the item's selected flag.
     */
    private void onAppClicked(View view, int i) {
        CheckBox ckb = view.findViewById(R.id.chk_app);
        ckb.setChecked(!ckb.isChecked());
        adapter.getItem(i).selected = ckb.isChecked();
        activity.updateToolbar();
    }

    @Keep
    public InstalledAppsFragment() {}

    /**
     * Filters the activity's list by isSystem, so each app appears in exactly one of the two tabs.
     * An empty list returns early and leaves the current rows and labels as they are.
     */
    void refreshList() {
        List<SelectableApp> list = activity.getApps();

        if (list.isEmpty()) {
            return;
        }

        List<SelectableApp> result = new ArrayList<>();
        for (SelectableApp app : list) {
            if (isSystem && app.app.isSystem()) {
                result.add(app);
            }else if (!isSystem && !app.app.isSystem()) {
                result.add(app);
            }
        }

        adapter.setItems(result);
        appCountText.setText(activity.getString(R.string.appmanager_txt_app_count, adapter.getItemCount()));
        // Uses one decimal in the default locale; for example, 12.34 becomes 12.3.
        totalSizeText.setText(String.format(Locale.getDefault(), "%.1f", adapter.getTotalSize()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_installed_apps, container, false);
        // If the key is missing, the fragment becomes the user-apps tab.
        isSystem = getArguments().getBoolean("isSystem", false);
        activity = (AppManagerActivity) getActivity();

        if (activity == null) {
            return view;
        }

        // Registers under its own flag so that showContent and the removal receiver can refresh
        // this tab.
        activity.fragments.put(isSystem, this);

        // init views
        totalSizeText = view.findViewById(R.id.txt_total_size);
        appCountText = view.findViewById(R.id.txt_num_apps);
        ((CheckBox) view.findViewById(R.id.chk_check_all))
                .setOnCheckedChangeListener(this::onCheckAllChanged);
        RecyclerView list = view.findViewById(R.id.installed_apps_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new AppListAdapter(getContext());
        adapter.setOnItemClickListener(this::onAppClicked);
        list.setAdapter(adapter);

        refreshList();

        return view;
    }
}
