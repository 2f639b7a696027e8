/*
 * A clip that overrides only its duration, which is the value given at construction.
 */
package syvavo.thor2wp.wallpaper;

public class ConstantAnimation extends AnimClip
{
    protected final float value;

    public ConstantAnimation(float value)
    {
        this.value = value;
    }

    @Override
    public float getDuration()
    {
        return value;
    }

}
