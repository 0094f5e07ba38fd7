/*
 * A click handler that moves the given BottomSheetBehavior to the state fixed at construction and
 * always reports the click as handled.
 */
package app.ui;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import accessibility.ClickListener;

public final class BottomSheetClickListener implements ClickListener {
    public final BottomSheetBehavior behavior;
    public final int state;

    public BottomSheetClickListener(BottomSheetBehavior behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

    @Override
    public final boolean onClick(View view) {
        this.behavior.setState(this.state);
        return true;
    }
}
