package cd.tools;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Bound service that polls connectivity and reports each result to a single listener.
 */
public class NetworkServer extends Service {

	public class NetworkBinder extends Binder {
		public NetworkServer getService() {
			return NetworkServer.this;
		}
	}

	public interface NetworkListener {
		void networkAvailable();

		void networkNotAvailable();
	}

	private NetworkListener mNetworkListener;

	public void setNetworkListener(NetworkListener networkListener) {
		mNetworkListener = networkListener;
	}

	/**
	 * Each call starts a new Timer and never cancels it, so calling twice gives two polling
	 * threads. The listener must be set first, or the first run (delay 0) throws on null.
	 */
	public void startCheckNetworkStatus() {
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (NetworkUtil.isNetworkAvailable(NetworkServer.this)) {
					mNetworkListener.networkAvailable();
				} else {
					mNetworkListener.networkNotAvailable();
				}
			}
		};
		// First check runs at once, then every 120000 ms, which is two minutes.
		timer.schedule(task, 0, 120000);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new NetworkBinder();
	}

}
