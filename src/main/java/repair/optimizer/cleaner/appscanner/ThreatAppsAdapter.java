/*
 * Fills a list of threats, each row showing an app's icon and name, the threat name and a
 * checkbox. The adapter keeps the caller's list rather than a copy. Row clicks go to an optional
 * listener with the clicked position, and the caller makes any selection change.
 */
package repair.optimizer.cleaner.appscanner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import threats.ThreatInfo;
import utils.AppInfo;

import repair.optimizer.cleaner.R;

public class ThreatAppsAdapter extends RecyclerView.Adapter<ThreatAppsAdapter.ThreatViewHolder> {

    private List<ThreatInfo> threats;
    private LayoutInflater inflater;
    private OnItemClickListener listener;

    public ThreatAppsAdapter(Context context, List<ThreatInfo> threats) {
        inflater = LayoutInflater.from(context);
        this.threats = threats;
    }

    @Override
    public ThreatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recycler_app_threat_row, parent, false);
        return new ThreatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ThreatViewHolder holder, int position) {
        Context context = inflater.getContext();
        ThreatInfo threat = threats.get(position);
        AppInfo app = threat.getApp();
        holder.icon.setImageDrawable(app.getIcon(context));
        holder.appName.setText(app.getName());
        holder.threatName.setText(threat.getThreatName());
        holder.checkBox.setChecked(threat.selected);
    }

    @Override
    public int getItemCount() {
        return threats.size();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the stored entry itself, so changes to it reach the list the activity holds.
     */
    public ThreatInfo getThreat(int i) {
        return threats.get(i);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Makes the whole row view clickable by registering itself as its click handler.
     */
    public class ThreatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView icon;
        public TextView appName;
        public TextView threatName;
        public CheckBox checkBox;

        ThreatViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.img_app_icon);
            appName = view.findViewById(R.id.txt_app_name);
            threatName = view.findViewById(R.id.txt_threat_name);
            checkBox = view.findViewById(R.id.chk_app);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
