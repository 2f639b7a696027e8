/*
 * Checkbox preference whose click depends on a locked flag. When unlocked, onClick does the normal
 * toggle. When locked, the click goes to the listener if one is set and is otherwise ignored.
 */
package valrarix._syvavo.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

/**
 * A checkbox that, while locked, keeps its value and hands a click to its listener instead.
 */
public class UpsellCheckBoxPreference extends CheckBoxPreference
{
    private boolean locked = false;
    private PreferenceClickListener listener = null;

    public UpsellCheckBoxPreference(Context context, AttributeSet attrs)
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
        // Skipping super.onClick is what keeps the stored checked value unchanged while locked.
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
