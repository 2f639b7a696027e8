/*
 * Binds the wallpaper_settings screen to the WallpaperPrefs file and wires its entries to
 * listeners for sharing, more apps, the store and the three notification switches. Two values
 * drive the locks: firstRun, from launch_prefs, and purchased, from PurchaseState. PaidPrefsSetup
 * and PaidPrefsEnabler apply them once in onCreate and again after every return from the store
 * with request code 4001. The enabler alone runs again whenever the scene changes while the screen
 * is shown.
 */
package syvavo.thor2wp.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.google.a.a.a.al;
import com.google.a.a.a.bh;

import syvavo.thor2wp.FirstRunTracker;
import syvavo.thor2wp.R;
import syvavo.thor2wp.market.PurchaseState;
import valrarix._engine30.AppContext;
import valrarix._engine30.RatePrompt;
import valrarix._syvavo.preference.UpsellCheckBoxPreference;
import valrarix._syvavo.preference.UpsellListPreference;

/**
 * The wallpaper's settings, kept in "WallpaperPrefs". The paid entries stay locked until the
 * wallpaper is bought; the entries only the "thor" scene uses stay locked while another scene is
 * chosen.
 */
public class WallpaperSettings
extends PreferenceActivity
implements SharedPreferences.OnSharedPreferenceChangeListener
{
	bh tracker;
	Context context;
	boolean firstRun;
	boolean purchased;

	/**
	 * Tolerates null, so an entry missing from the screen is skipped.
	 */
	static void setPreferenceLocked(UpsellCheckBoxPreference preference, boolean locked)
	{
		if (preference != null) preference.setLocked(locked);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		AppContext.set(this);
		context = this;
		tracker = al.a(getApplicationContext()).a("UA-00000000-0");

		PreferenceManager manager = getPreferenceManager();
		// Name and mode must be set before addPreferencesFromResource, or the entries would bind
		// to the default preferences file.
		manager.setSharedPreferencesName("WallpaperPrefs");
		manager.setSharedPreferencesMode(FirstRunTracker.prefsMode);
		addPreferencesFromResource(R.xml.wallpaper_settings);

		// ThorWallpaperEngine clears this flag when the wallpaper first starts.
		firstRun = getSharedPreferences("launch_prefs", FirstRunTracker.prefsMode).getBoolean("isfirstrun", true);
		purchased = PurchaseState.isWallpaperPurchased();

		findPreference("pref_share").setOnPreferenceClickListener(new ShareClickListener(this));
		findPreference("pref_moreapps").setOnPreferenceClickListener(new MoreAppsClickListener(this));
		findPreference("pref_whatshot").setOnPreferenceClickListener(new WhatsHotClickListener(this));
		findPreference("pref_morethor").setOnPreferenceClickListener(new PromoClickListener(this));

		((UpsellListPreference) findPreference("pref_scene")).setPreferenceClickListener(new PromoLauncher(this));

		ThorDependentPromoLauncher thorDependent = new ThorDependentPromoLauncher(this);
		// Each notification switch gets its own change listener but shares thorDependent as its
		// click listener.
		UpsellCheckBoxPreference sms = (UpsellCheckBoxPreference) findPreference("pref_sms");
		sms.setOnPreferenceChangeListener(new SmsNotifyChangeListener(this));
		sms.setPreferenceClickListener(thorDependent);
		UpsellCheckBoxPreference gmail = (UpsellCheckBoxPreference) findPreference("pref_gmail");
		gmail.setOnPreferenceChangeListener(new GmailNotifyChangeListener(this));
		gmail.setPreferenceClickListener(thorDependent);
		UpsellCheckBoxPreference missedCall = (UpsellCheckBoxPreference) findPreference("pref_missedcall");
		missedCall.setOnPreferenceChangeListener(new MissedCallNotifyChangeListener(this));
		missedCall.setPreferenceClickListener(thorDependent);
		((UpsellCheckBoxPreference) findPreference("pref_quotes")).setPreferenceClickListener(thorDependent);

		// Setup gets true only on a bought wallpaper's first run; after the store it always gets
		// false.
		new PaidPrefsSetup(this, firstRun && purchased).run();
		new PaidPrefsEnabler(this, isThorDependentLocked()).run();

		RatePrompt.onLaunch(this, new RateDialogListener(this));
	}

	/**
	 * The "thor"-only entries are locked unless the wallpaper is bought, has run and shows "thor".
	 */
	private boolean isThorDependentLocked()
	{
		String scene = ((ListPreference) findPreference("pref_scene")).getValue();
		// Example: already run, bought and scene thor gives false; any other scene, or none
		// chosen, gives true, since equals on null is false.
		return firstRun || !purchased || !"thor".equals(scene);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Attached only while resumed, so scene changes are watched just while the screen is in
		// front.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause()
	{
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		// Only the scene affects the thor-only lock; other keys are ignored.
		if ("pref_scene".equals(key))
		{
			new PaidPrefsEnabler(this, isThorDependentLocked()).run();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Back from the store (PromoLauncher, PromoClickListener): a purchase there unlocks.
		if (requestCode == 4001)
		{
			// resultCode is not checked, so any return with 4001 reads the purchase state again;
			// firstRun is not reread.
			purchased = PurchaseState.isWallpaperPurchased();
			// Setup gets false here, whatever firstRun is.
			new PaidPrefsSetup(this, false).run();
			new PaidPrefsEnabler(this, isThorDependentLocked()).run();
		}
	}
}
