/*
 * Plays a sequence of raw sound resources back to back. speak resolves the keys to resource ids
 * and queues them, playNext creates and starts a MediaPlayer for the head of the queue, and
 * onCompletion releases that player and chains to the next. A non-null player field is the busy
 * flag these steps share. resetFlags empties the queue and drops the player without calling the
 * listener.
 */
package valrarix._syvavo;

import android.content.Context;
import android.media.MediaPlayer;

import valrarix._engine30.Log2;

import java.util.ArrayList;
import java.util.List;

/**
 * Speaks a list of phrase keys: each key names a raw sound resource, played one after the other.
 */
public class PhrasePlayer
implements MediaPlayer.OnCompletionListener
{
	protected final Context context;
	protected final List<Integer> queue = new ArrayList<Integer>();
	protected MediaPlayer player = null;
	protected SpeechListener listener = null;
	
	public PhrasePlayer(Context context)
	{
		this.context = context;
	}
	
	public void setListener(SpeechListener listener)
	{
		this.listener = listener;
	}
	
	public boolean isSpeaking()
	{
		return player != null;
	}
	
	/**
	 * Starts playing the sound of each key in order. Keys without a sound are skipped. Answers
	 * false, playing nothing, while still speaking or when no key has a sound that plays.
	 */
	public boolean speak(List<String> keys)
	{
		if (isSpeaking() == true)
			return false;
		
		queue.clear();
		
		for (String key : keys)
		{
			int id = context.getResources().getIdentifier(key, "raw", context.getPackageName());
			
			if (id != 0)
				queue.add(id);
			else
				Log2.warn("PhrasePlayer: no sound for " + key);
		}
		
		return playNext();
	}
	
	protected boolean playNext()
	{
		while (queue.isEmpty() == false)
		{
			// remove(0) takes the head even when create returns null, so a sound that won't play
			// is dropped and the loop tries the next one.
			player = MediaPlayer.create(context, queue.remove(0));
			
			if (player != null)
			{
				player.setOnCompletionListener(this);
				player.start();
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public void onCompletion(MediaPlayer mediaPlayer)
	{
		mediaPlayer.release();
		player = null;
		
		// The listener hears only when a completion finds the queue empty; speak and resetFlags
		// never call it.
		if (playNext() == false && listener != null)
			listener.onSpeechFinished();
	}
	
	/**
	 * Stops what is being spoken and drops the phrases still to come.
	 */
	public void resetFlags()
	{
		queue.clear();
		
		if (player != null)
		{
			player.release();
			player = null;
		}
	}
}
