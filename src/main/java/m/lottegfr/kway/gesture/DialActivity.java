/*
 * Shows a full-screen step dial with a running total centred on top of it, built entirely in code
 * with no layout resource. The activity only sets a DialContainer as its content. The container
 * creates the dial, keeps the total in stepCount and rewrites the text view each time the dial
 * reports a signed step change.
 */
package m.lottegfr.kway.gesture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import dial.StepDialView;

public class DialActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(new DialContainer(this));
        super.onCreate(savedInstanceState);
    }

    public static final class DialContainer extends RelativeLayout {

        public final AppCompatTextView countView;
        public int stepCount = 0;

        public DialContainer(Context context) {
            super(context);

            addView(new StepDialView(getContext()) {

                {
                    setStepAngle(20);

                    // 입력된 수치 정규화 처리
                    float minRatio = Math.max(0, Math.min(1, 0.3f));
                    float maxRatio = Math.max(0, Math.min(1, 0.9f));
                    // The ratios are clamped into 0..1 first and then ordered, so minValidRatio
                    // never exceeds maxValidRatio. Inputs of 0.3 and 0.9 stay as they are, while
                    // 1.2 and 0.4 would clamp to 1 and 0.4 and then become 0.4 and 1.
                    minValidRatio = Math.min(minRatio, maxRatio);
                    maxValidRatio = Math.max(minRatio, maxRatio);
                }

                @Override
                public void onStep(int diffStep) {
                    // diffStep is signed, so the total moves both ways: a total of 5 with diffStep
                    // -2 shows 3. The compound assignment updates the field before it is turned
                    // into text.
                    countView.setText(String.valueOf(stepCount += diffStep));
                }

            }, new FillParentLayoutParams());

            countView = new AppCompatTextView(getContext(), null) {
                {
                    setText(Integer.toString(stepCount));
                    setTextColor(Color.WHITE);
                    setTextSize(30f);
                }
            };

            // This view is added after the dial, so RelativeLayout draws the counter on top of it.
            addView(countView, new WrapContentLayoutParams());
        }

        public static final class FillParentLayoutParams extends RelativeLayout.LayoutParams {

            public FillParentLayoutParams() {
                // Both params classes pass zero sizes to the superclass, then overwrite width and
                // height and centre the child in the parent.
                super(0, 0);
                this.width = LayoutParams.MATCH_PARENT;
                this.height = LayoutParams.MATCH_PARENT;
                addRule(RelativeLayout.CENTER_IN_PARENT);
            }

        }
        public static final class WrapContentLayoutParams extends RelativeLayout.LayoutParams {

            public WrapContentLayoutParams() {
                super(0, 0);
                this.width = LayoutParams.WRAP_CONTENT;
                this.height = LayoutParams.WRAP_CONTENT;
                addRule(RelativeLayout.CENTER_IN_PARENT);
            }

        }

    }

}
