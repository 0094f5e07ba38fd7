/*
 * Robolectric tests for MainActivity's WebView: which links and extras load a URL, how back moves
 * through history and leaves some hosts, page loads driving the progress bar, popup windows, file
 * choosing and downloads. The class-wide shadow supplies FileChooserParams.parseResult so a
 * chooser result can become URIs. Tests start with launch, drive the clients the activity
 * installed on its WebView through the shadow, and read the last loaded URL back. denyThenGrant is
 * public and static so other tests can walk the same storage permission flow.
 */
package m.lottegfr.kway.view.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.os.*;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.webkit.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.lang.reflect.Proxy;
import java.util.*;

import app.push.LinkLongClickListener;
import app.web2.BrowserChromeClient;
import m.lottegfr.kway.Hosts;
import m.lottegfr.kway.R;
import permissions.PermissionRequestActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainWebViewTest.ShadowFileChooserParams.class)
public class MainWebViewTest {
    /** Robolectric's WebView has no provider to read a chooser's answer: the platform's rule. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // Only RESULT_OK yields an array, holding the intent's data as its single entry; every
            // other code gives null, which is how a cancel reaches the page.
            return resultCode == Activity.RESULT_OK ? new Uri[]{data.getData()} : null;
        }
    }

    /**
     * Prefix joined onto page names in the assertions, e.g. SHOP + "main" for the home page.
     */
    private static final String SHOP = "https://www.shop.example/";
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void hosts() throws Exception {
        Hosts.start();
    }

