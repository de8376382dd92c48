/*
 * Copies the date picked in the dialog into userInfoActivity's year, month and day and refreshes
 * its display. Month is zero-based as DatePickerDialog supplies it, so January is 0.
 */
package fi.elratix.upcode;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class UserInfoDateListener implements DatePickerDialog.OnDateSetListener 
{
    final userInfoActivity activity;
    
    UserInfoDateListener(userInfoActivity activity)
    {
        this.activity = activity;
    }

    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        this.activity.year = year;
        this.activity.month = monthOfYear;
        this.activity.day = dayOfMonth;
        this.activity.updateDateDisplay();
    }
}
