package base;

import android.animation.AnimatorListenerAdapter;

/**
 * Listener of the splash image animation; it reacts to none of the animation's events.
 */
public class IntroAnimatorListener extends AnimatorListenerAdapter {
}
