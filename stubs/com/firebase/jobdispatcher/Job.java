/*
 * Stand-in for the job dispatcher's Job and its Builder: a JobService to run under a tag. The device
 * scheduler's settings (recurrence, lifetime, trigger, retry) are accepted; nothing here runs on time.
 */
package com.firebase.jobdispatcher;

public final class Job {

    final String tag;
    final boolean replaceCurrent;

    private Job(String tag, boolean replaceCurrent) {
        this.tag = tag;
        this.replaceCurrent = replaceCurrent;
    }

    public static final class Builder {
        private String tag;
        private boolean replaceCurrent;

        /**
         * Service, recurrence, lifetime, trigger and retry are dropped here; the library's Job
         * keeps them.
         */
        public Builder setService(Class<? extends JobService> service) { return this; }

        public Builder setTag(String tag) { this.tag = tag; return this; }

        public Builder setRecurring(boolean recurring) { return this; }

        public Builder setLifetime(int lifetime) { return this; }

        public Builder setTrigger(Trigger trigger) { return this; }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) { return this; }

        public Builder setReplaceCurrent(boolean replaceCurrent) { this.replaceCurrent = replaceCurrent; return this; }

        public Job build() { return new Job(tag, replaceCurrent); }
    }
}
