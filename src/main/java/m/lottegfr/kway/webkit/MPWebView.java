/*
 * The app's WebView type, which adds only the two constructors layouts and code need and passes
 * them to CustomWebView.
 */
package m.lottegfr.kway.webkit;

import android.content.Context;
import android.util.AttributeSet;

import app.web.CustomWebView;

/**
 * The app's WebView (layouts, popups): app.web.CustomWebView under the name the screens use.
 */
public class MPWebView extends CustomWebView {

    public MPWebView(Context context) {
        super(context);
    }

    /**
     * The constructor used when the view is inflated from an XML layout.
     */
    public MPWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
