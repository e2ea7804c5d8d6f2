package utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import repair.optimizer.cleaner.R;

/**
 * Shows SelectableApp rows with icon, name, size and a check box. The list given to setItems is
 * kept by reference, so callers that later remove entries only need notifyDataSetChanged. The
 * row's check box does not take clicks itself: the whole row is the click target, and the
 * listener flips the box.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    private final LayoutInflater inflater;
    private List<SelectableApp> items = new ArrayList<>();
    private OnItemClickListener listener;

    public AppListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Shows the given list. May be called from a worker thread: the redraw is then posted to the
     * main thread.
     */
    public void setItems(List<SelectableApp> items) {
        this.items = items;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyDataSetChanged();
        } else {
            new Handler(Looper.getMainLooper()).post(this::notifyDataSetChanged);
        }
    }

    public SelectableApp getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The summed size of the listed apps, in megabytes.
     */
    public double getTotalSize() {
        double size = 0;
        for (SelectableApp item : items) {
            size += item.app.getSize();
        }
        return size;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Ticks or clears every listed row.
     */
    public void setSelectAll(boolean selected) {
        for (SelectableApp item : items) {
            item.selected = selected;
        }
        notifyDataSetChanged();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(inflater.inflate(R.layout.recycler_app_row, parent, false));
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        SelectableApp item = items.get(position);
        holder.icon.setImageDrawable(item.icon);
        holder.name.setText(item.app.getName());
        holder.size.setText(inflater.getContext().getString(R.string.utils_app_size, item.app.getSize()));
        // Set on every bind, so a recycled row never shows another item's state.
        holder.checkBox.setChecked(item.selected);
    }

    public interface OnItemClickListener {
        void onItemClick(View row, int position);
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {

        final ImageView icon;
        final TextView name;
        final TextView size;
        final CheckBox checkBox;

        AppViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.img_app_icon);
            name = view.findViewById(R.id.txt_app_name);
            size = view.findViewById(R.id.txt_app_size);
            checkBox = view.findViewById(R.id.chk_app);
            view.setOnClickListener(this::onRowClick);
        }

        private void onRowClick(View row) {
            if (listener != null) {
                listener.onItemClick(row, getBindingAdapterPosition());
            }
        }
    }
}
