/*
 * Touch-driven dial view. It measures how far a touch turns around the view's center and reports
 * whole steps to onStep, which subclasses override. It also draws two circles for the valid band
 * and a line showing the total rotation. Touch handling keeps state across events: whether a turn
 * is being tracked, the last angle, and the degrees and steps counted since the turn began.
 */
package dial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A dial turned by touch. Each stepAngle degrees turned (clockwise positive) while the touch stays
 * between minValidRatio and maxValidRatio of the radius is reported to onStep.
 */
public class StepDialView extends View {
    protected float minValidRatio = 0f;
    protected float maxValidRatio = 1f;
    /**
     * Degrees per step. A value of 30 means a turn of 35 degrees reports one step.
     */
    private int stepAngle = 30;

    private boolean tracking = false;
    /**
     * The angle from the previous in-band event, from which each move's change is measured.
     */
    private double lastAngle;
    /**
     * Degrees turned since the current turn began. It is reset every time tracking restarts.
     */
    private double turned;
    /**
     * Whole steps already reported for the current turn.
     */
    private int steps;
    /**
     * Total rotation across all turns. It is never reset and is used only for drawing.
     */
    private double rotation;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StepDialView(Context context) {
        super(context);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
    }

    public void setStepAngle(int stepAngle) {
        this.stepAngle = stepAngle;
    }

    /**
     * Called with the number of steps turned since the last call: positive clockwise, negative
     * counter-clockwise.
     */
    public void onStep(int diffStep) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        // The largest circle that fits the view. Its radius is 0 before layout, and then inBand is
        // false.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        double distance = Math.sqrt(dx * dx + dy * dy);
        boolean inBand = radius > 0 && distance >= radius * minValidRatio && distance <= radius * maxValidRatio;
        // atan2 gives an angle in (-180, 180], with 0 pointing right. Screen y grows downward, so
        // a rising angle means a clockwise turn.
        double angle = Math.toDegrees(Math.atan2(dy, dx));

        switch (event.getActionMasked()) {
            // ACTION_DOWN shares the move path, so the first in-band touch starts tracking without
            // turning anything.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (!inBand) {
                    // Leaving the band stops the turn; coming back starts a new one from there.
                    tracking = false;
                } else if (!tracking) {
                    tracking = true;
                    lastAngle = angle;
                    turned = 0;
                    steps = 0;
                } else {
                    double delta = angle - lastAngle;
                    // The change is wrapped into [-180, 180] so crossing the left axis counts as a
                    // short turn. Going from 170 to -170 gives -340 + 360 = +20.
                    if (delta > 180) {
                        delta -= 360;
                    } else if (delta < -180) {
                        delta += 360;
                    }
                    lastAngle = angle;
                    turned += delta;
                    rotation += delta;
                    invalidate();
                    // Whole steps turned since the turn began; the change since the last move is reported.
                    int now = (int) (turned / stepAngle);
                    if (now != steps) {
                        int diff = now - steps;
                        steps = now;
                        onStep(diff);
                    }
                }
                // Returning true consumes the event, so the view keeps getting the moves of this
                // gesture.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting the finger ends the turn. The next touch starts counting from zero
                // again.
                tracking = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // The two circles bound the band where a turn counts; the line shows how far it is turned.
        canvas.drawCircle(cx, cy, radius * minValidRatio, paint);
        canvas.drawCircle(cx, cy, radius * maxValidRatio, paint);
        // The line points along the accumulated rotation, starting to the right at 0 and turning
        // clockwise as rotation grows, matching the touch direction.
        float cos = (float) Math.cos(Math.toRadians(rotation));
        float sin = (float) Math.sin(Math.toRadians(rotation));
        canvas.drawLine(cx + radius * minValidRatio * cos, cy + radius * minValidRatio * sin,
                cx + radius * maxValidRatio * cos, cy + radius * maxValidRatio * sin, paint);
    }
}
