/*
 * List preference whose click depends on a locked flag. When unlocked, onClick opens the choice
 * dialog as usual. When locked, the click goes to the listener if one is set and is otherwise
 * ignored.
 */
package valrarix._syvavo.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list that, while locked, opens no choice dialog and hands a click to its listener instead.
 */
public class UpsellListPreference extends ListPreference
{
    private boolean locked = false;
    private PreferenceClickListener listener = null;

    public UpsellListPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    public void setPreferenceClickListener(PreferenceClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected void onClick()
    {
        // Skipping super.onClick keeps the dialog closed, so no new value can be picked while
        // locked.
        if (!locked)
        {
            super.onClick();
        }
        else if (listener != null)
        {
            listener.onPreferenceClicked(this);
        }
    }
}
