/*
 * Runs the duplicate search screen on Robolectric's external storage, and also calls
 * StorageUtils.findDuplicates directly. The screen scans off the main thread, so the tests poll
 * with TestPackages.waitFor or awaitStart until its rows appear or it starts SuccessActivity.
 * allFilesAccess is called before any file is written, because it also mounts the volume those
 * files go to.
 */
package repair.optimizer.cleaner.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static repair.optimizer.cleaner.tools.Steps.*;

import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import repair.optimizer.cleaner.R;
import repair.optimizer.cleaner.SuccessActivity;
import repair.optimizer.cleaner.TestPackages;
import repair.optimizer.cleaner.duplicatesearch.DuplicateSearch1Activity;
import utils.StorageUtils;

/**
 * The duplicate search over external storage, and the grouping it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class DuplicateSearchTest {

    @Test
    public void listsCopiesAndDeletesTheTickedOnes() throws Exception {
        allFilesAccess(true);
        // Three files with the same bytes in three folders, two of them sharing a name; c.txt has
        // its own content and must stay out of the list.
        List<File> copies = List.of(write(external("Music"), "a.mp3", "song".getBytes()),
                write(external("Download/old"), "a.mp3", "song".getBytes()),
                write(external("DCIM"), "b.mp3", "song".getBytes()));
        File single = write(external("Download"), "c.txt", "note".getBytes());
        DuplicateSearch1Activity screen = Robolectric.buildActivity(DuplicateSearch1Activity.class).setup().get();
        // Three rows means only the copies are listed; the single file adds none.
        TestPackages.waitFor(() -> {
            RecyclerView list = screen.findViewById(R.id.list_duplicates);
            return list != null && list.getChildCount() == 3;
        });
        RecyclerView list = screen.findViewById(R.id.list_duplicates);
        int ticked = 0;
        for (int i = 0; i < 3; i++) {
            if (((CheckBox) list.getChildAt(i).findViewById(R.id.chk_duplicate)).isChecked()) ticked++;
        }
        // Two of the three copies start ticked, which leaves one copy of the group unticked.
        assertEquals(2, ticked);
        screen.findViewById(R.id.btn_duplicate_clean).performClick();
        assertEquals("Duplicate files deleted", awaitStart(SuccessActivity.class).getStringExtra("extra_text"));
        // After the clean exactly one copy survives, and the unrelated file is untouched.
        assertEquals(1, copies.stream().filter(File::exists).count());
        assertTrue(single.exists());
    }

    @Test
    public void withoutCopiesGoesStraightToSuccess() throws Exception {
        allFilesAccess(true);
        write(external("Music"), "a.mp3", "song".getBytes());
        write(external("Download"), "c.txt", "note".getBytes());
        Robolectric.buildActivity(DuplicateSearch1Activity.class).setup();
        assertEquals("No duplicate files found", awaitStart(SuccessActivity.class).getStringExtra("extra_text"));
    }

    /** Equal content in any folder is one group; same size alone, or empty files, are not copies. */
    @Test
    public void findDuplicatesGroupsEqualContent() throws Exception {
        // Scans the app's own files directory, which needs no all-files access.
        File root = new File(app().getFilesDir(), "scan");
        Set<File> same = Set.of(write(new File(root, "a"), "x", "same".getBytes()),
                write(new File(root, "b/c"), "y", "same".getBytes()), write(root, "z", "same".getBytes()));
        // This file has the same four-byte length as the copies but different bytes. The two empty
        // files are equal to each other, yet they must not form a group.
        write(root, "other", "diff".getBytes());
        write(root, "empty", new byte[0]);
        write(new File(root, "a"), "empty", new byte[0]);
        List<int[]> progress = new ArrayList<>();
        StorageUtils.ScanResult result = StorageUtils.findDuplicates(root, (s, d) -> progress.add(new int[] {s, d}));
        assertEquals(1, result.groups.size());
        assertEquals(same, new HashSet<>(result.groups.get(0)));
        // Three equal files minus one gives 2 duplicates.
        assertEquals(2, result.duplicateCount);
        // Six files are written and six progress calls arrive; the last one reports (6, 2),
        // meaning all six were scanned and two duplicates were found.
        assertEquals(6, progress.size());
        assertEquals(List.of(6, 2), List.of(progress.get(5)[0], progress.get(5)[1]));
    }
}
