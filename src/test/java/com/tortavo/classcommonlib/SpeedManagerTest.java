/*
 * Tests SpeedManager's periodic delay probe by driving its timer on Robolectric's paused main
 * looper. startProbe registers a listener that collects delays and levels. tick advances five
 * seconds of looper time and then gives the probe's network requests real time to finish. Both
 * tests run two ticks before asserting, and tearDown cleans the singleton so each test starts a
 * fresh probe.
 */
package com.tortavo.classcommonlib;

import android.os.Looper;

import com.tortavo.classcommonlib.utils.speed.OnDelayLinstener;
import com.tortavo.classcommonlib.utils.speed.SpeedManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Await;
import standin.StandInRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeedManagerTest {

    @Rule
    public StandInRule standIn = new StandInRule();

    private final List<Double> delays = new ArrayList<>();
    private final List<Integer> levels = new ArrayList<>();
    /**
     * The singleton outlives each test, so it is cleaned after every test.
     */
    @After
    public void tearDown() {
        SpeedManager.getInstance().clean();
    }

    private void startProbe() {
        SpeedManager.getInstance().setDelayLinstener(new OnDelayLinstener() {
            @Override
            public void onDelay(double delay) {
                delays.add(delay);
            }

            @Override
            public void onLevel(int level) {
                levels.add(level);
            }
        }).start();
    }

    /** Runs one 5 s tick of the probe and lets its three requests finish. */
    private void tick() throws InterruptedException {
        // idleFor runs the tasks due within 5 s, the sleep lets the requests they started get
        // answered, and idle then runs whatever was posted back to the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void answeredProbesGiveTheirDelayAndLevel() throws InterruptedException {
        startProbe();
        tick();
        tick();
        // A report can land after the last tick returns, so the test waits for one.
        Await.until("a report", () -> !levels.isEmpty());
        // Half of a loopback round trip; the 10000 ms of an unanswered probe would give level 7.
        assertTrue(delays.get(0) < 1000);
        assertTrue(levels.get(0) < 7);
    }

    @Test
    public void unansweredProbesCountAsSlow() throws InterruptedException {
        // Port 1 refuses connections, so the test expects the first delay to be exactly 10000 and
        // the first level to be 7.
        System.setProperty("classroom.host", "127.0.0.1:1");
        startProbe();
        tick();
        tick();
        assertEquals(10000.0, delays.get(0), 0.0);
        assertEquals(7, (int) levels.get(0));
    }
}
