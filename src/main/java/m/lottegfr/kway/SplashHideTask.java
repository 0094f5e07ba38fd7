/*
 * Runnable that hides the application's splash view, detaches it from its parent if it has one,
 * and starts MainActivity from the listener's context.
 */
package m.lottegfr.kway;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import m.lottegfr.kway.view.main.MainActivity;

public final class SplashHideTask implements Runnable {
    public final SplashAnimationListener listener;

    public SplashHideTask(SplashAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.application.splashView.setVisibility(View.GONE);
        // The null check covers a splash view that is no longer attached, where getParent returns
        // null.
        ViewGroup parent = (ViewGroup) this.listener.application.splashView.getParent();
        if (parent != null) {
            parent.removeView(this.listener.application.splashView);
        }

        Intent intent = new Intent(this.listener.context, MainActivity.class);
        this.listener.context.startActivity(intent);
    }
}
