package syvavo.thor2wp.wallpaper;

import java.util.HashMap;

/**
 * Class that manages picking animations from different groups based on the
 * currently requested state. After each transition the state returns to idle.
 */
public class AnimationController
{
    private AnimClip current = null;
    private AnimationPriority state = AnimationPriority.IDLE;

    private final HashMap<AnimationPriority, AnimationGroup> animations = new HashMap<AnimationPriority, AnimationGroup>();

    /**
     * Performs the transition to the next animation of the requested state.
     *
     * @param remaining Elapsed time that is left, in seconds
     */
    private synchronized void finishTransition(float remaining)
    {
        // Throws if no group was added for the current state. Groups exist only for states given
        // to addAnimation.
        current = animations.get(state).nextAnimation();
        current.reset();
        if (remaining > 0)
        {
            current.advance(remaining);
        }
        // The request is consumed here, so each requested state plays one clip before falling back
        // to IDLE.
        state = AnimationPriority.IDLE;
    }

    public void update(float deltaTime)
    {
        if (current == null)
        {
            // The first update starts a clip for the pending state, IDLE unless one was requested.
            // That state needs a group before update runs.
            finishTransition(0);
        }

        current.advance(deltaTime);
        if (current.isFinished())
        {
            // With deltaTime 0.1, duration 2.0 and elapsed 2.06, elapsed becomes 0.06 and the next
            // clip is advanced by 0.06.
            float elapsed = current.getElapsed();
            float duration = current.getTotalDuration();
            elapsed -= duration; // Remove any time that has been used for the
                                 // previous mesh.
            finishTransition(elapsed); // Take what is left and give
                                                   // it to the next mesh.
        }
    }

    /**
     * Requests that a certain state is used. The request is ignored if its
     * priority is lower than the priority of the state already requested.
     */
    public synchronized void requestState(AnimationPriority requested)
    {
        // Equal priority replaces the pending state, so a later notify overrides an earlier one. A
        // TOUCH cannot override a pending notify.
        if (requested.priority < state.priority)
        {
            return;
        }

        state = requested;
    }

    /**
     * Adds an animation to the group of the given state, creating the group
     * if needed.
     */
    public synchronized void addAnimation(AnimationPriority forState,
            AnimClip anim)
    {
        if (!animations.containsKey(forState))
        {
            animations.put(forState, new AnimationGroup(this));
        }
        animations.get(forState).addAnimation(anim);
    }

    public synchronized boolean hasNoAnimations()
    {
        return animations.isEmpty();
    }
}
