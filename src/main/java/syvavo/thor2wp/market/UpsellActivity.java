package syvavo.thor2wp.market;

/**
 * The store as the wallpaper opens it once by itself (launch mode 0, no result expected).
 */
public class UpsellActivity
        extends PromoActivity {
}
