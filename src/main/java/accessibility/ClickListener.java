/*
 * Single-method contract for an action run against an Android view.
 */
package accessibility;

import android.view.View;

/**
 * An accessibility action performed on a view; returns whether it was handled.
 */
public interface ClickListener {
    boolean onClick(View view);
}
