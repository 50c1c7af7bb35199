package cyrato.lib.ui.date;

import cyrato.lib.activity.ViewManager;
import cyrato.lib.model.Date;
import cyrato.lib.util.PersianCalendar;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Persian calendar dialog that opens on the selected date, or on today.
 */
public class AppCalendar extends AppDatePicker {

    public enum CalenderViewType { DIALOG }

    public enum CalendarSelectType { SELECTED }

    public AppCalendar(ViewManager context, CalenderViewType type) {
        super(context);
    }

    public void show(DateCallBack callBack, CalendarSelectType type, HashMap<CalendarSelectType, Date> selected) {
        PersianCalendar today = new PersianCalendar(Calendar.getInstance());
        Date date = selected != null ? selected.get(type) : null;
        if (date == null) date = new Date(today.getYear(), today.getMonth(), today.getDay());
        show(callBack, null, Math.min(date.getYear(), today.getYear()) - 100, Math.max(date.getYear(), today.getYear()) + 10, date);
    }
}
