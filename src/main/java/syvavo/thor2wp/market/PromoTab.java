/*
 * Holds one pager entry: its promo type and whether it is enabled. PromoPagerAdapter rewrites the
 * enabled flag in refreshEnabledTabs.
 */
package syvavo.thor2wp.market;

public class PromoTab {
    public PromoType type = PromoType.None;
    public boolean enabled = false;
    final PromoActivity activity;

    public PromoTab(PromoActivity activity, PromoType type, boolean enabled) {
        this.activity = activity;
        this.type = type;
        this.enabled = enabled;
    }
}
