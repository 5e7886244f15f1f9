/*
 * Wraps a TimePickerDialog in a support DialogFragment: newInstance keeps the caller's listener,
 * and onCreateDialog opens the dialog on the current hour and minute with that listener, so the
 * chosen time reaches the caller.
 */
package pe.syrinix.utils;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * 24-hour time picker dialog opened on the current time; the chosen time goes to the given
 * listener.
 */
public class TimePickerFragment extends DialogFragment {
    private TimePickerDialog.OnTimeSetListener listener;

    public static TimePickerFragment newInstance(TimePickerDialog.OnTimeSetListener listener) {
        TimePickerFragment fragment = new TimePickerFragment();
        fragment.listener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        // HOUR_OF_DAY runs 0 to 23 to match the final true, a 24-hour picker, so 3 PM shows as 15.
        return new TimePickerDialog(getActivity(), listener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
    }
}
