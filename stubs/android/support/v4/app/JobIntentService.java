// Stand-in for the Android Support Library 27 (support-compat): android.support.v4.app.JobIntentService.
// enqueueWork starts the service; each delivered intent is handed to onHandleWork on a background
// thread, one at a time, and the service stops itself once its work is done.
package android.support.v4.app;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class JobIntentService extends Service {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService mExecutor;

    public JobIntentService() {
    }

    /**
     * The jobId is ignored and work always goes through startService, while the library schedules
     * a job through JobScheduler on API 26 and higher.
     */
    public static void enqueueWork(Context context, Class cls, int jobId, Intent work) {
        if (work == null) {
            throw new IllegalArgumentException("work must not be null");
        }
        context.startService(new Intent(work).setComponent(new ComponentName(context, cls)));
    }

    protected abstract void onHandleWork(Intent intent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, getClass().getSimpleName());
                t.setDaemon(true);
                return t;
            });
        }
        Intent work = intent != null ? intent : new Intent();
        mExecutor.execute(() -> {
            try {
                onHandleWork(work);
            } finally {
                mMainHandler.post(() -> stopSelf(startId));
            }
        });
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mExecutor != null) {
            mExecutor.shutdown();
        }
    }
}
