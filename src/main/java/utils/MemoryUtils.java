package utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;

import repair.optimizer.cleaner.App;
import repair.optimizer.cleaner.R;

/**
 * RAM readings from the ActivityManager that App keeps.
 */
public class MemoryUtils {

    /** Used and total bytes of RAM. */
    public static class MemoryInfo {
        public final long used;
        public final long total;

        MemoryInfo(long used, long total) {
            this.used = used;
            this.total = total;
        }

        /** For example "2.1 GB / 4.0 GB". */
        public String format(Context context) {
            return context.getString(R.string.storage_used_of_total,
                    Formatter.formatShortFileSize(context, used),
                    Formatter.formatShortFileSize(context, total));
        }
    }

    /** Used RAM is the total less what the system reports as available. */
    public static MemoryInfo getMemoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        App.getActivityManager().getMemoryInfo(info);
        return new MemoryInfo(info.totalMem - info.availMem, info.totalMem);
    }
}
