package com.dortaro.app;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

public class SmsScanJobService extends JobService {
    public static void schedule(Context context) {
        context.getSystemService(JobScheduler.class).schedule(new JobInfo.Builder(1,
                new ComponentName(context, SmsScanJobService.class)).setPeriodic(15 * 60 * 1000L).build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        SmsInboxScanner.scanIfAllowed(this);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
