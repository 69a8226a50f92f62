/*
 * Drives the news tab of the signed-in student: the list of class groups, the paged messages of
 * one group, and the dot that marks new news on the tab. Messages are posted to group "11" through
 * the SchoolPart fetched in setUp, before or after sign-in. The test then opens the tab, taps rows
 * and drags the list while reading what the screen shows.
 */
package com.tortavo.classmainsdk;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import standin.Await;
import standin.SchoolPart;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The news tab: the class groups with their newest news, a group's messages, the new-message dot. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NewsTest {

    @Rule
    public AppRule standIn = new AppRule();

    private final App app = standIn.app;
    private SchoolPart school;

    @Before
    public void setUp() {
        school = standIn.server.part(SchoolPart.class);
    }

    @Test
    public void aGroupShowsItsNewestNewsAndPagesThroughItsMessages() {
        SchoolPart.Group group = school.groups.get("11");
        // Twelve posts an hour apart: i = 1 is posted 12 hours before SchoolPart.today(), and i =
        // 12 one hour before, so 通知12 is the newest and shows under the group.
        for (int i = 1; i <= 12; i++) {
            school.post(group, "通知" + i, SchoolPart.today() - (13 - i) * 3600 * 1000L);
        }
        Activity main = Tabs.signIn(app, false);
        Tabs.open(main, "消息");
        Tabs.row(main, "系统消息");
        Tabs.row(main, "通知12").performClick();
        // Idling runs the group screen's start on the main looper before its rows are looked for.
        shadowOf(getMainLooper()).idle();
        Tabs.row(main, "以上为全部消息");
        RecyclerView list = main.findViewById(R.id.news_recyclerView);
        // The first page holds 11 items, so the oldest posts, such as 通知2, are not loaded yet.
        assertEquals(11, list.getAdapter().getItemCount());
        assertFalse(App.texts(main).contains("通知2"));

        list.scrollToPosition(10);
        shadowOf(getMainLooper()).idle();
        // After scrolling to the last item, an upward drag of 400 px loads the next page, and 15
        // items are expected.
        Tabs.drag(main.findViewById(R.id.newslist_smartRefreshLayout), 500, 100);
        Await.until("the next page", () -> list.getAdapter().getItemCount() > 11);
        assertEquals(15, list.getAdapter().getItemCount());

        App.tap(main, R.id.news_goback_btn);
        Tabs.row(main, "高一(1)班");
    }

    @Test
    public void aNewMessageLightsTheNewsTabUntilItIsOpened() {
        Activity main = Tabs.signIn(app, false);
        View dot = ((View) App.find(main, "消息").getParent()).findViewById(R.id.redbag);
        // the first look at the news
        for (int round = 0; round < 2; round++) {
            App.settle();
        }
        school.post(school.groups.get("11"), "明天考试");
        // Advancing the main looper 30 seconds runs the delayed work due in that time, which must
        // notice the post.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        Await.until("the dot", () -> dot.getVisibility() == View.VISIBLE);

        Tabs.open(main, "消息");
        // Opening the tab hides the dot with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, dot.getVisibility());
        Tabs.row(main, "明天考试");
    }
}
