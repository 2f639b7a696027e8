/*
 * Attached by PromoFragment to the optional settings button; a tap calls the hosting
 * PromoActivity's onBackPressed.
 */
package syvavo.thor2wp.market;

import android.view.View;

class SettingsClickListener
        implements View.OnClickListener {
    final PromoFragment owner;

    SettingsClickListener(PromoFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        ((PromoActivity) owner.getActivity()).onBackPressed();
    }
}
