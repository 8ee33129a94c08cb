/*
 * Stand-in for FirebaseJobDispatcher, which hands jobs to the device's scheduler: here the schedule
 * is the jobs by tag, kept per FirebaseApp like the other stand-ins.
 */
package com.firebase.jobdispatcher;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class FirebaseJobDispatcher {

    private static FirebaseApp app;
    private static Map<String, Job> jobs;

    /**
     * The driver is ignored here; the library's dispatcher schedules jobs through it.
     */
    public FirebaseJobDispatcher(GooglePlayDriver driver) {
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** Records the job; one already under its tag stays unless the new one replaces it. */
    public void mustSchedule(Job job) {
        if (job.replaceCurrent || !schedule().containsKey(job.tag)) schedule().put(job.tag, job);
    }

    public void cancel(String tag) {
        schedule().remove(tag);
    }

    public boolean isScheduled(String tag) {
        return schedule().containsKey(tag);
    }

    private static synchronized Map<String, Job> schedule() {
        if (app != FirebaseApp.getInstance()) {
            app = FirebaseApp.getInstance();
            jobs = new HashMap<>();
        }
        return jobs;
    }
}
