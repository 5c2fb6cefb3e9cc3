// Stand-in for the maker's utility library com.appdoit.utils (not served): the date picker dialog.
package com.appdoit.utils.date

import android.app.DatePickerDialog
import android.content.Context
import java.util.Calendar

object XRDatePicker {

    /**
     * Opens a date picker on today, or on maxDate when today is later, limited to minDate..maxDate
     * (epoch ms; null leaves that side open). The picked day goes to onDateSelected at the current
     * time of day.
     */
    fun openDatePicker(context: Context, onDateSelected: (Calendar) -> Unit, minDate: Long?, maxDate: Long?) {
        val calendar = Calendar.getInstance()
        maxDate?.let { if (calendar.timeInMillis > it) calendar.timeInMillis = it }
        val dialog = DatePickerDialog(context, { _, year, month, day ->
            calendar.set(year, month, day)
            onDateSelected(calendar)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        minDate?.let { dialog.datePicker.minDate = it }
        maxDate?.let { dialog.datePicker.maxDate = it }
        dialog.show()
    }
}
