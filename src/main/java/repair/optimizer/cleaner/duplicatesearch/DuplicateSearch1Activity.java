/*
 * Scans external storage for duplicate files on a worker thread, lists what it found, then deletes
 * the files the user picks and opens the success screen. Three fragments take turns in one
 * container: scan progress, then results, then deletion. Each worker sets the running flag at its
 * start, and every later step that touches the UI or navigates checks it first, so clearing the
 * flag stops the flow. Scanning starts only when both the storage permission and all-files access
 * are in place, either directly in onCreate or from the callbacks for requests 124 and 125.
 * Background work reaches the UI through runOnUiThread or the main-looper handler.
 */
package repair.optimizer.cleaner.duplicatesearch;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;

import base.BaseActivity;

import java.io.File;
import java.util.List;

import utils.StorageUtils;

import repair.optimizer.cleaner.R;
import repair.optimizer.cleaner.SuccessActivity;

public class DuplicateSearch1Activity extends BaseActivity {
    private FragmentManager fragmentManager;
    /**
     * Each fragment is created once per activity and reused when it is swapped into the container.
     */
    private ScanProgressFragment scanFragment = new ScanProgressFragment();
    private DuplicateResultFragment resultFragment = new DuplicateResultFragment();
    private DeletingFragment deletingFragment = new DeletingFragment();
    /**
     * Bound to the main looper, so delayed posts made from worker threads run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Highest duplicate count already passed to the scan fragment. It starts at 0, so the first
     * positive count animates up from zero.
     */
    private int lastScanCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on through a long scan and deletion.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_duplicate_search1);

        fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, scanFragment)
                .commit();
        // Runs the transaction now, so the scan fragment is attached before any progress reaches
        // it.
        fragmentManager.executePendingTransactions();

        // Both checks must pass to scan here. Otherwise nothing starts until a permission or
        // settings callback arrives.
        if (StorageUtils.checkStoragePermission(this)) {
            if (StorageUtils.checkAllFilesAccess(this)) {
                startScan();
            }
        }
    }

    private void startScan() {
        // findDuplicates blocks until the whole tree is walked, so it must run off the main
        // thread.
        new Thread(() -> scanDuplicates()).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 124 is handled. A denial or an interrupted request (no results) closes the
        // screen; a grant still needs the all-files check before scanning.
        if (requestCode == 124) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
            } else if (StorageUtils.checkAllFilesAccess(this)) {
                startScan();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 125 returns from the all-files-access settings. Access granted starts the scan,
        // refusal closes the screen, and other codes are ignored.
        switch (requestCode) {
            case 125:
                if (Environment.isExternalStorageManager()) {
                    startScan();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Runs on a worker thread. running is set before the blocking search and re-read after it, so
     * a flag cleared during the search stops any further navigation.
     */
    private void scanDuplicates() {
        running = true;
        // Walks the external storage root. Progress callbacks go through onScanProgress, which
        // hops to the UI thread.
        StorageUtils.ScanResult result = StorageUtils.findDuplicates(
                Environment.getExternalStorageDirectory(),
                (scannedCount, duplicateCount) -> onScanProgress(scannedCount, duplicateCount)
        );
        if (!running) return;

        // Scan animation ends at 1 s and results appear at 1.5 s, so the finish state shows before
        // the fragment swap.
        handler.postDelayed(
                () -> finishScanProgress(),
                1000
        );

        // With no duplicates the success screen opens at once. The 1 s finishScanProgress post is
        // already queued by then.
        if (result.duplicateCount == 0) {
            SuccessActivity.start(this, getString(R.string.duplicate_success));
            finish();
            return;
        }

        handler.postDelayed(() -> showResults(result), 1500);
    }

    private void onScanProgress(int scannedCount, int duplicateCount) {
        // The scanned count is dropped; only the duplicate count is shown.
        runOnUiThread(() -> updateScanProgress(duplicateCount));
    }

    private void finishScanProgress() {
        scanFragment.finishScan();
    }

    private void updateScanProgress(int duplicateCount) {
        if (!running) return;
        // Counts that do not grow are skipped, so the fragment only animates upward. Reports of 3,
        // 3, 5 give updateCount(0, 3) and then updateCount(3, 5).
        if (duplicateCount <= lastScanCount) return;

        scanFragment.updateCount(lastScanCount, duplicateCount);
        lastScanCount = duplicateCount;
    }

    private void showResults(StorageUtils.ScanResult result) {
        if (!running) return;
        fragmentManager.beginTransaction()
                .setCustomAnimations(
                        R.anim.from_right, R.anim.to_left,
                        R.anim.from_left, R.anim.to_right
                )
                .replace(
                        R.id.fragment_container,
                        resultFragment
                )
                .commit();
        // Forces the swap, so resultFragment is attached before showResult fills it and the clean
        // listener is set.
        fragmentManager.executePendingTransactions();
        resultFragment.showResult(result);
        resultFragment.setOnCleanClickListener(view -> onCleanClick());
    }

    private void onCleanClick() {
        startDeletion();
    }

    private void startDeletion() {
        if (!running) return;

        fragmentManager.beginTransaction().setCustomAnimations(
                        R.anim.from_right,
                        R.anim.to_left,
                        R.anim.from_left,
                        R.anim.to_right
                )
                .replace(
                        R.id.fragment_container,
                        deletingFragment
                )
                .commit();
        fragmentManager.executePendingTransactions();

        // Deletion runs on its own thread; progress comes back through runOnUiThread.
        new Thread(() -> deleteDuplicateFiles()).start();
    }

    private void deleteDuplicateFiles() {
        running = true;
        // The list is read from the result fragment's current selection at the moment deletion
        // starts.
        List<File> duplicateFiles = resultFragment.getFilesToDelete();
        int total = duplicateFiles.size();
        // Counting starts at 1, so each report already includes the file being deleted. With 4
        // files the progress goes 25, 50, 75, 100. An empty list skips the loop, so there is no
        // division by zero.
        int deleted = 1;
        for (File file : duplicateFiles) {
            if (!running) return;
            int progress = (deleted * 100) / total;
            // Copies into effectively final locals so the lambda can capture them.
            int current = deleted;
            runOnUiThread(() -> updateDeleteProgress(progress, current, total));
            file.delete();
            try {
                // Adds 5 ms per file, so 1000 files add about 5 seconds.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            deleted++;
        }
        if (!running) return;
        // Finish animation at 1 s, success screen at 1.6 s.
        handler.postDelayed(
                () -> finishDeleteProgress(),
                1000
        );
        handler.postDelayed(
                () -> showSuccessAndFinish(),
                1600
        );
    }

    private void updateDeleteProgress(int progress, int deleted, int total) {
        deletingFragment.setProgress(progress);
        // The current file number and the total are passed as format arguments to the status
        // string.
        deletingFragment.setStatus(getString(R.string.duplicate_status, deleted, total));
    }

    private void finishDeleteProgress() {
        deletingFragment.finishDeleting();
    }

    private void showSuccessAndFinish() {
        SuccessActivity.start(this, getString(R.string.duplicate_success2));
        finish();
    }
}
