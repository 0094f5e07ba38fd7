/*
 * Runs the app's main web view screen. It proceeds only for a store-installed build, routes
 * incoming links, push payloads and permission results into the web view, and manages back
 * navigation and exit. Intents pass through handleIntent, which loads a checked shop URL or the
 * home page and picks the page client. Push-setting changes travel as bus events: SET_CONFIG_PMS
 * builds the settings model, and SET_CONFIG_PMS_SUCCESS posts it to the server. onStart stores the
 * device identifier that those settings send as tokenKey, and finish ends the whole process.
 */
package m.lottegfr.kway.view.main;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.widget.Toast;

import androidx.activity.PrefsUtil;
import android.webkit.WebChromeClient;

import api.ApiClient;

import app.push.PushPrefs;
import app.push.PushSettingsManager;
import app.push.WebViewManager;

import app.util.AppLogger;

import app.badge.BadgeManager;

import app.config.AppConstants;

import app.main.AppSaveCallback;
import app.main.AppStartRunnable;
import base.IntroAnimatorListener;
import app.main.MainBaseActivity;
import app.main.MainWebViewClient;
import app.main.MainWebViewClientOnce;
import app.main.SplashStarter;
import app.main.SplashView;

import bus.EventDispatcher;

import apms.StringUtil;

import config.ServerConfig;
import config.UrlConfig;

import app.event.Event;
import app.event.EventType;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.UUID;

import m.lottegfr.kway.MainApplication;
import m.lottegfr.kway.R;

import model.AppInfoModel;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;

import permissions.PermissionRequest;

import app.text.StringUtils;

public class MainActivity extends MainBaseActivity {

