/*
 * Marks push as ready on MainApplication and fades out the splash using the SplashView's context;
 * unlike AppStartRunnable, it leaves tokenReady and pushConfigured as they are.
 */
package app.main;

import m.lottegfr.kway.MainApplication;

public final class SplashStarter implements Runnable {
	public final SplashView splash;
	
	public SplashStarter(SplashView splash) {
		this.splash = splash;
	}
	
	@Override
	public final void run() {
		MainApplication.getInstance().pushReady = true;
		MainApplication.getInstance().fadeOutSplash(splash.context);
	}
}
