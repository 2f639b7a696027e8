/*
 * Callbacks a clip sends when it becomes ready, starts and ends.
 */
package syvavo.thor2wp.wallpaper;

public interface AnimationListener
{
    public void onReady(AnimClip animation);

    public void onStart(AnimClip animation);

    public void onEnd(AnimClip animation);
}
