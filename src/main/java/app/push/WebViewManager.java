/*
 * Sets up the app's WebView and exposes two JavaScript objects to its pages: "skyDroid" for login,
 * push messages, sharing and navigation, and "pms" for rich-message link clicks. Bridge methods
 * read the contexts of webView and mpWebView and cast them to Activity, so setupWebView must have
 * run first. Most skyDroid calls do nothing until shareData is set. Login chains network calls: it
 * compares the customer id with the last logged-in one, wipes the local message tables when it
 * differs, and on success fetches messages newer than the newest stored one. Instagram sharing
 * loads the image through Glide into a ShareTarget, which hands it to InstagramShareTask.
 */
package app.push;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;


import app.api.ApiClient;
import apms.ApmsLog;
import app.badge.BadgeManager;
import com.valtarel.sdk.push.PushReceiver;
import com.bumptech.glide.Glide;
import config.AppConfig;
import app.database.DatabaseHelper;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import m.lottegfr.kway.MainApplication;
import m.lottegfr.kway.view.detail.DetailActivity;
import m.lottegfr.kway.view.settings.PushSettingsActivity;
import m.lottegfr.kway.webkit.MPWebView;
import app.permission.PermissionCallback;
import app.zalreren.ZalreRenManager;
import app.zalreren.LoginCheckRequester;
import app.zalreren.SettingsUpdateCallback;
import app.zalreren.MessageListFetcher;
import app.zalreren.ReadMsgSender;
import permissions.PermissionRequest;
import app.web2.BrowserWebViewClient;
import app.util.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebViewManager {

    public MPWebView mpWebView;
    /**
     * Process-wide instance, created lazily by getInstance and replaced by nothing else here.
     */
    public static volatile WebViewManager instance = null;
    /**
     * Several bridge methods return early while this is null, so it acts as a switch enabling
     * them.
     */
    public BrowserWebViewClient shareData = null;
    public WebView webView = null;
    public ProgressBar progressBar = null;

    /**
     * Whatever the user answers, the request is marked as asked; the push setting follows the
     * answer, true when granted and false when denied.
     */
    public final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public final void onPermissionGranted() {
            PushPrefs prefs = PushPrefs.getInstance((Activity) WebViewManager.this.mpWebView.getContext());
            Boolean granted = Boolean.TRUE;
            prefs.setPushPermissionAsked(granted);
            PushPrefs.getInstance((Activity) WebViewManager.this.mpWebView.getContext()).setPushEnabled(granted);
        }

        @Override
        public final void onPermissionDenied() {
            PushPrefs.getInstance((Activity) WebViewManager.this.mpWebView.getContext()).setPushPermissionAsked(Boolean.TRUE);
            PushPrefs.getInstance((Activity) WebViewManager.this.mpWebView.getContext()).setPushEnabled(Boolean.FALSE);
        }
    };

    /**
     * The screen showing the web view came back to the front: lets the web views' JavaScript
     * timers run again. Before setupWebView (the installer check closed the screen) there is none.
     */
    public final void setResume() {
        if (webView != null) webView.resumeTimers();
    }

    public static WebViewManager getInstance() {
        if (instance == null) {
            instance = new WebViewManager();
        }
        return instance;
    }

    public final void setupWebView(MPWebView webView, ProgressBar progressBar) {
        this.progressBar = progressBar;
        this.webView = webView;
        // Initial scale 1, together with overview mode and wide viewport below, lets pages open
        // zoomed out to fit their layout width.
        webView.setInitialScale(1);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // Replaces the WebView's own user agent with a fixed Chrome mobile string that carries the
        // device's release and model, so the page sees no WebView marker.
        String str = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + ";" + Build.MODEL + "; Pixel 2 Build/OPD3.170816.012) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/88.0.4324.182 Mobile Safari/537.36";
        // Logs the default agent before it is overwritten, with the WebView marker removed.
        AppLogger.logDebugMessage(webView.getContext(), "WebViewManager", "현재 에이전트 값 : ", webView.getSettings().getUserAgentString().replace("wv", ""));
        StringBuilder userAgent = androidx.activity.StringBuilderUtil.newBuilder(str);
        // Pages can recognise the app through this suffix on the agent.
        userAgent.append("/gfr-android");
        webView.getSettings().setUserAgentString(userAgent.toString());
        // JavaScript is only turned on when the app marker made it into the user agent
        if (webView.getSettings().getUserAgentString().replace("wv", "").contains("/gfr-android")) {
            webView.getSettings().setJavaScriptEnabled(true);
        } else {
            webView.getSettings().setJavaScriptEnabled(false);
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setGeolocationEnabled(true);
        // These calls are deprecated on later platforms, so they are made only up to API 26.
        if (Build.VERSION.SDK_INT <= 26) {
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.getSettings().setEnableSmoothTransition(true);
        }
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Web database storage goes in the app's private "database" directory.
        webView.getSettings().setDatabasePath(webView.getContext().getDir("database", Context.MODE_PRIVATE).getAbsolutePath());
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setTextZoom(100);
        // The mixed-content mode and third-party cookie settings need API 21; older devices only
        // get plain cookie acceptance.
        if (Build.VERSION.SDK_INT < 21) {
            CookieManager.getInstance().setAcceptCookie(true);
        } else {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        webView.setLongClickable(true);
        // Long presses go to LinkLongClickListener, which is given this manager.
        webView.setOnLongClickListener(new LinkLongClickListener(this));
        // The second argument is the global name under which page scripts reach each object.
        webView.addJavascriptInterface(new JsBridge(), "skyDroid");
        webView.addJavascriptInterface(new RichClickBridge(), "pms");
    }

    /**
     * The "pms" object the rich message script (MessageListFetcher) calls: its links are rewritten,
     * and each press is kept in click_list until a registration sends it with clickMsg.m.
     */
    public final class RichClickBridge {

        @JavascriptInterface
        public boolean isReplaceLink() {
            return true;
        }

        @JavascriptInterface
        public void addRichClick(String msgId, String linkSeq, String msgPushType) {
            // Multi-process mode lets other processes reading "pref_pms" see the saved list.
            SharedPreferences prefs = WebViewManager.this.webView.getContext().getSharedPreferences("pref_pms", Context.MODE_MULTI_PROCESS);
            JSONArray clicks;
            try {
                // A missing list reads as "", which fails to parse, so the first click starts a
                // new empty array.
                clicks = new JSONArray(prefs.getString("click_list", ""));
            } catch (Exception e) {
                clicks = new JSONArray();
            }
            try {
                clicks.put(new JSONObject().put("msgId", msgId).put("linkSeq", linkSeq).put("msgPushType", msgPushType));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Every press is appended, including repeats of the same msgId and linkSeq; commit
            // writes synchronously before the JavaScript call returns.
            prefs.edit().putString("click_list", clicks.toString()).commit();
        }
    }

    /**
     * Methods exposed as "skyDroid". The WebView calls them on a background thread, which is why
     * UI work is posted with runOnUiThread.
     */
    public final class JsBridge {

        /**
         * Gives ShareTarget and anonymous callbacks a path back to the outer manager.
         */
        final WebViewManager manager() {
            return WebViewManager.this;
        }

        @JavascriptInterface
        public void openPermissionPop() {
            new PermissionRequest();
            PermissionRequest.Builder builder = new PermissionRequest.Builder();
            builder.callback = WebViewManager.this.permissionCallback;
            // The callback fires with the outcome and updates the push preferences as above.
            builder.permissions = new String[]{"android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};
            builder.show();
        }

        @JavascriptInterface
        public void openInExternalBrowser(String str) {
            // Any string the page passes is parsed and opened by whatever app handles VIEW for it.
            WebViewManager.this.webView.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str)));
        }

        /**
         * Order: store cust_id, compare it with logined_cust_id, clear messages for a new user,
         * then call loginPms.m. The callback below runs once SettingsUpdateCallback has handled
         * the response.
         */
        @JavascriptInterface
        public void pmsLogIn(String str) {
            AppLogger.logDebugMessage((Activity) WebViewManager.this.mpWebView.getContext(), "pmsLogIn interface custId : ", str);
            Activity activity = (Activity) WebViewManager.this.mpWebView.getContext();
            LoginCheckRequester requester = new LoginCheckRequester(activity);
            ApiClient.ResultCallback callback = new ApiClient.ResultCallback() {
                @Override
                public final void onResult(String code, JSONObject jSONObject) {
                    if ("000".equals(code)) {
                        MessageListFetcher fetcher = new MessageListFetcher((Activity) WebViewManager.this.mpWebView.getContext());
                        PushMessageListHandler listCallback = new PushMessageListHandler(WebViewManager.this);
                        fetcher.showLoading = false;
                        // Message group 999999 and deleted rows are excluded, so the newest id
                        // comes from visible messages only.
                        Cursor cursor = fetcher.database.rawQuery("SELECT USER_MSG_ID FROM TBL_MSG WHERE DEL_YN='N' AND MSG_GRP_CD!='999999' ORDER BY USER_MSG_ID DESC LIMIT 1");
                        // Newest stored message id, or "-1" when there is none
                        String lastMsgId;
                        try {
                            if (cursor.moveToFirst()) {
                                lastMsgId = cursor.getString(0);
                            } else {
                                lastMsgId = "";
                            }
                            if (TextUtils.isEmpty(lastMsgId)) {
                                lastMsgId = "-1";
                            }
                        } catch (Exception e) {
                            lastMsgId = "-1";
                        } finally {
                            if (cursor != null && !cursor.isClosed()) {
                                cursor.close();
                            }
                        }
                        fetcher.lastUserMsgId = lastMsgId;
                        // With no local messages, lastMsgId is "-1" and type "P", a full first
                        // page; otherwise "N", messages after that id. For example, newest id "57"
                        // gives type "N" from "57".
                        fetcher.type = lastMsgId.equals("-1") ? "P" : "N";
                        fetcher.baseId = "-1";
                        fetcher.page = "1";
                        fetcher.rowCount = "20";
                        fetcher.callback = listCallback;
                        // The arguments repeat the fields just set: base id "-1", page "1", 20
                        // rows per request.
                        fetcher.fetch(fetcher.type, fetcher.lastUserMsgId, "-1", "1", "20", listCallback);
                    }
                }
            };
            try {
                androidx.activity.PrefsUtil.putString(activity, "cust_id", str);
                // If logined_cust_id was never stored, the lookup does not match, so a first login
                // also clears the tables; a null str throws here and the catch swallows it before
                // any request.
                if (!str.equals(androidx.activity.PrefsUtil.getString(activity, "logined_cust_id"))) {
                    ApmsLog.debug("LoginPms:new user");
                    DatabaseHelper database = requester.database;
                    database.delete("TBL_MSG_GRP", null, null);
                    database.delete("TBL_MSG", null, null);
                    database.delete("TBL_LOGS", null, null);
                }
                requester.apiClient.request("loginPms.m", requester.createParams(str), new SettingsUpdateCallback(requester, callback));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The argument must be a JSON object; invalid JSON is logged and no request is sent.
         */
        @JavascriptInterface
        public void pmsZalreRen(String str) {
            try {
                JSONObject jSONObject = new JSONObject(str);
                new ZalreRenManager((Activity) WebViewManager.this.mpWebView.getContext()).requestZalreRen(jSONObject, new ApiClient.ResultCallback() {
                    @Override
                    public void onResult(String str2, JSONObject jSONObject2) {
                        if ("000".equals(str2)) {
                            try {
                                // On success the same JSON's custId drives a full pmsLogIn, so
                                // this call also refreshes the message list; without custId,
                                // getString throws and the login is skipped.
                                AppLogger.logDebugMessage((Activity) JsBridge.this.manager().mpWebView.getContext(), "pmsZalreRen interface final obj data : ", jSONObject.getString("custId"));
                                JsBridge.this.pmsLogIn(jSONObject.getString("custId"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * After a successful read report, the stored badge count is broadcast to PushReceiver so
         * the launcher badge can be updated.
         */
        @JavascriptInterface
        public void pmsReadMessage(String str) {
            new ReadMsgSender((Activity) WebViewManager.this.mpWebView.getContext()).sendReadMsg(str, new ApiClient.ResultCallback() {
                @Override
                public void onResult(String str2, JSONObject jSONObject) {
                    if ("000".equals(str2)) {
                        AppLogger.logDebugMessage((Activity) JsBridge.this.manager().mpWebView.getContext(), "pmsReadMessage obj data : ", jSONObject);
                        SharedPreferences sharedPreferences = BadgeManager.getInstance((Activity) JsBridge.this.manager().mpWebView.getContext()).context.getSharedPreferences("pref_pms", Context.MODE_MULTI_PROCESS);
                        sharedPreferences.edit();
                        int i = -1;
                        try {
                            // The count defaults to -1 when it was never stored, and stays -1 if
                            // the stored value has another type and getInt throws.
                            i = sharedPreferences.getInt("pref_badge_count", -1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        BadgeManager badgeManager = BadgeManager.getInstance((Activity) JsBridge.this.manager().mpWebView.getContext());
                        Intent intent = new Intent(badgeManager.context, PushReceiver.class);
                        intent.setAction("pushreceiver.badge.action");
                        // Badge type 3 is sent with the count as extra; the receiver decides what
                        // both mean.
                        intent.putExtra("pushreceiver.badge.type", 3);
                        intent.putExtra("pushreceiver.badge.extra", i);
                        badgeManager.context.sendBroadcast(intent);
                    }
                }
            });
        }

        @JavascriptInterface
        public void pmsDeleteMessage(String str) {
        }

        @JavascriptInterface
        public void pmsResetNewCount(String str) {
        }

        @JavascriptInterface
        public void shareInstagram(String str) {
            if (WebViewManager.this.shareData == null) {
                return;
            }
            try {
                // The page sends a JSON object; a missing shareImageUrl key throws JSONException
                // and is only logged.
                Uri uri = Uri.parse(new JSONObject(str).getString("shareImageUrl"));
                String sourceApp = AppConfig.getSourceApplication(WebViewManager.this.webView.getContext());
                // Glide answers a cached image on the calling thread: load on the UI thread, where the share and its error dialog run
                ((Activity) WebViewManager.this.webView.getContext()).runOnUiThread(() -> Glide.with(WebViewManager.this.webView.getContext()).asBitmap().load(uri).into(new ShareTarget(sourceApp)));
            } catch (JSONException e) {
                AppLogger.logDebugMessage(WebViewManager.this.webView.getContext(), "shareSns exception : ", e.getMessage().toString());
            }
        }

        @JavascriptInterface
        public void shareSns(JSONObject jSONObject) {
            BrowserWebViewClient data = WebViewManager.this.shareData;
        }

        @JavascriptInterface
        public void setAppNo(final String str) {
            if (WebViewManager.this.shareData == null) {
                return;
            }
            ((Activity) WebViewManager.this.mpWebView.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences.Editor editor = PushPrefs.getInstance(JsBridge.this.manager().webView.getContext()).editor;
                    editor.putString("appNo", str);
                    editor.apply();
                    MainApplication.getInstance().showDialog(JsBridge.this.manager().webView.getContext(), "로그인", "로그인 되었습니다.");
                }
            });
        }

        @JavascriptInterface
        public void goodsDetail(String str) {
            if (WebViewManager.this.shareData == null) {
                return;
            }
            Intent intent = new Intent((Activity) WebViewManager.this.mpWebView.getContext(), DetailActivity.class);
            // The page's string is appended as the path after the shop's base address, for example
            // "goods/12" opens that product page in DetailActivity.
            intent.setData(Uri.parse("https://www.shop.example/" + str));
            WebViewManager.this.webView.getContext().startActivity(intent);
        }

        @JavascriptInterface
        public String getAppNo() {
            if (WebViewManager.this.shareData == null) {
                // Null reaches JavaScript as null, so pages cannot tell a disabled bridge from an
                // unset number.
                return null;
            }
            return PushPrefs.getInstance(WebViewManager.this.webView.getContext()).getAppNo();
        }

        @JavascriptInterface
        public void pushSettingActivity() {
            if (WebViewManager.this.shareData == null) {
                return;
            }
            ((Activity) WebViewManager.this.mpWebView.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent((Activity) JsBridge.this.manager().mpWebView.getContext(), PushSettingsActivity.class);
                    JsBridge.this.manager().webView.getContext().startActivity(intent);
                }
            });
        }

        // Receives the downloaded share image and hands it to Instagram on the UI thread
        final class ShareTarget extends CustomTarget<Bitmap> {
            /**
             * Source application id read from AppConfig when the share was requested, passed to
             * Instagram with the image.
             */
            final String sourceApp;

            ShareTarget(String sourceApp) {
                this.sourceApp = sourceApp;
            }

            JsBridge bridge() {
                return JsBridge.this;
            }

            @Override
            public final void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                Bitmap bitmap = (Bitmap) resource;
                try {
                    ((Activity) JsBridge.this.manager().webView.getContext()).runOnUiThread(new InstagramShareTask(this, bitmap));
                } catch (ActivityNotFoundException e) {
                    // Glide calls this on the main thread, so runOnUiThread runs the task at once
                    // and an ActivityNotFoundException from its startActivity arrives here. The
                    // error dialog takes its title, message and both button labels from app string
                    // resources; ShareErrorClickListener handles the presses.
                    Context context = JsBridge.this.manager().webView.getContext();
                    WebViewManager manager = JsBridge.this.manager();
                    DialogHelper.showDialog(context, manager.mpWebView.getContext().getResources().getString(2131755121),
                            manager.mpWebView.getContext().getResources().getString(2131755120),
                            manager.mpWebView.getContext().getResources().getString(2131755260), new ShareErrorClickListener(this),
                            manager.mpWebView.getContext().getResources().getString(2131755259), true);
                }
            }

            @Override
            public final void onLoadCleared(Drawable placeholder) {
                // Glide calls this when the request is cleared; the bitmap is not kept anywhere
                // here, so there is nothing to release, only a log line.
                AppLogger.logMessage(WebViewManager.this.webView.getContext(), "shareSns onLoadCleared");
            }
        }
    }
}
