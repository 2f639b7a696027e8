/*
 * Static helper that passes an event's category, action, label and numeric value to the tracker's
 * trackEvent when a tracker is given.
 */
package valrarix._syvavo.analytics;

import android.content.Context;

import com.google.a.a.a.bh;

/**
 * Sends analytics events through a tracker that may not exist.
 */
public class AnalyticsUtil
{
	/**
	 * Tracks the event when there is a tracker; without one the event is dropped.
	 */
	public static void logEvent(Context context, bh tracker, String category, String action, String label, long value)
	{
		if(null != tracker)
		{
			tracker.trackEvent(category, action, label, value);
		}
	}
}
