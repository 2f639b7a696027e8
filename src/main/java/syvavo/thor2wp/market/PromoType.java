/*
 * The kinds of promo page. PromoFragment.fragmentClassFor maps each kind to a fragment class.
 */
package syvavo.thor2wp.market;

public enum PromoType {
    None,
    UnlockAll,
    Wallpaper,
    ClockAppWidget,
    StickerAppWidget,
    Keyboard,
    CapAmerica2Upsell,
    Spiderman2Upsell
}
