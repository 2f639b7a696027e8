package syvavo.thor2wp.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.a.a.a.al;
import com.syvavo.billing.StoreBilling;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import syvavo.thor2wp.market.PromoActivity;
import syvavo.thor2wp.market.PurchaseState;
import valrarix._engine30.RatePrompt;

/** The wallpaper settings screen and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {
    private Context app;
    private List<String> hits;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StoreBilling.reset();
        PurchaseState.restore();
        hits = al.a(app).a("UA-00000000-0").hits;
        hits.clear();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private void wallpaperHasRun() {
        prefs("launch_prefs").edit().putBoolean("isfirstrun", false).commit();
        // The notification and quote entries serve the "thor" scene; the default is "mjolnir".
        prefs("WallpaperPrefs").edit().putString("pref_scene", "thor").commit();
    }

    private void buy(String product) {
        StoreBilling.markPurchased(product);
        PurchaseState.restore();
    }

    private WallpaperSettings open() {
        return Robolectric.buildActivity(WallpaperSettings.class).setup().get();
    }

    private static void click(WallpaperSettings s, String key) {
        s.findPreference(key).performClick(s.getPreferenceScreen());
    }

    private static ShadowActivity.IntentForResult storeOpened(WallpaperSettings s) {
        ShadowActivity.IntentForResult started = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(4001, started.requestCode);
        assertEquals(PromoActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.intent.getIntExtra("promoactivitylaunchmode", 0));
        return started;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastHit() {
        return hits.get(hits.size() - 1);
    }

    @Test
    public void unpaidEntriesOpenStoreAndUnlockOnceBought() {
        wallpaperHasRun();
        WallpaperSettings s = open();

        click(s, "pref_scene");
        storeOpened(s);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        click(s, "pref_sms");
        ShadowActivity.IntentForResult store = storeOpened(s);
        assertTrue(prefs("WallpaperPrefs").getBoolean("pref_sms", false));

        buy(PurchaseState.WALLPAPER);
        shadowOf(s).receiveResult(store.intent, Activity.RESULT_OK, null);

        click(s, "pref_sms");
        assertNull(shadowOf(s).getNextStartedActivityForResult());
        assertFalse(prefs("WallpaperPrefs").getBoolean("pref_sms", true));
        assertEquals("event SETTINGS_INTERACTION/Notification settings/sms notification+on/off: off/0", lastHit());
    }

    @Test
    public void sceneChoiceStoredAndLocksThorEntriesWithToast() {
        wallpaperHasRun();
        buy(PurchaseState.WALLPAPER);
        WallpaperSettings s = open();

        click(s, "pref_scene");
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(0);
        // On a phone the list closes itself through a runnable posted to its window, which
        // Robolectric leaves queued.
        choice.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("mjolnir", prefs("WallpaperPrefs").getString("pref_scene", null));

        click(s, "pref_quotes");
        assertEquals(s.getString(syvavo.thor2wp.R.string.pref_thor_dependent_disable_message),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(s).getNextStartedActivityForResult());
        assertTrue(prefs("WallpaperPrefs").getBoolean("pref_quotes", false));
    }

    @Test
    public void firstRunKeepsBoughtEntriesLockedAndResetsThem() {
        buy(PurchaseState.WALLPAPER);
        prefs("WallpaperPrefs").edit().putString("pref_scene", "mjolnir").putBoolean("pref_gmail", false).commit();
        WallpaperSettings s = open();

        assertEquals("thor", prefs("WallpaperPrefs").getString("pref_scene", null));
        assertTrue(prefs("WallpaperPrefs").getBoolean("pref_gmail", false));
        click(s, "pref_gmail");
        assertNotNull(ShadowToast.getLatestToast());
        assertTrue(prefs("WallpaperPrefs").getBoolean("pref_gmail", false));
    }

    @Test
    public void unpaidFirstRunKeepsTheFreeScene() {
        Robolectric.buildActivity(WallpaperSettings.class).setup().pause().stop().destroy();

        assertEquals("mjolnir", prefs("WallpaperPrefs").getString("pref_scene", null));
    }

    @Test
    public void togglesStoredAndNotificationsTracked() {
        wallpaperHasRun();
        buy(PurchaseState.UNLOCK_ALL);
        WallpaperSettings s = open();

        click(s, "pref_sounds");
        click(s, "pref_settingsicon");
        click(s, "pref_quotes");
        SharedPreferences p = prefs("WallpaperPrefs");
        assertFalse(p.getBoolean("pref_sounds", true));
        assertFalse(p.getBoolean("pref_settingsicon", true));
        assertFalse(p.getBoolean("pref_quotes", true));

        click(s, "pref_gmail");
        assertEquals("event SETTINGS_INTERACTION/Notification settings/gmail notification+on/off: off/0", lastHit());
        click(s, "pref_gmail");
        assertEquals("event SETTINGS_INTERACTION/Notification settings/gmail notification+on/off: on/0", lastHit());
        click(s, "pref_missedcall");
        assertEquals("event SETTINGS_INTERACTION/Notification settings/missedcall notification+on/off: off/0", lastHit());
    }

    @Test
    public void shareMoreAppsWhatsHotAndStoreTracked() {
        WallpaperSettings s = open();

        click(s, "pref_share");
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(s.getString(syvavo.thor2wp.R.string.share_sharebody), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("event SETTINGS_INTERACTION/Share Click/share/0", lastHit());

        click(s, "pref_moreapps");
        assertEquals(Intent.ACTION_VIEW, shadowOf(s).getNextStartedActivity().getAction());
        assertTrue(lastHit().contains("Click More Apps"));
        click(s, "pref_whatshot");
        assertEquals(Intent.ACTION_VIEW, shadowOf(s).getNextStartedActivity().getAction());
        assertTrue(lastHit().contains("Click Get What's Hot"));

        click(s, "pref_morethor");
        storeOpened(s);
        assertEquals("event THOR_STORE_INTERACTION/Store Click/store/0", lastHit());
    }

    @Test
    public void moreThorEntryGoesOnlyWhenEverythingIsOwned() {
        buy(PurchaseState.UNLOCK_ALL);
        assertNotNull(open().findPreference("pref_morethor"));

        for (String pkg : new String[] {"syvavo.keyboard", "syvavo.upsell.a"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        assertNull(open().findPreference("pref_morethor"));
    }

    private AlertDialog openWithRatePromptDue() {
        prefs(RatePrompt.PREFS_NAME).edit().putInt("launchcount", RatePrompt.LAUNCHES_UNTIL_PROMPT - 1).commit();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == before ? null : dialog;
    }

    @Test
    public void ratePromptAnswersTracked() {
        prefs(RatePrompt.PREFS_NAME).edit().putInt("launchcount", RatePrompt.LAUNCHES_UNTIL_PROMPT - 2).commit();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        open();
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        press(openWithRatePromptDue(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("event SETTINGS_INTERACTION/Rate/remind later/0", lastHit());
        assertEquals(0, prefs(RatePrompt.PREFS_NAME).getInt("launchcount", -1));

        press(openWithRatePromptDue(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("event SETTINGS_INTERACTION/Rate/no thanks/0", lastHit());
        assertNull(openWithRatePromptDue());

        prefs(RatePrompt.PREFS_NAME).edit().clear().commit();
        press(openWithRatePromptDue(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("event SETTINGS_INTERACTION/Rate/rate/0", lastHit());
        Intent rate = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals("market://details?id=syvavo.thor2wp", rate.getDataString());
    }
}
