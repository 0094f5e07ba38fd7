/*
 * Subclasses WebView without adding behaviour; its two constructors only pass the context, and
 * layout attributes when given, up to WebView.
 */
package app.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * CustomWebView.
 * WebView 를 커스터마이징하기 위해서 정의
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
