/*
 * Clears or measures app cache, shows an animated counter, and then moves on. On Android R and
 * later it opens the system clear-cache screen, and on RESULT_OK it plays a 10-second 0–100%
 * animation that ends in the success screen. On earlier versions it loads cache info on a worker
 * thread and counts up to the size in MB. It then opens FileCleaner2Activity with the folders and
 * byte sizes, or goes straight to success when the total is under 1 MB. Permission request 124 and
 * settings request 125 re-enter these same paths.
 */
package repair.optimizer.cleaner.filecleaner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;

import base.BaseActivity;

import utils.AnimationFactory;
import utils.StorageUtils;

import repair.optimizer.cleaner.R;
import repair.optimizer.cleaner.SuccessActivity;

public class FileCleaner1Activity extends BaseActivity {
    private ImageView loadingImage;
    private TextView progressText;
    private ShimmerFrameLayout progressContainer;

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_cleaner1);
        loadingImage = findViewById(R.id.img_loading);
        progressText = findViewById(R.id.txt_progress);
        progressContainer = findViewById(R.id.txt_progress_container);
        setupToolbar();
        startLoadingAnimation();
        // On R and later, the system's clear-cache screen empties the caches (request 235); no
        // cache info is loaded. If no activity handles the clear-cache intent, the screen closes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent(StorageManager.ACTION_CLEAR_APP_CACHE);
            if (intent.resolveActivity(getPackageManager()) != null) {
                // Without all-files access nothing starts here; the result for request 125 picks
                // the flow up again.
                if (StorageUtils.checkAllFilesAccess(this))
                    startActivityForResult(intent, 235);
            } else {
                finish();
            }
        } else {
            if (StorageUtils.checkStoragePermission(this))
                startLoadingThread();
        }
    }

    private void startLoadingAnimation() {
        // Six full turns over 3000 ms.
        AnimationFactory.rotate(
                loadingImage,
                6 * 360,
                3000,
                true
        );
    }

    private void loadCacheInfo() {
        StorageUtils.CacheInfo info = StorageUtils.getCacheInfo(this);
        // Integer division of the summed bytes. For example, 2_500_000 + 700_000 = 3_200_000 bytes
        // gives 3 MB.
        int sizeCleaned = (int) ((info.cacheSize + info.filesSize) / 1_000_000L); // MB
        // Runs on the worker thread, so the counter is posted to the main looper with a 1 s delay.
        new Handler(Looper.getMainLooper())
                .postDelayed(
                        () -> showResultSize(sizeCleaned, info),
                        1000
                );
    }

    private void startLoadingThread() {
        new Thread(this::loadCacheInfo).start();
    }

    public void playCleanAnimation() {
        // Counts 0 to 100 over 10 s, writing a percentage on each frame.
        ValueAnimator animator = ValueAnimator.ofInt(0, 100);
        animator.setDuration(10_000);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(this::updatePercentText);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The fade starts at 300 ms and the success screen opens at 700 ms, while the fade
                // is still running.
                new Handler(Looper.getMainLooper())
                        .postDelayed(this::fadeOutLoading, 300);
                new Handler(Looper.getMainLooper())
                        .postDelayed(this::finishWithSuccess, 700);
            }

            private void fadeOutLoading() {
                AnimationFactory.animateOut(
                        loadingImage,
                        2000,
                        400
                );
                AnimationFactory.animateOut(
                        progressContainer,
                        2000,
                        400
                );
            }

            private void finishWithSuccess() {
                SuccessActivity.start(
                        FileCleaner1Activity.this,
                        getString(R.string.filecleaner_success)
                );
                FileCleaner1Activity.this.finish();
            }
        });
        animator.start();
    }

    private void updatePercentText(ValueAnimator animator) {
        progressText.setText(
                animator.getAnimatedValue().toString() + "%"
        );
    }

    public void animateSizeThenNavigate(int fromMb, int toMb, StorageUtils.CacheInfo info) {
        // Counts from fromMb to toMb over 1.5 s, writing MB on each frame.
        ValueAnimator animator = ValueAnimator.ofInt(fromMb, toMb);
        animator.setDuration(1500);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(this::updateMbText);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                new Handler(Looper.getMainLooper())
                        .postDelayed(this::fadeOutLoading, 300);
                new Handler(Looper.getMainLooper())
                        .postDelayed(() -> navigateNext(info), 700);
            }

            private void fadeOutLoading() {
                AnimationFactory.animateOut(
                        loadingImage,
                        2000,
                        400
                );
                AnimationFactory.animateOut(
                        progressContainer, 2000, 400
                );
            }

            private void navigateNext(StorageUtils.CacheInfo info) {
                // The MB values are summed as doubles and then truncated, so any total under 1 MB
                // goes to success instead of the selection screen. For example, 0.4 + 0.5 = 0.9
                // becomes 0.
                if (((int) ((info.cacheSize / 1_000_000.0)
                        + (info.filesSize / 1_000_000.0))) == 0) {
                    SuccessActivity.start(
                            FileCleaner1Activity.this,
                            getString(R.string.filecleaner_success)
                    );
                } else {
                    Intent intent2 = new Intent(
                            FileCleaner1Activity.this,
                            FileCleaner2Activity.class
                    );
                    // FileCleaner2Activity reads these three keys. The sizes are raw byte counts.
                    intent2.putStringArrayListExtra(
                            "KEY_DIRS",
                            info.getDirs()
                    );
                    intent2.putExtra("KEY_CACHE", info.cacheSize);
                    intent2.putExtra("KEY_FILES", info.filesSize);
                    FileCleaner1Activity.this.startActivity(intent2);
                    FileCleaner1Activity.this.overridePendingTransition(
                            R.anim.from_right,
                            R.anim.stand_still
                    );
                }
                // Closes in both branches, so back does not return to the counter.
                FileCleaner1Activity.this.finish();
            }
        });
        animator.start();
    }

    private void updateMbText(ValueAnimator animator) {
        progressText.setText(
                animator.getAnimatedValue().toString() + "MB"
        );
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 235, RESULT_OK plays the clean animation, which ends in the success screen;
        // any other result closes the activity.
        if (requestCode == 235) {
            if (resultCode == Activity.RESULT_OK) {
                playCleanAnimation();
            } else {
                finish();
            }
        } else if (requestCode == 125) {
            // Request 125 returns from the all-files-access settings. Only R or later with access
            // granted goes on to the clear-cache screen; everything else closes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                    Environment.isExternalStorageManager()) {
                Intent intent = new Intent(StorageManager.ACTION_CLEAR_APP_CACHE);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(intent, 235);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
        );
        if (requestCode == 124) {
            // A grant starts size loading directly, with no all-files check, which matches the
            // pre-R branch in onCreate. An interrupted request has no results and closes too.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
            } else {
                startLoadingThread();
            }
        }
    }

    private void showResultSize(int sizeCleaned, StorageUtils.CacheInfo info) {
        // Always counts up from 0.
        animateSizeThenNavigate(0, sizeCleaned, info);
    }
}
