/*
 * Builds a date and time picker dialog each time dateTimePicKDialog is called and writes the
 * chosen moment into a TextView when OK is pressed. The picker and dialog fields are replaced on
 * every call, so the OK handler and dismiss act on the most recent dialog only.
 */
package com.veltevio.keyueapp.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.veltevio.keyueapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date and time picker in an AlertDialog; OK writes "yyyy-MM-dd HH:mm" into the target view.
 */
public class DateTimePickerDialog {
	private Activity activity;
	private AlertDialog ad;
	private DatePicker datePicker;
	private TimePicker timePicker;

	public DateTimePickerDialog(Activity activity) {
		this.activity = activity;
	}

	public void dateTimePicKDialog(final TextView target, int type) {
		View view = activity.getLayoutInflater().inflate(R.layout.datetime, null);
		datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		timePicker = (TimePicker) view.findViewById(R.id.timepicker);
		// 24-hour mode, so the hour read back is 0-23, as the HH pattern expects.
		timePicker.setIs24HourView(true);
		ad = new AlertDialog.Builder(activity)
				.setView(view)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// getInstance starts at the current time; set replaces year to minute, and
						// the seconds left over from now do not show in the minute-level text.
						// DatePicker months are 0-based like Calendar's, so no adjustment is
						// needed.
						Calendar calendar = Calendar.getInstance();
						calendar.set(datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
								timePicker.getCurrentMinute());
						// The same pattern as DateUtil, so DateUtil.getDateInt can parse this text
						// back into seconds.
						target.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm")
								.format(calendar.getTime()));
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}

	public void dismiss() {
		if (ad != null) {
			ad.dismiss();
		}
	}
}
