package com.tortavo.classmainsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tortavo.classcommonlib.net.RestClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import standin.Await;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user does: starts the launcher, opens each screen the app starts, finds
 * views by text, types and taps; close() ends every screen it opened.
 */
public final class App {

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** Starts the launcher and returns the screen it leads to once the splash has waited. */
    public Activity launch() {
        Activity splash = open(new Intent(RuntimeEnvironment.getApplication(), StartuPageActivity.class));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        return next(splash);
    }

    /** Waits until the app starts another screen (from what), and opens it. */
    public Activity next(Activity what) {
        return open(started("a screen after " + what.getClass().getSimpleName()));
    }

    /** The intent of the next screen the app starts, once it has. */
    static Intent started(String what) {
        Await.until(what, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            screens.add(screen);
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the requests under way finish and their replies reach the screens, then ends them. */
    public void close() {
        settle();
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).get().isDestroyed()) {
                screens.get(i).pause().stop().destroy();
            }
        }
        screens.clear();
    }

    /**
     * Lets the requests under way finish, so that their replies come before those of what the
     * test does next (the screens show whichever reply comes last).
     */
    public static void settle() {
        Await.until("the replies under way", () -> runningCalls() == 0);
    }

    private static int runningCalls() {
        try {
            Method client = RestClient.class.getDeclaredMethod("client");
            client.setAccessible(true);
            return ((OkHttpClient) client.invoke(null)).dispatcher().runningCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps the view; awaitToast then waits for a message the tap brings. */
    public static void tap(Activity screen, int id) {
        ShadowToast.reset();
        screen.findViewById(id).performClick();
    }

    /** The visible view that shows exactly this text. */
    public static View find(Activity screen, String text) {
        for (View view : visible(screen.getWindow().getDecorView(), new ArrayList<>())) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                return view;
            }
        }
        throw new AssertionError("no \"" + text + "\" on " + screen.getClass().getSimpleName() + ": " + texts(screen));
    }

    /** The view under root, shown or not, that has exactly this text; null if none has. */
    public static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the screen's visible views, in layout order. */
    public static List<String> texts(Activity screen) {
        List<String> texts = new ArrayList<>();
        for (View view : visible(screen.getWindow().getDecorView(), new ArrayList<>())) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    private static List<View> visible(View view, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visible(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    public static void awaitToast(String text) {
        Await.until("the message " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Draws the screen into a PNG file. */
    public static void draw(Activity screen, String path) throws IOException {
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
