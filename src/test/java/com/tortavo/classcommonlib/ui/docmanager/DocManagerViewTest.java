/*
 * Tests DocManagerView browsing a cloud drive served by the rule's server: opening a folder, using
 * the breadcrumb bar, picking files, and closing. names reads a list's rows joined by " > ", tap
 * clicks a row, and awaitFiles waits until the file list shows the given names, since loading
 * happens asynchronously. The listener records each pick, so the final assertion checks the kind,
 * id and name of all three callbacks in order.
 */
package com.tortavo.classcommonlib.ui.docmanager;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tortavo.classcommonlib.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.Await;
import standin.StandInRule;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DocManagerViewTest {

    @Rule
    public StandInRule standIn = new StandInRule();

    private final List<String> chosen = new ArrayList<>();
    private DocManagerView drive;

    /**
     * Expects every row to be a laid-out TextView; a row that isn't laid out makes
     * findViewByPosition return null.
     */
    private String names(int id) {
        RecyclerView list = drive.findViewById(id);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.getLayoutManager().findViewByPosition(i);
            names.append(i == 0 ? "" : " > ").append(((TextView) row).getText());
        }
        return names.toString();
    }

    private void tap(int id, int position) {
        ((RecyclerView) drive.findViewById(id)).getLayoutManager().findViewByPosition(position).performClick();
    }

    private void awaitFiles(final String names) {
        // The expected names also serve as the wait's label when it fails.
        Await.until(names, () -> names.equals(names(R.id.doc_recyclerview)));
    }

    @Test
    public void foldersOpenAndTheBreadcrumbBarLeadsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        drive = new DocManagerView(activity);
        activity.setContentView(drive);
        // The group id and token are set before loadData is called.
        drive.setGroupId("g1");
        drive.setToken("tok");
        drive.setOnDocManagerViewListener(new DocManagerView.OnDocManagerViewListener() {
            @Override
            public void onOkBtnClick(String docId, String url, String name) {
                chosen.add("doc " + docId + " " + name);
            }

            @Override
            public void onMediaSelect(String name, String mediaId, int time, boolean isVideo) {
                chosen.add("media " + mediaId + " " + name);
            }

            @Override
            public void onImageSelect(String docId, String url, String name) {
                chosen.add("image " + docId + " " + name);
            }
        });
        drive.loadData();
        awaitFiles("课件 > intro.pdf");

        tap(R.id.doc_recyclerview, 0);
        awaitFiles("lesson1.ppt > song.mp3 > photo.png");
        // Idling lets the breadcrumb list lay out its new entry before it is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("我的云盘 > 课件", names(R.id.navigation_rv));

        // Row 1 is song.mp3, which OK reports through onMediaSelect with id 4 before the view
        // hides; the test then shows the view again to continue.
        tap(R.id.doc_recyclerview, 1);
        drive.findViewById(R.id.doc_ok_btn).performClick();
        assertEquals(View.GONE, drive.getVisibility());
        drive.setVisibility(View.VISIBLE);

        // Tapping the root crumb goes back to the top folder and removes the deeper crumb.
        tap(R.id.navigation_rv, 0);
        awaitFiles("课件 > intro.pdf");
        shadowOf(getMainLooper()).idle();
        assertEquals("我的云盘", names(R.id.navigation_rv));
        // intro.pdf in row 1 is reported as a document with id 2.
        tap(R.id.doc_recyclerview, 1);
        drive.findViewById(R.id.doc_ok_btn).performClick();
        // Closing is expected to call onOkBtnClick with null id and name, which logs "doc null
        // null".
        drive.findViewById(R.id.doc_close_btn).performClick();

        assertEquals("[media 4 song.mp3, doc 2 intro.pdf, doc null null]", chosen.toString());
    }
}
