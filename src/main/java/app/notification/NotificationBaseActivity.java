/*
 * Activity base that keeps its own context and the intent that launched it in public fields, where
 * subclasses read the push data.
 */
package app.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the screen a notification click opens: keeps the context and the intent of the push.
 */
public class NotificationBaseActivity extends Activity {
    public Context pushContext;
    public Intent pushIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pushContext = this;
        pushIntent = getIntent();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        pushContext = this;
        // For an activity that is reused rather than created again, the new intent replaces the
        // old one here; getIntent() itself is not updated.
        pushIntent = intent;
    }
}
