/*
 * Lists the groups of equal files from a scan as one flat list and records which rows the user
 * ticks for deletion. showResult flattens the groups into three parallel lists, files, groupSizes
 * and ticked, indexed by row. The adapter reads these lists to draw the rows, and each check box
 * writes back into ticked. getFilesToDelete then collects the ticked files. showResult and
 * setOnCleanClickListener may run before or after onCreateView: they keep their values in fields
 * that onCreateView applies, and touch the views directly only once those exist.
 */
package repair.optimizer.cleaner.duplicatesearch;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import repair.optimizer.cleaner.R;
import utils.StorageUtils;

/**
 * Second step of the duplicate search: every group of equal files, one row per file. All files of
 * a group but the first start ticked, so cleaning keeps one of each.
 */
public class DuplicateResultFragment extends Fragment {

    /**
     * Parallel to groupSizes and ticked: index i of all three describes row i, so the three lists
     * are always cleared and filled together.
     */
    private final List<File> files = new ArrayList<>();
    /** The group's size on the row of its first file, which shows the group header; 0 on the others. */
    private final List<Integer> groupSizes = new ArrayList<>();
    private final List<Boolean> ticked = new ArrayList<>();
    /**
     * Taken from the scan result, not counted from ticked, so ticking or unticking rows leaves the
     * summary unchanged.
     */
    private int duplicateCount;
    /**
     * Kept so that a listener set before the view exists is attached in onCreateView.
     */
    private View.OnClickListener cleanListener;
    private TextView summaryText;
    private View cleanButton;
    private final RowAdapter adapter = new RowAdapter();

    public DuplicateResultFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_duplicate_result, container, false);
        summaryText = view.findViewById(R.id.txt_duplicate_summary);
        cleanButton = view.findViewById(R.id.btn_duplicate_clean);
        RecyclerView list = view.findViewById(R.id.list_duplicates);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        cleanButton.setOnClickListener(cleanListener);
        summaryText.setText(getString(R.string.dup_summary, duplicateCount));
        return view;
    }

    public void showResult(StorageUtils.ScanResult result) {
        files.clear();
        groupSizes.clear();
        ticked.clear();
        // Groups [a, b, c] and [d, e] give rows a, b, c, d, e, with groupSizes 3, 0, 0, 2, 0 and
        // ticked false, true, true, false, true. The first file of each group stays unticked, so
        // it is kept.
        for (List<File> group : result.groups) {
            for (int i = 0; i < group.size(); i++) {
                files.add(group.get(i));
                groupSizes.add(i == 0 ? group.size() : 0);
                ticked.add(i > 0);
            }
        }
        duplicateCount = result.duplicateCount;
        adapter.notifyDataSetChanged();
        // summaryText is null until onCreateView runs, and onCreateView then shows the stored
        // count itself.
        if (summaryText != null) summaryText.setText(getString(R.string.dup_summary, duplicateCount));
    }

    public void setOnCleanClickListener(View.OnClickListener listener) {
        cleanListener = listener;
        if (cleanButton != null) cleanButton.setOnClickListener(listener);
    }

    /** The ticked files. Safe to call from another thread once the user has stopped ticking. */
    public List<File> getFilesToDelete() {
        List<File> result = new ArrayList<>();
        // Walks the rows in order, so files come out group by group. With nothing ticked, the
        // result is an empty list.
        for (int i = 0; i < files.size(); i++) {
            if (ticked.get(i)) result.add(files.get(i));
        }
        return result;
    }

    private class RowAdapter extends RecyclerView.Adapter<RowHolder> {

        @NonNull
        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_duplicate_row, parent, false);
            RowHolder holder = new RowHolder(view);
            // The listener is set once per holder, and holders are reused for other rows. It
            // therefore reads the holder's position at click time and copies the box's new state
            // into ticked.
            holder.checkBox.setOnClickListener(
                    v -> ticked.set(holder.getAdapterPosition(), holder.checkBox.isChecked()));
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RowHolder holder, int position) {
            File file = files.get(position);
            int groupSize = groupSizes.get(position);
            // Only a group's first row has a nonzero size, so only that row shows the header. The
            // header gives the group's file count and this file's length formatted for display.
            holder.groupText.setVisibility(groupSize > 0 ? View.VISIBLE : View.GONE);
            holder.groupText.setText(getString(R.string.dup_group, groupSize,
                    Formatter.formatShortFileSize(holder.itemView.getContext(), file.length())));
            holder.nameText.setText(file.getName());
            holder.pathText.setText(file.getParent());
            // Set on every bind, so a recycled row shows this row's tick and not the tick of the
            // row it last showed.
            holder.checkBox.setChecked(ticked.get(position));
        }

        @Override
        public int getItemCount() {
            return files.size();
        }
    }

    private static class RowHolder extends RecyclerView.ViewHolder {
        final TextView groupText;
        final TextView nameText;
        final TextView pathText;
        final CheckBox checkBox;

        RowHolder(View view) {
            super(view);
            groupText = view.findViewById(R.id.txt_duplicate_group);
            nameText = view.findViewById(R.id.txt_duplicate_name);
            pathText = view.findViewById(R.id.txt_duplicate_path);
            checkBox = view.findViewById(R.id.chk_duplicate);
        }
    }
}
