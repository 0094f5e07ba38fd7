/*
 * Prepares each Robolectric application before MainApplication.onCreate runs. attachBaseContext
 * clears the static singletons and shared caches, gives the device an ANDROID_ID and the package a
 * signing signature, and then creates the manifest's content providers by reflection, so the
 * default FirebaseApp exists when onCreate uses it. All of this happens after
 * super.attachBaseContext, because the content resolver and package manager come from the base
 * context.
 */
package m.lottegfr.kway;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

/**
 * The application as Robolectric (the host here) creates it: Robolectric picks a class named
 * Test + the manifest's application class on its own. Each test is a new start of the app, so it
 * begins as a new process does: the app's singletons are empty. The device has the ANDROID_ID
 * every real device has, and the package the signing certificate every installed app has, before
 * MainApplication.onCreate registers the device and logs the key hash. As Android does before
 * onCreate, the manifest's content providers are created (FirebaseInitProvider sets up the
 * default FirebaseApp).
 */
public class TestMainApplication extends MainApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        for (Class<?> type : new Class<?>[]{MainApplication.class, app.badge.BadgeManager.class,
                app.mqtt.MqttManager.class, app.api.ApiClient.class, app.push.PushPrefs.class,
                app.push.PushSettingsManager.class, app.push.WebViewManager.class,
                app.messages.MessageDatabase.class, apms.NotificationHelper.class}) {
            // Each listed class must have a static field named instance, or ReflectionHelpers
            // throws and the app fails to start.
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        // MqttManager also keeps its connection in a static field, which is cleared as well.
        ReflectionHelpers.setStaticField(app.mqtt.MqttManager.class, "connection", null);
        ReflectionHelpers.setStaticField(app.web2.BrowserChromeClient.class, "fileCallback", null);
        // With defaultInstance null, EventBus.getDefault() builds a new bus, so subscribers from
        // an earlier app object receive no events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // Removing the existing FirebaseApps lets FirebaseInitProvider below create the default
        // app again.
        FirebaseApp.clearInstancesForTest();
        Settings.Secure.putString(base.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f2a3b4c5d6e7f");
        shadowOf(base.getPackageManager()).getInternalMutablePackageInfo(base.getPackageName()).signatures =
                new Signature[]{new Signature("3082010a0282010100c0ffee")};
        try {
            // GET_PROVIDERS fills providers from the manifest. attachInfo on a ContentProvider
            // calls its onCreate, which is where FirebaseInitProvider does its work. A missing
            // class or no-arg constructor is rethrown as IllegalStateException.
            for (ProviderInfo info : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                ((ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance()).attachInfo(this, info);
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
