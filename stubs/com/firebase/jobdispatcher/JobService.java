/*
 * Stand-in for the job dispatcher's JobService: the scheduler starts it as a Service, the job's tag
 * under JobParameters.EXTRA_TAG. onStartJob returns true while work goes on, which ends with
 * jobFinished and stops the service; one stopped before that hears onStopJob.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    private JobParameters running;

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    /**
     * needsReschedule is ignored here, so the job is never run again; in the library, true has the
     * job rescheduled by its retry strategy.
     */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        if (running == job) {
            running = null;
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = new JobParameters(intent == null ? null : intent.getStringExtra(JobParameters.EXTRA_TAG));
        if (!onStartJob(running)) jobFinished(running, false);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (running != null) onStopJob(running);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
