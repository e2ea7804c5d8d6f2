package utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.format.Formatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import repair.optimizer.cleaner.R;

/**
 * Storage permissions, storage and cache sizes, deletion and the duplicate file search.
 */
public class StorageUtils {

    /** Used and total bytes of the data partition. */
    public static class StorageInfo {
        public final long used;
        public final long total;

        StorageInfo(long used, long total) {
            this.used = used;
            this.total = total;
        }

        /** For example "21 GB / 64 GB". */
        public String format(Context context) {
            return context.getString(R.string.storage_used_of_total,
                    Formatter.formatShortFileSize(context, used),
                    Formatter.formatShortFileSize(context, total));
        }
    }

    /** Sizes in bytes of what the file cleaner can empty, and the folders that hold it. */
    public static class CacheInfo {
        public long cacheSize;
        public long filesSize;
        private final ArrayList<String> dirs = new ArrayList<>();

        public ArrayList<String> getDirs() {
            return dirs;
        }
    }

    /** Reports the search's progress, on the searching thread. */
    public interface ScanListener {
        void onProgress(int scannedCount, int duplicateCount);
    }

    /**
     * Groups of files with equal content. Each group holds two or more files; duplicateCount counts
     * the copies, that is every file of a group but one (a group of n files adds n - 1).
     */
    public static class ScanResult {
        public int duplicateCount;
        public List<List<File>> groups = new ArrayList<>();
    }

    /**
     * True when the app may read and write external storage. From Android 11 storage is reached
     * through all-files access (checkAllFilesAccess), so this is true there; READ_EXTERNAL_STORAGE
     * is never granted to this app from Android 13. Otherwise asks for both permissions with
     * request code 124 and returns false.
     */
    public static boolean checkStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) return true;
        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(permissions, 124);
                return false;
            }
        }
        return true;
    }

    /**
     * Below Android 11 true. From Android 11 true when the app has all-files access; otherwise
     * opens that setting for this app with request code 125 and returns false.
     */
    public static boolean checkAllFilesAccess(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager()) {
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, 125);
        return false;
    }

    /** Reads the data partition, which on current devices also holds the emulated external storage. */
    public static StorageInfo getStorageInfo(Context context) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long total = stat.getTotalBytes();
        return new StorageInfo(total - stat.getAvailableBytes(), total);
    }

    /**
     * cacheSize covers the app's own cache folders and every readable Android/data/&lt;app&gt;/cache
     * on external storage. filesSize covers the leftover thumbnails in DCIM/.thumbnails on external
     * storage. Folders that don't exist are left out of getDirs().
     */
    public static CacheInfo getCacheInfo(Context context) {
        File external = Environment.getExternalStorageDirectory();
        Set<File> caches = new LinkedHashSet<>();
        caches.add(context.getCacheDir());
        if (context.getExternalCacheDir() != null) caches.add(context.getExternalCacheDir());
        File[] appDirs = new File(external, "Android/data").listFiles();
        if (appDirs != null) {
            for (File appDir : appDirs) {
                File cache = new File(appDir, "cache");
                if (cache.canRead()) caches.add(cache);
            }
        }

        CacheInfo info = new CacheInfo();
        for (File cache : caches) {
            if (!cache.exists()) continue;
            info.cacheSize += sizeOf(cache);
            info.dirs.add(cache.getPath());
        }
        File thumbnails = leftoverFilesDir();
        if (thumbnails.exists()) {
            info.filesSize = sizeOf(thumbnails);
            info.dirs.add(thumbnails.getPath());
        }
        return info;
    }

    /** The leftover files' folder, DCIM/.thumbnails on external storage. */
    private static File leftoverFilesDir() {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/.thumbnails");
    }

    /** True when dir, one of getCacheInfo's getDirs(), holds the leftover files (filesSize). */
    public static boolean isLeftoverFiles(String dir) {
        return leftoverFilesDir().getPath().equals(dir);
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) return file.length();
        long size = 0;
        for (File child : children) size += sizeOf(child);
        return size;
    }

    /** Deletes the file, or the folder with everything in it. */
    public static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursive(child);
        }
        file.delete();
    }

    /**
     * Finds files of equal content anywhere under root. Files are first grouped by size; a file is
     * read for its SHA-256 only when another file of its size turns up. Empty files (such as the
     * many .nomedia markers) and unreadable files are left out. The listener hears after each
     * file, with the files seen so far and the copies found so far.
     */
    public static ScanResult findDuplicates(File root, ScanListener listener) {
        ScanResult result = new ScanResult();
        Map<Long, List<File>> bySize = new HashMap<>();
        Map<String, List<File>> byDigest = new LinkedHashMap<>();
        ArrayDeque<File> folders = new ArrayDeque<>();
        folders.push(root);
        int scanned = 0;
        while (!folders.isEmpty()) {
            File[] children = folders.pop().listFiles();
            if (children == null) continue;
            for (File file : children) {
                if (file.isDirectory()) {
                    folders.push(file);
                    continue;
                }
                scanned++;
                if (file.length() > 0) {
                    List<File> sameSize = bySize.computeIfAbsent(file.length(), k -> new ArrayList<>());
                    sameSize.add(file);
                    // The first file of a size is read only once a second one turns up.
                    if (sameSize.size() == 2) addByDigest(sameSize.get(0), byDigest, result);
                    if (sameSize.size() >= 2) addByDigest(file, byDigest, result);
                }
                listener.onProgress(scanned, result.duplicateCount);
            }
        }
        for (List<File> group : byDigest.values()) {
            if (group.size() > 1) result.groups.add(group);
        }
        return result;
    }

    private static void addByDigest(File file, Map<String, List<File>> byDigest, ScanResult result) {
        String digest = digestOf(file);
        if (digest == null) return;
        List<File> sameContent = byDigest.computeIfAbsent(digest, k -> new ArrayList<>());
        sameContent.add(file);
        if (sameContent.size() > 1) result.duplicateCount++;
    }

    /** The file's SHA-256 in hex, or null when it can't be read. */
    private static String digestOf(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) digest.update(buffer, 0, read);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
