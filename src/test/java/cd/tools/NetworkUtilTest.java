package cd.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {
    /**
     * Each latch counts down once, so the first callback of each kind releases its await.
     */
    private final CountDownLatch available = new CountDownLatch(1);
    private final CountDownLatch notAvailable = new CountDownLatch(1);

    @Test
    public void tellsListenersNetworkStatus() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Binding to NetworkServer is made to return the binder of a service set up here. Without
        // it, bindService in the test environment would have no service to connect to.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NetworkServer.class),
                Robolectric.setupService(NetworkServer.class).onBind(null));
        NetworkUtil util = NetworkUtil.getInstance(app);
        util.setNetworkStatusListener(new NetworkUtil.NetworkStatusListener() {
            public void networkNotAvailable() {
                notAvailable.countDown();
            }

            public void networkAvailable() {
                available.countDown();
            }
        });
        // Robolectric's ConnectivityManager starts with a connected mobile network
        util.startListenNetwork();
        // Robolectric does not run posted main-looper work on its own, so idle runs it before the
        // wait.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(available.await(5, TimeUnit.SECONDS));

        // Listening stops first, so the restart after the network goes inactive performs a fresh
        // check.
        util.stopListenNetwork();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        util.startListenNetwork();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notAvailable.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void destroyedServiceStopsPolling() throws Exception {
        ServiceController<NetworkServer> service = Robolectric.buildService(NetworkServer.class).create();
        service.get().setNetworkListener(new NetworkServer.NetworkListener() {
            public void networkAvailable() {
            }

            public void networkNotAvailable() {
            }
        });
        // Threads that already exist are recorded, so only timers started by this test are
        // checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        service.get().startCheckNetworkStatus();
        // Polling is started twice, so destroy must stop both timers, not only the latest one.
        service.get().startCheckNetworkStatus();
        service.destroy();
        for (Thread timer : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer threads are named "Timer-" followed by a number.
            if (!before.contains(timer) && timer.getName().startsWith("Timer")) {
                // Each new timer gets up to 5 seconds to end after destroy before the test fails.
                timer.join(5000);
                assertFalse(timer.getName(), timer.isAlive());
            }
        }
    }
}
