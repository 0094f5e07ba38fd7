/*
 * Covers DetailActivity as opened from MainActivity's JavaScript bridge "skyDroid". goodsDetail
 * starts DetailActivity, whose web view loads the shop site at the given path and carries the
 * browser clients and the same bridge. Built without an intent, it loads the main page instead.
 * Its download listener is then called once before and once after MainWebViewTest.denyThenGrant,
 * and DownloadManager must end up with a request titled with the file name.
 */
package m.lottegfr.kway.view.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.webkit.DownloadListener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.push.WebViewManager;
import app.web2.BrowserChromeClient;
import app.web2.BrowserWebViewClient;
import m.lottegfr.kway.Hosts;
import m.lottegfr.kway.view.main.MainActivity;
import m.lottegfr.kway.view.main.MainWebViewTest;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    @BeforeClass
    public static void hosts() throws Exception {
        Hosts.start();
    }

    /** The bridge's goodsDetail opens the goods page (no URL: the home page); its downloads ask for storage too. */
    @Test
    public void goodsDetailOpensTheDetailScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Called before MainActivity is built, so its start-up checks read these values.
        Hosts.behindChecks();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears the starts made by MainActivity's setup, so the next start read is the one caused
        // by goodsDetail.
        shadowOf(app).clearNextStartedActivities();
        ((WebViewManager.JsBridge) shadowOf(main.webView).getJavascriptInterface("skyDroid")).goodsDetail("goods/123");
        // Building DetailActivity from the started intent passes it the goods path; the expected
        // URL is the shop's base with "goods/123" appended.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("https://www.shop.example/goods/123", shadowOf(detail.webView).getLastLoadedUrl());
        assertTrue(shadowOf(detail.webView).getWebViewClient() instanceof BrowserWebViewClient
                && shadowOf(detail.webView).getWebChromeClient() instanceof BrowserChromeClient
                && shadowOf(detail.webView).getJavascriptInterface("skyDroid") != null);
        // Without an intent there is no goods path, so the home page is loaded.
        DetailActivity home = Robolectric.buildActivity(DetailActivity.class).setup().get();
        assertEquals("https://www.shop.example/main", shadowOf(home.webView).getLastLoadedUrl());

        DownloadListener downloads = shadowOf(detail.webView).getDownloadListener();
        // The first download starts before storage permission is settled; only the repeat after
        // denyThenGrant has to leave a request at index 0.
        downloads.onDownloadStart("https://www.shop.example/a.zip", "UA/1", null, "application/zip", 1);
        MainWebViewTest.denyThenGrant(app);
        downloads.onDownloadStart("https://www.shop.example/a.zip", "UA/1", null, "application/zip", 1);
        DownloadManager manager = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
        // The request's title is the last path segment of the download URL.
        assertEquals("a.zip", shadowOf(shadowOf(manager).getRequest(0)).getTitle());
    }
}
