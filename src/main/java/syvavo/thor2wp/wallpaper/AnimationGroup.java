package syvavo.thor2wp.wallpaper;

import valrarix._engine30.RandomUtil;

import java.util.ArrayList;

class AnimationGroup
{
    final AnimationController controller;
    private final ArrayList<AnimClip> animations;
    private AnimClip last;

    AnimationGroup(AnimationController controller)
    {
        this.controller = controller;
        animations = new ArrayList<AnimClip>();
        last = null;
    }

    public AnimClip nextAnimation()
    {
        AnimClip next;
        // An empty group would throw here. The controller creates a group only together with its
        // first clip.
        if (animations.size() < 2)
        { // If there is only one or less animations
          // to pick from, just pick from those, so
          // not dodging the last picked animation.
            next = animations.get(0);
        }
        else
        {
            // With two or more clips, the same one never plays twice in a row. This needs at least
            // two distinct clips, or the loop never ends.
            do
            { // Pick at random until it differs from the last picked one.
                int index = RandomUtil.nextInt(0, animations.size());
                next = animations.get(index);
            } while (next == last);
        }
        last = next;
        return next;
    }

    public void addAnimation(AnimClip anim)
    {
        animations.add(anim);
    }
}
