/*
 * Stand-in for FirebaseJobDispatcher, which hands jobs to the device's scheduler (Google Play
 * services). Here the schedule is a list of jobs by tag, kept per FirebaseApp like the other
 * stand-ins; the scheduler starts a job's JobService with the tag under JobParameters.EXTRA_TAG.
 */
package com.firebase.jobdispatcher;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class FirebaseJobDispatcher {

    private static FirebaseApp app;
    private static Map<String, Job> jobs;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** Records the job; one already under its tag stays unless the job replaces it. */
    public void mustSchedule(Job job) {
        Map<String, Job> schedule = schedule();
        if (job.replaceCurrent || !schedule.containsKey(job.tag)) {
            schedule.put(job.tag, job);
        }
    }

    public void cancel(String tag) {
        schedule().remove(tag);
    }

    public boolean isScheduled(String tag) {
        return schedule().containsKey(tag);
    }

    private static synchronized Map<String, Job> schedule() {
        if (jobs == null || app != FirebaseApp.getInstance()) {
            app = FirebaseApp.getInstance();
            jobs = new HashMap<>();
        }
        return jobs;
    }
}
