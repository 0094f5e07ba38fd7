/*
 * Runs SkyWorker through a real WorkManager. The test initializes WorkManager itself with a
 * default Configuration, enqueues a one-time request for the worker, and polls the request's
 * WorkInfo while idling the main looper until it reaches a finished state, which must be
 * SUCCEEDED.
 */
package m.lottegfr.kway.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import m.lottegfr.kway.Hosts;

@RunWith(RobolectricTestRunner.class)
public class SkyWorkerTest {
    @BeforeClass
    public static void hosts() throws Exception {
        Hosts.start();
    }

    @Test
    public void workManagerRunsItToSuccess() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The manifest merges no WorkManager start-up provider: the host starts WorkManager as it would.
        WorkManager.initialize(app, new Configuration.Builder().build());
        OneTimeWorkRequest request = OneTimeWorkRequest.from(SkyWorker.class);
        WorkManager.getInstance(app).enqueue(request);
        // isFinished is true for succeeded, failed and cancelled alike, so the wait ends on any
        // outcome and the next assertion tells them apart.
        assertTrue(Hosts.waitFor(() -> state(app, request).isFinished()));
        assertEquals(WorkInfo.State.SUCCEEDED, state(app, request));
    }

    private static WorkInfo.State state(Context app, OneTimeWorkRequest request) {
        try {
            // get() blocks until the WorkInfo future completes; any exception from it is rethrown
            // as a RuntimeException.
            return WorkManager.getInstance(app).getWorkInfoById(request.getId()).get().getState();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
