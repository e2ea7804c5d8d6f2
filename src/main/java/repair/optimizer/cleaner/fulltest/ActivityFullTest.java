/*
 * Runs a timed, multi-stage repair sequence on a worker thread while the screen shows a spinner, a
 * percentage and three check boxes. runFullTest first scans each user app with VirusScanner and
 * posts per-app progress to the UI. If any signature matches, it hands the threats to
 * AppThreatActivity and stops. Otherwise it kills background processes of running user and system
 * apps, steps through the boosting, fixing and finished stages with fixed sleeps between them, and
 * finally opens SuccessActivity. The inherited running flag is rechecked between steps so the
 * sequence can stop early, and views are only touched through runOnUiThread.
 */
package repair.optimizer.cleaner.fulltest;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import threats.ThreatInfo;

import base.BaseActivity;

import search.TextSignature;
import search.VirusScanner;

import java.util.ArrayList;
import java.util.List;

import utils.AppInfo;
import utils.AppListProvider;
import utils.AnimationFactory;

import repair.optimizer.cleaner.R;
import repair.optimizer.cleaner.SuccessActivity;
import repair.optimizer.cleaner.appscanner.AppThreatActivity;

public class ActivityFullTest extends BaseActivity {

    private ImageView loadingImage;
    private ImageView centerImage;
    private TextView progressText;
    private TextView appProgressText;
    private CheckBox checkStatus1;
    private CheckBox checkStatus2;
    private CheckBox checkStatus3;

