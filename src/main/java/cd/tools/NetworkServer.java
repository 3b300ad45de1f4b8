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
	private Timer timer;

	public void setNetworkListener(NetworkListener networkListener) {
		mNetworkListener = networkListener;
	}

	/**
	 * Each call cancels the earlier Timer and starts a new one; onDestroy cancels it. The listener
	 * must be set first, or the first run (delay 0) throws on null.
	 */
	public void startCheckNetworkStatus() {
		if (timer != null)
			timer.cancel();
		timer = new Timer();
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

	@Override
	public void onDestroy() {
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}

}
