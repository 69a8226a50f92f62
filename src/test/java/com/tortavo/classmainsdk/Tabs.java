package com.tortavo.classmainsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.tortavo.classmainsdk.utils.SystemUtils;
import com.xy.xydownloadviewsdk.down.DownService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Calendar;

import standin.Await;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Signs in from the launcher, opens the main tabs, finds a list's rows and drags a view. */
final class Tabs {

    private Tabs() {
    }

    /** The main tabs of the example student 小明 or teacher 王老师, signed in with a password. */
    static Activity signIn(App app, boolean teacher) {
        SystemUtils.setUserType(teacher ? SystemUtils.TEACHER : SystemUtils.STUDENT);
        Activity main = signIn(app, app.launch(), teacher ? "13900000001" : "13800000001", "abc123");
        App.settle();
        return main;
    }

    /** Signs in with a password on the login screen; returns the screen it leads to. */
    static Activity signIn(App app, Activity login, String mobile, String passwd) {
        App.type(login, R.id.account_et, mobile);
        App.type(login, R.id.pass_et, passwd);
        App.tap(login, R.id.login_btn);
        return app.next(login);
    }

    /** Runs the download service the main screen started, as the system would. */
    static ServiceController<DownService> downloads() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return Robolectric.buildService(DownService.class, started).create().startCommand(0, 1);
    }

    static void open(Activity main, String tab) {
        ((View) App.find(main, tab).getParent()).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The list row that shows this text, once it shows. */
    static View row(Activity screen, String text) {
        Await.until(text, () -> App.texts(screen).contains(text));
        View view = App.find(screen, text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    static void tap(View row, int id) {
        row.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** A finger moved from one height to another over the view. */
    static void drag(View view, float fromY, float toY) {
        long at = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {fromY, toY, toY};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(at, at + i * 50, actions[i], 100, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    static Calendar day(int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        return day;
    }

    /** The started screen's class, and its intent. */
    static Intent started(Class<? extends Activity> screen) {
        Intent intent = App.started(screen.getSimpleName());
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
