/*
 * Base activity for the main WebView screen. onCreate sets the layout, locks portrait, posts
 * NotificationSetupRunnable for 500 ms later and then calls the subclass's initLayout. While
 * started, the activity is registered on EventBus, and onEvent chains two server calls: the
 * app-save finish starts the app-info request. The app-info result is saved to PushPrefs, checked
 * against an MD5 of the app name and compared with the installed version. onResume closes the app
 * when it finds signs of root, a changed app label or a different package name.
 */
package app.main;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ProgressBar;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.config.AppConfig;
import app.config.DeviceUtil;
import app.event.Event;
import app.event.EventType;
import api.ApiClient;
import com.loopj.android.http.RequestParams;
import app.permission.PermissionCallback;
import app.push.DialogHelper;
import app.push.PushPrefs;
import app.push.WebViewManager;
import apms.StringUtil;
import app.util.AppLogger;
import app.web2.BrowserChromeClient;
import app.web2.BrowserWebViewClient;
import m.lottegfr.kway.MainApplication;
import m.lottegfr.kway.R;
import m.lottegfr.kway.view.main.MainActivity;
import m.lottegfr.kway.view.permission.PermissionActivity;
import m.lottegfr.kway.webkit.MPWebView;
import model.AppInfoModel;

public abstract class MainBaseActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Self-reference set in onCreate; helper classes such as the runnables and listeners reach the
     * activity through it.
     */
    public MainBaseActivity activity;

    public ViewGroup rootView;
    public SplashView splashScreen;

    public MPWebView webView;
    public ProgressBar progressBar;

    public BrowserWebViewClient webViewClient;
    public BrowserChromeClient webChromeClient;

    public String downloadUrl;
    public String userAgent;
    public String contentDisposition;
    public String mimeType;

    /**
     * Called last in onCreate, after activity has been set.
     */
    public abstract void initLayout();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If inflating the layout throws, finish() is requested but onCreate keeps going, so the
        // steps below still run.
        try {
            this.setContentView(R.layout.activity_main);
        } catch (Exception e) {
            finish();
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Must be set before initLayout runs and before the delayed NotificationSetupRunnable
        // reads activity.activity.
        activity = this;
        // A Handler built with no arguments uses the current thread's looper, which is the main
        // thread in onCreate, so push setup runs there about 500 ms later.
        new Handler().postDelayed(new NotificationSetupRunnable(this), 500);
        initLayout();
    }

    /**
     * Flags configReady, then opens PermissionActivity only while the permissionPopup preference
     * is false, which is also the default when the key is missing.
     */
    public final void checkPermissionPopup() {
        MainApplication.getInstance().configReady = true;
        AppLogger.logDebugMessage(activity, "onPermissionPop", "start ! " + PushPrefs.getInstance(activity).prefs.getBoolean("permissionPopup", false));
        if (!PushPrefs.getInstance(activity).prefs.getBoolean("permissionPopup", false)) {
            startActivity(new Intent(activity, PermissionActivity.class));
        }
    }

    /**
     * Dispatches on event.type. Both success branches persist the model through saveAppConfig, but
     * only the get branch checks the hash and version. The save-finish branch starts the get
     * request.
     */
    @Subscribe
    public void onEvent(Event event) {
        if (event.type.equals(EventType.API_APP_SAVE_SUCCESS)) {
            AppInfoModel appInfo = (AppInfoModel) event.data;
            AppLogger.logDebugMessage(activity, "setConfigGFR", "success[%d]", appInfo.toString());
            saveAppConfig(appInfo);
        } else if (event.type.equals(EventType.API_APP_SAVE_FAIL)) {
            AppLogger.logDebugMessage(activity, "setConfigGFR Fail", (Throwable) event.data);
        } else if (event.type.equals(EventType.API_APP_SAVE_FINISH)) {
            String appNo = (String) event.data;
            AppLogger.logDebugMessage(activity, "setConfigGFR onFinish", "appNo[%d]", appNo);
            try {
                RequestParams apiParams = new RequestParams();
                // The query string is built by plain concatenation; for example, appNo "12" gives
                // apiUrl?stId=<stId>&appNo=12, and a null appNo is appended as the text null.
                String url = AppConfig.apiUrl.concat("?stId=" + AppConfig.stId).concat("&appNo=" + appNo);
                ApiClient.setBaseUrl(AppConfig.apiHost);
                ApiClient.request(url, apiParams, new AppInfoCallback());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (event.type.equals(EventType.API_APP_GET_SUCCESS)) {
            AppInfoModel appInfo = (AppInfoModel) event.data;
            AppLogger.logDebugMessage(activity, "getAppMbrInfo", "success[%d]", appInfo.toString());
            saveAppConfig(appInfo);

            //hashCode check
            String hashKey = appInfo.getHashKey();
            // The expected key is the MD5 of the app_name string resource, encoded as UTF-8 and
            // written as lowercase hex.
            String hashVal = getString(R.string.app_name);
            String hex = null;
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(hashVal.getBytes("UTF-8"));
                byte[] bytes = md.digest();
                StringBuilder sb = new StringBuilder();
                for (byte aByte : bytes) {
                    // Adding 0x100 forces three hex digits and substring(1) keeps the last two, so
                    // every byte gives exactly two digits: 0x0A becomes 10a and then 0a, and -1
                    // becomes 1ff and then ff.
                    sb.append(Integer.toString((aByte & 0xFF) + 0x100, 16).substring(1));
                }
                hex = sb.toString();
            } catch (NoSuchAlgorithmException | UnsupportedEncodingException ignored) {
            }
            // If MD5 or UTF-8 were unavailable, hex stays null, and a null hashKey also fails
            // here. Either case, like any mismatch, takes the else branch and closes every
            // activity in the task.
            if (hashKey != null && hashKey.equals(hex)) {
                // Versions are compared number by number, e.g. "1.9" < "1.10" shows the dialog. A
                // part that is not a plain number throws NumberFormatException.
                if (DeviceUtil.compareVersions(DeviceUtil.getAppVersion(activity), appInfo.getVersion()) < 0) {
                    // Only a confirm button is passed, with null as the cancel text; confirming
                    // opens the store listing through UpdateClickListener.
                    DialogHelper.showDialog(activity, getResources().getString(R.string.update_title), getResources().getString(R.string.update_message), getResources().getString(R.string.text_confirm), new UpdateClickListener(activity), null, false);
                }
            } else {
                Toast.makeText(activity, "앱이 변조되어 실행을 종료합니다.", Toast.LENGTH_SHORT).show();
                finishAffinity();
            }
        } else if (event.type.equals(EventType.API_APP_GET_FAIL)) {
            AppLogger.logDebugMessage(activity, "getAppMbrInfo Fail [%s]", (Throwable) event.data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        /**
         * 루팅 체크 로직
         */
        boolean rooting = rootingCheck();

        // There is no return after finishAffinity, so the label and package checks below still run
        // and can each show their own toast.
        if (rooting) {
            Toast.makeText(activity, "비정상 디바이스로 앱을 실행하여 종료합니다.", Toast.LENGTH_SHORT).show();
            finishAffinity();
        }

        /*
         * 앱 명과 패키지명을 체크하여 변조 방지
         */
        Context context = activity;

        // If the package lookup throws, appLabel keeps this initial value and is compared as it is
        // with app_name below.
        String appLabel = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = DeviceUtil.getPackageName(context);
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            appLabel = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The label the package manager reports must equal the app_name resource exactly.
        if (!appLabel.equals(context.getString(R.string.app_name))) {
            Toast.makeText(activity, "앱 이름이 변조되어 앱을 종료합니다.", Toast.LENGTH_SHORT).show();
            finishAffinity();
        }

        String packageNm = DeviceUtil.getPackageName(activity);

        // The package name must match this literal exactly; any other application id closes the
        // app.
        if (!packageNm.equals("com.example.store")) {
            Toast.makeText(activity, "패키지가 변조되어 앱을 종료합니다.", Toast.LENGTH_SHORT).show();
            finishAffinity();
        }
    }

    /**
     * Returns true on the first sign of root. Build.TAGS containing test-keys decides true and
     * dev-keys decides false, both without any file check. Otherwise each path in
     * DeviceUtil.rootPaths is tried on its own, then with su, then with busybox, and last su is
     * started as a process.
     */
    private boolean rootingCheck() {
        boolean rooted = false;

        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            rooted = true;
        } else if (Build.TAGS != null && Build.TAGS.contains("dev-keys")) {
            rooted = false;
        } else {
            String[] paths = DeviceUtil.rootPaths;
            String path;
            for (int i = 0; i < paths.length; i++) {
                path = paths[i];
                // A listed path that exists by itself already counts as root.
                if (new File(path).exists()) {
                    rooted = true;
                    break;
                }
            }
            if (!rooted) {
                // check su binary
                for (int i = 0; i < paths.length; i++) {
                    path = paths[i];
                    if (new File(path, "su").exists()) {
                        rooted = true;
                        break;
                    }
                }
            }
            if (!rooted) {
                for (int i = 0; i < paths.length; i++) {
                    path = paths[i];
                    if (new File(path, "busybox").exists()) {
                        rooted = true;
                        break;
                    }
                }
            }
            // try running su
            if (!rooted) {
                try {
                    // Starting the process at all counts as root, and any exception leaves rooted
                    // false. The started process is not waited for.
                    Runtime.getRuntime().exec("su");
                    rooted = true;
                } catch (Exception e) {
                }
            }
        }

        return rooted;
    }

    @Override
    public void onStart() {
        super.onStart();

        AppLogger.logInfo(this, "이벤트 버스 등록");
        // Registered here and unregistered in onStop, so events the callbacks post while the
        // activity is stopped are not received by onEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        AppLogger.logInfo(this, "이벤트 버스 해제");
        EventBus.getDefault().unregister(this);
    }

    /**
     * Must run after setContentView, since it looks up the WebView and progress bar. It installs
     * both browser clients, hands the web client and the WebView to the WebViewManager singleton,
     * and sets the download listener.
     */
    public final void initWebView() {
        webView = findViewById(R.id.mainWebView);

        progressBar = findViewById(R.id.mainProgress);

        webChromeClient = new BrowserChromeClient(activity, progressBar);
        webView.setWebChromeClient(webChromeClient);

        webViewClient = new BrowserWebViewClient(activity, progressBar);
        webView.setWebViewClient(webViewClient);
        WebViewManager.getInstance().shareData = webViewClient;

        WebViewManager.getInstance().setupWebView(webView, progressBar);
        WebViewManager.getInstance().mpWebView = webView;

        // The cast requires this activity to be a MainActivity; any other subclass would throw
        // ClassCastException here.
        webView.setDownloadListener(new DownloadStartListener((MainActivity) this));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // webViewClient stays null when the installer check ends onCreate before initWebView.
        if (webViewClient != null) webViewClient.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // PUSH 관련
        switch (requestCode) {
            // 20000 is the request code NotificationSetupRunnable uses for POST_NOTIFICATIONS;
            // here the result is only logged.
            case 20000: {
                // The arrays are read in step, with grantResults[i] holding the outcome for
                // permissions[i].
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals("android.permission.POST_NOTIFICATIONS")) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            AppLogger.logDebug(activity, "푸쉬 권한 요청 결과 허용");
                        } else {
                            AppLogger.logDebug(activity, "푸쉬 권한 요청 결과 거부");
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies only the non-empty fields of appInfo, so an empty or missing value keeps what was
     * stored before. appNo and the server version go straight into the editor under appNo and
     * netVersion, and the four push flags go through PushPrefs setters.
     */
    public final void saveAppConfig(AppInfoModel appInfo) {
        if (!StringUtil.isEmpty(appInfo.getAppNo())) {
            SharedPreferences.Editor editor = PushPrefs.getInstance(activity).editor;
            editor.putString("appNo", appInfo.getAppNo());
            // apply() updates the in-memory preferences at once and writes them to disk in the
            // background.
            editor.apply();
        }
        if (!StringUtil.isEmpty(appInfo.getPushRcvYn()))
            PushPrefs.getInstance(activity).setAllPushYn(appInfo.getPushRcvYn());
        if (!StringUtil.isEmpty(appInfo.getPushAdvertRcvYn()))
            PushPrefs.getInstance(activity).setMarketingPushYn(appInfo.getPushAdvertRcvYn());
        if (!StringUtil.isEmpty(appInfo.getPushInfoRcvYn()))
            PushPrefs.getInstance(activity).setMessagePushYn(appInfo.getPushInfoRcvYn());
        if (!StringUtil.isEmpty(appInfo.getNightPushRcvYn()))
            PushPrefs.getInstance(activity).setNightPushYn(appInfo.getNightPushRcvYn());
        if (!StringUtil.isEmpty(appInfo.getVersion())) {
            SharedPreferences.Editor editor = PushPrefs.getInstance(activity).editor;
            editor.putString("netVersion", appInfo.getVersion());
            editor.apply();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // webView is assigned only in initWebView, so saving and restoring state rely on it having
        // run.
        webView.restoreState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    /**
     * 다운로드 권한 콜백
     */
    public final PermissionCallback downloadCallback = new PermissionCallback() {
        // Builds the download from the fields DownloadStartListener stored. Any exception while
        // building or enqueuing is printed, and nothing is downloaded.
        @Override
        public final void onPermissionGranted() {
            try {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
                request.setMimeType(mimeType);
                request.addRequestHeader("User-Agent", userAgent);
                request.setDescription("Downloading file");
                // The name is guessed from the URL, Content-Disposition and MIME type, and one
                // trailing semicolon is cut off; for example, report.pdf; becomes report.pdf.
                String fileName = URLUtil.guessFileName(downloadUrl, contentDisposition, mimeType);
                if (fileName.endsWith(";")) {
                    fileName = fileName.substring(0, fileName.length() - 1);
                }
                request.setTitle(fileName);
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // Saves into the public Downloads directory under the guessed name, with a
                // notification that stays after completion.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                ((DownloadManager) MainBaseActivity.this.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onPermissionDenied() {
            // Confirm starts PushPermissionHelper through PermissionDialogClickListener; cancel gets no
            // listener here.
            DialogHelper.showDialog(
                    activity,
                    activity.getResources().getString(R.string.storage_permission_title),
                    activity.getResources().getString(R.string.storage_permission_message),
                    activity.getResources().getString(R.string.text_confirm),
                    new PermissionDialogClickListener(activity),
                    activity.getResources().getString(R.string.text_cancel),
                    true
            );
        }
    };

    /**
     * Both outcomes record that push permission was asked; only a denial also sets pushConfigured
     * on MainApplication.
     */
    public final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public final void onPermissionGranted() {
            AppLogger.logDebugMessage(activity, "onPermissionGranted", "onPermissionGranted");
            PushPrefs.getInstance(activity).setPushPermissionAsked(true);
            PushPrefs.getInstance(activity).setPushEnabled(true);
        }

        @Override
        public final void onPermissionDenied() {
            PushPrefs.getInstance(activity).setPushPermissionAsked(true);
            PushPrefs.getInstance(activity).setPushEnabled(false);
            MainApplication.getInstance().pushConfigured = true;
        }
    };
}
