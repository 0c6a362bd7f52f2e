/*
 * Sleeps about two seconds on a background thread, then, under the host's lock, runs the host's
 * callback only if its pending flag is still set.
 */
package app.delay;

import android.os.AsyncTask;

public final class DelayedCallbackTask extends AsyncTask<Object, Object, Object> {
	public final CallbackHolder host;

	public DelayedCallbackTask(CallbackHolder host) {
		this.host = host;
	}
	
	@Override
	public final Object doInBackground(Object... params) {
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			// interrupted early; continue with the check below
		}
		
		// Holding the host's monitor keeps the pending check and the callback together against
		// other code synchronized on the same host.
		synchronized (host) {
			if (host.pending)
				host.invokeCallback();
		}
		return null;
	}

}
