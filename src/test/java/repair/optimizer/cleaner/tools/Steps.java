package repair.optimizer.cleaner.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import repair.optimizer.cleaner.TestPackages;

/**
 * Shared steps of these tests: storage with or without all-files access, files, and waiting for
 * the app's threads and timed animations.
 */
final class Steps {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Mounts a storage volume, which Environment.isExternalStorageManager() needs, and sets the
     * app's all-files access (Robolectric allows every app-op by default).
     */
    static void allFilesAccess(boolean granted) {
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app().getApplicationInfo().uid, app().getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static File external(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    static File write(File dir, String name, byte[] content) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    /** Waits until the app starts the given screen and returns the intent. */
    static Intent awaitStart(Class<?> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        TestPackages.waitFor(() -> {
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null && new ComponentName(app(), screen).equals(next.getComponent())) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }
}
