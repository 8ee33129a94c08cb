/* Stand-in for the job dispatcher's Trigger: the window, in seconds from now, in which a job runs. */
package com.firebase.jobdispatcher;

public final class Trigger {

    /**
     * Both bounds are ignored here; the library's trigger keeps the window in which the job may
     * run.
     */
    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger();
    }
}
