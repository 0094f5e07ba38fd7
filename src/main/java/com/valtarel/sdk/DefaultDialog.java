/*
 * Activity that shows a push message as a dialog over a transparent window, styled from values
 * stored in PrefsUtil and filled from the launching intent's extras. onCreate sets up the window,
 * binds the views and hands a DialogParams built from the extras to applyParams. applyParams
 * styles the text and buttons, wires the clicks, and picks one of three bodies: a WebView for HTML
 * or a link, a Volley-loaded image, or plain title and text. The WebView gets DialogWebViewClient
 * and DialogWebChromeClient, which later swap the progress bar for the page. Button clicks
 * broadcast the original extras to a receiver class named in settings, then close the dialog.
 */
package com.valtarel.sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.PrefsUtil;
import androidx.appcompat.app.AppCompatActivity;

import app.api.AppConfig;
import app.api.ApiClient;

import apms.ApmsLog;
import apms.NotificationHelper;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import com.valtarel.sdk.view.RoundedImageView;
import com.valtarel.sdk.view.RoundedLinearLayout;

import cache.BitmapCache;

import model.DialogParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import m.lottegfr.kway.R;

/**
 * DefaultDialog activity for PUSH messages.
 * dialog for all PUSH message processing
 *
 */
public class DefaultDialog extends AppCompatActivity {

	/**
	 * Views are bound once in onCreate; applyParams and the WebView clients read them, so binding
	 * must come first.
	 */
	public RelativeLayout viewContainer;
	public LinearLayout dialogContainer;
	public RoundedLinearLayout dialogSubContainer;
	public RelativeLayout mediaContainer;
	public ProgressBar progressBar;
	public TextView titleText;
	public TextView contentText;
	public Button leftButton;
	public Button rightButton;
	/**
	 * Destroyed and set to null in onDestroy.
	 */
	public WebView webView;
	public RoundedImageView imageView;
	
	/**
	 * when activity finish, it works transition animation.
	 */
	@Override
	public final void finish() {
		super.finish();
		// The fade-out runs only when the hasTransition setting is exactly Y; any other value, or
		// no value, keeps the default animation.
		if("Y".equals(PrefsUtil.getString(this.getApplicationContext(), "hasTransition"))) {
			overridePendingTransition(R.anim.defaultdialog_hold, R.anim.defaultdialog_fadeout);
		}
	}
	
