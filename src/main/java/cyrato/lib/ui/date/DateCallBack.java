package cyrato.lib.ui.date;

import cyrato.lib.model.Date;

/**
 * Receives the date chosen in AppDatePicker or AppCalendar.
 */
public interface DateCallBack {
    void onDate(Date date);
}
