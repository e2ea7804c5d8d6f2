/*
 * Binds a list of AppInfo entries to rows that show an icon, a name and a date. Each row is
 * clickable as a whole, and a click is forwarded with the row's position to the single
 * OnItemClickListener, which the owner uses with getApp to find the entry. setApps replaces the
 * whole list and redraws every row.
 */
package repair.optimizer.cleaner.backuping;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import utils.AppInfo;

import repair.optimizer.cleaner.R;

public class BackupAppAdapter extends RecyclerView.Adapter<BackupAppAdapter.AppViewHolder> {

    /**
     * Starts empty so getItemCount is 0 and nothing is bound before setApps is called.
     */
    private List<AppInfo> apps = new ArrayList<>();
    private LayoutInflater inflater;

    private OnItemClickListener clickListener;

    public BackupAppAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    // inflates the cell layout from xml when needed
    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recycler_backup_row, parent, false);
        return new AppViewHolder(view);
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show up here.
     * notifyDataSetChanged rebinds every visible row.
     */
    public void setApps(List<AppInfo> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    // binds the data to the views in each cell
    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        AppInfo app = this.apps.get(position);
        // The icon is fetched with the inflater's context on every bind, including when a recycled
        // row is reused.
        Context context = inflater.getContext();
        holder.icon.setImageDrawable(app.getIcon(context));
        holder.name.setText(app.getName());
        holder.date.setText(app.getDate());
    }

    // convenience method for getting data at click position
    public AppInfo getApp(int id) {
        // id must be between 0 and getItemCount() - 1, because it goes straight into List.get.
        return apps.get(id);
    }

    public void setClickListener(OnItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    // total number of cells
    @Override
    public int getItemCount() {
        return apps.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView icon;
        public TextView name;
        public TextView date;
        public ImageView backupButton;

        AppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_app_icon);
            name = itemView.findViewById(R.id.txt_app_name);
            date = itemView.findViewById(R.id.txt_app_date);
            backupButton = itemView.findViewById(R.id.backup_btn);
            // The whole row is the click target, which routes taps to onClick below.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // getAdapterPosition() gives the row's current index in apps, so it can be passed
                // straight to getApp.
                clickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    // allows clicks events to be caught
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
