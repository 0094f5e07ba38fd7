/*
 * Pairs a TextInputLayout with the view whose accessibility importance changes. The pair is handed
 * to TouchExplorationListener as its callback.
 */
package textinput;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

import accessibility.TouchExplorationCallback;

/**
 * The end-icon part of a dropdown TextInputLayout: targetView is hidden from accessibility while
 * touch exploration is on (see TouchExplorationListener).
 */
public class TextInputDelegate implements TouchExplorationCallback {
    public final TextInputLayout textInputLayout;
    public final View targetView;

    public TextInputDelegate(TextInputLayout textInputLayout, View targetView) {
        this.textInputLayout = textInputLayout;
        this.targetView = targetView;
    }
}