    /** A cold start by a link still ends the splash; other hosts, and other sites' pages, are ignored. */
    @Test
    public void linksLoadTheirUrl() {
        // Cold start by an openurl link: its url parameter is loaded instead of the home page, and
        // the splash must still end after the page start and 5000 ms.
        ActivityController<MainActivity> controller = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("shopapp://openurl?url=" + SHOP + "e")));
        WebView web = controller.get().webView;
        View splash = controller.get().findViewById(R.id.introLayout);
        shadowOf(web).getWebViewClient().onPageStarted(web, loaded(web), null);
        Hosts.advance(5000);
        assertNull(splash.getParent());
        String seen = loaded(web);
        // Each link goes to the running screen. The form with the whole URL as host loads it with
        // its query (h?a=1); the unknown host "other" loads nothing, which is why the expected
        // string repeats SHOP + "k".
        for (String link : new String[]{"shopapp://deeplink?url=" + SHOP + "d", "shopapp://https://www.shop.example/h?a=1",
                "kakaoshop://kakaolink?url=" + SHOP + "k", "shopapp://other?url=" + SHOP + "o"}) {
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            seen += " " + loaded(web);
        }
        // A plain intent with a "link" extra also loads its URL, the last expected entry SHOP +
        // "p".
        controller.newIntent(new Intent().putExtra("link", SHOP + "p"));
        assertEquals(SHOP + "e " + SHOP + "d " + SHOP + "h?a=1 " + SHOP + "k " + SHOP + "k " + SHOP + "p", seen + " " + loaded(web));
        // Other-site URLs in either scheme, a deeplink with no url and a URI with no host all
        // leave the page alone, so SHOP + "p" stays the last load.
        for (String link : new String[]{"shopapp://openurl?url=https://other.example/o", "shopapp://https://other.example/h",
                "shopapp://deeplink", "shopapp:nohost", "kakaoshop://kakaolink?url=https://other.example/k"}) {
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
        controller.newIntent(new Intent().putExtra("link", "https://other.example/p"));
        assertEquals(SHOP + "p", loaded(web));
        // On a fresh launch an other-site link extra is dropped and the home page loads.
        assertEquals(SHOP + "main", loaded(launch(new Intent().putExtra("link", "https://other.example/p")).get().webView));
    }

    @Test
    public void backGoesBackLeavesPaymentsAndExitsOnSecondPressAtRoot() {
        MainActivity activity = launch(new Intent()).get();
        WebView web = activity.webView;
        // History main, item, cart: one press returns to item.
        assertEquals(SHOP + "item", back(activity, web, SHOP + "main", SHOP + "item", SHOP + "cart"));
        activity.onBackPressed(); // within 500 ms: ignored
        // Two pages on a login host: a single press leaves both and shows item again.
        assertEquals(SHOP + "item", back(activity, web, "https://nid.naver.com/a", "https://nid.naver.com/b"));
        // On this payment page the press doesn't move, and the same URL is still shown.
        assertEquals("https://smpay.kcp.co.kr/", back(activity, web, "https://smpay.kcp.co.kr/"));
        // From the order page, back clears the history and reloads the home page rather than
        // stepping back.
        back(activity, web, "https://pay.shop.example/order");
        assertTrue(shadowOf(web).wasClearHistoryCalled());
        assertEquals(SHOP + "main", loaded(web));

        // At the root with nothing to go back to, the first press only shows the finish toast.
        back(activity, web);
        assertEquals(app.getString(R.string.app_finish_message), ShadowToast.getTextOfLatestToast());
        // A press coming 1500 ms after the toast does not kill the process; only the press right
        // after it does, so exiting needs two presses close together.
        Hosts.advance(1500);
        activity.onBackPressed();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        activity.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void webViewIsSetUpAndPageLoadsToggleTheProgressBar() {
        ActivityController<MainActivity> controller = launch(new Intent());
        ProgressBar bar = controller.get().progressBar;
        WebView web = controller.get().webView;
        // Checks the WebView setup: user agent suffix, JavaScript and DOM storage, the JS
        // interface name, the link long-click listener, and pause and resume forwarded to the
        // WebView.
        assertTrue(web.getSettings().getUserAgentString().endsWith("Safari/537.36/gfr-android") && web.getSettings().getJavaScriptEnabled()
                && web.getSettings().getDomStorageEnabled());
        assertTrue(shadowOf(web).getJavascriptInterface("skyDroid") != null && shadowOf(web).getOnLongClickListener() instanceof LinkLongClickListener);
        controller.pause().resume();
        assertTrue(shadowOf(web).wasOnPauseCalled() && shadowOf(web).wasOnResumeCalled());

        // A page start shows the bar and chrome progress sets it, so 40 gives "0/40" with
        // View.VISIBLE being 0.
        shadowOf(web).getWebViewClient().onPageStarted(web, SHOP, null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE + "/40", bar.getVisibility() + "/" + bar.getProgress());
        new BrowserChromeClient(controller.get(), null).onProgressChanged(web, 60); // no bar given: the shared one
        assertEquals(60, bar.getProgress());
        // Finishing the page hides the bar as INVISIBLE, keeping its space in the layout.
        shadowOf(web).getWebViewClient().onPageFinished(web, SHOP);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        shadowOf(web).getWebViewClient().onPageStarted(web, SHOP + "slow", null); // never finishes: hidden after 5 s
        // The slow page never finishes; the wait for progress 100 is asserted, and 100 ms later
        // the bar must be hidden.
        assertTrue(Hosts.waitFor(() -> bar.getProgress() == 100));
        Hosts.advance(100);
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void popupOpensIntentFallbacksAndMarketLinksAndClosesItself() {
        // popup makes a child WebView through onCreateWindow; the dialog holding it is the latest
        // one shown.
        WebView popup = popup(launch(new Intent()).get());
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebViewClient client = shadowOf(popup).getWebViewClient();
        // An intent URL with an https fallback is handled (true), and the decoded fallback is
        // loaded into the popup.
        assertTrue(client.shouldOverrideUrlLoading(popup, request("intent://scan/#Intent;scheme=zxing;S.browser_fallback_url=https%3A%2F%2Fwww.shop.example%2Fapp;end")));
        assertEquals(SHOP + "app", loaded(popup));
        // A file: fallback is not loaded: false is returned and the popup keeps SHOP + "app".
        assertFalse(client.shouldOverrideUrlLoading(popup, request("intent://scan/#Intent;scheme=zxing;S.browser_fallback_url=file%3A%2F%2F%2Fsdcard%2Fa.html;end")));
        assertEquals(SHOP + "app", loaded(popup));
        // A market link starts an activity with that exact data string while one can be started.
        assertTrue(client.shouldOverrideUrlLoading(popup, request("market://details?id=com.example.other")));
        assertEquals("market://details?id=com.example.other", shadowOf(app).getNextStartedActivity().getDataString());
        shadowOf(app).checkActivities(true); // no store app: the link is left to the page
        assertFalse(client.shouldOverrideUrlLoading(popup, request("market://details?id=com.example.other")));
        shadowOf(app).checkActivities(false);
        // Ordinary shop URLs stay in the popup (false); onCloseWindow then dismisses the dialog
        // that holds it.
        assertFalse(client.shouldOverrideUrlLoading(popup, request(SHOP + "p")));
        assertTrue(dialog.isShowing());
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        assertFalse(dialog.isShowing());
    }

    /** The picked image, a cancel and a video (1101) reach the page; so does a popup's pick. */
    @Test
    public void chosenFileReachesThePage() {
        // Four chooser rounds, three on the main view and one in a popup, all collecting into
        // answers.
        MainActivity activity = launch(new Intent()).get();
        List<Uri[]> answers = new ArrayList<>();
        WebView[] views = {activity.webView, activity.webView, activity.webView, popup(activity)};
        int[] results = {Activity.RESULT_OK, Activity.RESULT_CANCELED, 1101, Activity.RESULT_OK};
        for (int i = 0; i < views.length; i++) {
            assertTrue(shadowOf(views[i]).getWebChromeClient().onShowFileChooser(views[i], answers::add, null));
            Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
            Intent picked = new Intent().setData(Uri.parse("content://images/" + i));
            // 1101 is sent straight to onActivityResult as its own request code; the others go
            // back through the chooser with their result codes.
            if (results[i] == 1101) activity.onActivityResult(1101, Activity.RESULT_OK, picked);
            else shadowOf(activity).receiveResult(chooser, results[i], picked);
        }
        assertEquals("[[content://images/0], null, [content://images/2], [content://images/3]]", Arrays.deepToString(answers.toArray()));
    }

    @Test
    public void downloadAsksForStorageThenEnqueuesUnderTheGuessedName() {
        WebView web = launch(new Intent()).get().webView;
        // The first download without storage permission only asks for it; after denyThenGrant the
        // same call enqueues.
        shadowOf(web).getDownloadListener().onDownloadStart(SHOP + "file?id=7", "UA/1", "attachment; filename=report.pdf;", "application/pdf", 1);
        assertEquals(app.getString(R.string.storage_permission_message), shadowOf(denyThenGrant(app)).getMessage().toString());
        shadowOf(web).getDownloadListener().onDownloadStart(SHOP + "file?id=7", "UA/1", "attachment; filename=report.pdf;", "application/pdf", 1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf((DownloadManager) app.getSystemService(Activity.DOWNLOAD_SERVICE)).getRequest(0));
        // The title comes from the Content-Disposition filename (report.pdf), and the user agent
        // travels as a request header.
        assertEquals("report.pdf " + SHOP + "file?id=7 [Pair{User-Agent UA/1}]", request.getTitle() + " " + request.getUri() + " " + request.getRequestHeaders());
        assertTrue(request.getDestination().getPath().endsWith("/Download/report.pdf"));
    }

    /** Denies the pending storage request and confirms the dialog, which opens the app's settings; then grants. */
    public static AlertDialog denyThenGrant(Application app) {
        // Skips earlier started intents until the permission screen's.
        Intent next;
        while (!(next = shadowOf(app).getNextStartedActivity()).getComponent().getClassName().equals(PermissionRequestActivity.class.getName())) ;
        PermissionRequestActivity screen = Robolectric.buildActivity(PermissionRequestActivity.class, next).setup().get();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals("[" + Manifest.permission.READ_EXTERNAL_STORAGE + "]", Arrays.toString(asked));
        // -1 denies the single permission; the dialog's positive button then opens this app's
        // details settings, found by skipping starts until that action.
        screen.onRequestPermissionsResult(1, asked, new int[]{-1});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Hosts.advance(0);
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals((next = shadowOf(app).getNextStartedActivity()).getAction())) ;
        assertEquals("package:" + app.getPackageName(), next.getDataString());
        // Granting only after the settings round lets a repeated download proceed.
        shadowOf(app).grantPermissions(asked);
        return dialog;
    }

    /**
     * Every launch passes the checks first and runs create through resume.
     */
    private static ActivityController<MainActivity> launch(Intent intent) {
        Hosts.behindChecks();
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static String loaded(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    /** Visits the pages, then presses back after the 500 ms debounce; returns the page shown. */
    private static String back(MainActivity activity, WebView web, String... pages) {
        // Entries are pushed in order, then the wall clock is polled until it is more than 500 ms
        // past lastBackPressTime.
        for (String page : pages) shadowOf(web).pushEntryToHistory(page);
        Hosts.waitFor(() -> System.currentTimeMillis() > activity.lastBackPressTime + 500);
        activity.onBackPressed();
        return web.getUrl();
    }

    private static WebView popup(MainActivity activity) {
        // onCreateWindow must return true and fill the transport sent in the message; the popup is
        // read back from it.
        WebView.WebViewTransport transport = activity.webView.new WebViewTransport();
        assertTrue(shadowOf(activity.webView).getWebChromeClient().onCreateWindow(activity.webView, false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        return transport.getWebView();
    }

    private static WebResourceRequest request(String url) {
        // Every method of the proxy returns the parsed URI, so it fits only calls that read
        // getUrl.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }
}
