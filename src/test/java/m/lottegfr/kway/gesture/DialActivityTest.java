/*
 * Turns DialActivity's dial with synthetic touch events. The test finds the centre of the dial
 * face in window coordinates, then drag() sends one DOWN, a MOVE every 5 degrees along a circle
 * around that centre, and one UP. After each drag, the count view shows the net number of 20
 * degree steps. screen, cx and cy are set by the test before drag() and touch() read them.
 */
package m.lottegfr.kway.gesture;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import m.lottegfr.kway.Hosts;

@RunWith(RobolectricTestRunner.class)
public class DialActivityTest {
    @BeforeClass
    public static void hosts() throws Exception {
        Hosts.start();
    }

    private DialActivity screen;
    private float cx, cy;

    @Test
    public void dragTurnsTheDialStepByStep() {
        screen = Robolectric.buildActivity(DialActivity.class).setup().get();
        DialActivity.DialContainer dial = (DialActivity.DialContainer) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        View face = dial.getChildAt(0);
        int[] at = new int[2];
        face.getLocationInWindow(at);
        cx = at[0] + face.getWidth() / 2f;
        cy = at[1] + face.getHeight() / 2f;
        // The ring is 60% of half the shorter side: a 200 × 300 face gives 60 px, and the ring / 6
        // drag later runs at 10 px from the centre.
        float ring = Math.min(face.getWidth(), face.getHeight()) / 2f * 0.6f;

        drag(ring, 0, 45); // clockwise 45 degrees: two steps of 20
        assertEquals("2", dial.countView.getText().toString());
        drag(ring, 45, 25); // back 20 degrees
        assertEquals("1", dial.countView.getText().toString());
        drag(ring / 6, 0, 180); // at the centre, inside the dead band
        assertEquals("1", dial.countView.getText().toString());
    }

    private void drag(float radius, int from, int to) {
        touch(MotionEvent.ACTION_DOWN, radius, from);
        // to - from must be a multiple of 5, or deg steps past to and the loop never ends. 0 to 45
        // makes nine moves; 45 to 25 makes four.
        for (int deg = from; deg != to; ) {
            deg += Integer.signum(to - from) * 5;
            touch(MotionEvent.ACTION_MOVE, radius, deg);
        }
        touch(MotionEvent.ACTION_UP, radius, to);
    }

    private void touch(int action, float radius, int deg) {
        long now = SystemClock.uptimeMillis();
        // Screen y grows downward, so increasing deg moves clockwise on screen. Coordinates are
        // window-based, matching getLocationInWindow, because the events are dispatched to the
        // activity.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                cx + radius * (float) Math.cos(Math.toRadians(deg)), cy + radius * (float) Math.sin(Math.toRadians(deg)), 0));
    }
}
