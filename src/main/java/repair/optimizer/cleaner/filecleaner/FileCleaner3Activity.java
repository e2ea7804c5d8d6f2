/*
 * Deletes the forwarded folders on a worker thread, then counts the freed size down to 0 MB and
 * opens the success screen. The total comes from the KEY_CACHE and KEY_FILES byte counts, and the
 * folders come from KEY_DIRS. A missing folder list closes the screen with no success screen.
 */
package repair.optimizer.cleaner.filecleaner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;

import base.BaseActivity;

import java.io.File;
import java.util.ArrayList;

import utils.AnimationFactory;
import utils.StorageUtils;

import repair.optimizer.cleaner.R;
import repair.optimizer.cleaner.SuccessActivity;

public class FileCleaner3Activity extends BaseActivity {
    private ImageView loadingImage;
    private ShimmerFrameLayout centerContainer;
    private TextView progressText;
    /**
     * Main-looper handler, used both from the worker thread and from the animator callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_cleaner3);
        loadingImage = findViewById(R.id.img_loading);
        centerContainer = findViewById(R.id.img_center_container);
        progressText = findViewById(R.id.txt_progress);
        setupToolbar();
        AnimationFactory.rotate(
                loadingImage,
                6 * 360,
                3000,
                true
        );
        startCleaning();
    }

    private void startCleaning() {
        new Thread(
                this::cleanFiles
        ).start();
    }

    private void cleanFiles() {
        Intent intent = getIntent();
        // Each byte count becomes MB as a double, and the sum is truncated. For example, 1_600_000
        // and 900_000 give 1.6 + 0.9 = 2.5, which shows as 2 MB.
        int totalSize = (int) (
                (intent.getLongExtra("KEY_CACHE", 0) / 1_000_000.0) +
                        (intent.getLongExtra("KEY_FILES", 0) / 1_000_000.0)
        );
        // Posted because this runs on the worker thread.
        handler.post(() -> progressText.setText(
                totalSize + "MB"
        ));
        ArrayList<String> dirs = intent.getStringArrayListExtra("KEY_DIRS");
        if (dirs == null) {
            finish();
            return;
        }
        // Folders are deleted one after another in list order, blocking this thread. The countdown
        // starts 1 s after the last one.
        for (String dirPath : dirs) {
            StorageUtils.deleteRecursive(new File(dirPath));
        }
        handler.postDelayed(
                () -> showCleanedSize(totalSize),
                1000
        );
    }

    private void showCleanedSize(int totalSize) {
        // Always counts down to 0.
        animateCleanProgress(
                totalSize,
                0
        );
    }

    public void animateCleanProgress(int startMb, int endMb) {
        ValueAnimator animator = ValueAnimator.ofInt(startMb, endMb);
        animator.setDuration(1500);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(this::updateProgressText);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The fade starts at 300 ms and the success screen opens at 700 ms.
                handler.postDelayed(this::fadeOutViews, 300);
                handler.postDelayed(this::finishWithSuccess, 700);
            }

            private void fadeOutViews() {
                AnimationFactory.animateOut(
                        loadingImage,
                        2000,
                        400
                );
                AnimationFactory.animateOut(
                        centerContainer,
                        2000,
                        400
                );
                // The MB text fades out alongside the two animated views.
                AnimationFactory.fadeOut(
                        progressText,
                        400
                );
            }

            private void finishWithSuccess() {
                SuccessActivity.start(
                        FileCleaner3Activity.this,
                        getString(R.string.filecleaner_success)
                );
                FileCleaner3Activity.this.finish();
            }
        });
        animator.start();
    }

    private void updateProgressText(ValueAnimator animator) {
        progressText.setText(
                animator.getAnimatedValue().toString() + "MB"
        );
    }
}
