/*
 * Listens for touch exploration turning on or off. For a field that accepts no typing, it hides
 * the delegate's target view from accessibility services while exploration is on and makes it
 * important again when exploration is off. Equality and hash code follow the wrapped delegate, so
 * two listeners around the same delegate count as the same listener in anything that compares by
 * equals.
 */
package accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.AutoCompleteTextView;

import com.google.android.material.textfield.TextInputLayout;

import textinput.TextInputDelegate;

import androidx.core.view.ViewCompat;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final TouchExplorationCallback delegate;

    public TouchExplorationListener(TouchExplorationCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean enabled) {
        // The callback must be a TextInputDelegate. Any other type throws ClassCastException here.
        TextInputDelegate host = (TextInputDelegate) this.delegate;
        TextInputLayout textInputLayout = host.textInputLayout;
        if (textInputLayout != null) {
            // The layout's edit text must be an AutoCompleteTextView; any other EditText type
            // throws ClassCastException here.
            AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) textInputLayout.getEditText();
            // A null key listener means the field takes no typed input; editable fields are left
            // as they are.
            if (autoCompleteTextView != null && autoCompleteTextView.getKeyListener() == null) {
                // targetView is hidden from accessibility while touch exploration is on.
                int importance = View.IMPORTANT_FOR_ACCESSIBILITY_NO;
                if (!enabled) {
                    importance = View.IMPORTANT_FOR_ACCESSIBILITY_YES;
                }
                ViewCompat.setImportantForAccessibility(host.targetView, importance);
            }
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TouchExplorationListener)) {
            return false;
        }
        return this.delegate.equals(((TouchExplorationListener) obj).delegate);
    }

    @Override
    public final int hashCode() {
        return this.delegate.hashCode();
    }
}
