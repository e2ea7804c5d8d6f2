/*
 * Shows progress while files are deleted. onCreateView inflates the layout and keeps the bar, the
 * percent label and the status line, which setProgress, setStatus and finishDeleting then update
 * directly. These setters need those views, so call them only after onCreateView has run, and on
 * the main thread.
 */
package repair.optimizer.cleaner.duplicatesearch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import repair.optimizer.cleaner.R;

/**
 * Last step of the duplicate search: progress while the ticked files are deleted.
 */
public class DeletingFragment extends Fragment {

    private ProgressBar progressBar;
    private TextView percentText;
    private TextView statusText;

    public DeletingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deleting, container, false);
        progressBar = view.findViewById(R.id.progress_delete);
        percentText = view.findViewById(R.id.txt_delete_percent);
        statusText = view.findViewById(R.id.txt_delete_status);
        return view;
    }

    /**
     * One value drives both the bar and the label, so 42 sets the bar to 42 and shows "42%".
     */
    public void setProgress(int percent) {
        progressBar.setProgress(percent);
        percentText.setText(percent + "%");
    }

    public void setStatus(String status) {
        statusText.setText(status);
    }

    /** Shows that every ticked file has been deleted. */
    public void finishDeleting() {
        // Goes through setProgress so the bar and the label both reach 100 together.
        setProgress(100);
        statusText.setText(R.string.dup_delete_done);
    }
}
