/*
 * Checks the tutorial screen's four-page ViewPager and its launcher entry under Robolectric.
 * open() builds and resumes TutorialActivity and then drains the looper. page() moves the pager to
 * a position and fetches that page's fragment by the tag the support FragmentPagerAdapter gives
 * it, so that views on each page can be inspected. The second test lists the activities that
 * answer the launcher intent, then launches the tutorial twice and counts first-run events.
 */
package syvavo.thor2wp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.google.a.a.a.al;
import com.google.a.a.a.bh;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TutorialScreenTest {
    private static TutorialActivity open() {
        TutorialActivity a = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static View page(TutorialActivity a, int position) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.tutorial_pager);
        pager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        // The tag follows the android:switcher:<pager id>:<position> pattern. If that page was
        // never created, the lookup returns null and getView throws.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position).getView();
    }

    @Test
    public void fourPagesInOrderAndGotItCloses() {
        TutorialActivity a = open();
        int[] images = {R.drawable.tut_01_hammer, R.drawable.tut_02_unleash, R.drawable.tut_03_tap, R.drawable.tut_04_clock};
        assertEquals(4, ((ViewPager) a.findViewById(R.id.tutorial_pager)).getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            ImageView image = (ImageView) page(a, i).findViewById(R.id.tutorial_image);
            // Pages 0 to 3 must show the hammer, unleash, tap and clock images, in that order.
            assertEquals(images[i], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        assertFalse(a.isFinishing());
        // The got-it button on page 2 already finishes the activity.
        page(a, 2).findViewById(R.id.tut_gotit).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void launcherEntryOpensPageOneAndTracksFirstRunOnce() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("syvavo.thor2wp");
        List<String> entries = new ArrayList<String>();
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            entries.add(info.activityInfo.name);
        }
        // The order is fixed: HowToActivity comes first and TutorialActivity second, so
        // entries.get(1) below is the tutorial.
        assertEquals(Arrays.asList(HowToActivity.class.getName(), TutorialActivity.class.getName()), entries);

        bh tracker = al.a(RuntimeEnvironment.getApplication()).a("UA-00000000-0");
        tracker.hits.clear();
        main.setClassName("syvavo.thor2wp", entries.get(1));
        // Both launches through the launcher intent open on page 0 of four. Across the two
        // launches the first-run event must be recorded exactly once.
        for (int i = 0; i < 2; i++) {
            ViewPager pager = (ViewPager) Robolectric.buildActivity(TutorialActivity.class, main).setup().get().findViewById(R.id.tutorial_pager);
            assertEquals(0, pager.getCurrentItem());
            assertEquals(4, pager.getAdapter().getCount());
        }
        int events = 0;
        for (String hit : tracker.hits) {
            if (hit.startsWith("event App/firstrun/")) {
                events++;
            }
        }
        assertEquals(1, events);
    }
}
