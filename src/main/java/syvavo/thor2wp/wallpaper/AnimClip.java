/*
 * Runs a tree of clips from one call per frame: advance feeds time to the clip's own work through
 * onAdvance until its duration is used up, fires onComplete once at that point, then passes only
 * the leftover time on to every child. Listeners hear onReady and onStart on the first advance and
 * onEnd once the whole tree's time has run. reset returns the clip and all its children to the
 * start.
 */
package syvavo.thor2wp.wallpaper;

import java.util.ArrayList;

/**
 * A timed clip. Children start together once the clip's own duration has run, so the whole clip
 * lasts its own duration plus its longest child.
 */
public class AnimClip
{
    private final ArrayList<AnimClip> children = new ArrayList<AnimClip>();
    private final ArrayList<AnimationListener> listeners = new ArrayList<AnimationListener>();

    private float elapsed = 0;
    private boolean started = false;
    private boolean completed = false;
    private boolean ended = false;

    public void addChild(AnimClip child)
    {
        children.add(child);
    }

    public void addListener(AnimationListener listener)
    {
        listeners.add(listener);
    }

    /**
     * @return the clip's own duration, without its children.
     */
    public float getDuration()
    {
        // Zero here, so a plain AnimClip passes all of its time straight to its children.
        return 0;
    }

    public float getTotalDuration()
    {
        // Children run side by side, so only the longest counts; own 1 with children of 2 and 3
        // gives 4.
        float longest = 0;
        for (AnimClip child : children)
        {
            longest = Math.max(longest, child.getTotalDuration());
        }
        return getDuration() + longest;
    }

    public float getElapsed()
    {
        return elapsed;
    }

    public boolean isFinished()
    {
        return elapsed >= getTotalDuration();
    }

    public void advance(float deltaTime)
    {
        if (!started)
        {
            started = true;
            // Fired on the first advance even when deltaTime is 0, with onReady going to every
            // listener before any onStart.
            for (AnimationListener l : listeners) l.onReady(this);
            for (AnimationListener l : listeners) l.onStart(this);
        }

        final float duration = getDuration();
        final float before = elapsed;
        elapsed += deltaTime;

        if (before < duration)
        {
            // Capped at the duration. Example: duration 1, elapsed 0.6 and a step of 0.6 give
            // onAdvance(0.4).
            onAdvance(Math.min(elapsed, duration) - before);
        }
        if (!completed && elapsed >= duration)
        {
            completed = true;
            onComplete();
        }
        if (elapsed >= duration)
        {
            // Children get only the time past the clip's own duration.
            final float childDelta = elapsed - Math.max(before, duration);
            for (AnimClip child : children)
            {
                child.advance(childDelta);
            }
        }
        // ended keeps onEnd to one call, though later advances keep adding time.
        if (!ended && isFinished())
        {
            ended = true;
            for (AnimationListener l : listeners) l.onEnd(this);
        }
    }

    public void reset()
    {
        elapsed = 0;
        started = false;
        completed = false;
        ended = false;
        // onReset runs before the children are reset; listeners stay attached.
        onReset();
        for (AnimClip child : children)
        {
            child.reset();
        }
    }

    /**
     * Called with the part of each step that falls within the clip's own duration.
     */
    protected void onAdvance(float deltaTime)
    {
    }

    protected void onReset()
    {
    }

    /**
     * Called once when the clip's own duration has run.
     */
    protected void onComplete()
    {
    }
}
