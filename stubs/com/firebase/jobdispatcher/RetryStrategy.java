/* Stand-in for the job dispatcher's RetryStrategy: the back-off of a job that asks to be run again. */
package com.firebase.jobdispatcher;

public final class RetryStrategy {
    /**
     * Holds no back-off in this stub, unlike the library's linear retry strategy.
     */
    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy();
}
