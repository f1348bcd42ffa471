/*
 * Runs a rental booking dialog for one bicycle: the renter picks start and end dates and times,
 * sees the rounded duration and fee refresh after each change, and confirms to hand the request to
 * the host activity. The two calendars hold the chosen times. Each picker callback writes into one
 * of them and calls its update method, which refreshes the button text, then recomputes the
 * duration and then the fee. Rates are read once from the bicycle argument in onCreateDialog.
 * Confirmation needs a future start and a positive total, then a terms acknowledgement whose YES
 * calls the listener set in onAttach.
 */
package sg.mimedex.otter.BikeDetails;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;

import org.joda.time.DateTime;

import sg.mimedex.otter.ClassDefinition.OtterBicycle;
import sg.mimedex.otter.R;
import sg.mimedex.otter.Utilities.AppConfig;

public class RentalProcessDialog extends DialogFragment {

    private Button startDateButton, endDateButton, startTimeButton, endTimeButton, negativeButton, positiveButton;
    private TextView feeField, durationField, serviceChargeField, totalFeeField,
                    serviceChargeNotice;
    private EditText noteField;

    /**
     * Last formatted texts for the buttons and duration field; each update method rewrites its own
     * one.
     */
    private String startDateText, startTimeText, endDateText, endTimeText, durationText;
    /**
     * Set only when dates arrive through the arguments; after that the calendars are what the
     * dialog reads and changes.
     */
    private DateTime startDateTime, endDateTime;

    /**
     * hours and days are the rounded duration written by updateDuration and read by calculateFee;
     * totalFee is what the confirm button checks and what the listener receives.
     */
    private double hours, days, hourlyRate, dailyRate,
                    hourlyServiceCharge, dailyServiceCharge, totalFee;

    /**
     * The calendar objects are final but are changed in place by the picker callbacks and by
     * ensureEndAfterStart.
     */
    final Calendar startCalendar = Calendar.getInstance();
    final Calendar endCalendar = Calendar.getInstance();
    /**
     * Host activity cast in onAttach; it is called only from the acknowledgement dialog's YES
     * button.
     */
    RentRequestListener listener;

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of rental
     * requests.
     */
    public interface RentRequestListener {
        /**
         * Callback for when the user confirms a rental request.
         */
        void onRentRequest(DateTime startDate, DateTime endDate, double totalFee, String note);
    }

    /**
     * Runs before onCreateDialog, so the listener is set before any button can be tapped; a host
     * that does not implement the interface fails here with a ClassCastException naming the
     * activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            listener = (RentRequestListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onConfirmationNewDate");
        }
    }

    /**
     * Presets the range: both DateTimes go in as Serializable and the bicycle as Parcelable, under
     * the keys onCreateDialog reads back.
     */
    public static RentalProcessDialog newInstance(DateTime startDate, DateTime endDate, OtterBicycle otterBicycle) {
        RentalProcessDialog rentalProcessDialog = new RentalProcessDialog();

        Bundle args = new Bundle();
        args.putSerializable("startDateTime", startDate);
        args.putSerializable("endDateTime", endDate);
        args.putParcelable("otterBicycle", otterBicycle);

        rentalProcessDialog.setArguments(args);
        return rentalProcessDialog;
    }

