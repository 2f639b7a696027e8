/*
 * Stops and releases a media player when playback completes, so each one-shot sound frees its
 * player.
 */
package syvavo.thor2wp.wallpaper;

import android.media.MediaPlayer;

class MediaReleaseListener implements MediaPlayer.OnCompletionListener {

    @Override
    public void onCompletion(MediaPlayer player) {
        player.stop();
        player.release();
    }
}
