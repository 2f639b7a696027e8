/*
 * Callback interface that receives a single integer count on every reading.
 */
package valrarix._syvavo;

/**
 * Told the count of unread SMS messages each time it is read.
 */
public interface SlideCountListener
{
	void onSlideCount(int count);
}
