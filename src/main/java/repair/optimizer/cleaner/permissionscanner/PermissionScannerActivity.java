/*
 * Builds, when the screen is created, the list of installed user apps other than this one that
 * request at least one dangerous permission. onCreate asks AppListProvider for the apps and asks
 * countDangerousPermissions for each app's count. It keeps only apps with a count above zero, in
 * two parallel lists that the adapter reads by row. Tapping a row opens the system's app details
 * page for that row's package. The lists are filled only in onCreate, on the main thread.
 */
package repair.optimizer.cleaner.permissionscanner;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import base.BaseScannerActivity;
import utils.AppInfo;
import utils.AppListProvider;

import repair.optimizer.cleaner.R;

/**
 * Lists the installed user apps that request dangerous (runtime) permissions, with how many each
 * requests. Tapping a row opens that app's system details page, where its permissions are changed.
 */
public class PermissionScannerActivity extends BaseScannerActivity {

    /**
     * Parallel lists: index i of apps and of counts belongs to row i, so the two are always
     * appended together.
     */
    private final List<AppInfo> apps = new ArrayList<>();
    private final List<Integer> counts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_scanner);
        findViewById(R.id.img_close).setOnClickListener(v -> finish());

        // The true argument leaves this app's own package out. Apps with no dangerous permission
        // are dropped, so every listed count is at least 1.
        for (AppInfo app : AppListProvider.getInstalledApps(this, AppListProvider.USER_APPS, true)) {
            int count = countDangerousPermissions(app.getPackageName());
            if (count > 0) {
                apps.add(app);
                counts.add(count);
            }
        }

        RecyclerView list = findViewById(R.id.permission_apps_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new PermissionAppsAdapter());
    }

    /**
     * Counts the package's requested permissions whose base protection level is dangerous. A
     * permission this device does not define cannot be granted, so it is not counted.
     */
    private int countDangerousPermissions(String packageName) {
        PackageManager pm = getPackageManager();
        String[] requested;
        try {
            // GET_PERMISSIONS makes requestedPermissions filled in. A package removed since the
            // app list was taken throws NameNotFoundException and counts as 0.
            requested = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
                    .requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
        // requestedPermissions is null for a package that requests no permissions.
        if (requested == null) {
            return 0;
        }
        int count = 0;
        for (String permission : requested) {
            try {
                // protectionLevel can carry flag bits on top of the base level. The mask keeps
                // only the base before the comparison, so a dangerous permission with extra flags
                // is still counted.
                int level = pm.getPermissionInfo(permission, 0).protectionLevel;
                if ((level & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                    count++;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return count;
    }

    private void openAppDetails(int position) {
        // The package: URI names the app whose details page the settings screen opens.
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + apps.get(position).getPackageName())));
    }

    /**
     * One row per listed app: icon, name and the count of dangerous permissions.
     */
    private class PermissionAppsAdapter extends RecyclerView.Adapter<PermissionViewHolder> {

        @Override
        public PermissionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PermissionViewHolder(getLayoutInflater()
                    .inflate(R.layout.recycler_permission_row, parent, false));
        }

        @Override
        public void onBindViewHolder(PermissionViewHolder holder, int position) {
            AppInfo app = apps.get(position);
            holder.icon.setImageDrawable(app.getIcon(PermissionScannerActivity.this));
            holder.name.setText(app.getName());
            // The count is filled into the permscanner_count string as its format argument.
            holder.count.setText(getString(R.string.permscanner_count, counts.get(position)));
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }
    }

    private class PermissionViewHolder extends RecyclerView.ViewHolder {

        final ImageView icon;
        final TextView name;
        final TextView count;

        PermissionViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.img_app_icon);
            name = view.findViewById(R.id.txt_app_name);
            count = view.findViewById(R.id.txt_permission_count);
            // The position is read at click time, because this holder is rebound to other rows as
            // the list scrolls.
            view.setOnClickListener(v -> openAppDetails(getBindingAdapterPosition()));
        }
    }
}
