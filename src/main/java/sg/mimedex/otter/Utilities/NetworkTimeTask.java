/*
 * Gets the current time from NTP servers off the UI thread. It then hands the result to the
 * listener on the UI thread, or null if every server failed.
 */
package sg.mimedex.otter.Utilities;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import org.joda.time.DateTime;

public class NetworkTimeTask extends AsyncTask<Void, Void, DateTime> {

	public interface NetworkTimeListener {
		public void onNetworkTimeRetrieved(DateTime networkTime);
	}
	private NetworkTimeListener listener;

	public NetworkTimeTask(NetworkTimeListener callback) {
		listener = callback;
	}

	protected DateTime fetchNetworkTime(Void... voids) {
		DateTime now = null;
		NtpClient ntpClient = new NtpClient();
		// The servers are tried in order with a 30-second timeout each, and the first answer wins.
		if (ntpClient.queryServer("sg.pool.ntp.org", 30000)) {
			Log.d("NetworkTime", "1");
			// Advances the synced time by the time elapsed since the sync. With a network time of
			// 1,000,000 ms synced at elapsed 5,000, reading at elapsed 5,200 gives 1,000,200 ms.
			now = new DateTime(ntpClient.getNetworkTime() + SystemClock.elapsedRealtime() - ntpClient.getSyncElapsedTime());
		}
		else if (ntpClient.queryServer("pool.ntp.org", 30000)) {
			Log.d("NetworkTime", "2");
			now = new DateTime(ntpClient.getNetworkTime() + SystemClock.elapsedRealtime() - ntpClient.getSyncElapsedTime());
		}
		else if (ntpClient.queryServer("nist-time-server.eoni.com", 30000)) {
			Log.d("NetworkTime", "3");
			now = new DateTime(ntpClient.getNetworkTime() + SystemClock.elapsedRealtime() - ntpClient.getSyncElapsedTime());
		}
		return now;
	}

	protected void deliverResult(DateTime result) {
		if (result != null)
			listener.onNetworkTimeRetrieved(result);
		else
			listener.onNetworkTimeRetrieved(null);

		super.onPostExecute(result);
	}

	@Override
	protected DateTime doInBackground(Void... voids) {
		return fetchNetworkTime(voids);
	}

	@Override
	protected void onPostExecute(DateTime result) {
		deliverResult(result);
	}

}
