package syvavo.thor2wp.wallpaper;

/**
 * States, which is also by priority.
 * First state has lowest priority, and last state has highest priority.
 * A request for a state with lower priority than the pending one is denied.
 */
enum AnimationPriority
{
    /**
     * The three notify states share priority 2, so each may replace another pending one.
     */
    IDLE(0), TOUCH(1), NOTIFY_SMS(2), NOTIFY_EMAIL(2), NOTIFY_CALL(2);

    public final int priority;

    private AnimationPriority(int priority)
    {
        this.priority = priority;
    }
}