    /**
     * Time of the last back press acted on while the web view can go back; presses within 500 ms
     * of it are ignored.
     */
    public long lastBackPressTime = 0;
    /**
     * True for 1.5 s after a back press on the web view's first page; a second press within that
     * window exits.
     */
    public boolean exitPending = false;
    public Toast exitToast = null;
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()){
            // This is a debounce. With lastBackPressTime 1000, a press at 1300 is dropped (1300 is
            // not greater than 1500), and a press at 1600 is handled.
            if (System.currentTimeMillis() > lastBackPressTime + 500){
                lastBackPressTime = System.currentTimeMillis();
                WebBackForwardList webBackList = webView.copyBackForwardList();

                if(webBackList.getCurrentItem().getUrl().contains("nid.naver.com"))
                {
                    // Pages on this host step back two history entries at once instead of one.
                    webView.goBackOrForward(-2);
                }
                else if(
                        //kcp 결제창인경우 초기화면 부터 다시 시작
                        webBackList.getCurrentItem().getUrl().contains(ServerConfig.isProduction ? "smpay.kcp.co.kr" : "testsmpay.kcp.co.kr") ||
                                webBackList.getCurrentItem().getUrl().contains(UrlConfig.paymentHostOne)
                ) {
                    // Reaching here means the page matched the KCP payment host or paymentHostOne.
                    // Only a URL that also contains paymentHostOne or paymentHostTwo restarts from
                    // the home page with its history wiped. Any other such page ignores the press.
                    String[] paymentHosts = new String[]{UrlConfig.paymentHostOne, UrlConfig.paymentHostTwo};
                    String currentUrl = webView.getUrl();

                    Boolean contains =
                            Arrays.stream(paymentHosts).anyMatch(currentUrl::contains);

                    if(contains) {
                        webView.clearHistory();
                        webView.loadUrl("https://www.shop.example" + UrlConfig.homePath);
                    } else {
                        return;
                    }

                }
                else {
                    webView.goBack();
                }
            }
        }
        else
        {
            // The first press at the root only warns. The Handler clears exitPending 1500 ms
            // later, so a second press must come within that time to exit.
            if (!exitPending){
                exitToast = Toast.makeText(this,R.string.app_finish_message,Toast.LENGTH_SHORT);
                exitToast.show();

                exitPending = true;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 1500);
            } else {
                if (exitToast != null){
                    exitToast.cancel();
                }

                // Cookies are flushed before finish, because finish here kills the process at
                // once.
                CookieManager.getInstance().flush();
                finish();
            }
        }
    }

    @Override
    public void onEvent(Event event) {
        // The superclass handles the event first; this override then acts on load-URL requests and
        // on the two push-setting stages.
        super.onEvent(event);
        AppLogger.logDebugMessage(activity, "api error", "onEvent 페이지 로딩 호출");

        if(event.type.equals(EventType.TYPE_WEB_LOAD_URL)) {
            AppLogger.logDebugMessage(activity, "api error", "1 : TYPE_WEB_LOAD_URL");
            // The event data for TYPE_WEB_LOAD_URL must be a String. It is loaded without the
            // isShopUrl check that links and pushes go through.
            String url = (String) event.data;
            webView.loadUrl(url);
        } else if(event.type.equals(EventType.TYPE_WEB_TAB_CLICK)) {
            AppLogger.logDebugMessage(activity, "api error", "2 : TYPE_WEB_TAB_CLICK");
            // tab click event
        } else if (event.type.equals(EventType.SET_CONFIG_PMS)) {
            AppLogger.logDebugMessage(activity, "SET_CONFIG_PMS", "SET_CONFIG_PMS CALL");
            AppLogger.logDebugMessage(activity, "api error", "3 : SET_CONFIG_PMS");

            PushSettingsManager manager = PushSettingsManager.getInstance(activity);

            // A missing or empty stored token becomes "noToken", so the settings always carry a
            // non-empty token value.
            String tokenVal = PrefsUtil.getString(BadgeManager.getInstance(activity).store, "registration_id");

            if (TextUtils.isEmpty(tokenVal)) {
                tokenVal = "noToken";
            }

            // tokenKey is the identifier that onStart put in MainApplication. The three optional
            // opt-ins default to "N" when they were never stored.
            manager.applyPushSettings(AppInfoModel.builder()
                    .tokenVal(tokenVal)
                    .tokenKey(MainApplication.getInstance().uuid)
                    .appNo(PushPrefs.getInstance(activity).getAppNo())
                    .pushRcvYn(PushPrefs.getInstance(activity).getPushYn())
                    .pushAdvertRcvYn(PushPrefs.getInstance(activity).getCustomPrefs().getString("mktPushYn", "N"))
                    .pushInfoRcvYn(PushPrefs.getInstance(activity).getCustomPrefs().getString("msgPushYn", "N"))
                    .nightPushRcvYn(PushPrefs.getInstance(activity).getCustomPrefs().getString("nightPushYn", "N"))
                    .build());
        } else if (event.type.equals(EventType.SET_CONFIG_PMS_SUCCESS)) {
            AppLogger.logDebugMessage(activity, "api error", "4 : SET_CONFIG_PMS_SUCCESS");
            // The success event carries the AppInfoModel, whose fields are copied one to one into
            // the JSON body.
            AppInfoModel data = (AppInfoModel) event.data;
            AppLogger.logDebugMessage(activity, "SET_CONFIG_APP", "SET_CONFIG_APP_SUCCESS [%s]", data);
            try {
                // 푸시 수신 설정을 서버에 전송
                JSONObject object = new JSONObject();
                object.put("tokenVal", data.getTokenVal());
                object.put("tokenKey", data.getTokenKey());
                object.put("appOsCd", "10");
                object.put("pushRcvYn", data.getPushRcvYn());
                object.put("pushAdvertRcvYn", data.getPushAdvertRcvYn());
                object.put("pushInfoRcvYn", data.getPushInfoRcvYn());
                object.put("nightPushRcvYn", data.getNightPushRcvYn());
                // The query string is built by hand. For store id S and app number 7 the path
                // becomes pushConfigPath + "?stId=S&appNo=7", and the appNo part is left out when
                // it is empty.
                StringBuilder builder = new StringBuilder(UrlConfig.pushConfigPath);
                builder.append("?stId=");
                builder.append(UrlConfig.storeId);
                if (!StringUtil.isEmpty(data.getAppNo())) {
                    builder.append("&appNo=");
                    builder.append(data.getAppNo());
                }
                // ApiClient's base URL is set statically just before the post, and the response
                // goes to AppSaveCallback.
                ApiClient.setBaseUrl(UrlConfig.apiHost);
                ApiClient.post(activity, builder.toString(), object, new AppSaveCallback(activity));
            } catch (UnsupportedEncodingException | JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @TargetApi(21)
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results are routed as in DetailActivity: 1101 goes to the video handler without the
        // superclass, 1150 feeds the file chooser callback once and then clears it, and other
        // codes go to the superclass.
        if (requestCode == 1101) {
            webChromeClient.videoViewOnActivityResult(requestCode, resultCode, intent);
            return;
        } else if (requestCode == 1150) {
            if ( webChromeClient.fileCallback == null ) {
                return;
            } else {
                webChromeClient.fileCallback.onReceiveValue( WebChromeClient.FileChooserParams.parseResult( resultCode, intent ) );
                webChromeClient.fileCallback = null;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // 설치 경로를 반환
            String installer = getPackageManager().getInstallerPackageName(getPackageName());

            // Only an installer name that starts with the store package leads on to the web view.
            // A missing installer or any other one shows the toast and falls through to
            // finishAffinity.
            if (installer == null) {
                // installer가 null인 경우 동작
                // - 플레이스토어 이외로 설치된 경우 or 개발자 소스 등으로 실행된 경우 등..
                Toast.makeText(this, "앱이 변조되어 실행을 종료합니다.", Toast.LENGTH_SHORT).show();
            }else if (installer.startsWith("com.android.vending")) {
                // installer가 play 시작 문자열 같으면 정식설치로 판단
                // - 플레이스토어로 설치된 경우..
                initWebView();
                handleIntent(getIntent(), false);
                checkPermissionPopup();
                return;

            } else {
                // 플레이스토어 이외의 경로로 설치된 경우
                Toast.makeText(this, "앱이 변조되어 실행을 종료합니다.", Toast.LENGTH_SHORT).show();

            }
            finishAffinity();
        } catch (Exception e) {
            // Any exception from the check is rethrown unchecked, so the activity crashes instead
            // of exiting quietly.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        AppLogger.logDebugMessage(activity, "onNewIntent", intent);

        // An intent carrying a "permission" extra is treated as the end of the permission popup.
        // It never reaches handleIntent, so it does not change the loaded page.
        if (intent != null && intent.getStringExtra("permission") != null) {
            // The push settings are sent again only if the "pushAsk" flag was stored as true.
            if (PushPrefs.getInstance(activity).getCustomPrefs().getBoolean("pushAsk", false)) {
                EventDispatcher.getInstance().post(new Event(EventType.SET_CONFIG_PMS));
            }

            // 권한 팝업 출력 후 앱 권한 동의 완료로 세팅
            PushPrefs.getInstance(activity).setPermissionPopup(true);

            // READ_PHONE_STATE is requested here; when it is granted, onStart uses it to build the
            // device identifier from phone values.
            new PermissionRequest()
                    .builder()
                    .setPermissions(Manifest.permission.READ_PHONE_STATE)
                    .setCallback(permissionCallback)
                    .request();
        } else {
            // New intents are handled with isNewIntent set to true, which keeps the current page
            // client and skips the home-page fallback.
            handleIntent(intent, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Pause and resume reach WebView through reflection, and any failure is only printed.
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(webView, (Object[]) null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        WebViewManager.getInstance().setResume();

        try {
            Class.forName("android.webkit.WebView")
                    .getMethod("onResume", (Class[]) null)
                    .invoke(webView, (Object[]) null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        String UUID = PushPrefs.getInstance(activity).getUUID();
        AppLogger.logDebugMessage(activity, "SetUUID", StringUtils.concat("UUID ", UUID));

        // An empty stored UUID means no identifier has been made yet; a stored one is reused as it
        // is and only copied to MainApplication.
        if (UUID.length() == 0) {
            // Creating a unique UUID and saving it
            final TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            final String tmDevice, tmSerial, androidId;

            try {
                if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    // String concatenation turns a null device id, serial or Android ID into the
                    // text "null", so hashCode always has a string to work on.
                    tmDevice = "" + tm.getDeviceId();
                    tmSerial = "" + tm.getSimSerialNumber();
                    androidId = "" + android.provider.Settings.Secure.getString(activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                    // The most significant 64 bits come from the Android ID hash. The least
                    // significant bits are the device id hash shifted left by 32 and ORed with the
                    // serial hash.
                    UUID deviceUuid = new UUID(androidId.hashCode(),
                            (long) tmDevice.hashCode() << 32 | tmSerial.hashCode());
                    UUID = deviceUuid.toString();
                }
            } catch (SecurityException e) {
                // If reading phone values is refused at runtime, the Android ID alone is used.
                UUID = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            // Without the permission UUID is still empty at this point, so a random UUID is stored
            // instead.
            if (UUID.isEmpty()) UUID = java.util.UUID.randomUUID().toString();

            PushPrefs.getInstance(activity).setUUID(UUID);

            // A newly made identifier resets the permission-popup flag, so the popup counts as not
            // yet shown.
            PushPrefs.getInstance(activity).setPermissionPopup(false);
        }

        // This runs on every start, so MainApplication holds the identifier that push settings
        // send as tokenKey.
        MainApplication.getInstance().uuid = UUID;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cookies are written to storage whenever the screen stops, so they are already on disk
        // when finish kills the process.
        CookieManager.getInstance().flush();
    }

    @Override
    public void initLayout() {
        View.inflate(activity, R.layout.layout_intro, findViewById(R.id.mainInclude));

        // The readiness flags shared through MainApplication are reset each time the intro is laid
        // out, so a new splash cycle starts from false.
        MainApplication.getInstance().tokenReady = false;
        MainApplication.getInstance().pushReady = false;
        MainApplication.getInstance().configReady = false;
        MainApplication.getInstance().splashHiding = false;
        MainApplication.getInstance().pushConfigured = false;
        rootView = findViewById(R.id.introLayout);
        MainApplication.getInstance().splashView = rootView;

        splashScreen = new SplashView(activity, rootView);

        if (rootView.getVisibility() == View.VISIBLE) {

            SplashView splashView = splashScreen;

            View iv = splashView.introBg;
            try {
                // The intro background drifts 1 dp over 3 s, which is 3 px on a density-3 screen,
                // and IntroAnimatorListener receives the animation events.
                iv.animate().translationX(1 * iv.getResources().getDisplayMetrics().density)
                        .setInterpolator(new LinearInterpolator())
                        .setDuration(3000)
                        .setListener(new IntroAnimatorListener())
                        .start();
            } catch (Exception e) {
                e.printStackTrace();
            }

            new Handler().postDelayed(new SplashStarter(splashView), MainApplication.getInstance().timeoutMillis);
        }
    }

    public void scheduleDelayedTask() {
        // Posts AppStartRunnable after the same timeout the splash uses; handleIntent calls this
        // for a push link while splashHiding is still false.
        new Handler().postDelayed(new AppStartRunnable(this), MainApplication.getInstance().timeoutMillis);
    }

    public void handleIntent(Intent intent, boolean isNewIntent) {
        /* Uri 스킴 체크 */
        String queryParameter = "";
        // A data string that matches neither scheme falls through to the push-extra check below.
        if (intent.getDataString() != null) {
            AppLogger.logInfoMessage(activity, "getIntentExtra", intent.getDataString());
            String linkUrl = intent.getDataString();

            // For this scheme, a link whose "url" parameter is a shop page is loaded directly, and
            // a first load also installs MainWebViewClient.
            if (linkUrl.startsWith(getResources().getString(R.string.kakao_scheme)) && isShopUrl(Uri.parse(linkUrl).getQueryParameter("url"))) {
                Uri uri = Uri.parse(linkUrl);
                queryParameter = uri.getQueryParameter("url");

                webView.loadUrl(queryParameter);
                if (!isNewIntent) webView.setWebViewClient(new MainWebViewClient(MainActivity.this, activity, progressBar));
                return;
            }

            Log.d("TAG", "TEST00 LOAD URL " + linkUrl);
            if (linkUrl.contains(getString(R.string.app_scheme))) {
                Uri uri = Uri.parse(linkUrl);
                if ("http".equals(uri.getHost()) || "https".equals(uri.getHost())) {
                    queryParameter = linkUrl.replace(getString(R.string.app_scheme) + "://", "");
                } else if ("openurl".equals(uri.getHost())) {
                    queryParameter = uri.getQueryParameter("url");
                } else if ("deeplink".equals(uri.getHost())) {
                    queryParameter = uri.getQueryParameter("url");

                    // 외부 앱 항목으로 딥링크 수신시
                    if (isShopUrl(queryParameter)) webView.loadUrl(queryParameter);
                    if (!isNewIntent) webView.setWebViewClient(new MainWebViewClient(MainActivity.this, activity, progressBar));
                    return;

                } else {
                    return;
                }
                // An extracted URL that is not a shop page is dropped. The method still returns,
                // and a first load still gets MainWebViewClient without loading any page.
                if (isShopUrl(queryParameter)) webView.loadUrl(queryParameter);
                if (!isNewIntent) webView.setWebViewClient(new MainWebViewClient(MainActivity.this, activity, progressBar));
                return;
            }
        }

        // 푸쉬 수신시 URL 출력
        Bundle bundle = intent.getExtras();
        // A push link in the "link" extra, as NotificationClickResultActivity sends it, is loaded
        // only when it is a shop page.
        if (bundle != null && !StringUtil.isEmpty(bundle.getString("link")) && isShopUrl(bundle.getString("link"))) {
            webView.loadUrl(bundle.getString("link"));
            if (MainApplication.getInstance().splashHiding == false) scheduleDelayedTask();
            return;
        }

        AppLogger.logInfoMessage(activity, "onNewIntent", "" + isNewIntent);
        try {
            if (PrefsUtil.isDebugLogEnabled(activity) == true) {
                Log.i("SWC_LOG", AppLogger.buildLogMessage(""));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Only a first intent that nothing above handled loads the home page and installs
        // MainWebViewClientOnce; a new intent that reaches this point leaves the page as it was.
        if (!isNewIntent) {
            webView.loadUrl("https://www.shop.example" + UrlConfig.homePath);
            webView.setWebViewClient(new MainWebViewClientOnce(MainActivity.this, activity, progressBar));
        }
    }

    /**
     * Links from other apps and pushes open only pages of the shop's own web site in the web view.
     */
    private static boolean isShopUrl(String url) {
        Uri uri = Uri.parse(url == null ? "" : url);
        return ("https".equals(uri.getScheme()) || "http".equals(uri.getScheme()))
                && Uri.parse(AppConstants.webUrl).getHost().equals(uri.getHost());
    }

    @Override
    public void finish() {
        // Every call to finish ends the whole app process at once instead of only closing this
        // activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
