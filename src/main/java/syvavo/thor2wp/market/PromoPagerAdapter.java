/*
 * Feeds the promo ViewPager from a list of tabs, some of which may be disabled. The pager sees
 * only enabled tabs, counted in order as visible indices. Each tab's list position, its global
 * index, is what goes to FragmentPagerAdapter, which names cached fragments by position. That
 * keeps a tab tied to its own fragment when tabs around it are turned on or off. addTab and
 * refreshEnabledTabs set each enabled flag from the activity's isPromoNeeded and notify the pager.
 */
package syvavo.thor2wp.market;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class PromoPagerAdapter
extends FragmentPagerAdapter {
    final PromoActivity activity;

    public PromoPagerAdapter(PromoActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    protected ArrayList<PromoTab> tabs = new ArrayList<PromoTab>();
    public void addTab(PromoType type) {
        // The enabled state is decided once, when the tab is added, and changes only in
        // refreshEnabledTabs.
        this.tabs.add(new PromoTab(this.activity, type, this.activity.isPromoNeeded(type)));

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (PromoTab t : tabs) {
            if (t.enabled) {
                count++;
            }
        }
        return count;
    }

    /**
     * Example: with tabs [A on, B off, C on], visible index 1 skips B and returns 2. An index past
     * the enabled tabs returns 0.
     */
    public int toGlobalIndex(int visibleIndex) {
        int i = 0;
        for (int enabledCount = 0; i < this.tabs.size(); i++) {
            PromoTab tab = this.tabs.get(i);
            if (tab == null || !tab.enabled)
                continue;
            if (enabledCount == visibleIndex) {
                return i;
            }
            enabledCount++;

        }
        return 0;
    }

    /**
     * The inverse of toGlobalIndex: in that same list, global 2 gives 1, while a disabled or
     * out-of-range index gives defaultValue.
     */
    public int toVisibleIndex(int globalIndex, int defaultValue) {
        int enabledCount = 0;
        for (int i = 0; i < this.tabs.size(); i++) {
            PromoTab tab = this.tabs.get(i);
            if (tab == null || !tab.enabled)
                continue;
            if (globalIndex == i) {
                return enabledCount;
            }
            enabledCount++;
        }
        return defaultValue;
    }

    public void refreshEnabledTabs() {
        for (PromoTab t : tabs) {
            // After this, notifyDataSetChanged makes the pager ask getItemPosition for each
            // fragment it holds.
            t.enabled = activity.isPromoNeeded(t.type);
        }
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // position is a global index here, because instantiateItem converts it before calling
        // super, which calls getItem.
        PromoType type = this.tabs.get(position).type;
        return PromoFragment.createFragment(activity, type);
    }

    @Override
    public int getItemPosition(Object object) {
        // position among the enabled tabs; fragments without an enabled tab get POSITION_NONE
        if (object != null) {
            int enabledCount = 0;
            for (int i = 0; i < this.tabs.size(); i++) {
                PromoTab tab = this.tabs.get(i);
                if (tab == null || !tab.enabled)
                    continue;
                Class<?> ourClass = PromoFragment.fragmentClassFor(tab.type);
                // Matches by class, so the first enabled tab whose class fits the fragment wins.
                if (ourClass.isInstance(object))
                    return enabledCount;
                enabledCount++;
            }
            return POSITION_NONE;
        }
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int globalIndex = this.toGlobalIndex(position);
        return super.instantiateItem(container, globalIndex);
    }

    // passes the index of the fragment's tab in the full tab list to the superclass
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Disabled tabs are not skipped, since the fragment of a tab just turned off still has to
        // be removed under its global index. With no match, i ends at tabs.size().
        int i = 0;
        for (; i < this.tabs.size(); i++) {
            PromoTab tab = this.tabs.get(i);
            Class<?> ourClass = PromoFragment.fragmentClassFor(tab.type);
            if (ourClass.isInstance(object)) {
                break;
            }
        }
        super.destroyItem(container, i, object);
    }

}
