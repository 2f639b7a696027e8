/*
 * A fixed-length clip that plays a sound resource when it completes. Each play uses a new
 * MediaPlayer, which MediaReleaseListener stops and releases at the end.
 */
package syvavo.thor2wp.wallpaper;

import android.media.MediaPlayer;

import valrarix._engine30.AppContext;

public class SoundEffectAnimation extends ConstantAnimation
{
    protected int soundResId;

    public SoundEffectAnimation(float duration, int soundResId)
    {
        super(duration);
        this.soundResId = soundResId;
    }

    public static void playSound(int soundResId)
    {
        // With the global sound flag off, no player is created at all.
        if (ThorWallpaperEngine.soundsEnabled)
        {
            MediaPlayer mp = MediaPlayer.create(AppContext.getContext(), soundResId);
            mp.setOnCompletionListener(new MediaReleaseListener());
            mp.start();
        }
    }

    @Override
    protected void onComplete()
    {
        playSound(soundResId);
    }

}
