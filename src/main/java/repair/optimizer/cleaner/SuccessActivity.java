/*
 * Result screen shown after a task completes, started through start with a text to display. It
 * shows that text and turns the status bar green with light icons. Its buttons jump to other
 * tools, and each one finishes this activity after starting the next, so back does not return
 * here. A short delayed post plays a slide-in animation on the header.
 */
package repair.optimizer.cleaner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.BaseActivity;

import repair.optimizer.cleaner.hiddenapps.HiddenAppsActivity;
import repair.optimizer.cleaner.memorycleaner.MemoryCleanerActivity;
import repair.optimizer.cleaner.permissionscanner.PermissionScannerActivity;

public class SuccessActivity extends BaseActivity {

    /**
     * The CPU and cooler buttons share MemoryCleanerActivity; only the type extra, cpu or cooler,
     * tells it which mode to run.
     */
    private void openCpuCleaner(View view) {
        Intent intent = new Intent(this, MemoryCleanerActivity.class);
        intent.putExtra("type", "cpu");
        startActivity(intent);
        finish();
    }

    private void openCooler(View view) {
        Intent intent = new Intent(this, MemoryCleanerActivity.class);
        intent.putExtra("type", "cooler");
        startActivity(intent);
        finish();
    }

    private void openPermissionScanner(View view) {
        startActivity(new Intent(this, PermissionScannerActivity.class));
        finish();
    }

    private void openHiddenAppsFromSuccess(View view) {
        startActivity(new Intent(this, HiddenAppsActivity.class));
        finish();
    }

    private void openMainTestTab(View view) {
        Intent fragmentIntent = new Intent(this, MainActivity.class);
        // 2 is the tests tab index in MainActivity's pager, which reads it from the fragment
        // extra.
        fragmentIntent.putExtra("fragment",2);
        startActivity(fragmentIntent);
        finish();
    }

    private void closeActivity(View view) {
        finish();
    }

    private void showSuccessText() {
        Bundle extras = getIntent().getExtras();
        // Without extras the layout's own text stays. With extras but no extra_text, setText(null)
        // leaves the view empty.
        if(extras != null) {
            String txt = extras.getString("extra_text");
            ((TextView)findViewById(R.id.txt_success)).setText(txt);
        }
    }

    public static void start(Context context, String text) {
        Intent intent = new Intent(context, SuccessActivity.class);
        intent.putExtra("extra_text", text);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);

        showSuccessText();

        Window window = getWindow();
        window.setStatusBarColor(Color.parseColor("#33D774"));

        int flags = window.getDecorView().getSystemUiVisibility();
        // Clearing the light-status-bar flag switches the status icons to light so they stay
        // readable on the green bar.
        flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        window.getDecorView().setSystemUiVisibility(flags);

        findViewById(R.id.btn_cpu).setOnClickListener(this::openCpuCleaner);
        findViewById(R.id.btn_cooling).setOnClickListener(this::openCooler);
        findViewById(R.id.btn_permission).setOnClickListener(this::openPermissionScanner);
        findViewById(R.id.btn_hidden).setOnClickListener(this::openHiddenAppsFromSuccess);
        findViewById(R.id.btn_test).setOnClickListener(this::openMainTestTab);
        findViewById(R.id.img_close).setOnClickListener(this::closeActivity);


        Handler handler = new Handler(Looper.getMainLooper());

        final RelativeLayout view = findViewById(R.id.success_header);
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.from_bottom);
        // Replaces whatever duration the from_bottom resource defines.
        animation.setDuration(800);

        // Deferred by 10 ms on the main looper, so the animation starts after onCreate has
        // returned rather than inside it.
        handler.postDelayed(() -> runEntryAnimation(view, animation), 10);

    }

    /**
     * Static, so the posted lambda captures only the view and the animation, not the activity.
     */
    private static void runEntryAnimation(RelativeLayout view, Animation animation) {
        view.startAnimation(animation);
    }
}
