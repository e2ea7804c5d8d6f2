/*
 * Fills a device information screen once, in onCreate, with storage and memory summaries, the
 * Android version, screen resolution and orientation, and the manufacturer. All views are looked
 * up first, then each value is formatted and written. showScreenOrientation writes into screenText
 * and orientationText, so it must run after those lookups.
 */
package repair.optimizer.cleaner;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.widget.TextView;

import base.ColoredToolbarActivity;

import utils.MemoryUtils;
import utils.StorageUtils;

public class InformationActivity extends ColoredToolbarActivity {

    private TextView storageText;
    private TextView memoryText;
    private TextView androidText;
    private TextView screenText;
    private TextView orientationText;
    private TextView touchText;
    private TextView manufacturerText;

    /**
     * getRealSize reports the full display, including system bars, so a 1080x2400 panel shows as
     * 1080x2400 rather than the smaller area the app draws in.
     */
    private void showScreenOrientation() {
        Point size = new Point();
        Display screen = getWindowManager().getDefaultDisplay();
        screen.getRealSize(size);

        screenText.setText(size.x + "x" + size.y);

        // Rotation is measured from the device's natural orientation, so 90 and 270 map to the
        // landscape text and 0 and 180 to portrait.
        switch (screen.getRotation()) {
            case Surface.ROTATION_90:
                orientationText.setText(R.string.info_screen_album);
                break;
            case Surface.ROTATION_270:
                orientationText.setText(R.string.info_screen_album);
                break;
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                orientationText.setText(R.string.info_screen_portrait);
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        setupToolbar();
        setToolbarTextColor("#252525");
        getWindow().setStatusBarColor(Color.parseColor("#ffffff"));

        storageText = findViewById(R.id.txt_storage);
        memoryText = findViewById(R.id.txt_memory);
        androidText = findViewById(R.id.txt_android);
        screenText = findViewById(R.id.txt_screen);
        orientationText = findViewById(R.id.txt_orientation);
        touchText = findViewById(R.id.txt_touch);
        manufacturerText = findViewById(R.id.txt_manufacturer);

        // Both summaries are computed synchronously on the main thread while the activity is being
        // created.
        StorageUtils.StorageInfo storageInfo = StorageUtils.getStorageInfo(this);
        MemoryUtils.MemoryInfo memoryInfo = MemoryUtils.getMemoryInfo();

        storageText.setText(storageInfo.format(this));
        memoryText.setText(memoryInfo.format(this));

        // RELEASE_OR_CODENAME exists only from API 30 (R), so older releases use RELEASE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            androidText.setText(Build.VERSION.RELEASE_OR_CODENAME);
        else
            androidText.setText(Build.VERSION.RELEASE);

        showScreenOrientation();
        manufacturerText.setText(Build.MANUFACTURER);
    }
}
