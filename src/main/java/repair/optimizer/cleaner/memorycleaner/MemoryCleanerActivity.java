/*
 * Runs a short cleaning screen in one of four modes chosen by the "type" intent extra: ram, which
 * is the default, booster, cooler or cpu, each with its own image and texts. A worker thread
 * starts the spinner through a main-looper handler, kills background processes of running user and
 * system apps, then schedules a 0-to-100 progress animation 1000 ms later. When that animation
 * ends, the views fade out after 300 ms. At 700 ms the activity finishes, opening SuccessActivity
 * with a mode-specific message only if running is still set.
 */
package repair.optimizer.cleaner.memorycleaner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;

import base.BaseActivity;

import utils.AnimationFactory;
import utils.AppInfo;
import utils.AppListProvider;

import repair.optimizer.cleaner.R;
import repair.optimizer.cleaner.SuccessActivity;

public class MemoryCleanerActivity extends BaseActivity {

    private TextView progressText;
    private TextView statusText;
    private ImageView loadingImage;
    private ImageView centerImage;
    private TextView toolbarText;
    private ShimmerFrameLayout shimmerContainer;
    private Handler handler;
    /**
     * Replaced in onCreate before any use.
     */
    private String cleanType = "ram";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_manager);

        setupToolbar();
        // Bound to the main looper so posts from the worker thread and from animator callbacks run
        // on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        loadingImage = findViewById(R.id.img_loading);
        centerImage = findViewById(R.id.img_center);
        shimmerContainer = findViewById(R.id.img_center_container);
        progressText = findViewById(R.id.txt_progress);
        statusText = findViewById(R.id.txt_status);
        toolbarText = findViewById(R.id.toolbar_text);

        // A missing extra gives null and is reset to "ram" below. A switch on a null String would
        // throw.
        cleanType = getIntent().getStringExtra("type");

        if (cleanType == null) {
            cleanType = "ram";
        }

        // An unknown type leaves the layout's default image and texts. finishWithSuccess would
        // then pass an empty message.
        switch (cleanType) {
            case "ram":
                centerImage.setImageDrawable(getDrawable(R.drawable.ram_big));
                break;

            // booster and cpu share status3 and toolbar3 and differ only in the image.
            case "booster":
                centerImage.setImageDrawable(getDrawable(R.drawable.shuttle_big));
                statusText.setText(R.string.memorycleaner_status3);
                toolbarText.setText(R.string.memorycleaner_toolbar3);
                break;

            case "cooler":
                centerImage.setImageDrawable(getDrawable(R.drawable.fan_big));
                statusText.setText(R.string.memorycleaner_status2);
                toolbarText.setText(R.string.memorycleaner_toolbar2);
                break;

            case "cpu":
                centerImage.setImageDrawable(getDrawable(R.drawable.cpu_big));
                statusText.setText(R.string.memorycleaner_status3);
                toolbarText.setText(R.string.memorycleaner_toolbar3);
                break;
        }

        startCleaningThread();
    }

    private void startCleaningThread() {
        new Thread(this::runCleaning).start();
    }

    /**
     * Runs on a worker thread. The handler is bound to the main looper, so the spinner and the
     * progress animation, 1000 ms after the kills return, start on the UI thread.
     */
    private void runCleaning() {
        running = true;
        handler.post(() -> AnimationFactory.rotate(loadingImage, 2160, 3000,
                true));
        killBackgroundApps();
        // Posted after the kills return, so the progress animation starts 1000 ms after the last
        // kill request.
        handler.postDelayed(this::animateCompletion, 1000);
    }

    private void killBackgroundApps() {
        ActivityManager am = (ActivityManager) getSystemService
                (Context.ACTIVITY_SERVICE);
        for (AppInfo appInfo : AppListProvider.getRunningApps(this,
                AppListProvider.USER_APPS | AppListProvider.SYSTEM_APPS, true)) {
            try {
                // Each kill is wrapped on its own, so a failure for one package does not stop the
                // remaining kills.
                am.killBackgroundProcesses(
                        appInfo.getPackageName());
            } catch (Exception ignored) {
            }
        }
    }

    private void animateCompletion() {
        animateProgress(0, 100);
    }

    private void updateProgressText(ValueAnimator valueAnimator) {
        progressText.setText(valueAnimator.getAnimatedValue().toString() + "%");
    }

    /**
     * Runs on the UI thread through the handler. The 1500 ms accelerate-decelerate animation
     * drives the percentage text, and its end listener schedules the fade-out and then the finish.
     */
    public void animateProgress(int from, int to) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.setDuration(1500);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(this::updateProgressText);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Both delays count from the animation's end. The fade starts at 300 ms and the
                // finish follows 400 ms later, at 700 ms.
                handler.postDelayed(this::fadeOutOnUiThread, 300);
                handler.postDelayed(this::finishWithSuccess, 700);
            }

            private void fadeOutOnUiThread() {
                // This already runs on the main looper, so runOnUiThread runs the fade
                // immediately.
                runOnUiThread(this::fadeOutViews);
            }


            private void fadeOutViews() {
                AnimationFactory.animateOut(centerImage, 2000, 400);
                AnimationFactory.animateOut(shimmerContainer, 2000, 400);
                AnimationFactory.fadeOut(progressText, 400);
            }


            private void finishWithSuccess() {
                String message = "";
                // cleanType is never null here. booster and cpu share one success message.
                switch (cleanType) {
                    case "ram":
                        message = getString(R.string.memorycleaner_success);
                        break;

                    case "booster":
                    case "cpu":
                        message = getString(R.string.memorycleaner_success3);
                        break;

                    case "cooler":
                        message = getString(R.string.memorycleaner_success2);
                        break;
                }


                // The success screen opens only while running is set, but the activity finishes
                // either way.
                if (running)
                    SuccessActivity.start(MemoryCleanerActivity.this, message);
                finish();
            }
        });
        valueAnimator.start();
    }
}