    /**
     * Percentage shown after the previous scanned app. Each per-app animation starts from it, so
     * the counter climbs without dropping back to 0.
     */
    private int lastProgress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_test);
        // The whole sequence takes several seconds of sleeps plus 200 ms per installed app, so the
        // screen is kept on throughout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setupToolbar();

        loadingImage = findViewById(R.id.img_loading);
        centerImage = findViewById(R.id.img_center);
        progressText = findViewById(R.id.txt_progress);
        appProgressText = findViewById(R.id.txt_progress_app);
        checkStatus1 = findViewById(R.id.chk_status_1);
        checkStatus2 = findViewById(R.id.chk_status_2);
        checkStatus3 = findViewById(R.id.chk_status_3);

        // The spinner starts before the worker thread, so it is already turning during the first
        // one-second pause.
        startLoadingAnimation();
        startTestThread();
    }

    private void startLoadingAnimation() {
        AnimationFactory.rotate(loadingImage, 1800, 4000,
                true);
    }

    private void startTestThread() {
        // runFullTest sleeps and queries packages, so it must stay off the UI thread.
        new Thread(this::runFullTest).start();
    }

    private void runFullTest() {
        // Set before any work so the checks below pass; once the flag is cleared, the next check
        // ends the sequence.
        running = true;
        sleepQuietly(1000);

        // Threats found: the threat screen has been opened instead
        if (scanThreats())
            return;

        // runOnUiThread only queues the stage and returns at once, so the sleeps that follow are
        // what space the stages on screen. For example, the 1500 ms sleep after showMemoryStage
        // lets its 1500 ms 0-to-100 animation finish.
        runOnUiThread(this::showRamStage);
        if (!running) return;
        sleepQuietly(1000);
        if (!running) return;
        // Runs on this worker thread while the RAM stage is on screen.
        killBackgroundApps();
        if (!running) return;
        runOnUiThread(this::showMemoryStage);
        if (!running) return;
        sleepQuietly(1500);
        if (!running) return;
        runOnUiThread(this::showFixingStage);
        if (!running) return;
        sleepQuietly(1000);
        if (!running) return;
        runOnUiThread(this::showCopyStage);
        if (!running) return;
        sleepQuietly(1500);
        runOnUiThread(this::showFinishedStage);
        if (!running) return;
        sleepQuietly(1500);
        // openSuccessAndFinish calls finish, so this activity closes right after launching the
        // success screen.
        runOnUiThread(this::openSuccessAndFinish);
    }

    /**
     * Resets the counter to 0% and ticks the first box. The later 0-to-100 animation then
     * overwrites the text.
     */
    private void showRamStage() {
        progressText.setText("0%");
        appProgressText.setText(R.string.repair_boosting);
        checkStatus1.setChecked(true);
        centerImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                R.drawable.ram_big, getTheme()));
    }

    private void showMemoryStage() {
        animateProgress(0, 100, 1500);
    }

    private void showFixingStage() {
        progressText.setText("0%");
        appProgressText.setText(R.string.repair_fixing);
        checkStatus2.setChecked(true);
        centerImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                R.drawable.copyfind_big, getTheme()));
    }

    private void showCopyStage() {
        animateProgress(0, 100, 1500);
    }

    /**
     * Ticks the last box. No animation follows, only the 1500 ms sleep before the success screen.
     */
    private void showFinishedStage() {
        progressText.setText("0%");
        appProgressText.setText(R.string.repair_finished);
        checkStatus3.setChecked(true);
    }

    private void openSuccessAndFinish() {
        SuccessActivity.start(this, getString(R.string.repair_success));
        finish();
    }

    /**
     * An interruption just ends the sleep early and the sequence carries on. Stopping depends on
     * the running flag, not on interrupts.
     */
    private void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Called on the UI thread once per scanned app. It animates from the previous app's percentage
     * to this one over 200 ms, which matches the 200 ms sleep per app in scanThreats. It then
     * stores the new value as the next starting point.
     */
    private void updateAppProgress(int progress, AppInfo app) {
        animateProgress(lastProgress, progress, 200);
        appProgressText.setText(getString(R.string.repair_fixing_app, app.getPackageName()));
        lastProgress = progress;
    }

    private void updateProgressText(ValueAnimator valueAnimator) {
        // ofInt yields an Integer, so 42 is shown as "42%".
        progressText.setText(valueAnimator.getAnimatedValue().toString() + "%");
    }

    /**
     * The update listener writes to progressText, so this must run on the UI thread. Every caller
     * here reaches it through runOnUiThread.
     */
    public void animateProgress(int from, int to, int duration) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(this::updateProgressText);
        valueAnimator.start();
    }

    /**
     * Asks ActivityManager to kill background processes for each running app AppListProvider
     * returns, covering both user and system apps.
     */
    private void killBackgroundApps() {
        ActivityManager am = (ActivityManager) getSystemService
                (Context.ACTIVITY_SERVICE);
        for (AppInfo appInfo : AppListProvider.getRunningApps(this,
                AppListProvider.USER_APPS | AppListProvider.SYSTEM_APPS, true)) {
            am.killBackgroundProcesses(
                    appInfo.getPackageName());
        }
    }

    /**
     * Returns true only when threats were found and AppThreatActivity was opened. It returns false
     * when nothing matched or when running was cleared mid-scan; in that case the caller's own
     * running checks end the sequence.
     */
    private boolean scanThreats() {
        List<AppInfo> installedApps = AppListProvider
                .getInstalledApps(this, AppListProvider.USER_APPS, true);
        List<ThreatInfo> threats = new ArrayList<>();
        int state = 1;
        int appsCount = installedApps.size();
        for (AppInfo app : installedApps) {
            if (!running) {
                return false;
            }
            // state starts at 1, so the last app gives exactly 100. With 4 apps the values are 25,
            // 50, 75 and 100. An empty list skips the loop, so the division is never reached.
            int progress = (state * 100) / appsCount;
            // progress and app are captured per iteration. The UI update runs later while the scan
            // moves on.
            runOnUiThread(() -> updateAppProgress(progress, app));
            // A null result means no signature matched. A match is recorded with the signature's
            // name in its message.
            TextSignature signature = VirusScanner.scan(app);
            if (signature != null) {
                threats.add(new ThreatInfo(app, getString(R.string.appscanner_virus,
                        signature.getName())));
            }
            try {
                // Spaces apps 200 ms apart so each 200 ms progress animation can end before the
                // next one starts.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            state++;
        }
        // Also catches the flag being cleared during the last app's sleep.
        if (!running) {
            return false;
        }

        if (!threats.isEmpty()) {
            Intent intent = new Intent(this, AppThreatActivity.class);
            // The raw ArrayList cast selects the Serializable overload of putExtra, since List
            // itself is not Serializable. Writing the extra then depends on ThreatInfo being
            // serializable.
            intent.putExtra("threats", (ArrayList) threats);
            startActivity(intent);
            finish();
            // Cleared so that any later running checks also stop.
            running = false;
            return true;
        }

        return false;
    }
}
