/* Stand-in for the job dispatcher's JobParameters: what a started job is told (its tag). */
package com.firebase.jobdispatcher;

public class JobParameters {

    public static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";

    private final String tag;

    JobParameters(String tag) { this.tag = tag; }

    public String getTag() { return tag; }
}
