/*
 * Watches two clips with one listener and tells them apart by identity: the hold's start turns the
 * overlay on with the icon name for this priority, and the action's end turns it off. Events from
 * any other clip are ignored.
 */
package syvavo.thor2wp.wallpaper;

/**
 * Shows the notification overlay, with the icon of the priority's kind, from the start of the
 * hold, and clears it when the whole action ends.
 */
class NotifyIconListener extends EmptyAnimationListener
{
    private final ThorWallpaper owner;
    private final AnimClip action;
    private final AnimClip hold;
    private final String icon;

    NotifyIconListener(ThorWallpaper owner, AnimClip action, AnimClip hold, AnimationPriority priority)
    {
        this.owner = owner;
        this.action = action;
        this.hold = hold;
        // Missed calls have no icon, only the overlay.
        if (priority == AnimationPriority.NOTIFY_EMAIL)
        {
            icon = "notify_icon_gmail";
        }
        else if (priority == AnimationPriority.NOTIFY_SMS)
        {
            icon = "notify_icon_sms";
        }
        else
        {
            icon = null;
        }
    }

    @Override
    public void onStart(AnimClip animation)
    {
        if (animation == hold)
        {
            owner.notifyIcon = icon;
            owner.notifyAlpha = 1.0f;
        }
    }

    @Override
    public void onEnd(AnimClip animation)
    {
        // Clearing on the action's end rather than the hold's keeps the overlay up through
        // whatever follows the hold.
        if (animation == action)
        {
            owner.notifyIcon = null;
            owner.notifyAlpha = 0.0f;
        }
    }
}
