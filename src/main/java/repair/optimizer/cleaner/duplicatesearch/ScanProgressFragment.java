package repair.optimizer.cleaner.duplicatesearch;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import repair.optimizer.cleaner.R;

/**
 * First step of the duplicate search: the count of copies found so far, while the search runs.
 */
public class ScanProgressFragment extends Fragment {

    private TextView countText;
    private TextView statusText;
    private ProgressBar progressBar;
    private ValueAnimator animator;
    /** Kept so a count or finish reported before the view exists shows once it does. */
    private int count;
    private boolean finished;

    public ScanProgressFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_progress, container, false);
        countText = view.findViewById(R.id.txt_scan_count);
        statusText = view.findViewById(R.id.txt_scan_status);
        progressBar = view.findViewById(R.id.progress_scan);
        countText.setText(String.valueOf(count));
        if (finished) finishScan();
        return view;
    }

    /** Counts the shown number up from one value to the other. */
    public void updateCount(int from, int to) {
        count = to;
        if (countText == null) return;
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(500);
        animator.addUpdateListener(a -> countText.setText(a.getAnimatedValue().toString()));
        animator.start();
    }

    /** Shows that the search is over. */
    public void finishScan() {
        finished = true;
        if (statusText == null) return;
        statusText.setText(R.string.dup_scan_done);
        progressBar.setVisibility(View.INVISIBLE);
    }
}
