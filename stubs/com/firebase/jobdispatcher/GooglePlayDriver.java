/* Stand-in for the job dispatcher's GooglePlayDriver, the device's scheduler (Google Play services). */
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {

    /**
     * Empty here; the library's driver uses the context.
     */
    public GooglePlayDriver(Context context) {
    }
}
