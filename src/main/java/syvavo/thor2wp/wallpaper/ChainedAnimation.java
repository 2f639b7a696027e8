/*
 * Wraps another clip, using that clip's total duration as its own and passing advance and reset
 * through to it.
 */
package syvavo.thor2wp.wallpaper;

public class ChainedAnimation extends AnimClip
{
    private final AnimClip animation;

    public ChainedAnimation(AnimClip animation)
    {
        this.animation = animation;
    }

    @Override
    public float getDuration()
    {
        return animation.getTotalDuration();
    }

    @Override
    protected void onAdvance(float deltaTime)
    {
        animation.advance(deltaTime);
    }

    @Override
    protected void onReset()
    {
        animation.reset();
    }
}
