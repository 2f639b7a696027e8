package syvavo.thor2wp.wallpaper;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The clip scheduler: clips chain their children after their own duration, a finished clip hands
 * its leftover time to the next, and requests play once by priority.
 */
public class AnimationControllerTest {

    final List<String> log = new ArrayList<String>();

    AnimClip clip(final String name, float duration) {
        AnimClip c = new ConstantAnimation(duration);
        c.addListener(new EmptyAnimationListener() {
            @Override
            public void onStart(AnimClip a) {
                log.add(name + "+");
            }

            @Override
            public void onEnd(AnimClip a) {
                log.add(name + "-");
            }
        });
        return c;
    }

    @Test
    public void childrenStartWhenTheParentsOwnDurationHasRun() {
        AnimClip parent = clip("p", 1.0f);
        AnimClip child = clip("c", 0.5f);
        parent.addChild(child);
        parent.addChild(new ChainedAnimation(clip("d", 0.25f)));
        assertEquals(1.5f, parent.getTotalDuration(), 1e-6f);

        parent.advance(0.75f);
        assertEquals("[p+]", log.toString());
        parent.advance(0.5f);
        assertEquals("[p+, c+, d+, d-]", log.toString());
        assertEquals(0.25f, child.getElapsed(), 1e-6f);
        parent.advance(0.25f);
        assertEquals("[p+, c+, d+, d-, c-, p-]", log.toString());

        parent.reset();
        log.clear();
        parent.advance(0.1f);
        assertEquals("[p+]", log.toString());
    }

    @Test
    public void leftoverTimeGoesToTheNextClipAndRequestsPlayOnce() {
        AnimationController controller = new AnimationController();
        AnimClip idle = clip("idle", 1.0f);
        AnimClip touch = clip("touch", 1.0f);
        AnimClip call = clip("call", 1.0f);
        controller.addAnimation(AnimationPriority.IDLE, idle);
        controller.addAnimation(AnimationPriority.TOUCH, touch);
        controller.addAnimation(AnimationPriority.NOTIFY_CALL, call);

        controller.update(0.7f);
        controller.requestState(AnimationPriority.NOTIFY_CALL);
        // A touch can't replace a pending notification.
        controller.requestState(AnimationPriority.TOUCH);
        controller.update(0.4f);
        assertEquals("[idle+, idle-, call+]", log.toString());
        // 0.1 of the 0.4 step was left over for the call clip.
        assertEquals(0.1f, call.getElapsed(), 1e-5f);

        controller.update(0.9f);
        controller.requestState(AnimationPriority.TOUCH);
        controller.update(1.0f);
        controller.update(0.5f);
        assertEquals("[idle+, idle-, call+, call-, idle+, idle-, touch+]", log.toString());
    }
}
