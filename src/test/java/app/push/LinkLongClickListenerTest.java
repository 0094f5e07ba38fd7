/*
 * Checks the long-press listener that MainActivity sets on its main web view. When the hit is an
 * anchor (SRC_ANCHOR_TYPE), the listener opens a dialog titled with the link and holding two
 * items: the first copies the link to the clipboard, and the second starts an ACTION_VIEW intent
 * for it. Any other hit type, shown here with IMAGE_TYPE, opens nothing, which the test proves by
 * the latest dialog staying the same object.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import m.lottegfr.kway.Hosts;
import m.lottegfr.kway.R;
import m.lottegfr.kway.view.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LinkLongClickListenerTest {
    @BeforeClass
    public static void hosts() throws Exception {
        Hosts.start();
    }

    @Test
    public void longPressOnLinkCopiesOrOpensIt() {
        Application app = RuntimeEnvironment.getApplication();
        Hosts.behindChecks();
        WebView web = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.mainWebView);
        // Only the string is used, as the hit result's extra; nothing is loaded from it.
        String link = "http://127.0.0.1/item/7";

        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(link, shadowOf(menu).getTitle());
        assertEquals(2, shadowOf(menu).getItems().length);
        shadowOf(menu).clickOnItem(0);
        assertEquals(link, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

        // The second long press reuses the anchor hit result set above, so it opens a fresh menu
        // with the same two items.
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(link, open.getDataString());

        // a long press beside a link shows no menu
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, link));
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }
}
