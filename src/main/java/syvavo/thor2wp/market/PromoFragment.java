/*
 * The base for the promo pages. A subclass names its layout; onCreateView inflates it and hands
 * the root to initViews, where the base wires an optional settings button and subclasses add their
 * own buttons after calling super. The static helpers map a PromoType to its fragment class and
 * create an instance by reflection.
 */
package syvavo.thor2wp.market;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import syvavo.thor2wp.R;

public abstract class PromoFragment
        extends Fragment {
    protected PromoType pageType = PromoType.None;

    /**
     * Instantiates the mapped class through its no-argument constructor. Any exception is caught
     * and null is returned, so each subclass needs an accessible no-argument constructor.
     */
    public static PromoFragment createFragment(PromoActivity activity, PromoType pageType) {
        Class<? extends PromoFragment> typeClass = PromoFragment.fragmentClassFor(pageType);
        PromoFragment fragment = null;
        try {
            fragment = typeClass.newInstance();
        } catch (Exception e) {
        }
        return fragment;
    }

    /**
     * Each listed type gets its own class; None and any unlisted value fall back to
     * UnlockAllPromoFragment. PromoPagerAdapter finds a fragment's tab by testing the fragment
     * against these classes.
     */
    public static Class<? extends PromoFragment> fragmentClassFor(PromoType pageType) {
        Class<? extends PromoFragment> typeClass;
        switch (pageType) {
            case ClockAppWidget: {
                typeClass = ClockAppWidgetFragment.class;
                break;
            }
            case StickerAppWidget: {
                typeClass = StickerAppWidgetFragment.class;
                break;
            }
            case UnlockAll: {
                typeClass = UnlockAllPromoFragment.class;
                break;
            }
            case Wallpaper: {
                typeClass = WallpaperPromoFragment.class;
                break;
            }
            case Keyboard: {
                typeClass = KeyboardFragment.class;
                break;
            }
            case CapAmerica2Upsell: {
                typeClass = Cap2UpsellFragment.class;
                break;
            }
            case Spiderman2Upsell: {
                typeClass = Spiderman2UpsellFragment.class;
                break;
            }
            default:
                typeClass = UnlockAllPromoFragment.class;
        }

        return typeClass;
    }

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the pager adds the returned view to the container itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(getLayoutId(), container, false);

        this.initViews(rootView);

        return rootView;
    }

    protected void initViews(View rootView) {
        // Layouts without this id return null, so the settings button is optional.
        ImageView settingsButton = (ImageView) rootView.findViewById(R.id.promo_settings);
        if (settingsButton != null) {
            settingsButton.setOnClickListener(new SettingsClickListener(this));
        }
    }

}
