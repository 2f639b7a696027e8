/*
 * Records the user's answer in the rating dialog as an analytics event under the Rate action:
 * rate, remind later or no thanks.
 */
package syvavo.thor2wp.wallpaper;

import valrarix._engine30.RateDialogCallback;

class RateDialogListener implements RateDialogCallback
{
    final WallpaperSettings settings;
    RateDialogListener(WallpaperSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onRate() {
        settings.tracker.trackEvent("SETTINGS_INTERACTION", "Rate", "rate", 0L);
    }

    @Override
    public void onRemindLater() {
        settings.tracker.trackEvent("SETTINGS_INTERACTION", "Rate", "remind later", 0L);
    }

    @Override
    public void onNoThanks() {
        settings.tracker.trackEvent("SETTINGS_INTERACTION", "Rate", "no thanks", 0L);
    }
}
