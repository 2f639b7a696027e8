/*
 * Implements every listener callback as an empty method, so subclasses override only the events
 * they need.
 */
package syvavo.thor2wp.wallpaper;

public class EmptyAnimationListener implements AnimationListener
{

    @Override
    public void onReady(AnimClip animation)
    {
    }

    @Override
    public void onStart(AnimClip animation)
    {
    }

    @Override
    public void onEnd(AnimClip aAnimation)
    {
    }

}
