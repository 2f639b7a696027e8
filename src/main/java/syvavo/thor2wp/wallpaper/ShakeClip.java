/*
 * When its time is up, onComplete asks the camera motion to shake with fixed arguments.
 */
package syvavo.thor2wp.wallpaper;

/**
 * Shakes the camera once the given time has run.
 */
class ShakeClip extends ConstantAnimation
{
    private final ThorWallpaper owner;

    ShakeClip(ThorWallpaper owner, float time)
    {
        super(time);
        this.owner = owner;
    }

    @Override
    protected void onComplete()
    {
        // onComplete fires once per run; reset lets it fire again.
        owner.cameraMotion.setShake(2.0f, 1.0f);
    }
}
