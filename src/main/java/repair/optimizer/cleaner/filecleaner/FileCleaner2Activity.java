/*
 * Lets the user choose the cache category, the leftover-files category, or both, shows each size
 * in MB, and forwards the choice to FileCleaner3Activity. selectedSize starts as the sum of both
 * categories. Each tap on a row toggles its checkbox and adds or removes that category's MB, then
 * refreshes the delete button. Pressing delete forwards only the ticked categories' folders and
 * byte sizes, or closes when less than 1 MB is selected.
 */
package repair.optimizer.cleaner.filecleaner;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.BaseActivity;

import java.util.ArrayList;

import utils.StorageUtils;

import repair.optimizer.cleaner.R;

public class FileCleaner2Activity extends BaseActivity {
    private RelativeLayout containerCaches;
    private RelativeLayout containerFiles;
    private CheckBox cachesCheckBox;
    private CheckBox filesCheckBox;
    private Button deleteButton;
    /**
     * Running total in MB, kept as a double so fractions add up. Only its truncated int is shown
     * and tested.
     */
    double selectedSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_cleaner2);
        containerCaches = findViewById(R.id.container_caches);
        containerFiles = findViewById(R.id.container_files);
        TextView txtCachesSize = containerCaches.findViewById(R.id.txt_caches_size);
        TextView txtFilesSize = containerFiles.findViewById(R.id.txt_files_size);
        TextView txtTotalSize = findViewById(R.id.txt_total_clean_size);
        cachesCheckBox = containerCaches.findViewById(R.id.chk_caches);
        filesCheckBox = containerFiles.findViewById(R.id.chk_files);
        deleteButton = findViewById(R.id.btn_delete_files);
        setupToolbar();
        startEntranceAnimation();
        Intent intent = getIntent();
        // Byte counts from FileCleaner1Activity, with 0 when a key is absent.
        long bCache = intent.getLongExtra("KEY_CACHE", 0);
        long bFiles = intent.getLongExtra("KEY_FILES", 0);
        double cacheMb = bCache / 1_000_000.0;
        double filesMb = bFiles / 1_000_000.0;
        selectedSize = cacheMb + filesMb;
        // Category sizes show one decimal place, but the total is truncated. For example, 1.96 +
        // 0.5 = 2.46 shows as "2MB".
        txtCachesSize.setText(String.format("%.1f", cacheMb) + "MB");
        txtFilesSize.setText(String.format("%.1f", filesMb) + "MB");
        txtTotalSize.setText((int) selectedSize + "MB");

        // Each listener captures its own category's MB value.
        View.OnClickListener cachesClickListener = v -> onCachesClicked(cacheMb, v);
        View.OnClickListener filesClickListener = v -> onFilesClicked(filesMb, v);
        containerCaches.setOnClickListener(cachesClickListener);
        containerFiles.setOnClickListener(filesClickListener);
        deleteButton.setOnClickListener(v -> onDeleteClicked(intent, v));
        updateDeleteButtonText();
    }

    private void startEntranceAnimation() {
        Animation animFileCaches = AnimationUtils.loadAnimation(
                this,
                R.anim.slide_in_slow
        );
        Animation animFiles = AnimationUtils.loadAnimation(
                this,
                R.anim.slide_in_slow
        );
        animFileCaches.setDuration(900);
        animFiles.setDuration(1200);
        // After a 5 ms post, both rows slide in; the files row takes 1200 ms against 900 ms, so it
        // lands later.
        new Handler(Looper.getMainLooper())
                .postDelayed(
                        () -> runSlideAnimations(
                                animFileCaches,
                                animFiles
                        ),
                        5
                );
    }

    private void runSlideAnimations(Animation animFileCaches,
                                    Animation animFiles) {
        containerCaches.startAnimation(animFileCaches);
        containerFiles.startAnimation(animFiles);
    }

    private void onCachesClicked(double cacheMb, View v) {
        // Toggles first and then reads the new state: ticked adds, unticked subtracts. With cache
        // 3.2 and files 1.0, the total starts at 4.2 and unticking cache leaves 1.0.
        cachesCheckBox.setChecked(!cachesCheckBox.isChecked());
        if (cachesCheckBox.isChecked()) {
            selectedSize += cacheMb;
        } else {
            selectedSize -= cacheMb;
        }
        updateDeleteButtonText();
    }

    private void onFilesClicked(double filesMb, View v) {
        filesCheckBox.setChecked(!filesCheckBox.isChecked());
        if (filesCheckBox.isChecked()) {
            selectedSize += filesMb;
        } else {
            selectedSize -= filesMb;
        }
        updateDeleteButtonText();
    }

    private void onDeleteClicked(Intent intent, View v) {
        // Truncated test, so a selection of 0.8 MB counts as 0 and just closes the screen.
        if ((int) selectedSize != 0) {
            Intent cleanIntent = new Intent(
                    this,
                    FileCleaner3Activity.class
            );
            // Only ticked categories are forwarded: an unticked one's folders are left out and its
            // size goes on as 0.
            ArrayList<String> dirs = intent.getStringArrayListExtra("KEY_DIRS");
            // isLeftoverFiles decides which checkbox governs each folder.
            if (dirs != null) dirs.removeIf(dir ->
                    !(StorageUtils.isLeftoverFiles(dir) ? filesCheckBox : cachesCheckBox).isChecked());
            cleanIntent.putStringArrayListExtra(
                    "KEY_DIRS",
                    dirs
            );
            cleanIntent.putExtra(
                    "KEY_CACHE",
                    cachesCheckBox.isChecked() ? intent.getExtras().getLong("KEY_CACHE", 0) : 0
            );
            cleanIntent.putExtra(
                    "KEY_FILES",
                    filesCheckBox.isChecked() ? intent.getExtras().getLong("KEY_FILES", 0) : 0
            );
            startActivity(cleanIntent);
            overridePendingTransition(
                    R.anim.from_right,
                    R.anim.to_left
            );
            finish();
        } else {
            // Closes without cleaning when nothing selectable remains.
            finish();
            overridePendingTransition(
                    R.anim.from_right,
                    R.anim.to_left
            );
        }
    }

    private void updateDeleteButtonText() {
        deleteButton.setText(
                getString(
                        R.string.filecleaner_btn_clean,
                        (int) selectedSize
                )
        );
    }
}
