/*
 * Lets the user edit up to six viewer rows (birthdate plus male or female) on their profile and
 * save them. onCreateView first resets every row with prepareViewerN, then fills it by position
 * from the stored profile viewers through putViewerInfo. All six rows share one DatePickerDialog:
 * idViewerSelected records which row opened it, so datePickerListener knows which row to update.
 * On save, each row with both a date and a gender becomes a Viewer, and the list is joined into
 * one comma-separated string passed to requestForUpdateViewers. When the "updateProfileViewers"
 * response arrives, connectionFinished stores that same list in the profile and pops the fragment.
 */
package com.tordalix.sincroguia.fragments.content.configuration.profile.neo;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.fragments.BaseVolleyFragment;
import com.tordalix.sincroguia.listener.SGBackPressedListener;
import com.tordalix.sincroguia.model.configuration.Viewer;
import com.tordalix.sincroguia.utils.FontLoader;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ViewersFragment extends BaseVolleyFragment {

	/**
	 * Each date field shows either the conf_selectadate placeholder or a dd-MM-yyyy date;
	 * prepareInfoFromViewersToSend treats the placeholder text as "no date".
	 */
	private TextView datePicker_viewer1;
	private TextView datePicker_viewer2;
	private TextView datePicker_viewer3;
	private TextView datePicker_viewer4;
	private TextView datePicker_viewer5;
	private TextView datePicker_viewer6;

	/**
	 * The checked id of each group is compared against that row's male and female button ids when
	 * saving.
	 */
	private RadioGroup radioSex_viewer1;
	private RadioGroup radioSex_viewer2;
	private RadioGroup radioSex_viewer3;
	private RadioGroup radioSex_viewer4;
	private RadioGroup radioSex_viewer5;
	private RadioGroup radioSex_viewer6;
	
	/**
	 * A clear icon is shown only once its row has a date; clicking it resets the row through
	 * prepareViewerN.
	 */
	private ImageView clear_viewer1;
	private ImageView clear_viewer2;
	private ImageView clear_viewer3;
	private ImageView clear_viewer4;
	private ImageView clear_viewer5;
	private ImageView clear_viewer6;

	/**
	 * One dialog, created with today's date, is reused for all six rows.
	 */
	private DatePickerDialog datePickerDialog;
	
	/**
	 * Rebuilt on every save by prepareInfoToSend and copied into the profile by
	 * connectionFinished.
	 */
	private List<Viewer> viewers = new ArrayList<Viewer>();
	
	/**
	 * Holds the layout id of the date field whose dialog is open; 0 means no row is waiting for a
	 * date.
	 */
	private int idViewerSelected = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		
		((MainActivity)this.getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		final View rootView = inflater.inflate(R.layout.conf_profile_neo_viewers, container, false);
		
		FontLoader.applyBold(rootView);
		
		// Must run before the prepareViewerN calls, because each of them sets the visibility of
		// its clear_viewerN field, which is null until this runs.
		this.prepareClears(rootView);
		
		// Each row is reset to empty first, then filled from the stored viewer at the matching
		// index (row 1 is index 0, up to row 6 at index 5).
		this.prepareViewer1(rootView);
		this.putViewerInfo(0, datePicker_viewer1, 
				(RadioButton)rootView.findViewById(R.id.radioMale_viewer1), 
				(RadioButton)rootView.findViewById(R.id.radioFemale_viewer1),
				clear_viewer1);
		
		this.prepareViewer2(rootView);
		this.putViewerInfo(1, datePicker_viewer2, 
				(RadioButton)rootView.findViewById(R.id.radioMale_viewer2), 
				(RadioButton)rootView.findViewById(R.id.radioFemale_viewer2),
				clear_viewer2);
		
		this.prepareViewer3(rootView);
		this.putViewerInfo(2, datePicker_viewer3, 
				(RadioButton)rootView.findViewById(R.id.radioMale_viewer3), 
				(RadioButton)rootView.findViewById(R.id.radioFemale_viewer3),
				clear_viewer3);
		
		this.prepareViewer4(rootView);
		this.putViewerInfo(3, datePicker_viewer4, 
				(RadioButton)rootView.findViewById(R.id.radioMale_viewer4), 
				(RadioButton)rootView.findViewById(R.id.radioFemale_viewer4),
				clear_viewer4);
		
		this.prepareViewer5(rootView);
		this.putViewerInfo(4, datePicker_viewer5, 
				(RadioButton)rootView.findViewById(R.id.radioMale_viewer5), 
				(RadioButton)rootView.findViewById(R.id.radioFemale_viewer5),
				clear_viewer5);
		
		this.prepareViewer6(rootView);
		this.putViewerInfo(5, datePicker_viewer6, 
				(RadioButton)rootView.findViewById(R.id.radioMale_viewer6), 
				(RadioButton)rootView.findViewById(R.id.radioFemale_viewer6),
				clear_viewer6);
		
		Button saveButton = (Button)rootView.findViewById(R.id.conf_saveButton);
		saveButton.setOnClickListener(buttonSaveListener);
		
		// The open listeners only touch datePickerDialog when clicked, so creating it after the
		// rows are wired is enough.
		Calendar newCalendar = Calendar.getInstance();
		datePickerDialog = new DatePickerDialog(getActivity(), datePickerListener, 
				newCalendar.get(Calendar.YEAR), 
				newCalendar.get(Calendar.MONTH), 
				newCalendar.get(Calendar.DAY_OF_MONTH));
		return rootView;
	}
	
	/**
	 * Each icon calls its row's prepareViewerN on the captured rootView. This restores the
	 * placeholder, unchecks the gender and hides the icon. Nothing is removed from the profile
	 * until the next save.
	 */
	private void prepareClears(final View rootView) {
		clear_viewer1 = (ImageView)rootView.findViewById(R.id.conf_viewer1_clear);
		clear_viewer1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				prepareViewer1(rootView);
			}
		});
		
		clear_viewer2 = (ImageView)rootView.findViewById(R.id.conf_viewer2_clear);
		clear_viewer2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				prepareViewer2(rootView);
			}
		});
		
		clear_viewer3 = (ImageView)rootView.findViewById(R.id.conf_viewer3_clear);
		clear_viewer3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				prepareViewer3(rootView);
			}
		});
		
		clear_viewer4 = (ImageView)rootView.findViewById(R.id.conf_viewer4_clear);
		clear_viewer4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				prepareViewer4(rootView);
			}
		});
		
		clear_viewer5 = (ImageView)rootView.findViewById(R.id.conf_viewer5_clear);
		clear_viewer5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				prepareViewer5(rootView);
			}
		});
		
		clear_viewer6 = (ImageView)rootView.findViewById(R.id.conf_viewer6_clear);
		clear_viewer6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				prepareViewer6(rootView);
			}
		});
	}
	
	/**
	 * Looks up row 1's views again and resets them to the empty state: placeholder text,
	 * date-picker click listener, default font, no gender checked, clear icon hidden.
	 */
	private void prepareViewer1(View rootView) {
		datePicker_viewer1 = (TextView)rootView.findViewById(R.id.datePicker_viewer1);
		datePicker_viewer1.setText(getString(R.string.conf_selectadate));
		datePicker_viewer1.setOnClickListener(openDatePickerViewer1);
		
		FontLoader.applyDefault(datePicker_viewer1);

		radioSex_viewer1 = (RadioGroup)rootView.findViewById(R.id.radioSex_viewer1);
		FontLoader.applyDefault(radioSex_viewer1);

		// With nothing checked, getCheckedRadioButtonId returns -1, so this row is left out at
		// save.
		radioSex_viewer1.clearCheck();

		clear_viewer1.setVisibility(View.GONE);
	}

	private void prepareViewer2(View rootView) {
		datePicker_viewer2 = (TextView)rootView.findViewById(R.id.datePicker_viewer2);
		// For rows 2 to 6, the field is reassigned from the return value of
		// FontLoader.applyDefault before it is used.
		datePicker_viewer2 = FontLoader.applyDefault(datePicker_viewer2);
		datePicker_viewer2.setText(getString(R.string.conf_selectadate));
		datePicker_viewer2.setOnClickListener(openDatePickerViewer2);

		radioSex_viewer2 = (RadioGroup)rootView.findViewById(R.id.radioSex_viewer2);
		radioSex_viewer2 = FontLoader.applyDefault(radioSex_viewer2);

		radioSex_viewer2.clearCheck();
		
		clear_viewer2.setVisibility(View.GONE);
	}

	private void prepareViewer3(View rootView) {
		datePicker_viewer3 = (TextView)rootView.findViewById(R.id.datePicker_viewer3);
		datePicker_viewer3 = FontLoader.applyDefault(datePicker_viewer3);
		datePicker_viewer3.setText(getString(R.string.conf_selectadate));
		datePicker_viewer3.setOnClickListener(openDatePickerViewer3);

		radioSex_viewer3 = (RadioGroup)rootView.findViewById(R.id.radioSex_viewer3);
		radioSex_viewer3 = FontLoader.applyDefault(radioSex_viewer3);

		radioSex_viewer3.clearCheck();

		clear_viewer3.setVisibility(View.GONE);
	}

	private void prepareViewer4(View rootView) {
		datePicker_viewer4 = (TextView)rootView.findViewById(R.id.datePicker_viewer4);
		datePicker_viewer4 = FontLoader.applyDefault(datePicker_viewer4);
		datePicker_viewer4.setText(getString(R.string.conf_selectadate));
		datePicker_viewer4.setOnClickListener(openDatePickerViewer4);

		radioSex_viewer4 = (RadioGroup)rootView.findViewById(R.id.radioSex_viewer4);
		radioSex_viewer4 = FontLoader.applyDefault(radioSex_viewer4);

		radioSex_viewer4.clearCheck();

		clear_viewer4.setVisibility(View.GONE);
	}

	private void prepareViewer5(View rootView) {
		datePicker_viewer5 = (TextView)rootView.findViewById(R.id.datePicker_viewer5);
		datePicker_viewer5 = FontLoader.applyDefault(datePicker_viewer5);
		datePicker_viewer5.setText(getString(R.string.conf_selectadate));
		datePicker_viewer5.setOnClickListener(openDatePickerViewer5);

		radioSex_viewer5 = (RadioGroup)rootView.findViewById(R.id.radioSex_viewer5);
		radioSex_viewer5 = FontLoader.applyDefault(radioSex_viewer5);

		radioSex_viewer5.clearCheck();

		clear_viewer5.setVisibility(View.GONE);
	}

	private void prepareViewer6(View rootView) {
		datePicker_viewer6 = (TextView)rootView.findViewById(R.id.datePicker_viewer6);
		datePicker_viewer6 = FontLoader.applyDefault(datePicker_viewer6);
		datePicker_viewer6.setText(getString(R.string.conf_selectadate));
		datePicker_viewer6.setOnClickListener(openDatePickerViewer6);

		radioSex_viewer6 = (RadioGroup)rootView.findViewById(R.id.radioSex_viewer6);
		radioSex_viewer6 = FontLoader.applyDefault(radioSex_viewer6);

		radioSex_viewer6.clearCheck();

		clear_viewer6.setVisibility(View.GONE);
	}

	/**
	 * Copies the stored viewer at position into one row. The size check leaves rows past the end
	 * of the list empty: with two stored viewers, positions 2 to 5 stay untouched. A gender other
	 * than Viewer.FEMALE or Viewer.MALE leaves both buttons unchecked. The clear icon appears only
	 * when a birthdate is present.
	 */
	private void putViewerInfo(int position, TextView datePicker_viewer, 
			RadioButton male, RadioButton female, ImageView clear_viewer) {
    	if(userSgl.getUser().getProfile().getViewers() != null && 
    			!userSgl.getUser().getProfile().getViewers().isEmpty() &&
    			userSgl.getUser().getProfile().getViewers().size() > position) {
    		Viewer viewer = userSgl.getUser().getProfile().getViewers().get(position);
    		
    		if(viewer.getGender() != null && !viewer.getGender().equals("") && 
    				viewer.getGender().equals(Viewer.FEMALE)) {
    			female.setChecked(true);
    		} else if(viewer.getGender() != null && !viewer.getGender().equals("") &&
    				viewer.getGender().equals(Viewer.MALE)) {
    			male.setChecked(true);
    		}
    		
    		if(viewer.getBirthdate() != null && !viewer.getBirthdate().equals("")) {
    			// Converts the stored format to the displayed one, e.g. "2001-03-09" becomes
    			// "09-03-2001".
    			Date d = utils.getDateFromString(viewer.getBirthdate(), "yyyy-MM-dd");
    			String birthdate = utils.getStringFromDate(d, "dd-MM-yyyy");
    			datePicker_viewer.setText(birthdate);
    			clear_viewer.setVisibility(View.VISIBLE);
    		}
    	}
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = 
			new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {	
			
			// DatePicker months are zero-based, so March arrives as 2 and is shown as "03".
			String date = preparateDateToShow(selectedDay, selectedMonth+1, selectedYear);
			
			// Routes the date to the row whose open listener set idViewerSelected; 0 or any other
			// value falls to default and changes nothing.
			switch (idViewerSelected) {
			case R.id.datePicker_viewer1:
				clear_viewer1.setVisibility(View.VISIBLE);
				datePicker_viewer1.setText(date);
				break;
				
			case R.id.datePicker_viewer2:
				clear_viewer2.setVisibility(View.VISIBLE);
				datePicker_viewer2.setText(date);
				break;

			case R.id.datePicker_viewer3:
				clear_viewer3.setVisibility(View.VISIBLE);
				datePicker_viewer3.setText(date);
				break;

			case R.id.datePicker_viewer4:
				clear_viewer4.setVisibility(View.VISIBLE);
				datePicker_viewer4.setText(date);
				break;

			case R.id.datePicker_viewer5:
				clear_viewer5.setVisibility(View.VISIBLE);
				datePicker_viewer5.setText(date);
				break;

			case R.id.datePicker_viewer6:
				clear_viewer6.setVisibility(View.VISIBLE);
				datePicker_viewer6.setText(date);
				break;

			default:
				break;
			}
			
			// Reset so that a later date callback, without a new row click, updates no row.
			idViewerSelected = 0;
		}
	};
	
	/**
	 * Zero-pads day and month so the text matches the dd-MM-yyyy pattern parsed at save, e.g. (5,
	 * 3, 1999) gives "05-03-1999".
	 */
	private String preparateDateToShow(
			int day, int month, int year) {
		String monthStr = "" + month;
		String dayStr = "" + day;
		
		if(month < 10)
			monthStr = "0"+monthStr;
		if(day < 10)
			dayStr = "0"+dayStr;
		
		return dayStr+"-"+monthStr+"-"+year;
	}
	
	private View.OnClickListener buttonSaveListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The string is built from the current view state at the moment of the click.
			String viewersToSend = prepareInfoToSend();
			requestForUpdateViewers(viewersToSend);
		}
	};
	
	/**
	 * Rebuilds viewers from rows 1 to 6 in order, skipping incomplete rows, so list indexes close
	 * up. If row 1 is empty and row 2 is filled, row 2's data becomes index 0 and is shown in row
	 * 1 on the next load. The result is "gender_birthdate" pairs joined by commas, e.g.
	 * "0_1990-05-01,1_2012-11-30", or "" when no row is complete.
	 */
	private String prepareInfoToSend() {
		String viewersToSend = "";
		viewers = new ArrayList<Viewer>();
		
		// Primer Espectador
		prepareInfoFromViewersToSend(datePicker_viewer1, radioSex_viewer1, 
				R.id.radioMale_viewer1, R.id.radioFemale_viewer1);
		
		// Segundo Espectador
		prepareInfoFromViewersToSend(datePicker_viewer2, radioSex_viewer2, 
				R.id.radioMale_viewer2, R.id.radioFemale_viewer2);
		
		// Tercer Espectador
		prepareInfoFromViewersToSend(datePicker_viewer3, radioSex_viewer3, 
				R.id.radioMale_viewer3, R.id.radioFemale_viewer3);
		
		// Cuarto Espectador
		prepareInfoFromViewersToSend(datePicker_viewer4, radioSex_viewer4, 
				R.id.radioMale_viewer4, R.id.radioFemale_viewer4);
		
		// Quinto Espectador
		prepareInfoFromViewersToSend(datePicker_viewer5, radioSex_viewer5, 
				R.id.radioMale_viewer5, R.id.radioFemale_viewer5);
		
		// Sexto Espectador
		prepareInfoFromViewersToSend(datePicker_viewer6, radioSex_viewer6, 
				R.id.radioMale_viewer6, R.id.radioFemale_viewer6);
		
		// The first pair has no leading comma; each later pair is prefixed with one. Both return
		// paths give the same string.
		if(viewers.size() != 0) {
			Viewer viewer = viewers.get(0);
			viewersToSend = viewer.getGender()+"_"+viewer.getBirthdate();
			
			if(viewers.size() > 1) {
				for (int i = 1; i < viewers.size(); i++) {
					Viewer view = viewers.get(i);
					viewersToSend = viewersToSend.concat(","+view.getGender()+
							"_"+view.getBirthdate());
				}
				
				return viewersToSend;
			}
		}
		
		return viewersToSend;
	}
	
	/**
	 * A row is added only when it has a real date and a checked gender; a date without a gender,
	 * or a gender without a date, is dropped silently. Male is sent as "0" and female as "1", and
	 * the date is converted back from dd-MM-yyyy to yyyy-MM-dd.
	 */
	private void prepareInfoFromViewersToSend(TextView datePicker_viewer, 
			RadioGroup radioSex_viewer, int idMale, int idFemale) {
		int selected = radioSex_viewer.getCheckedRadioButtonId();
				
		if(!datePicker_viewer.getText().toString().
				equals(getString(R.string.conf_selectadate)) && 
				(selected == idMale || selected == idFemale)) {
			Viewer view = new Viewer();
			Date d = utils.getDateFromString(datePicker_viewer.getText().toString(), "dd-MM-yyyy");
			String dateToSend = utils.getStringFromDate(d, "yyyy-MM-dd");
			view.setBirthdate(dateToSend);
			
			if(selected == idMale) {
				view.setGender("0");
			} else {
				if(selected == idFemale) {
					view.setGender("1");
				}
			}
			viewers.add(view);
		}
	}

	/**
	 * Each of the six open listeners arms the back confirmation, records its row's field id, then
	 * shows the shared dialog.
	 */
	private View.OnClickListener openDatePickerViewer1 = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			userFocused();
			idViewerSelected = R.id.datePicker_viewer1;
			datePickerDialog.show();
		}
	};

	private View.OnClickListener openDatePickerViewer2 = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			userFocused();
			idViewerSelected = R.id.datePicker_viewer2;
			datePickerDialog.show();
		}
	};

	private View.OnClickListener openDatePickerViewer3 = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			userFocused();
			idViewerSelected = R.id.datePicker_viewer3;
			datePickerDialog.show();
		}
	};

	private View.OnClickListener openDatePickerViewer4 = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			userFocused();
			idViewerSelected = R.id.datePicker_viewer4;
			datePickerDialog.show();
		}
	};

	private View.OnClickListener openDatePickerViewer5 = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			userFocused();
			idViewerSelected = R.id.datePicker_viewer5;
			datePickerDialog.show();
		}
	};

	private View.OnClickListener openDatePickerViewer6 = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			userFocused();
			idViewerSelected = R.id.datePicker_viewer6;
			datePickerDialog.show();
		}
	};
	
	/**
	 * Only the "updateProfileViewers" response is handled; any other function name is ignored. The
	 * profile receives the list built at save time, so it holds only the complete rows, in their
	 * compacted order.
	 */
	@Override
	public void connectionFinished(String jsonObject, String functionName) {
		if(functionName.equals("updateProfileViewers")) {
			userSgl.getUser().getProfile().setViewers(viewers);
			utils.openDialogNeutral(getActivity(), getString(R.string.section_configuration), 
					getString(R.string.success_updateMyaccount));
			getFragmentManager().popBackStack();
		}
	}
	
	/**
	 * Installs the confirm-on-back listener only when none is set, so it happens once. Only the
	 * date fields call this; changing a gender or clearing a row does not.
	 */
	private void userFocused() {
		if(((MainActivity)getActivity()).onBackPressedListener == null) {
			((MainActivity)getActivity()).headerFrag.setConfirmBack(true);
			((MainActivity)getActivity()).onBackPressedListener = 
					new SGBackPressedListener(getActivity(), 
							getString(R.string.section_configuration),
							getString(R.string.conf_confirmexit));
		}
	}
	
	@Override
	public void onStop() {
		((MainActivity)getActivity()).onBackPressedListener = null;
		super.onStop();
	}
}
