/*
 * Empty base class; the constructor takes a context but keeps nothing.
 */
package app.prefs;

import android.content.Context;

/**
 * Base of the app's preference stores (PushPrefs), which open their own file from the context.
 */
public class BasePreferences {
    public BasePreferences(Context context) {
    }
}
