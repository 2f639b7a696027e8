/*
 * Handles a tap on the Spiderman 2 upsell button. It reads a URL from string resources and opens
 * it with an ACTION_VIEW intent through the fragment's activity. It then reports the click through
 * the activity's tracking call.
 */
package syvavo.thor2wp.market;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import syvavo.thor2wp.R;

class Spiderman2UpsellClickListener
implements View.OnClickListener
{
    private final PromoActivity activity;
    final Spiderman2UpsellFragment fragment;

    Spiderman2UpsellClickListener(Spiderman2UpsellFragment fragment, PromoActivity act) {
        this.fragment = fragment;
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        String url = this.fragment.getResources().getString(R.string.promo_upsell_spiderman2_url);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The intent is started before the tracking call, so the click is logged only if
        // startActivity returns without throwing.
        this.fragment.getActivity().startActivity(i);
        this.activity.trackInteraction("Click Spiderman 2 Upsell Button", "click spiderman2 upsell button");
    }
}
