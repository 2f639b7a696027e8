/*
 * Handles a tap on the Cap 2 upsell button. It reads a URL from string resources and opens it with
 * an ACTION_VIEW intent through the fragment's activity. It then reports the click through the
 * activity's tracking call.
 */
package syvavo.thor2wp.market;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import syvavo.thor2wp.R;

class Cap2UpsellClickListener
        implements View.OnClickListener {
    private final PromoActivity activity;
    final Cap2UpsellFragment fragment;

    Cap2UpsellClickListener(Cap2UpsellFragment fragment, PromoActivity act) {
        this.fragment = fragment;
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        String url = this.fragment.getResources().getString(R.string.promo_upsell_cap2_url);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        this.fragment.getActivity().startActivity(i);
        this.activity.trackInteraction("Click Cap 2 Upsell Button", "click cap2 upsell button");
    }
}
