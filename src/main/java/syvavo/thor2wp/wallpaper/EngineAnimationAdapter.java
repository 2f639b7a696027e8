/*
 * Adapts a SkinSource to the clip type: duration, advancing and resetting all go to the wrapped
 * engine animation, so engine playback moves together with the clip.
 */
package syvavo.thor2wp.wallpaper;

import valrarix._engine30.SkinSource;

public class EngineAnimationAdapter extends AnimClip
{

    private final SkinSource animation;

    public EngineAnimationAdapter(SkinSource animation)
    {
        this.animation = animation;
    }

    @Override
    public float getDuration()
    {
        return animation.getDuration();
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
