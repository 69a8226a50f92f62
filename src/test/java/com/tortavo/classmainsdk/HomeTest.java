package com.tortavo.classmainsdk;

import android.app.Activity;
import android.view.View;

import com.haibin.calendarview.CalendarView;
import com.haibin.calendarview.Days;
import com.tortavo.classcommonlib.net.ClearableCookieJar;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classmainsdk.utils.SystemUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import standin.Await;
import standin.SchoolPart;
import standin.StandInRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The home tab: the selected day's lives under the calendar, and what a row leads to. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeTest {

    @Rule
    public StandInRule standIn = new StandInRule();

    private final App app = new App();
    private SchoolPart school;

    @Before
    public void setUp() {
        RestClient.cookieStore = new ClearableCookieJar(RuntimeEnvironment.getApplication());
        school = standIn.server.part(SchoolPart.class);
    }

    @After
    public void tearDown() {
        app.close();
        SystemUtils.setUserType(SystemUtils.STUDENT);
    }

    @Test
    public void theCalendarMarksTheDaysWithLivesAndADayShowsItsLives() {
        Activity main = Tabs.signIn(app, false);
        CalendarView calendar = main.findViewById(R.id.calendarView);
        Await.until("the marks", () -> Days.marked(calendar, Tabs.day(-1)));
        assertTrue(Days.marked(calendar, Tabs.day(0)));
        assertTrue(Days.marked(calendar, Tabs.day(1)));
        assertFalse(Days.marked(calendar, Tabs.day(2)));

        Tabs.drag(main.findViewById(R.id.calendarLayout), 600, 200);
        assertTrue(Days.week(calendar));
        View live = Tabs.row(main, "第2课 函数");
        assertEquals("讲师：王老师", App.texts(main).get(App.texts(main).indexOf("第2课 函数") + 1));

        Days.tap(calendar, Tabs.day(-1));
        Tabs.row(main, "第1课 集合");
        assertTrue(App.texts(main).contains("回看"));
        assertFalse(App.texts(main).contains("第2课 函数"));

        Tabs.drag(main.findViewById(R.id.calendarLayout), 200, 600);
        assertFalse(Days.week(calendar));
        Calendar nextMonth = Tabs.day(0);
        nextMonth.add(Calendar.MONTH, 1);
        nextMonth.set(Calendar.DAY_OF_MONTH, 12);
        school.addLesson(school.courses.get("21"), "第9课 复习", nextMonth.getTimeInMillis(), 45, 0, false, "1001");
        App.tap(main, R.id.next_date_btn);
        Await.until("next month's marks", () -> Days.marked(calendar, nextMonth));
    }
}