    /**
     * Without date arguments, onCreateDialog finds no start key and uses defaults relative to the
     * current time.
     */
    public static RentalProcessDialog newInstance(OtterBicycle otterBicycle) {
        RentalProcessDialog rentalProcessDialog = new RentalProcessDialog();

        Bundle args = new Bundle();
        args.putParcelable("otterBicycle", otterBicycle);

        rentalProcessDialog.setArguments(args);
        return rentalProcessDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // If dates were passed through via arguments
        if (getArguments().getSerializable("startDateTime") != null) {
            // Retrieve dates from arguments
            startDateTime = (DateTime) getArguments().getSerializable("startDateTime");
            // The end key is read without its own check, so any caller that passes a start must
            // pass an end too.
            endDateTime = (DateTime) getArguments().getSerializable("endDateTime");

            // Setup the start and end calendar based on the date passed in
            // (Joda months are 1-based, Calendar months are 0-based)
            startCalendar.set(startDateTime.getYear(), startDateTime.getMonthOfYear() - 1,
                             startDateTime.getDayOfMonth(), startDateTime.getHourOfDay(),
                             startDateTime.getMinuteOfHour());
            // The five-field set changes only year through minute, so seconds and milliseconds
            // stay as they were when the calendar was created.
            endCalendar.set(endDateTime.getYear(), endDateTime.getMonthOfYear() - 1,
                             endDateTime.getDayOfMonth(), endDateTime.getHourOfDay(),
                             endDateTime.getMinuteOfHour());
        } else {
            // Default range starts one hour and ends two hours from now, a one-hour rental whose
            // start passes the future-time check.
            startCalendar.setTime(Calendar.getInstance().getTime());
            startCalendar.add(Calendar.HOUR, 1);
            endCalendar.setTime(Calendar.getInstance().getTime());
            endCalendar.add(Calendar.HOUR, 2);
        }

        // Get rental rates from Otter bicycle
        final OtterBicycle otterBicycle = getArguments().getParcelable("otterBicycle");

        // A third argument of null gives the base rates used for the rental fee.
        hourlyRate = otterBicycle.getRentalRates(getActivity(), true, null);
        dailyRate = otterBicycle.getRentalRates(getActivity(), false, null);

        // The service charge per unit is the rate returned with false minus the base rate, e.g.
        // 5.50 against 5.00 gives 0.50 per hour.
        hourlyServiceCharge = otterBicycle.getRentalRates(getActivity(), true, false) - hourlyRate;
        dailyServiceCharge = otterBicycle.getRentalRates(getActivity(), false, false) - dailyRate;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated with no parent; the builder's setView attaches it to the dialog.
        View dialogPromptView = inflater.inflate(R.layout.fragment_process_rental, null);
        startDateButton = (Button) dialogPromptView.findViewById(R.id.start_date_picker_button);
        endDateButton = (Button) dialogPromptView.findViewById(R.id.end_date_picker_button);
        startTimeButton = (Button) dialogPromptView.findViewById(R.id.start_time_picker_button);
        endTimeButton = (Button) dialogPromptView.findViewById(R.id.end_time_picker_button);
        feeField = (TextView) dialogPromptView.findViewById(R.id.rental_process_fee_field);
        durationField = (TextView) dialogPromptView.findViewById(R.id.rental_process_duration_field);
        negativeButton = (Button) dialogPromptView.findViewById(R.id.rental_process_negative_button);
        positiveButton = (Button) dialogPromptView.findViewById(R.id.rental_process_positive_button);
        serviceChargeField = (TextView) dialogPromptView.findViewById(R.id.rental_process_service_charge_field);
        totalFeeField = (TextView) dialogPromptView.findViewById(R.id.rental_process_total_fee_field);
        noteField = (EditText) dialogPromptView.findViewById(R.id.rental_note_editText);
        serviceChargeNotice = (TextView) dialogPromptView.findViewById(R.id.rental_fragment_service_charge_notice);

        // If there is Service Charge, display a notice
        if (hourlyServiceCharge <= 0.0 && dailyServiceCharge <= 0.0) {
            serviceChargeNotice.setVisibility(View.GONE);
        } else {
            DecimalFormat df = new DecimalFormat("#.0");
            // The renter price rate acts as a multiplier, so a rate of 1.1 shows (1.1 − 1) × 100 =
            // 10.0%.
            serviceChargeNotice.setText("A " + df.format((AppConfig.getRenterPriceRate(getActivity()) - 1) * 100) + "% service charge is levied on each rental transaction");
        }

        // Initialise the button text
        updateStartDate();
        updateEndDate();
        updateStartTime();
        updateEndTime();

        builder.setView(dialogPromptView);

        // The layout supplies its own buttons instead of builder buttons, so closing must be done
        // through dismiss here.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Rejects a start at or before the current moment, and a totalFee of zero, which is the
        // value left by the most recent calculateFee.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks if the rental time selected is after the current time
                if (startCalendar.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()) {
                    if (totalFee > 0.0) {
                        acknowledgementDialog().show();
                    } else {
                        invalidInputDialog().show();
                    }
                } else {
                    invalidInputDialog().show();
                }
            }
        });

        startDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This refers to startCalendar itself rather than a copy; it only seeds the
                // picker's initial date.
                Calendar now = startCalendar;
                DatePickerDialog datepicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // The three-field set keeps the hour and minute, so choosing a new date
                        // does not lose the chosen time.
                        startCalendar.set(year, month, day);
                        updateStartDate();
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                datepicker.show();
            }
        });

        endDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = endCalendar;
                DatePickerDialog datepicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // Changing the end does not run ensureEndAfterStart, so the end can fall
                        // before the start; updateDuration then shows an empty duration and the
                        // fee drops to zero, which confirm rejects.
                        endCalendar.set(year, month, day);
                        updateEndDate();
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                datepicker.show();
            }
        });

        startTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = startCalendar;
                TimePickerDialog timepicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int min) {
                        // The current date is read back so that only the hour and minute change.
                        int year = startCalendar.get(Calendar.YEAR),
                            month = startCalendar.get(Calendar.MONTH),
                            day = startCalendar.get(Calendar.DAY_OF_MONTH);
                        startCalendar.set(year, month, day, hour, min);
                        updateStartTime();
                    }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
                timepicker.show();
            }
        });

        endTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = endCalendar;
                TimePickerDialog timepicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int min) {
                        int year = endCalendar.get(Calendar.YEAR),
                            month = endCalendar.get(Calendar.MONTH),
                            day = endCalendar.get(Calendar.DAY_OF_MONTH);
                        endCalendar.set(year, month, day, hour, min);
                        updateEndTime();
                    }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
                timepicker.show();
            }
        });

        return builder.create();
    }

    /**
     * Built anew on each valid confirm. YES turns both calendars into DateTimes by epoch
     * milliseconds, sends them with totalFee and the note, then closes the main dialog. NO leaves
     * the main dialog open for edits. Html.fromHtml renders the link in the message.
     */
    private AlertDialog acknowledgementDialog() {
        return new AlertDialog.Builder(getActivity())
                .setTitle("Acknowledgement")
                .setMessage(Html.fromHtml("I have read and agree to Pedalo's <a href=\"http://pedalo.example/downloads/TOS.pdf\">Terms of Service</a>."))
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Call On Rent Requested Function
                        listener.onRentRequest(new DateTime(startCalendar.getTimeInMillis()), new DateTime(endCalendar.getTimeInMillis()), totalFee, noteField.getText().toString());
                        dismiss();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Does nothing
                    }
                }).create();
    }

    /**
     * Shared by both rejection cases; dismissing it returns to the main dialog with the choices
     * unchanged.
     */
    private AlertDialog invalidInputDialog() {
        return new AlertDialog.Builder(getActivity())
                .setTitle("Invalid Input")
                .setMessage("Please select a valid pick-up or drop-off date and time.")
                .setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Does nothing
                    }
                }).create();
    }

    /**
     * A start change can overtake the end, so the end is corrected before the duration is worked
     * out.
     */
    private void updateStartDate(){
        startDateText = DateFormat.getDateInstance().format(startCalendar.getTime());
        startDateButton.setText(startDateText);
        ensureEndAfterStart();
        updateDuration();
    }

    private void updateStartTime(){
        startTimeText = DateFormat.getTimeInstance(DateFormat.SHORT).format(startCalendar.getTime());
        startTimeButton.setText(startTimeText);
        ensureEndAfterStart();
        updateDuration();
    }

    /**
     * No ordering check here, unlike the start updates, so the duration may come out negative.
     */
    private void updateEndDate(){
        endDateText = DateFormat.getDateInstance().format(endCalendar.getTime());
        endDateButton.setText(endDateText);
        updateDuration();
    }

    private void updateEndTime(){
        endTimeText = DateFormat.getTimeInstance(DateFormat.SHORT).format(endCalendar.getTime());
        endTimeButton.setText(endTimeText);
        updateDuration();
    }

    /**
     * Splits the millisecond gap into days, hours and minutes and rounds any leftover minutes up
     * to a full hour. For example, 95,400,000 ms is 1 day 2 h 30 min, which becomes days 1 and
     * hours 3 and shows "1 Day 3 Hours". Then fee calculation runs.
     */
    private void updateDuration() {
        long differenceInTime = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();
        long diffSeconds,diffMinutes,diffHours,diffDays;

        // Show a zero duration if the difference is 0
        if (differenceInTime == 0L) {
            hours = days = 0;
            durationText = "0 Hours";
            durationField.setText(durationText);
        } else if (differenceInTime > 0L) {
            diffSeconds = differenceInTime / 1000 % 60;
            diffMinutes = differenceInTime / 1000 / 60 % 60;
            diffHours = differenceInTime / 1000 / 60 / 60 % 24;
            diffDays = differenceInTime / 1000 / 60 / 60 / 24;
            long intRoundedHours = diffHours;

            // If Minutes > 0, rounds up hours
            if (diffMinutes > 0L) {
                intRoundedHours++;
                // Handles cases where hours are rounded up to the 24th hour
                if (intRoundedHours == 24L) {
                    diffDays++;
                    intRoundedHours = 0L;
                }
            }

            hours = intRoundedHours;
            days = diffDays;

            // Format duration for Duration Field
            Log.d("RentalProcessFragment", "Actual Difference in Time: "
                    + diffDays + " Days, "
                    + diffHours + " Hours, "
                    + diffMinutes + " Minutes, "
                    + diffSeconds + " Seconds");

            if (diffDays == 1) {
                durationText = formatHours(diffDays + " Day", intRoundedHours);
                durationField.setText(durationText);
            } else if (diffDays > 1) {
                durationText = formatHours(diffDays + " Days", intRoundedHours);
                durationField.setText(durationText);
            } else {
                // formatHours puts a space before the hours, so with no days the text starts with
                // a space, as in " 3 Hours".
                durationText = formatHours("", intRoundedHours);
                durationField.setText(durationText);
            }
        } else {
            // A negative gap zeroes hours and days, so calculateFee takes the hourly branch and
            // produces a zero fee when the daily rate is above zero.
            hours = days = 0;
            durationText = "";
            durationField.setText(durationText);
        }

        calculateFee();
    }

    /**
     * Appends " 1 Hour" or " N Hours" to the day text; zero hours adds nothing, so "2 Days" is
     * returned as given. The boxed Long is unboxed for the comparisons.
     */
    private String formatHours(String days, Long intHours) {
        String durationText = days;

        if (intHours == 1L) {
            durationText += " " + intHours + " Hour";
        } else if (intHours > 1L) {
            durationText += " " + intHours + " Hours";
        }

        return durationText;
    }

    /**
     * Snaps the end to the start when it is earlier, which makes the duration zero; updateEndDate
     * and updateEndTime refresh the end texts and run updateDuration again.
     */
    private void ensureEndAfterStart(){
        if ((endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis()) < 0) {
            endCalendar.setTime(startCalendar.getTime());
            updateEndDate();
            updateEndTime();
        }
    }

    /**
     * Switches to daily pricing when the rounded hours exceed the number of hours that cost as
     * much as one day, and charges an extra day instead. With 10 per hour and 40 per day the
     * threshold is 4, so 2 days 5 hours costs 40 × 3 = 120 instead of 80 + 50 = 130. The service
     * charge follows the same branch.
     */
    private double calculateFee(){
        double rentalFee, serviceCharge;

        // If length of rental is more efficient with daily rates, use daily rates
        if (hours > dailyRate / hourlyRate) {
            rentalFee = dailyRate * (days+1);
            serviceCharge = dailyServiceCharge * (days+1);
        } else {
            rentalFee = dailyRate * days + hourlyRate * hours;
            serviceCharge = dailyServiceCharge * days + hourlyServiceCharge * hours;
        }

        // Clear all fees if rental fee is $0.00
        if (rentalFee == 0) {
            feeField.setText("$0");
            serviceChargeField.setText("");
            totalFee = 0;
            totalFeeField.setText("$0");
        } else if (serviceCharge == 0) {
            // The "#.00" pattern prints 12.5 as 12.50 and leaves out a leading zero below one,
            // e.g. 0.5 as .50.
            DecimalFormat df = new DecimalFormat("#.00");
            feeField.setText("$" + df.format(rentalFee));
            serviceChargeField.setText("");
            totalFee = rentalFee;
            totalFeeField.setText("$" + df.format(totalFee));
            // The stored total is rounded to cents only after the text above was formatted from
            // the unrounded value.
            totalFee = Math.round(totalFee * 100.0) / 100.0;
            Log.d("RentalProcessFragment", "Rental Fee is " + rentalFee);
        } else {
            DecimalFormat df = new DecimalFormat("#.00");
            DecimalFormat perc = new DecimalFormat("#.0");
            feeField.setText("$" + df.format(rentalFee) + " + ");
            // The percentage comes from the renter price rate in the same way as the notice in
            // onCreateDialog.
            serviceChargeField.setText("$" + df.format(serviceCharge) + " (" + perc.format((AppConfig.getRenterPriceRate(getActivity()) - 1) * 100) + "%)");
            totalFee = rentalFee + serviceCharge;
            totalFeeField.setText("$" + df.format(totalFee));
            // Rounded to cents as in the branch above, after the total text is set.
            totalFee = Math.round(totalFee * 100.0) / 100.0;
            Log.d("RentalProcessFragment", "Rental Fee is " + rentalFee);
        }

        return totalFee;
    }
}
