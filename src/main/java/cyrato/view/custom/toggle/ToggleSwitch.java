package cyrato.view.custom.toggle;

import android.content.Context;

/**
 * The single-choice toggle: exactly one label is checked at a time. Not final, so a screen can
 * subclass it (SearchPage checks a label on attach).
 */
public class ToggleSwitch extends BaseToggleSwitch {

    public ToggleSwitch(Context context) {
        super(context);
    }
}
