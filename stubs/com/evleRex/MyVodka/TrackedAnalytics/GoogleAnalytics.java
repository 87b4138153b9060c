package com.evleRex.MyVodka.TrackedAnalytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics tracker: the analytics service isn't rebuilt here, so each event is
 * written to the log.
 */
public class GoogleAnalytics {
    public void TrackerData(Context context, String category, String action, String label) {
        Log.i("GoogleAnalytics", category + " / " + action + " / " + label);
    }
}
