package app.prefs;

import android.content.Context;

/**
 * Base of the app's preference stores; keeps the application context they were made with.
 */
public class BasePreferences {
    public final Context context;

    public BasePreferences(Context context) {
        this.context = context.getApplicationContext();
    }
}
