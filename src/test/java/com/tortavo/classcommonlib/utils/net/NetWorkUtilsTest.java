/*
 * Checks that NetWorkUtils, built on the application, posts a NetWorkEvent on the default EventBus
 * for each connectivity broadcast, carrying a status for whatever active network the shadowed
 * ConnectivityManager reports at that moment; the subscriber is registered first and unregistered
 * after the test.
 */
package com.tortavo.classcommonlib.utils.net;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetWorkUtilsTest {

    public static class Events {
        final List<Integer> states = new ArrayList<>();

        @Subscribe
        public void onNetWork(NetWorkEvent event) {
            states.add(event.getNetStatus());
        }
    }

    private final Events events = new Events();

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void networkChangesArePostedAsEvents() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registration comes before the first broadcast; any event posted while no subscriber is
        // registered is not recorded.
        EventBus.getDefault().register(events);
        new NetWorkUtils(app);

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcast receivers run on the main looper, so idling it delivers this broadcast before
        // the active network is swapped again; otherwise the receiver could read a later network.
        shadowOf(getMainLooper()).idle();
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        shadowOf(manager).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();

        // One entry per broadcast, in the order sent: Wi-Fi gives 1, mobile gives 0 and no active
        // network gives -1.
        assertEquals("[1, 0, -1]", events.states.toString());
    }
}
