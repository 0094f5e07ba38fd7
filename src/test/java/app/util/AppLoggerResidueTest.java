/*
 * Covers two parts of AppLogger. convertBuffer copies a holder's ByteBuffer into a byte array
 * starting from index 0 of the buffer, whatever its position, and leaves that position unchanged.
 * With debug_log_flag set to Y, logDebug and logMessage write under the SWC_LOG tag and prefix
 * each line with the calling class and method.
 */
package app.util;

import static org.junit.Assert.*;

import android.app.Application;

import androidx.activity.PrefsUtil;
import app.data.BufferHolder;
import app.request.RequestContext;
import java.nio.ByteBuffer;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLoggerResidueTest {
    @Test
    public void convertsBuffersAndLogsUnderTheCaller() {
        // wrap(…, 2, 4).slice() views array bytes 2..5 as indices 0..3. Moving the position to 1
        // shows the copy still starts at index 0 and gives {2,3,4,5}.
        ByteBuffer slice = ByteBuffer.wrap(new byte[]{0, 1, 2, 3, 4, 5, 6}, 2, 4).slice();
        slice.position(1);
        BufferHolder holder = new BufferHolder(slice);
        Object bytes = AppLogger.INSTANCE.convertBuffer(() -> holder, new RequestContext()).get();
        assertArrayEquals(new byte[]{2, 3, 4, 5}, (byte[]) bytes);
        assertEquals(1, slice.position());

        Application app = RuntimeEnvironment.getApplication();
        PrefsUtil.putString(app, "debug_log_flag", "Y");
        AppLogger.logDebug(app, "tag", "text");
        AppLogger.logMessage(app, "plain");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SWC_LOG");
        // logDebug puts the tag in brackets before the text. logMessage, below, has no tag.
        assertEquals("AppLoggerResidueTest::convertsBuffersAndLogsUnderTheCaller> [tag] text", logs.get(0).msg);
        assertEquals("AppLoggerResidueTest::convertsBuffersAndLogsUnderTheCaller> plain", logs.get(1).msg);
    }
}
