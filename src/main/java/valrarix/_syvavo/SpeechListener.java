/*
 * Takes no arguments, so a listener learns only that playback ended, not what was played.
 */
package valrarix._syvavo;

/**
 * Told by a PhrasePlayer when the last phrase of what it was asked to speak has played.
 */
public interface SpeechListener
{
	public void onSpeechFinished();
}
