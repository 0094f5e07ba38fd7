/*
 * Hosts a second, portrait-only web view screen that opens the intent's data URL or the shop home
 * page. onCreate connects the chrome client and the page client to one progress bar, and it
 * publishes the client and the web view through the WebViewManager singleton so that shared code
 * acts on this screen's view. Lifecycle methods forward pause and resume to the web view, and
 * event-bus registration lasts from onStart to onStop. An inner permission handler turns the
 * stored download details into a DownloadManager request.
 */
package m.lottegfr.kway.view.detail;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.URLUtil;
import android.widget.ProgressBar;

import android.webkit.WebChromeClient;

import app.push.DialogHelper;
import app.push.PushPermissionHelper;
import app.push.WebViewManager;
import app.util.AppLogger;
import app.web2.BrowserChromeClient;
import app.web2.BrowserWebViewClient;

import bus.EventDispatcher;
import org.greenrobot.eventbus.Subscribe;

import config.UrlConfig;

import download.AppDownloadListener;

import app.event.Event;
import app.event.EventType;

import m.lottegfr.kway.R;
import m.lottegfr.kway.webkit.MPWebView;

import app.permission.PermissionCallback;

import androidx.appcompat.app.AppCompatActivity;

public class DetailActivity extends AppCompatActivity {

    public DetailActivity activity;
    public MPWebView webView;
    public BrowserWebViewClient webViewClient;

    public BrowserChromeClient webChromeClient;

    public ProgressBar progressBar;

    @Override
    @SuppressLint("WrongConstant")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_detail);

        }catch (Exception e ) {
            finish();
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 세로고정

        activity = this;
        webView = findViewById(R.id.detailWebView);
        progressBar = findViewById(R.id.detailProgress);


        webChromeClient = new BrowserChromeClient(activity, progressBar);

        webView.setWebChromeClient(webChromeClient);

        webViewClient = new BrowserWebViewClient(activity, progressBar);
        webView.setWebViewClient(webViewClient);

        // 전역 웹뷰클라이언트 셋팅 start
        WebViewManager.getInstance().shareData = webViewClient;
        // From here on the singleton refers to this activity's client and web view, so code that
        // goes through WebViewManager acts on this screen.
        WebViewManager.getInstance().setupWebView(webView, progressBar);
        WebViewManager.getInstance().webView = webView;
        // 전역 웹뷰클라이언트 셋팅 end


        // 다운로드 리스너
        webView.setDownloadListener(new AppDownloadListener(DetailActivity.this));

        Intent intent = getIntent();

        String url = "";

        // A deep link's data string is loaded as it is; without one the screen falls back to the
        // shop home path.
        if(intent.getDataString() != null) {
            url = intent.getDataString();
            webView.loadUrl(url);
        }else {
            url = "https://www.shop.example" + UrlConfig.homePath;
            webView.loadUrl(url);
        }
    }


    @Override
    @TargetApi(21)
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1101 goes to the chrome client's video handler and skips the superclass;
        // 1150 answers a pending file chooser.
        if(requestCode == 1101) {
            webChromeClient.videoViewOnActivityResult(requestCode, resultCode, intent);
            return;
        }else if(requestCode == 1150) {
            // With no pending callback the method returns without calling the superclass.
            if(webChromeClient.fileCallback == null) {
                return;
            }else {
                // parseResult turns the result code and the returned intent into the Uri array
                // (possibly null) that the page waits for. The callback is then cleared so it is
                // answered only once.
                webChromeClient.fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                webChromeClient.fileCallback = null;
            }
        }
        // Only unhandled codes and a delivered 1150 result reach the superclass.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The page client is released after the superclass teardown. The field is then cleared, so
        // a later reflective call in onPause or onResume hits a null target, and its catch block
        // absorbs the error.
        webViewClient.release();
        webView = null;

    }

    /**
     * Events arrive only between onStart and onStop, because bus registration is tied to those
     * callbacks.
     */
    @Subscribe
    public void onEvent(Event event) {
        AppLogger.logDebugMessage(activity, "onEvent", event.type+"");

        if(event.type.equals(EventType.TYPE_WEB_PAGE_FINISH)) {
        }else if(event.type.equals(EventType.TYPE_WEB_SCROLL)) {
            boolean mIsScrolledOut = (boolean) event.data;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // WebView.onPause is reached through reflection. Any failure, including a null
            // webView, is only printed, so pausing never throws out of the lifecycle callback.
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(webView, (Object[]) null);

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The shared WebViewManager resumes first, then this screen's web view through the same
        // reflective pattern as onPause.
        WebViewManager.getInstance().setResume();

        try {
            Class.forName("android.webkit.WebView")
                    .getMethod("onResume", (Class[]) null)
                    .invoke(webView, (Object[]) null);

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventDispatcher.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventDispatcher.getInstance().unregister(this);
    }

    // 권한 요청 핸들러
    public final DownloadPermissionHandler downloadPermissionHandler = new DownloadPermissionHandler();

    // 다운로드 파일링크 처리
    public String downloadUrl;
    public String userAgent;
    public String contentDisposition;
    public String mimeType;

    // 내부 클래스로 PermissionCallback 구현
    public class DownloadPermissionHandler implements PermissionCallback {
        @Override
        public void onPermissionGranted() {
            try {
                // The request is built from downloadUrl, userAgent, contentDisposition and
                // mimeType at grant time, so these fields must hold the pending download's values
                // before this callback fires.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
                request.setMimeType(mimeType);
                request.addRequestHeader("User-Agent", userAgent);
                request.setDescription("Downloading file");

                // Set fileName using contentDisposition and mimetype
                String fileName = URLUtil.guessFileName(downloadUrl, contentDisposition, mimeType);
                // fileName의 마지막 글자가 ';'인 경우 제거
                if (fileName.endsWith(";")) {
                    // A name such as "report.pdf;" becomes "report.pdf", and that name is used
                    // both as the title and as the saved file name.
                    fileName = fileName.substring(0, fileName.length() - 1);
                }
                request.setTitle(fileName);

                // Allow scanning by the system media scanner
                request.allowScanningByMediaScanner();
                // The system notification stays visible while the download runs and after it
                // completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // Set destination public directory and file name
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                // Any failure while building or queueing the request is only printed, so the user
                // gets no download and no error.
                downloadManager.enqueue(request); // Enqueue the download request
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPermissionDenied() {
            // On denial a dialog explains why storage access is needed; its confirm button asks
            // for the permission again through PushPermissionHelper.
            DialogHelper.showDialog(activity, getResources().getString(R.string.storage_permission_title),
                    getResources().getString(R.string.storage_permission_message), getResources().getString(R.string.text_confirm),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PushPermissionHelper.requestPermission(activity);
                        }
                    }, getResources().getString(R.string.text_cancel),true);
        }
    }
}
