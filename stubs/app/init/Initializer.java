package init;

import android.content.Context;

import errors.SdkException;
import errors.ServiceException;

/**
 * Stand-in for the start call of a third-party SDK this tree does not name (MainApplication calls
 * Initializer.initialize and swallows its two exceptions); the real SDK can't be had here. It keeps
 * the application context it is started with.
 */
public final class Initializer {

    public static Context context;

    public static void initialize(Context context) throws ServiceException, SdkException {
        if (context == null) {
            throw new SdkException("initialize needs a context");
        }
        Initializer.context = context.getApplicationContext();
    }

    private Initializer() {
    }
}
