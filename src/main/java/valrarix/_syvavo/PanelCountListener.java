/*
 * Callback interface that receives a single integer count on every reading.
 */
package valrarix._syvavo;

/**
 * Told the count of unread Gmail messages each time it is read.
 */
public interface PanelCountListener
{
	void onPanelCount(int count);
}
