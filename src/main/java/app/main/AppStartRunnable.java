/*
 * Marks push, token and push configuration as ready on the MainApplication singleton, then asks it
 * to fade out the splash for the activity's self-reference.
 */
package app.main;

import m.lottegfr.kway.MainApplication;

public final class AppStartRunnable implements Runnable {
	public final MainBaseActivity activity;
	
	public AppStartRunnable(MainBaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		MainApplication.getInstance().pushReady = true;
		MainApplication.getInstance().tokenReady = true;
		MainApplication.getInstance().pushConfigured = true;
		MainApplication.getInstance().fadeOutSplash(activity.activity);
	}
}
