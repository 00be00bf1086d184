/*
 * Gives content fragments four shared actions on top of BaseVolleyFragment: share, reminder,
 * favorite and record. The utils helper and userSgl come from the parent class. share sends a
 * plain-text intent through a chooser. setListenerToNotify returns a click handler that asks a
 * logged-in user how long before the start to be reminded, then hands the computed time to
 * alarm(), which schedules a broadcast to OnAlarmReceiver. favorite starts an add or delete
 * request, and the replies arrive in connectionFinished or serverReturnsError, which show toasts
 * for those two request names. record opens the Login activity with the event's details, or shows
 * a dialog when the user has no platforms.
 */
package com.tordalix.sincroguia.fragments;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.analytics.SGAnalytics;
import com.tordalix.sincroguia.model.ServerError;
import com.tordalix.sincroguia.notification.OnAlarmReceiver;
import com.tordalix.sincroguia.record.Login;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class BaseActionsFragment extends BaseVolleyFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * ***************************************
     * ************** SHARE *****************
     * ****************************************
     */
    public void share(String title, String channel, String urlEvent, Integer idEvent) {
        // replaceAll swaps only the word inside the ## markers, so for idEvent 42 the label
        // becomes "Share ##42##"; the same pattern is used for the other tracked actions.
        SGAnalytics.trackEvent(getActivity(), "Asset", "Share ##idSGTV##".replaceAll("idSGTV", idEvent.toString()), "10.5.3");
        // Detalle del evento compartido
        String subject = getResources().getString(R.string.share_subject, title);
        String textToSend = getResources().getString(R.string.share_text, title, channel);
        // Appends the event path after a space, so urlEvent is expected to start with the path
        // that follows the host.
        textToSend = textToSend.concat(" http://tvguide.example" + urlEvent);
        // Creación del intent para compartir
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, textToSend);
        shareIntent.setType("text/plain");
        // Lanzamos el intent de compartir con el createChooser
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.app_name)));
    }

    /**
     * ***************************************
     * ************* NOTIFICATION ***********
     * ****************************************
     */

    public View.OnClickListener setListenerToNotify(final ImageView notify, final Date start, final String fecha, final String title, final String channelName, final Integer idEvent) {
        // Checks the login state when the click happens, not when the listener is built; users who
        // are not logged in are sent to the login fragment instead.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (utils.isUserLogged()) {
                    final TimePicker timePicker = new TimePicker(getActivity());
                    timePicker.setIs24HourView(true);
                    // Preselects 0 hours 15 minutes as the lead time, so accepting without changes
                    // schedules the reminder a quarter of an hour before the start.
                    timePicker.setCurrentHour(0);
                    timePicker.setCurrentMinute(15);

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                    alertDialogBuilder.setTitle(R.string.app_name);
                    // Both buttons get null listeners here and real ones after show(). The buttons
                    // only exist once the dialog is shown, and handling the click directly keeps
                    // the dialog from closing on its own, so each handler calls dismiss() itself.
                    alertDialogBuilder
                            .setMessage(getString(R.string.notify_message))
                            .setCancelable(false)
                            .setPositiveButton(R.string.action_accept, null)
                            .setNegativeButton(R.string.action_cancel, null)
                            .setView(timePicker);

                    // create alert dialog
                    final AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();

                    // Get the alert dialog buttons reference
                    Button buttonPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    buttonPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            //METRICS
                            SGAnalytics.trackEvent(getActivity(), "Asset", "Alerta ##idSGTV##".replaceAll("idSGTV", idEvent.toString()), "8.5.3");

                            // Changes the icon and records its drawable id in the view tag before
                            // scheduling, so other code can read the reminder state from the tag.
                            notify.setImageResource(R.drawable.ic_actions_notified);
                            notify.setTag(R.drawable.ic_actions_notified);

                            Calendar cal = Calendar.getInstance();
                            cal.setTime(start);

                            // Converts the chosen time into milliseconds; for 1 hour 15 minutes
                            // that is 15*60000 + 1*3600000 = 4,500,000 ms. The largest pick,
                            // 23:59, still fits in int arithmetic.
                            long intervalo = (timePicker.getCurrentMinute() * 60 * 1000) + (timePicker.getCurrentHour() * 60 * 60 * 1000);
                            // Subtracts the lead time from the event start; if the result is
                            // already in the past, AlarmManager delivers the alarm immediately.
                            long when = cal.getTimeInMillis() - intervalo;

                            alarm(when, title, channelName, fecha);

                            alertDialog.dismiss();

                        }
                    });

                    Button buttonNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    buttonNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                } else {
                    ((MainActivity) getActivity()).addLoginFragment();
                }
            }
        };

        return listener;
    }

    public void alarm(long when, String title, String channel, String date) {
        Intent intent = new Intent(getActivity(), OnAlarmReceiver.class);
        intent.putExtra("title", title);
        intent.putExtra("channelName", channel);
        intent.putExtra("date", date);

        // Uses the current time, cut to an int, as the request code, so each reminder normally
        // gets its own PendingIntent instead of overwriting an earlier one built from an equal
        // intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(getActivity().ALARM_SERVICE);
        // RTC_WAKEUP treats when as wall-clock time in milliseconds and wakes the device if it is
        // asleep.
        alarmManager.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);

        Toast.makeText(getActivity(), "Aviso programado correctamente", Toast.LENGTH_LONG).show();
    }

    /**
     * ***************************************
     * ************** FAVORITE **************
     * ****************************************
     */

    public void favorite(boolean isAdd, String idProgram, Integer idEvent) {
        // Only adding a favorite is sent to analytics; a removal just issues the delete request.
        if (isAdd) {
            //METRICS
            SGAnalytics.trackEvent(getActivity(), "Asset", "Favorito ##idSGTV##".replaceAll("idSGTV", idEvent.toString()), "9.5.3");

            requestForFavoriteProgram(idProgram);

        } else {
            requestForDeleteFavoriteProgram(idProgram);
        }
    }

    public void record(Integer eventID, String mChannelName, String mTitle, String mStartTime) {

        // Requires a non-null, non-empty comma-separated platform list; otherwise a neutral dialog
        // explains that no platforms are available.
        if (userSgl.getUser().getVODplatforms() != null && !userSgl.getUser().getVODplatforms().equals("")) {
            //METRICS
            SGAnalytics.trackEvent(getActivity(), "Asset", "Grabar ##idSGTV##".replaceAll("idSGTV", eventID.toString()), "7.5.3");

            // Takes the first entry of the list, so for "3,7" the record request targets platform
            // "3".
            String idPlatform = Arrays.asList(userSgl.getUser().getVODplatforms().split(",")).get(0);
            ((MainActivity) getActivity()).getUserPlatformPreferences(idPlatform);
            // The details are passed as string extras; the event id is converted with toString so
            // the receiving activity reads it as a string.
            Intent myIntent = new Intent(getActivity(), Login.class);
            myIntent.putExtra("channel", mChannelName);
            myIntent.putExtra("eventID", eventID.toString());
            myIntent.putExtra("idPlatform", idPlatform);
            myIntent.putExtra("title", mTitle);
            myIntent.putExtra("date", mStartTime);

            // Marks the login as "Done" only when both the platform user and the platform password
            // are set; if either is null it sends "NotDone".
            if (userSgl.getPlatformUser() != null && userSgl.getPlatformPassword() != null) {
                myIntent.putExtra("login", "Done");
            } else {
                myIntent.putExtra("login", "NotDone");
            }

            startActivity(myIntent);
        } else {
            utils.openDialogNeutral(getActivity(), getString(R.string.record_notplatforms));
        }
    }

    /**
     * ***************************************************************
     * ************************** VOLLEY *************************
     * ****************************************************************
     */
    @Override
    public void connectionFinished(String jsonObject, String functionName) {

        // functionName tells which request finished; replies for any other name are ignored here.
        if ("addFavoriteProgram".equals(functionName)) {
            // Favorito añadido correctamente!
            Toast.makeText(getActivity(), R.string.success_addFavorite, Toast.LENGTH_SHORT).show();
        } else if ("deleteFavoriteProgram".equals(functionName)) {
            // Favorito borrado correctamente!
            Toast.makeText(getActivity(), R.string.success_deleteFavorite, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void serverReturnsError(ServerError error, String functionName) {
        // Errors from the two favorite requests are shown as a short toast with the server's text;
        // every other error goes to the parent class's handling.
        if ("addFavoriteProgram".equals(functionName) || "deleteFavoriteProgram".equals(functionName)) {
            Toast.makeText(getActivity(), error.getText(), Toast.LENGTH_SHORT).show();
        } else {
            super.serverReturnsError(error, functionName);
        }
    }
}
