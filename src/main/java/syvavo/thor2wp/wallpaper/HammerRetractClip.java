/*
 * Fades the notification overlay across the total length of the hammer_retract animation.
 */
package syvavo.thor2wp.wallpaper;

/**
 * Lasts as long as the hammer's retract and fades the notification overlay out over it.
 */
class HammerRetractClip extends AnimClip
{
    private final ThorWallpaper owner;

    HammerRetractClip(ThorWallpaper owner)
    {
        this.owner = owner;
    }

    @Override
    public float getDuration()
    {
        return owner.hammerMotion.getAnimation("hammer_retract").getTotalDuration();
    }

    @Override
    protected void onAdvance(float deltaTime)
    {
        // getElapsed already includes this step. Example: duration 0.5 and elapsed 0.2 give alpha
        // 0.6; past 0.5 the result is clamped to 0.
        owner.notifyAlpha = Math.max(0.0f, 1.0f - getElapsed() / getDuration());
    }
}
