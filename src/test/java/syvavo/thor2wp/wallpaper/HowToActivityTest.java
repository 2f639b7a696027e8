package syvavo.thor2wp.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import syvavo.thor2wp.HowToActivity;

/** The launcher entry opens the live-wallpaper preview, or the picker with instructions. */
@RunWith(RobolectricTestRunner.class)
public class HowToActivityTest {

    private Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        main.setPackage("syvavo.thor2wp");
        Application app = RuntimeEnvironment.getApplication();
        ComponentName entry = app.getPackageManager().resolveActivity(main, 0).getComponentInfo().getComponentName();
        assertEquals(HowToActivity.class.getName(), entry.getClassName());
        return Robolectric.buildActivity(HowToActivity.class, new Intent().setComponent(entry)).create().get();
    }

    @Test
    public void opensPreviewOfTheServiceAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName picker = new ComponentName("android.wallpaper", "android.wallpaper.Preview");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);

        Activity activity = launch();

        assertTrue(activity.isFinishing());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.getAction());
        ComponentName service = started.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(new ComponentName("syvavo.thor2wp", "syvavo.thor2wp.wallpaper.WallpaperService"), service);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void withoutPreviewOpensPickerWithInstructions() {
        Activity activity = launch();

        assertTrue(activity.isFinishing());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, started.getAction());
        assertEquals("Select Hammer Live Wallpaper from the list", ShadowToast.getTextOfLatestToast());
    }
}
