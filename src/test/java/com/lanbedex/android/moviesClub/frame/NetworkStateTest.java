/*
 * Checks the messages the app posts when connectivity changes, by replacing the active network in
 * Robolectric's ConnectivityManager shadow and broadcasting CONNECTIVITY_ACTION. The test
 * registers a Message2 listener that records each message's what code, then steps through four
 * network states, letting the app settle after each broadcast.
 */
package com.lanbedex.android.moviesClub.frame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.message.Message2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job 5: the app tells its screens when the network comes back (27) and on a Wi-Fi switch (28). */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest {
    @Test
    public void reconnectingBroadcasts27AndSwitchingToWifi28() throws Exception {
        AppDriver.agreedToTerms("1980-05-07 00:00:00");
        AppDriver app = new AppDriver().launch();
        List<Integer> seen = new ArrayList<>();
        // Collects only the what code of every message posted from here on, in the order the
        // messages arrive.
        Message2.addListener(m -> seen.add(m.what));

        // Mobile down then up yields 27, the move to Wi-Fi yields 28, and a second identical Wi-Fi
        // broadcast yields nothing, so the list must be exactly [27, 28] in that order.
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED, app);
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED, app);
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED, app);
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED, app);
        assertEquals(List.of(27, 28), seen);
    }

    private static void network(int type, NetworkInfo.State state, AppDriver app) {
        Context context = RuntimeEnvironment.getApplication();
        // DetailedState is looked up by the State's name. This works for CONNECTED and
        // DISCONNECTED, but State.UNKNOWN has no DetailedState of that name, so passing it would
        // make valueOf throw.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), type, 0, true, state));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Settling runs the receiver and any posted messages before the next network change, so
        // each message is recorded against the right step.
        app.settle();
    }
}
