/*
 * When its time is up, strikes lightning at the current camera offset and plays a short thunder
 * sound, once per run.
 */
package syvavo.thor2wp.wallpaper;

import syvavo.thor2wp.R;

/**
 * A lightning strike on the hammer, with thunder, once the given time has run.
 */
class ThunderClip extends ConstantAnimation
{
    private final ThorWallpaper owner;

    ThunderClip(ThorWallpaper owner, float time)
    {
        super(time);
        this.owner = owner;
    }

    @Override
    protected void onComplete()
    {
        // The offset is read at the moment of completion, so a moving camera changes where the
        // strike lands.
        owner.lightning.strikeAt(owner.cameraOffset);
        SoundEffectAnimation.playSound(R.raw.thunder_short);
    }
}
