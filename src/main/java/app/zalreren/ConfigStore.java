/*
 * Adds nothing to BaseHandler; SettingsCallback uses it only for context.
 */
package app.zalreren;

import android.content.Context;

public final class ConfigStore extends BaseHandler {
    public ConfigStore(Context c) {
        super(c);
    }
}
