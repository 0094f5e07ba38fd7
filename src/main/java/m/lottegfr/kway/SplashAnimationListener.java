/*
 * Listener for the splash fade-out that posts a SplashHideTask carrying itself when the animation
 * ends, so the task can reach the application and context; start and repeat are ignored.
 */
package m.lottegfr.kway;

import android.content.Context;
import android.os.Handler;
import android.view.animation.Animation;

public final class SplashAnimationListener implements Animation.AnimationListener {
    public final MainApplication application;
    public final Context context;

    public SplashAnimationListener(MainApplication application, Context context) {
        this.application = application;
        this.context = context;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        try {
            // new Handler() binds to the calling thread's Looper, so the hide task runs on that
            // thread after this callback returns.
            new Handler().post(new SplashHideTask(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
