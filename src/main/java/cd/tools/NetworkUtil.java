/*
 * Process-wide singleton that binds to NetworkServer and passes its periodic connectivity checks
 * on to any number of registered listeners. getInstance must run first, because it stores the
 * context and creates the listener list that the other members use. startListenNetwork binds the
 * service. Once the service connects, a fan-out listener is installed and checking starts, and
 * each check calls every registered NetworkStatusListener in turn. isNetworkAvailable is a static
 * check over every network the ConnectivityManager reports.
 */
package cd.tools;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkUtil {
	
	private static  NetworkUtil mNetworkUtil = null;
	private static Context mContext;
	private static List<NetworkStatusListener> listNetworkStatusListener;
	private boolean flag = false ;
	/**
	 * Only the first call stores its context and builds the list; later calls return the same
	 * instance and ignore their argument.
	 */
	public static NetworkUtil getInstance(Context context) {
		if (mNetworkUtil == null) {
			mContext = context;
			listNetworkStatusListener = new CopyOnWriteArrayList<NetworkStatusListener>();
			mNetworkUtil = new NetworkUtil();
		}
		return mNetworkUtil;
	}

	public void startListenNetwork() {
		Intent it = new Intent(mContext, NetworkServer.class);
		// If bindService returns false, flag stays false and stopListenNetwork will not try to
		// unbind.
		flag = mContext.bindService(it,conn, Context.BIND_AUTO_CREATE);
	}
	
	
	
	/**
	 * flag records whether a binding was made, so stopListenNetwork only unbinds while bound; the
	 * binding stays when the service process dies, so a disconnect leaves it set.
	 */
	ServiceConnection conn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			NetworkServer.NetworkBinder binder = (NetworkServer.NetworkBinder) service;  
			NetworkServer networkServer =binder.getService();
			networkServer.setNetworkListener(new NetworkServer.NetworkListener() {
				
				@Override
				public void networkNotAvailable() {
					// Runs on the Timer thread, not the main thread; the list is copied on write, so
					// a listener added meanwhile does not break the loop.
					for (NetworkStatusListener listener : listNetworkStatusListener) {
						listener.networkNotAvailable();
					}
				}
				
				@Override
				public void networkAvailable() {
					for (NetworkStatusListener listener : listNetworkStatusListener) {
						listener.networkAvailable();
					}
				}
			});
			// Started only after the listener is set, because the first check runs at once on the
			// timer.
			networkServer.startCheckNetworkStatus();
			flag=true;
		}
	};
	
	public void stopListenNetwork(){
		if(flag){
			mContext.unbindService(conn); 
			flag=false;
		}
	}
	public void setNetworkStatusListener(NetworkStatusListener listener) {
		// Needs getInstance first, since the list is built there; a listener added twice receives
		// each event twice.
		listNetworkStatusListener.add(listener);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager == null) {
			return false;
		} else {
			// Returns true on the first network found in CONNECTED state; a null or empty array
			// falls through to false.
			NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
			if (networkInfo != null && networkInfo.length > 0) {
				for (int i = 0; i < networkInfo.length; i++) {
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public interface NetworkStatusListener {
		void networkNotAvailable();
		void networkAvailable();
	}

}