	/**
	 * when activity created, it works adjust, initialize those display.
	 * and it controls visible and hidden, background image and size, click event. 
	 */
	@SuppressLint("InlinedApi")
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This has to come before setContentView below, because window features can't be requested
		// once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//---------------- [ JUST HIDE ACTIONBAR ] ----------------
		Window window = this.getWindow();
		// A transparent window background lets only the dialog card show over whatever is beneath.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		if("Y".equals(PrefsUtil.getString(this.getApplicationContext(), "hasTransition"))) {
			overridePendingTransition(R.anim.defaultdialog_fadein, R.anim.defaultdialog_hold);
		}
		// Both the framework and the support action bar are checked, since the theme decides which
		// one, if any, exists.
		if(getActionBar() != null) {
			getActionBar().hide();
		}
		
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		
		window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		
		// When showOnLockScreen is Y, the dialog can appear over the keyguard, dismiss it, and
		// keep the screen on while it shows.
		if("Y".equals(PrefsUtil.getString(this.getApplicationContext(), "showOnLockScreen"))) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		//---------------- [ SETUP UI ] ----------------
		this.setContentView(R.layout.defaultdialog_activity);
		viewContainer = (RelativeLayout) findViewById(R.id.dialog_relativelayout_viewContainer);
		dialogContainer = (LinearLayout) findViewById(R.id.dialog_linearlayout_dialogContainer);
		dialogSubContainer = (RoundedLinearLayout) findViewById(R.id.dialog_linearlayout_dialogSubContainer);
		mediaContainer = (RelativeLayout) findViewById(R.id.dialog_relativelayout_mediaContainer);
		titleText = (TextView) findViewById(R.id.dialog_textview_title);
		contentText = (TextView) findViewById(R.id.dialog_textview_content);
		leftButton = (Button) findViewById(R.id.dialog_button_left);
		rightButton = (Button) findViewById(R.id.dialog_button_right);
		webView = (WebView) findViewById(R.id.dialog_webView);
		imageView = (RoundedImageView) findViewById(R.id.dialog_imageView);
		progressBar = (ProgressBar) findViewById(R.id.dialog_progressBar);
		
		// Message content (type, title, text, html, image) comes from the extras; all styling
		// comes from PrefsUtil settings.
		DialogParams params = new DialogParams(this.getIntent().getExtras());
		this.applyParams(params);
		
		// Cookies are accepted for this activity's WebViews, and third-party cookies as well from
		// API 21 on.
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().setAcceptCookie(true);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
	}
	
	/**
	 * parses an integer setting, falling back to the default value.
	 */
	private static int parseInt(String value, int defaultValue) {
		// Any failure, including null for an unset key, yields the default; for example "18" gives
		// 18, while "" or "abc" gives defaultValue.
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return defaultValue;
		}
	}
	
	/**
	 * deal with the content, button names, those color and size, sort of assets.
	 * @param params DialogParams instance.
	 */
	public final void applyParams(DialogParams params) {
		// dialog
		titleText.setTextSize(parseInt(PrefsUtil.getString(getApplicationContext(), "titleTextSize"), 20));
		// Colours are stored as signed decimal int text, so an opaque colour arrives negative,
		// e.g. "-16777216" for black; hex text such as "#FF0000" fails to parse and falls back to
		// the default.
		titleText.setTextColor(parseInt(PrefsUtil.getString(getApplicationContext(), "titleTextColor"), Color.BLACK));
		contentText.setTextSize(parseInt(PrefsUtil.getString(getApplicationContext(), "contentTextSize"), 16));
		contentText.setTextColor(parseInt(PrefsUtil.getString(getApplicationContext(), "contentTextColor"), Color.BLACK));

		// button
		String leftButtonText = PrefsUtil.getString(getApplicationContext(), "leftButtonText");
		// An empty or missing leftButtonText hides the button and leaves it without a click
		// handler.
		if(TextUtils.isEmpty(leftButtonText)) {
			leftButton.setVisibility(View.GONE);
		} else {
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setText(PrefsUtil.getString(getApplicationContext(), "leftButtonText"));
			leftButton.setTextColor(parseInt(PrefsUtil.getString(getApplicationContext(), "leftButtonTextColor"), Color.BLACK));
			// MULTIPLY tints the button's existing background drawable with the configured colour
			// rather than replacing it.
			leftButton.getBackground().setColorFilter(parseInt(PrefsUtil.getString(getApplicationContext(), "leftButtonBackgroundColor"), 0xffe0e0e0), PorterDuff.Mode.MULTIPLY);
			leftButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DefaultDialog self = DefaultDialog.this;
					
					String action = PrefsUtil.getString(self.getApplicationContext(), "leftButtonClickListenerAction");
					// A fixed action string is used when none is configured, so a broadcast is
					// never sent without an action.
					if(TextUtils.isEmpty(action)) {
						action = "sdk.defaultdialog.click.left";
					}
					
					String clazz = PrefsUtil.getString(self.getApplicationContext(), "leftButtonClickListenerReceiver");
					// The broadcast is explicit, addressed to the receiver class by name, and
					// carries this dialog's extras; with no class configured, nothing is sent.
					if(!TextUtils.isEmpty(clazz)) {
						try {
							Class<?> cls = Class.forName(clazz);
							Intent leftClickIntent = new Intent(self.getApplicationContext(), cls).putExtras(self.getIntent().getExtras());
							leftClickIntent.setAction(action);
							self.sendBroadcast(leftClickIntent);
						} catch (ClassNotFoundException e) {
							// A class name that can't be found is only logged; the dialog still
							// closes.
							ApmsLog.info("DefaultDialg left button click listener is not set or cannot found (" + clazz + ")");	
						}
					}
					
					// Closing happens whether or not a broadcast went out.
					self.finish();
				}
			});
		}
		
		String rightButtonText = PrefsUtil.getString(getApplicationContext(), "rightButtonText");
		if(TextUtils.isEmpty(rightButtonText)) {
			rightButton.setVisibility(View.GONE);
		} else {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText(PrefsUtil.getString(getApplicationContext(), "rightButtonText"));
			rightButton.setTextColor(parseInt(PrefsUtil.getString(getApplicationContext(), "rightButtonTextColor"), Color.BLACK));
			rightButton.getBackground().setColorFilter(parseInt(PrefsUtil.getString(getApplicationContext(), "rightButtonBackgroundColor"), 0xffe0e0e0), PorterDuff.Mode.MULTIPLY);
			rightButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
			
					DefaultDialog self = DefaultDialog.this;
					
					String action = PrefsUtil.getString(self.getApplicationContext(), "rightButtonClickListenerAction");
					if(TextUtils.isEmpty(action)) {
						action = "sdk.defaultdialog.click.right";
					}
					
					String clazz = PrefsUtil.getString(self.getApplicationContext(), "rightButtonClickListenerReceiver");
					
					try {
						Class<?> cls = Class.forName(clazz);
						// Same explicit broadcast as the left button, using the right-button
						// action or its fixed default.
						Intent rightClickIntent = new Intent(self.getApplicationContext(), cls).putExtras(self.getIntent().getExtras());
						rightClickIntent.setAction(action);
						self.sendBroadcast(rightClickIntent);
					} catch (ClassNotFoundException e) {
						ApmsLog.info("DefaultDialg right button click listener is not set or cannot found (" + clazz + ")");	
					}
					
					self.finish();
				}
			});
		}
		
		// background
		if("Y".equals(PrefsUtil.getString(this.getApplicationContext(), "isCancellable"))) {
			// Only when isCancellable is Y does a tap on the surrounding area close the dialog.
			// The dialog body gets a no-op listener, so taps on it are consumed instead of falling
			// through to the container.
			viewContainer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DefaultDialog.this.finish();
				}
			});
			dialogContainer.setOnClickListener(new ConsumeClickListener());
		} else {
			// Clears any earlier listener, so taps outside the dialog do nothing.
			viewContainer.setOnClickListener(null);
		}
		
		// If isDimOnOutside is anything but Y, the window's dim flag is cleared; otherwise the
		// container gets a translucent background colour.
		if(!"Y".equals(PrefsUtil.getString(this.getApplicationContext(), "isDimOnOutside"))) {
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			this.viewContainer.setBackgroundColor(Color.parseColor("#20000000"));
		}
		
		// shadow
		if("Y".equals(PrefsUtil.getString(this.getApplicationContext(), "hasShadow"))) {
			// An elevation shadow needs API 21; the 8 dp are converted to pixels for the current
			// screen density.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				this.dialogContainer.setElevation(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, this.getResources().getDisplayMetrics()));
			}
		}
		
		// dialog contents 
		this.titleText.setText(NotificationHelper.getInstance().fromHtmlOrText(params.title));
		this.contentText.setText(NotificationHelper.getInstance().fromHtmlOrText(params.content));
		
		// dialog background
		this.dialogSubContainer.setBackgroundColor(parseInt(PrefsUtil.getString(this.getApplicationContext(), "backgroundColor"), Color.WHITE));
		// cornerStyle 1, the default when unset, gives square corners and 2 gives 16 dp rounded
		// ones. Any other value logs a warning and returns here, so none of the media handling
		// below runs.
		int cornerStyle = parseInt(PrefsUtil.getString(this.getApplicationContext(), "cornerStyle"), 1);
		float radius;
		if(1 == cornerStyle) {
			this.dialogContainer.setBackgroundResource(R.drawable.defaultdialog_shape_rectangle);
			radius = 0.0f;
		} else if(2 == cornerStyle) {
			this.dialogContainer.setBackgroundResource(R.drawable.defaultdialog_shape_rounded);
			radius = 16.0f;
		} else {
			ApmsLog.warn("unKnown CornerStyle..");
			return;
		}
		// The card's radius is converted from dp to pixels, e.g. 16 dp becomes 32 px at density
		// 2.0, and invalidate redraws it; the image view receives the unconverted value.
		this.dialogSubContainer.cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius, this.getApplicationContext().getResources().getDisplayMetrics());
		this.dialogSubContainer.invalidate();
		this.imageView.setCornerRadius(radius, radius);
		
		// contents type
		if("H".equals(params.type) || "L".equals(params.type)) {
			if(!TextUtils.isEmpty(params.html)) {
				this.imageView.setVisibility(View.GONE);
				this.webView.setVisibility(View.VISIBLE);
				this.mediaContainer.setVisibility(View.VISIBLE);
				this.progressBar.setVisibility(View.VISIBLE);
				
				// config
				this.webView.clearCache(true);
				this.webView.clearHistory();
				this.webView.clearFormData();
				this.webView.clearView();
				
				this.webView.setBackgroundColor(Color.TRANSPARENT); //배경 투명
				this.webView.setHorizontalScrollBarEnabled(false);
				this.webView.setVerticalScrollBarEnabled(false);
                this.webView.getSettings().setSupportZoom(false); //확대 축소
                this.webView.getSettings().setBuiltInZoomControls(true); 
                this.webView.getSettings().setDisplayZoomControls(false);
                this.webView.getSettings().setUseWideViewPort(true);
                this.webView.getSettings().setJavaScriptEnabled(false);
                this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
                this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
                this.webView.getSettings().setLoadWithOverviewMode(true);
                this.webView.getSettings().setSupportMultipleWindows(true);
                this.webView.getSettings().setLoadsImagesAutomatically(true);
                this.webView.getSettings().setAppCacheEnabled(false);
                this.webView.getSettings().setDomStorageEnabled(true);
                this.webView.getSettings().setGeolocationEnabled(true);
                this.webView.getSettings().setDefaultTextEncodingName("utf-8");
                this.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                	this.webView.getSettings().setSafeBrowsingEnabled(false);
				}
                
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
				}
				
				this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                
                // These clients hide the progress bar and reveal the page once loading completes.
                this.webView.setWebViewClient(new DialogWebViewClient(DefaultDialog.this));
                this.webView.setWebChromeClient(new DialogWebChromeClient(DefaultDialog.this));
                
				// Only type L whose html starts with http is loaded as a URL; type H, or L holding
				// markup, is loaded as inline HTML. Title and content text are hidden either way,
				// so the page is the whole body.
				if("L".equals(params.type) && params.html.startsWith("http")) {
					this.titleText.setVisibility(View.GONE);
					this.contentText.setVisibility(View.GONE);
					this.webView.loadUrl(params.html);
				} else {
					this.titleText.setVisibility(View.GONE);
					this.contentText.setVisibility(View.GONE);
					
					String content = params.html;
					// Only the exact text ", target-densitydpi=device-dpi" is removed, e.g.
					// "width=device-width, target-densitydpi=device-dpi" becomes
					// "width=device-width"; other spellings stay as they are.
					if(content.indexOf("target-densitydpi") != -1) {
						content = content.replace(", target-densitydpi=device-dpi", "");
					}
					// The base URL is what relative links and resources in the inline HTML are
					// resolved against.
					this.webView.loadDataWithBaseURL("tms://pms.example/" , content, "text/html", "utf-8", null);
				}
				
				// Returning here keeps the final block from hiding the views just shown.
				return;
			}
		} else {
			// The media area and spinner are shown first; if imageUrl turns out empty, the final
			// block hides them again.
			this.mediaContainer.setVisibility(View.VISIBLE);
			this.webView.setVisibility(View.GONE);
			this.progressBar.setVisibility(View.VISIBLE);
			
			if(!TextUtils.isEmpty(params.imageUrl)) {
				this.imageView.setVisibility(View.VISIBLE);
				
				// The request queue comes from AppConfig.Holder, while a new ImageLoader and
				// BitmapCache are created on each call.
				final RequestQueue queue = AppConfig.Holder.INSTANCE.requestQueue;
				ImageLoader imageLoader = new ImageLoader(queue, new BitmapCache());
				imageLoader.get(params.imageUrl, new ImageLoader.ImageListener() {
					
					@Override
					public void onResponse(ImageLoader.ImageContainer image, boolean isImmediate) {
						// Volley can answer first with a null bitmap while the request is still
						// pending; only a real bitmap replaces the spinner.
						if(image.getBitmap() != null) {
							DefaultDialog.this.imageView.setImageBitmap(image.getBitmap());
							DefaultDialog.this.imageView.setVisibility(View.VISIBLE);
							DefaultDialog.this.progressBar.setVisibility(View.GONE);
						}
					}
					
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failure is only logged, and the spinner stays visible.
						ApmsLog.error("onErrorResponse:" + ApiClient.getInstance(DefaultDialog.this.getApplicationContext()).describeError(error));
					}
				});
				
				return;
			}
		}
		
		// Reached when no web or image content applies, leaving a text-only dialog.
		this.imageView.setVisibility(View.GONE);
		this.webView.setVisibility(View.GONE);
		this.mediaContainer.setVisibility(View.GONE);
		this.progressBar.setVisibility(View.GONE);
	}
	
	/**
	 * release the webview when activity is destroyed.
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();
		// The WebView is cleared and destroyed here, and the field is set to null afterwards.
		this.webView.clearCache(true);
		this.webView.clearHistory();
		this.webView.clearFormData();
		this.webView.clearView();
		this.webView.destroy();
		this.webView = null;
	}
	
	/**
	 * it works when new intent action, close and reload activity.
	 */
	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The current dialog closes and a new one starts with the new intent's extras, so onCreate
		// and applyParams run again.
		finish();
		Intent newIntent = new Intent(getApplicationContext(), DefaultDialog.class);
		newIntent.putExtras(intent);
		startActivity(newIntent);
	}
	
	/**
	 * activity pause set.
	 */
    @Override
    public final void onPause() {
        super.onPause();
        // pauseTimers affects every WebView in the process, not only this one; onResume resumes
        // them.
        this.webView.pauseTimers();
        // Below API 21, CookieSyncManager handles cookie syncing; it stops while the dialog is
        // paused and starts again in onResume.
        if(Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().stopSync();
		}

    }

    /**
     * activity resume set.
     */
    @Override
    public final void onResume() {
        super.onResume();
        
		try {
			// WebView.onResume is called through reflection; any failure is only printed, and the
			// timers are resumed regardless.
			Method m = WebView.class.getMethod("onResume");
			m.invoke(webView);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
        
        this.webView.resumeTimers();
        if(Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().startSync();
		}
    }
}
