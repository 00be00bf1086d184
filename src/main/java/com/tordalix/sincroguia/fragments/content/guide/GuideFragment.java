/*
 * Shows a week of TV listings as a grid with one row per channel, each row a ViewPager that pages
 * through that channel's shows for the selected day, plus a time seekbar, day arrows, time-of-day
 * buttons and category and genre filter lists. onCreate requests today's listings.
 * connectionFinished parses the channel events and the filter lists from the JSON reply, then
 * either builds the rows with CreateItemsGuideAsyncTask or, after a day change, refills the
 * existing pagers with UpdateItemsGuideAsyncTask. Both tasks end by running
 * MoveItemsByCurrentHourAsyncTask, which turns every pager to the item covering the selected day
 * at currentHour. The tasks share pages and datos, where datos maps each pager's tag to the shows
 * and gap fillers its adapter holds in page order, so a page position is also a list index.
 */
package com.tordalix.sincroguia.fragments.content.guide;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.fasterxml.jackson.databind.JsonNode;
import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.analytics.SGAnalytics;
import com.tordalix.sincroguia.fragments.BaseVolleyFragment;
import com.tordalix.sincroguia.listener.SGOnPageChangeListener;
import com.tordalix.sincroguia.model.Event;
import com.tordalix.sincroguia.model.Filter;
import com.tordalix.sincroguia.model.GuideItem;
import com.tordalix.sincroguia.utils.FontLoader;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GuideFragment extends BaseVolleyFragment {

	private static String TAG = "GuideFragment";
	/**
	 * Joined with the channel id to form each pager's tag, which is also that row's key in datos.
	 */
	private static String TAG_ROW = "CHANNEL_";
	/**
	 * Fixed times the time-of-day buttons jump to, in the HH:mm form that
	 * calculatePositionSeekbarByHour and the move task's constructor split on the colon.
	 */
	private static String HOUR_MORNING = "07:00";
	private static String HOUR_MIDDAY = "12:00";
	private static String HOUR_TABLETALK = "15:00";
	private static String HOUR_EVENING = "17:00";
	private static String HOUR_NIGHT = "21:00";
	private static String HOUR_DAWN = "00:00";

	/**
	 * True until a request for another day is made, and tells connectionFinished whether to build
	 * new rows or refill the pagers already on screen.
	 */
	private boolean isFromOnCreateView;
	private SeekBar seekbar;
	private ScrollView scroll;
	private TextView infoDay;
	private ImageView arrowleft;
	private ImageView arrowright;
	private ImageView filterGenre;
	private ImageView filterCategory;
	private TextView filterTitle;
	private ListView filter;
	private ImageView showFilterCategory;
	private ImageView showFilterGenre;
	private LinearLayout timeFilterContent;
	private LinearLayout content;
	private RelativeLayout filterContent;
	/**
	 * Index into days and daysForUrl, from 0 for today to 6 for the last of the seven days.
	 */
	private int daySelected = 0;
	/**
	 * Labels from the guide_hour resource; the seekbar's progress is an index into this array.
	 */
	private String[] hoursGuide;
	/**
	 * days holds the header labels and daysForUrl the matching yyyy-MM-dd dates, so both are
	 * always read with the same index.
	 */
	private List<String> days = new ArrayList<String>();
	private List<String> daysForUrl = new ArrayList<String>();
	/**
	 * Current filter choice, handed to the filtered list when a category or genre is picked.
	 */
	private String categoryId = Filter.CATEGORY_NOFILTER, genreId = Filter.GENRE_NOFILTER;
	/**
	 * Refilled from each reply and read again whenever a filter list is opened.
	 */
	private List<Filter> genres = new ArrayList<Filter>(), categories = new ArrayList<Filter>();
	private List<Event> events = new ArrayList<Event>();
	/**
	 * One pager per channel row, in the order the rows were added to content, so a position in
	 * this list matches a row's position on screen.
	 */
	private List<ViewPager> pages = new ArrayList<ViewPager>();
	private Map<String, List<GuideItem>> datos = new LinkedHashMap<String, List<GuideItem>>();
	/**
	 * Move task started from a user action, kept so cancelUpdateTask can stop it before another
	 * one starts.
	 */
	private MoveItemsByCurrentHourAsyncTask update;
	/**
	 * Selected time of day as HH:mm text, read when the thumb is drawn and when a move task is
	 * constructed.
	 */
	private String currentHour;
	private int currentProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Today's listings are requested as soon as the fragment is created, keyed by a yyyy-MM-dd
		// date; the reply arrives in connectionFinished.
		requestForEvents(utils.getStringFromDate(new Date(), "yyyy-MM-dd"));
		isFromOnCreateView = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((MainActivity) getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		View rootView = inflater.inflate(R.layout.guide, container, false);
		rootView = FontLoader.applyBold(rootView);
		calculateDaysFromToday();
		// hoursGuide has to be loaded before initSeekbar, which sets the seekbar's max from its
		// length and indexes it in the touch listeners.
		hoursGuide = getResources().getStringArray(R.array.guide_hour);
		TextView nowButton = (TextView) rootView.findViewById(R.id.guide_headernow);
		// The header's now label only opens or closes the time-of-day panel; the panel's own now
		// entry moves the grid.
		nowButton.setOnClickListener(showTimeFilterListener);
		timeFilterContent = (LinearLayout) rootView.findViewById(R.id.guide_timefilter);
		TextView now = (TextView) rootView.findViewById(R.id.timefilter_now);
		now.setOnClickListener(nowListener);
		TextView morning = (TextView) rootView.findViewById(R.id.timefilter_morning);
		// Each time-of-day button logs an analytics event and moves the grid and the seekbar to a
		// fixed hour of the selected day.
		morning.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SGAnalytics.trackEvent(getActivity(), "Parrilla", "Mañana", "3.8.3");
				setHourByTime(HOUR_MORNING);
			}
		});
		TextView midday = (TextView) rootView.findViewById(R.id.timefilter_midday);
		midday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SGAnalytics.trackEvent(getActivity(), "Parrilla", "Mediodía", "4.8.3");
				setHourByTime(HOUR_MIDDAY);
			}
		});
		TextView tabletalk = (TextView) rootView.findViewById(R.id.timefilter_tabletalk);
		tabletalk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SGAnalytics.trackEvent(getActivity(), "Parrilla", "Sobremesa", "5.8.3");
				setHourByTime(HOUR_TABLETALK);
			}
		});
		TextView evening = (TextView) rootView.findViewById(R.id.timefilter_evening);
		evening.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SGAnalytics.trackEvent(getActivity(), "Parrilla", "Tarde", "6.8.3");
				setHourByTime(HOUR_EVENING);
			}
		});
		TextView night = (TextView) rootView.findViewById(R.id.timefilter_night);
		night.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SGAnalytics.trackEvent(getActivity(), "Parrilla", "Noche", "7.8.3");
				setHourByTime(HOUR_NIGHT);
			}
		});
		TextView dawn = (TextView) rootView.findViewById(R.id.timefilter_dawn);
		// Dawn has its own listener because it also moves on to the next day.
		dawn.setOnClickListener(dawnListener);
		arrowleft = (ImageView) rootView.findViewById(R.id.guide_headeractions_left);
		arrowleft.setOnClickListener(arrowleftListener);
		arrowright = (ImageView) rootView.findViewById(R.id.guide_headeractions_right);
		arrowright.setOnClickListener(arrowrigthListener);
		filterContent = (RelativeLayout) rootView.findViewById(R.id.filters);
		showFilterCategory = (ImageView) rootView.findViewById(R.id.guide_headeractions_category);
		showFilterCategory.setOnClickListener(showListCategoriesListener);
		filterCategory = (ImageView) rootView.findViewById(R.id.filter_category);
		filterCategory.setOnClickListener(hideFiltersListener);
		showFilterGenre = (ImageView) rootView.findViewById(R.id.guide_headeractions_genre);
		showFilterGenre.setOnClickListener(showListGenresListener);
		filterGenre = (ImageView) rootView.findViewById(R.id.filter_genre);
		filterGenre.setOnClickListener(hideFiltersListener);
		infoDay = (TextView) rootView.findViewById(R.id.guide_headeractions_text);
		seekbar = (SeekBar) rootView.findViewById(R.id.guide_progressBar);
		// Runs after seekbar and hoursGuide are set, as it draws the first thumb and sets the
		// range from them.
		initSeekbar();
		scroll = (ScrollView) rootView.findViewById(R.id.guide_scrollview);
		content = (LinearLayout) rootView.findViewById(R.id.guide_content);
		filterTitle = (TextView) rootView.findViewById(R.id.filter_title);
		filter = (ListView) rootView.findViewById(R.id.filter_listview);
		return rootView;
	}

	@Override
	public void connectionFinished(String jsonObject, String functionName) {
		// A response that arrives after the user has left the guide is dropped.
		if (!isAdded()) {
			return;
		}
		// Events are cleared first, so a failure mid-array leaves only the entries parsed so far
		// for the grid task, and the user is told of it.
		JsonNode rootNode = null;
		events.clear();
		try {
			// If readTree fails, rootNode stays null, so the filter parsing below also fails into
			// its own catch and both filter lists stay empty.
			rootNode = mapper.readTree(jsonObject);
			JsonNode arrayChannel = rootNode.path("channelEvents");
			Iterator<JsonNode> elements = arrayChannel.elements();
			while (elements.hasNext()) {
				// Each channel entry is bound to an Event with Jackson, one element at a time.
				Event event = mapper.readValue(elements.next().traverse(), Event.class);
				events.add(event);
			}
		} catch (Exception e) {
			e.printStackTrace();
			utils.openDialogNeutral(getActivity(), getString(R.string.error), getString(R.string.error_conexion_server));
		}
		// The first response builds the rows. Later responses, after a day change, refill the
		// existing pagers instead of adding more rows. Each task gets its own copy, as the next
		// response refills events.
		if (isFromOnCreateView) {
			CreateItemsGuideAsyncTask createItemsTask = new CreateItemsGuideAsyncTask(new ArrayList<Event>(events));
			createItemsTask.execute();
		} else {
			UpdateItemsGuideAsyncTask updateItemsTask = new UpdateItemsGuideAsyncTask(new ArrayList<Event>(events));
			updateItemsTask.execute();
		}

		// Both lists are cleared first, so they only ever hold the latest reply's filters.
		genres.clear();
		categories.clear();
		try {
			JsonNode arrayFilter = rootNode.path("filters");
			JsonNode categoryFilters = arrayFilter.path("categoryFilters");
			Iterator<JsonNode> elements = categoryFilters.elements();
			while (elements.hasNext()) {
				Filter fil = mapper.readValue(elements.next().traverse(), Filter.class);
				// Entries without a category id are left out, and the same is done for genres
				// below, so every listed filter carries an id to apply.
				if (fil != null && fil.getCategoryId() != null) {
					this.categories.add(fil);
				}
			}
			JsonNode genreFilters = arrayFilter.path("genreFilters");
			elements = genreFilters.elements();
			while (elements.hasNext()) {
				Filter fil = mapper.readValue(elements.next().traverse(), Filter.class);
				if (fil != null && fil.getGenreId() != null) {
					this.genres.add(fil);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes any open panel, then fills the shared list view with the current categories. The
	 * genre icon is set INVISIBLE rather than GONE, which keeps its space in the layout.
	 */
	private OnClickListener showListCategoriesListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			hideAllFilters();
			filterTitle.setText(R.string.filterbycategory);
			filter.setOnItemClickListener(filterCategoriesListener);
			// A new adapter is built on each open, so it reflects the categories from the latest
			// reply.
			filter.setAdapter(new FilterAdapter(getActivity(), R.layout.filter_item, categories, Filter.CATEGORY_NOFILTER,
					Filter.GENRE_NOFILTER));
			filterCategory.setVisibility(View.VISIBLE);
			filterContent.setVisibility(View.VISIBLE);
			filterGenre.setVisibility(View.INVISIBLE);
		}
	};

	private OnClickListener showListGenresListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			hideAllFilters();
			filterTitle.setText(R.string.filterbygenre);
			filter.setOnItemClickListener(filterGenresListener);
			filter.setAdapter(new FilterAdapter(getActivity(), R.layout.filter_item, genres, Filter.CATEGORY_NOFILTER,
					Filter.GENRE_NOFILTER));
			filterGenre.setVisibility(View.VISIBLE);
			filterContent.setVisibility(View.VISIBLE);
			filterCategory.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * Set on both filter icons inside the panel, so tapping either closes every panel.
	 */
	private OnClickListener hideFiltersListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			hideAllFilters();
		}
	};

	/**
	 * Closes the time-of-day panel as well as the filter panel; hideFilters alone leaves the time
	 * panel as it is.
	 */
	private void hideAllFilters() {
		timeFilterContent.setVisibility(View.GONE);
		hideFilters();
	}

	private void hideFilters() {
		filterGenre.setVisibility(View.GONE);
		filterCategory.setVisibility(View.GONE);
		filterContent.setVisibility(View.GONE);
	}

	/**
	 * position indexes categories, the same list the adapter was given. Picking a category resets
	 * the genre to no filter.
	 */
	AdapterView.OnItemClickListener filterCategoriesListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Filter fil = categories.get(position);
			SGAnalytics.trackEvent(getActivity(), "Parrilla", "Filtro Categoria " + fil.getName() + " ##"
					+ fil.getCategoryId() + "##", "10.8.3");
			categoryId = fil.getCategoryId();
			genreId = Filter.GENRE_NOFILTER;
			filter();
		}
	};

	/**
	 * Picking a genre keeps the category chosen before, so the two combine in the filtered list.
	 */
	AdapterView.OnItemClickListener filterGenresListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Filter fil = genres.get(position);
			SGAnalytics.trackEvent(getActivity(), "Parrilla", "Filtro Genre " + fil.getName() + " ##" + fil.getGenreId()
					+ "##", "11.8.3");
			genreId = fil.getGenreId();
			filter();
		}
	};

	/**
	 * Hands the selected day's date and both ids to MainActivity, which opens the filtered list.
	 */
	private void filter() {
		hideAllFilters();
		((MainActivity) getActivity()).addListFilteredFragment(daysForUrl.get(daySelected), categoryId, genreId);
	}

	private OnClickListener arrowleftListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			hideAllFilters();
			prevDay();
		}
	};

	private OnClickListener arrowrigthListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			hideAllFilters();
			nextDay();
		}
	};

	/**
	 * Uses hideFilters, not hideAllFilters, because closing the time panel first would make this
	 * toggle always reopen it.
	 */
	private OnClickListener showTimeFilterListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			hideFilters();
			if (timeFilterContent.getVisibility() == View.GONE) {
				timeFilterContent.setVisibility(View.VISIBLE);
			} else {
				timeFilterContent.setVisibility(View.GONE);
			}
		}
	};

	private OnClickListener dawnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SGAnalytics.trackEvent(getActivity(), "Parrilla", "Madrugada", "8.8.3");
			hideAllFilters();
			dawn();
		}
	};

	private OnClickListener nowListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SGAnalytics.trackEvent(getActivity(), "Parrilla", "Ahora", "2.8.3");
			hideAllFilters();
			now();
		}
	};

	/**
	 * Does nothing on the first day. Otherwise it requests the previous day with
	 * isFromOnCreateView false, so the reply refills the existing rows, and greys the left arrow
	 * once day 0 is reached.
	 */
	private void prevDay() {
		if (daySelected != 0) {
			--daySelected;
			isFromOnCreateView = false;
			requestForEvents(daysForUrl.get(daySelected));
			String day = days.get(daySelected);
			infoDay.setText(day);
			if (daySelected == 0) {
				this.arrowleft.setImageResource(R.drawable.ic_arrowleft_white_disabled);
			}
			if (daySelected != days.size()) {
				this.arrowright.setImageResource(R.drawable.ic_arrowright_white);
			}
		}
	}

	/**
	 * Mirror of prevDay: nothing on the last day, otherwise request the next day and grey the
	 * right arrow once index 6 is reached.
	 */
	private void nextDay() {
		if (daySelected != days.size() - 1) {
			++daySelected;
			isFromOnCreateView = false;
			requestForEvents(daysForUrl.get(daySelected));
			String day = days.get(daySelected);
			infoDay.setText(day);
			if (daySelected == days.size() - 1) {
				this.arrowright.setImageResource(R.drawable.ic_arrowright_white_disabled);
			}
			if (daySelected != 0) {
				this.arrowleft.setImageResource(R.drawable.ic_arrowleft_white);
			}
		}
	}

	/**
	 * currentHour has to be set before the thumb text is drawn and before the move task is built,
	 * since its constructor reads it. The seekbar position is recalculated from the new hour
	 * afterwards.
	 */
	private void setHourByTime(String hour) {
		cancelUpdateTask();
		hideAllFilters();
		this.currentHour = hour;
		seekbar.setThumb(getDrawableForSeekBar());
		update = new MoveItemsByCurrentHourAsyncTask();
		update.execute();
		calculatePositionSeekbarByHour();
		seekbar.setProgress(this.currentProgress);
	}

	/**
	 * Sets the hour to 00:00, then requests the next day; the move that follows the reply's refill
	 * reads this hour.
	 */
	private void dawn() {
		this.currentHour = HOUR_DAWN;
		nextDay();
		seekbar.setThumb(getDrawableForSeekBar());
		calculatePositionSeekbarByHour();
		seekbar.setProgress(this.currentProgress);
	}

	/**
	 * On today the grid is moved right away. On any other day, today is requested instead and the
	 * move runs after the reply refills the rows. Both arrows are reset to the first-day state.
	 */
	private void now() {
		getHourNow();
		if (daySelected == 0) {
			cancelUpdateTask();
			update = new MoveItemsByCurrentHourAsyncTask();
			update.execute();
		} else {
			daySelected = 0;
			isFromOnCreateView = false;
			requestForEvents(daysForUrl.get(daySelected));
		}
		seekbar.setThumb(getDrawableForSeekBar());
		calculatePositionSeekbarByHour();
		seekbar.setProgress(this.currentProgress);
		String day = days.get(daySelected);
		infoDay.setText(day);
		arrowleft.setImageResource(R.drawable.ic_arrowleft_white_disabled);
		arrowright.setImageResource(R.drawable.ic_arrowright_white);
	}

	/**
	 * Before the first layout the seekbar's width is 0, so this first thumb is drawn at x 0.
	 * setProgress runs before setMax, while the default max is still in place.
	 */
	private void initSeekbar() {
		getHourNow();
		seekbar.setThumb(getDrawableForSeekBar());
		calculatePositionSeekbarByHour();
		seekbar.setProgress(this.currentProgress);
		seekbar.setMax(this.hoursGuide.length - 1);
		// Returning false lets the seekbar still handle the touch; on ACTION_DOWN the big thumb
		// with the current label is shown at once.
		seekbar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideAllFilters();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((SeekBar) v).setThumb(getDrawableForSeekBarTracking(hoursGuide[currentProgress]));
				}
				return false;
			}
		});
		// currentProgress follows every change, including setProgress calls made by code, but only
		// a user drag redraws the big thumb.
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
				currentProgress = progress;
				if (fromUser) {
					seek.setThumb(getDrawableForSeekBarTracking(hoursGuide[currentProgress]));
				}
			}

			public void onStartTrackingTouch(SeekBar seek) {
				seek.setThumb(getDrawableForSeekBarTracking(hoursGuide[currentProgress]));
			}

			// The label at the released step becomes currentHour, so every hoursGuide entry must
			// be in HH:mm form, because the move task's constructor splits it on the colon and
			// parses both parts.
			public void onStopTrackingTouch(SeekBar seek) {
				cancelUpdateTask();
				currentHour = hoursGuide[currentProgress];
				seek.setThumb(getDrawableForSeekBar());
				update = new MoveItemsByCurrentHourAsyncTask();
				update.execute();
			}
		});
	}

	/**
	 * Places the thumb by the progress share of the usable width. For example, width 500 with 20
	 * px padding on each side leaves 460, and progress 4 of max 16 gives 460 × 0.25 = 115. With
	 * max 0 the thumb is placed at 0.
	 */
	private Drawable getDrawableForSeekBar() {
		int max = seekbar.getMax();
		int padding = seekbar.getPaddingLeft() + seekbar.getPaddingRight();
		int available = seekbar.getWidth() - padding;
		int thumbPos = (int) (available * (max > 0 ? ((float) seekbar.getProgress() / (float) max) : 0));
		BitmapDrawable bd = utils.writeOnDrawable(getResources(), R.drawable.guide_boxtime, currentHour,
				R.color.guide_headertext, R.dimen.text_16sp, 10, 0);
		bd.setBounds(new Rect(thumbPos, 0, bd.getIntrinsicWidth() + thumbPos, bd.getIntrinsicHeight()));
		return bd;
	}

	/**
	 * Same placement as getDrawableForSeekBar, but with the larger box and 20sp text shown while
	 * dragging.
	 */
	private Drawable getDrawableForSeekBarTracking(String textHour) {
		int max = seekbar.getMax();
		int padding = seekbar.getPaddingLeft() + seekbar.getPaddingRight();
		int available = seekbar.getWidth() - padding;
		int thumbPos = (int) (available * (max > 0 ? ((float) seekbar.getProgress() / (float) max) : 0));
		BitmapDrawable bd = utils.writeOnDrawable(getResources(), R.drawable.box_time_big, textHour,
				R.color.guide_headertext, R.dimen.text_20sp, -15, -15);
		bd.setBounds(new Rect(thumbPos, 0, bd.getIntrinsicWidth() + thumbPos, bd.getIntrinsicHeight()));
		return bd;
	}

	// Maps currentHour to a seekbar step; minutes >= 30 move to the next step
	private void calculatePositionSeekbarByHour() {
		// currentHour must hold a colon, or reading the minutes part throws. A label matches when
		// it contains the hour digits, and the first match wins. For example, "14:10" with "14"
		// found at index 5 gives progress 5. When no label matches, progress falls back to 0.
		String hh = currentHour.split(":")[0];
		String mm = currentHour.split(":")[1];
		boolean trobat = false;
		int i = 0;
		while (!trobat && i < this.hoursGuide.length) {
			String h = this.hoursGuide[i];
			if (h.contains(hh)) {
				trobat = true;
			} else {
				i++;
			}
		}
		if (trobat) {
			Integer mNow = Integer.valueOf(mm);
			if (mNow.intValue() < 30) {
				this.currentProgress = i;
			} else {
				// For example "14:45" with "14" matched at index 5 gives progress 6. When the last
				// label matches, it stays on that label, the seekbar's max.
				this.currentProgress = Math.min(i + 1, this.hoursGuide.length - 1);
			}
		} else {
			this.currentProgress = 0;
		}
	}

	/**
	 * Device time now as 24-hour HH:mm.
	 */
	private void getHourNow() {
		this.currentHour = utils.getStringFromDate(new Date(), "HH:mm");
	}

	/**
	 * Produces seven labels, today and tomorrow and then weekday names for offsets 2 to 6, plus
	 * seven yyyy-MM-dd dates starting today. The arrows index both lists, so they must keep the
	 * same length.
	 */
	private void calculateDaysFromToday() {
		days.add(getString(R.string.today));
		days.add(getString(R.string.tomorrow));
		Calendar c = Calendar.getInstance();
		int i = 2;
		while (i < 7) {
			// DAY_OF_WEEK runs from 1 = Sunday to 7 = Saturday. For example Friday (6) + 2 = 8
			// wraps to 1, Sunday.
			int dayWeek = c.get(Calendar.DAY_OF_WEEK);
			dayWeek += i;
			if (dayWeek > 7) {
				dayWeek -= 7;
			}
			switch (dayWeek) {
			case 1:
				days.add(getString(R.string.sunday));
				break;
			case 2:
				days.add(getString(R.string.monday));
				break;
			case 3:
				days.add(getString(R.string.tuesday));
				break;
			case 4:
				days.add(getString(R.string.wednesday));
				break;
			case 5:
				days.add(getString(R.string.thursday));
				break;
			case 6:
				days.add(getString(R.string.friday));
				break;
			case 7:
				days.add(getString(R.string.saturday));
				break;
			}
			++i;
		}
		// c has only been read so far, so the first date is today.
		daysForUrl.add(utils.getStringFromDate(c.getTime(), "yyyy-MM-dd"));
		i = 1;
		while (i < 7) {
			// A lenient Calendar rolls day 32 over into the next month,
			// so the seven dates stay consecutive and align with days by index.
			c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + 1);
			daysForUrl.add(utils.getStringFromDate(c.getTime(), "yyyy-MM-dd"));
			++i;
		}
	}

	// Adds a page per show, filling gaps before, between and after shows with empty items
	private List<GuideItem> setFragments(GuideFragmentAdapter adapter, Event event) {
		// Returns the same items, in the same order, as the pages added to adapter, which lets a
		// page position index the list kept in datos. For example, shows 06:00–08:00 and
		// 09:00–23:00 give filler 00:00–06:00, show, filler 08:00–09:00, show, filler 23:00–23:59.
		// A channel with no shows gets no pages and an empty list.
		int i = 0;
		List<GuideItem> eventsWithGaps = new ArrayList<GuideItem>();
		for (GuideItem item : event.getEvents()) {
			if (i == 0) {
				Date date = utils.getDateFromString(daysForUrl.get(daySelected), "yyyy-MM-dd");
				// A filler from midnight of the selected day is added only when the first show
				// starts after midnight.
				if (item.getDateStart().compareTo(date) > 0) {
					GuideItem itemEmpty = new GuideItem();
					itemEmpty.setStart(utils.getStringFromDate(date, "yyyy-MM-dd HH:mm:ss"));
					itemEmpty.setEnd(item.getStart());
					itemEmpty.setIdChannel(event.getChannel());
					adapter.addFragment(new GuideItemFragment(itemEmpty));
					eventsWithGaps.add(itemEmpty);
				}
				item.setIdChannel(event.getChannel());
				adapter.addFragment(new GuideItemFragment(item));
				eventsWithGaps.add(item);
			} else {
				// A filler runs from the previous show's end to this show's start whenever the two
				// times are not equal.
				if (item.getDateStart().compareTo(event.getEvents().get(i - 1).getDateEnd()) != 0) {
					GuideItem itemEmpty = new GuideItem();
					itemEmpty.setStart(event.getEvents().get(i - 1).getEnd());
					itemEmpty.setEnd(item.getStart());
					itemEmpty.setIdChannel(event.getChannel());
					adapter.addFragment(new GuideItemFragment(itemEmpty));
					eventsWithGaps.add(itemEmpty);
				}
				item.setIdChannel(event.getChannel());
				adapter.addFragment(new GuideItemFragment(item));
				eventsWithGaps.add(item);
			}
			// The trailing filler up to 23:59 follows the last event, also when it is the only one.
			if (i == event.getEvents().size() - 1) {
				Date date = utils.getDateFromString(daysForUrl.get(daySelected), "yyyy-MM-dd");
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				// The day ends at 23:59 of the selected date.
				cal.add(Calendar.HOUR_OF_DAY, 23);
				cal.add(Calendar.MINUTE, 59);
				if (item.getDateEnd().compareTo(cal.getTime()) < 0) {
					GuideItem itemEmpty = new GuideItem();
					itemEmpty.setStart(item.getEnd());
					itemEmpty.setEnd(utils.getStringFromDate(cal.getTime(), "yyyy-MM-dd HH:mm:ss"));
					itemEmpty.setIdChannel(event.getChannel());
					adapter.addFragment(new GuideItemFragment(itemEmpty));
					eventsWithGaps.add(itemEmpty);
				}
			}
			i++;
		}
		return eventsWithGaps;
	}

	/**
	 * Builds one row per channel, made of a logo, a pager with its own child-fragment adapter, and
	 * a divider. Each view is handed to onProgressUpdate, which adds it to content on the main
	 * thread.
	 */
	public class CreateItemsGuideAsyncTask extends AsyncTask<Void, View, Boolean> {

		List<Event> items;

		public CreateItemsGuideAsyncTask(List<Event> events) {
			this.items = events;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// New collections replace the old ones instead of clearing them, and the move task
			// later iterates the new ones.
			pages = new ArrayList<ViewPager>();
			datos = new LinkedHashMap<String, List<GuideItem>>();
			for (Event event : items) {
				// The user may have left the guide meanwhile, and getActivity() is then null.
				if (!isAdded()) {
					break;
				}
				NetworkImageView channel = new NetworkImageView(getActivity());
				if (event.getChannelLogo() != null && event.getChannelLogo().equals("") == false) {
					// The logo path from the response is appended to this host. NetworkImageView.setImageUrl
					// must run on the main thread.
					getActivity().runOnUiThread(() -> channel.setImageUrl("http://tvlistings.example" + event.getChannelLogo(), mImageLoader));
				}
				channel.setBackgroundResource(R.drawable.channel);
				channel.setDefaultImageResId(R.drawable.default_channel);
				LinearLayout horizontal = new LinearLayout(getActivity());
				channel.setLayoutParams(new LayoutParams(getResources().getDimensionPixelSize(R.dimen.channel_width),
						getResources().getDimensionPixelSize(R.dimen.channel_height)));
				horizontal.addView(channel);
				ViewPager pager = new ViewPager(getActivity());
				GuideFragmentAdapter adapter = new GuideFragmentAdapter(getChildFragmentManager());
				List<GuideItem> eventsWithGaps = setFragments(adapter, event);
				// Keeps one page on each side of the current one alive.
				pager.setOffscreenPageLimit(1);
				// The channel id must parse as an integer. Each pager also gets its own view id as
				// long as the channel ids differ.
				pager.setId(Integer.valueOf(event.getChannel()));
				pager.setTag(TAG_ROW + event.getChannel());
				pager.setAdapter(adapter);
				// Only swipes flagged as made by the user re-align the grid, so setCurrentItem
				// calls from the move task do not cascade. If the chosen item starts at or before
				// midnight of the selected day, the hour becomes 00:00; otherwise it becomes the
				// item's start, and every row and the seekbar move to it.
				pager.setOnPageChangeListener(new SGOnPageChangeListener(pager) {
					@Override
					public void onPageSelected(int position) {
						if (isChangeStateByUser()) {
							cancelUpdateTask();
							setChangeStateByUser(false);
							List<GuideItem> items = datos.get(getPage().getTag());
							GuideItem itemSelected = items.get(position);
							Date dateSelected = utils.getDateFromString(daysForUrl.get(daySelected), "yyyy-MM-dd");
							if (dateSelected.compareTo(itemSelected.getDateStart()) >= 0) {
								currentHour = utils.getStringFromDate(dateSelected, "HH:mm");
							} else {
								currentHour = itemSelected.getHourStart();
							}
							update = new MoveItemsByCurrentHourAsyncTask();
							update.execute();
							calculatePositionSeekbarByHour();
							seekbar.setProgress(currentProgress);
							seekbar.setThumb(getDrawableForSeekBar());
						}
					}
				});
				// pages and datos are filled together, so each pager in pages has its list in
				// datos under its tag.
				pages.add(pager);
				datos.put(TAG_ROW + event.getChannel(), eventsWithGaps);
				pager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, getResources()
						.getDimensionPixelSize(R.dimen.tvshow_height)));
				horizontal.addView(pager);
				View divider = new View(getActivity());
				divider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(
						R.dimen.guide_divider_height)));
				divider.setBackgroundResource(R.color.guide_divider);
				// The divider is published before its row, so each row sits below a divider;
				// onProgressUpdate adds the views one at a time.
				publishProgress(divider);
				publishProgress(horizontal);
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// This move task stays local and is not stored in update, so cancelUpdateTask does not
			// reach it.
			MoveItemsByCurrentHourAsyncTask update = new MoveItemsByCurrentHourAsyncTask();
			update.execute();
		}

		@Override
		protected void onProgressUpdate(View... values) {
			content.addView(values[0]);
			content.refreshDrawableState();
		}
	}

	/**
	 * Turns each pager to the item whose span holds the selected instant, animating only rows near
	 * the visible area.
	 */
	public class MoveItemsByCurrentHourAsyncTask extends AsyncTask<Void, List<Object>, Boolean> {

		Date selected;

		public MoveItemsByCurrentHourAsyncTask() {
			// Runs on the thread that creates the task and fixes the instant then: midnight of the
			// selected day plus currentHour, so "14:45" gives 14:45 of that day. Later changes to
			// the day or hour do not affect a task already built.
			Date dateSelected = utils.getDateFromString(daysForUrl.get(daySelected), "yyyy-MM-dd");
			Calendar cal = Calendar.getInstance();
			cal.setTime(dateSelected);
			cal.add(Calendar.HOUR_OF_DAY, Integer.valueOf(currentHour.split(":")[0]));
			cal.add(Calendar.MINUTE, Integer.valueOf(currentHour.split(":")[1]));
			selected = cal.getTime();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The first visible row is the scroll offset divided by one row plus one divider. For
			// example, rows of 100 px with 2 px dividers and scrollY 510 give row 5, so rows 5 to
			// 12 animate.
			int positionFirstPageVisible = 0;
			if (scroll.getScrollY() > 0 && isAdded()) {
				positionFirstPageVisible = scroll.getScrollY()
						/ (getResources().getDimensionPixelOffset(R.dimen.tvshow_height) + getResources()
								.getDimensionPixelOffset(R.dimen.guide_divider_height));
			}

			int positionInScreen = 0;

			for (ViewPager pager : pages) {
				List<GuideItem> itemsPager = datos.get(pager.getTag());
				int indexPageToView = 0;
				boolean trobat = false;
				while (indexPageToView < itemsPager.size() && !trobat) {
					GuideItem itemPage = itemsPager.get(indexPageToView);
					// Start is inclusive and end exclusive, so at a boundary the show starting
					// then is chosen. A pager with no covering item stays where it is.
					if (selected.compareTo(itemPage.getDateStart()) >= 0 && selected.compareTo(itemPage.getDateEnd()) < 0) {
						List<Object> newValues = new ArrayList<Object>();
						newValues.add(pager);
						newValues.add(indexPageToView);
						// only rows near the visible area are scrolled with animation
						if (positionInScreen >= positionFirstPageVisible && positionInScreen <= positionFirstPageVisible + 7) {
							newValues.add(true);
							publishProgress(newValues);
						} else {
							newValues.add(false);
							publishProgress(newValues);
						}
						trobat = true;
					}
					indexPageToView++;
					// Polled inside and after each row, so a cancelled task stops within the
					// current row.
					if (isCancelled()) {
						break;
					}
				}
				positionInScreen++;
				if (isCancelled()) {
					break;
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Hides MainActivity's progress indicator, but only while the fragment is still
			// attached.
			if (isAdded()) {
				((MainActivity) getActivity()).setProgressVisibility(false);
			}
			update = null;
		}

		@Override
		protected void onProgressUpdate(List<Object>... values) {
			// Unpacks the pager, the page index and the animate flag, in the order doInBackground
			// put them.
			ViewPager pager = (ViewPager) values[0].get(0);
			Integer position = (Integer) values[0].get(1);
			Boolean animate = (Boolean) values[0].get(2);
			pager.setCurrentItem(position, animate);
		}
	}

	/**
	 * Reuses the rows already on screen for a new day's reply, giving each pager new pages and a
	 * new datos entry. It adds no rows, so only channels that already have a row are shown.
	 */
	public class UpdateItemsGuideAsyncTask extends AsyncTask<Void, ViewPager, Boolean> {

		List<Event> items;

		public UpdateItemsGuideAsyncTask(List<Event> events) {
			this.items = events;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Each row is refilled in onProgressUpdate, on the main thread, as its adapter is attached
			// and datos is read there.
			for (int i = 0; i < pages.size(); ++i) {
				publishProgress(pages.get(i));
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			MoveItemsByCurrentHourAsyncTask update = new MoveItemsByCurrentHourAsyncTask();
			update.execute();
		}

		@Override
		protected void onProgressUpdate(ViewPager... values) {
			ViewPager pager = values[0];
			// Each row takes the events of its own channel, and none when the response leaves that
			// channel out. datos is keyed by the pager's tag, as it is looked up.
			Event event = new Event();
			event.setEvents(new ArrayList<GuideItem>());
			for (Event item : items) {
				if (pager.getTag().equals(TAG_ROW + item.getChannel())) {
					event = item;
				}
			}
			((GuideFragmentAdapter) pager.getAdapter()).clearFragments();
			List<GuideItem> eventsWithGaps = setFragments(((GuideFragmentAdapter) pager.getAdapter()), event);
			datos.put((String) pager.getTag(), eventsWithGaps);
			pager.getAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * A cancelled AsyncTask runs onCancelled instead of onPostExecute, and the task's loops also
	 * check isCancelled, so the old task stops without moving the pagers any further.
	 */
	private void cancelUpdateTask() {
		if (update != null) {
			update.cancel(true);
			update = null;
		}
	}

	/**
	 * The margin touch mode is set again on every start, not only when the view is created.
	 */
	@Override
	public void onStart() {
		((MainActivity) getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		super.onStart();
	}

}
