/*
 * Runs as a WorkManager job that only writes one debug log line and returns success, so each
 * scheduled run ends at once and is never retried.
 */
package m.lottegfr.kway.fcm;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class SkyWorker extends Worker {

    public SkyWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.d("SkyWorker", "Performing long running task in scheduled job");
        return Result.success();

    }
}
