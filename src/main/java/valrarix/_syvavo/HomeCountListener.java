/*
 * Callback interface that receives a single integer count on every reading.
 */
package valrarix._syvavo;

/**
 * Told the count of missed calls each time it is read.
 */
public interface HomeCountListener
{
	void onHomeCount(int count);
}
