/*
 * Builds the app's top bar: a title, then either a menu button that toggles the sliding menu or a
 * back button that pops the fragment back stack, plus an optional check-in icon and a background.
 * Settings come from the constructor arguments or from setConfirmBack. They are written out in
 * onSaveInstanceState, read back in onCreate, and turned into visible views in onCreateView. Every
 * click first hides the soft keyboard through the hosting MainActivity, which this fragment
 * assumes is its activity.
 */
package com.tordalix.sincroguia.fragments.header;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.analytics.SGAnalytics;
import com.tordalix.sincroguia.fragments.BaseVolleyFragment;
import com.tordalix.sincroguia.utils.FontLoader;

/**
 * Header bar whose title, menu or back button, icon and background are chosen by constructor
 * arguments, kept in the saved state, and applied when the view is created.
 */
public class HeaderFragment extends BaseVolleyFragment {

	/**
	 * Null until onCreateView runs, where it only receives the initial title.
	 */
	public TextView textTitle;

	private String title;
	private ImageView icon;
	private boolean isIcon = false;
	/**
	 * The menu takes precedence: when isMenu is true, onCreateView ignores isBack and backTitle.
	 */
	private boolean isMenu = false;
	private boolean isBack = false;
	/**
	 * Shown beside the back arrow only when it is not null, and tapping it acts like the back
	 * button.
	 */
	private String backTitle = null;
	/**
	 * No constructor sets this; only setConfirmBack does. When it is true, the back button asks
	 * for confirmation before popping.
	 */
	private boolean confirmBack = false;
	/**
	 * A value of -1 means no background. Any positive value is used as a drawable resource id for
	 * the whole header.
	 */
	private int backgroundIcon = -1;

	public HeaderFragment() {
	}

	public HeaderFragment(String title) {
		this.title = title;
	}

	public HeaderFragment(String title, boolean isIcon) {
		this.title = title;
		this.isIcon = isIcon;
	}

	public HeaderFragment(String title, boolean isIcon, boolean isMenu) {
		this.title = title;
		this.isIcon = isIcon;
		this.isMenu = isMenu;
	}

	public HeaderFragment(String title, boolean isIcon, boolean isMenu, boolean isBack, String backTitle) {
		this.title = title;
		this.isIcon = isIcon;
		this.isMenu = isMenu;
		this.isBack = isBack;
		this.backTitle = backTitle;
	}
	
	public HeaderFragment(String title, boolean isIcon, int backgroundIcon) {
		this.title = title;
		this.isIcon = isIcon;
		this.backgroundIcon = backgroundIcon;
	}

	public HeaderFragment(String title, boolean isIcon, boolean isMenu, int backgroundIcon) {
		this.title = title;
		this.isIcon = isIcon;
		this.isMenu = isMenu;
		this.backgroundIcon = backgroundIcon;
	}

	public HeaderFragment(String title, boolean isIcon, boolean isMenu, boolean isBack, String backTitle, int backgroundIcon) {
		this.title = title;
		this.isIcon = isIcon;
		this.isMenu = isMenu;
		this.isBack = isBack;
		this.backTitle = backTitle;
		this.backgroundIcon = backgroundIcon;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A header that the system re-creates through the empty constructor gets its settings back.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("title");
			isIcon = savedInstanceState.getBoolean("isIcon");
			isMenu = savedInstanceState.getBoolean("isMenu");
			isBack = savedInstanceState.getBoolean("isBack");
			backTitle = savedInstanceState.getString("backTitle");
			confirmBack = savedInstanceState.getBoolean("confirmBack");
			backgroundIcon = savedInstanceState.getInt("backgroundIcon");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreate. A missing key would fall back to the
		// Bundle defaults, such as false, null or 0.
		outState.putString("title", title);
		outState.putBoolean("isIcon", isIcon);
		outState.putBoolean("isMenu", isMenu);
		outState.putBoolean("isBack", isBack);
		outState.putString("backTitle", backTitle);
		outState.putBoolean("confirmBack", confirmBack);
		outState.putInt("backgroundIcon", backgroundIcon);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.header, container, false);

		rootView = FontLoader.applyDefault(rootView);

		textTitle = (TextView) rootView.findViewById(R.id.header_title);
		textTitle.setText(title);

		if (isMenu) {
			ImageButton buttonMenu = (ImageButton) rootView.findViewById(R.id.header_menu);
			buttonMenu.setOnClickListener(buttonMenuListener);
			buttonMenu.setVisibility(View.VISIBLE);
		} else if (isBack) {
			ImageButton buttonBack = (ImageButton) rootView.findViewById(R.id.header_back);
			buttonBack.setOnClickListener(buttonBackListener);
			buttonBack.setVisibility(View.VISIBLE);

			if (backTitle != null) {
				TextView textBack = (TextView) rootView.findViewById(R.id.header_backtitle);
				textBack.setText(backTitle);
				textBack.setOnClickListener(buttonBackListener);
				textBack.setVisibility(View.VISIBLE);
			}
		}

		icon = (ImageView) rootView.findViewById(R.id.header_icon);
		// A background hides the icon first, but the isIcon check below runs afterwards, so with
		// both set the icon is still shown. For example, a positive backgroundIcon with isIcon
		// true sets the background and leaves the icon visible and clickable.
		if (backgroundIcon > 0) {
			icon.setVisibility(View.INVISIBLE);
			rootView.setBackgroundResource(backgroundIcon);
		}
		if (isIcon) {
			icon.setVisibility(View.VISIBLE);
			icon.setOnClickListener(iconListener);
		}

		return rootView;
	}

	private View.OnClickListener buttonMenuListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SGAnalytics.trackEvent(getActivity(), "Header", "Menu Button", "3.3.3");
			((MainActivity) getActivity()).hideSoftKeyboard();
			((MainActivity) getActivity()).menu.toggle();

		}
	};

	private View.OnClickListener buttonBackListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			((MainActivity) getActivity()).hideSoftKeyboard();
			// With confirmBack, the stack is popped only from the dialog's accept button.
			// Otherwise the pop happens at once.
			if (confirmBack) {
				openDialog(getActivity(), getString(R.string.section_configuration), getString(R.string.conf_confirmexit));
			} else {
				getFragmentManager().popBackStack();
			}
		}
	};

	private View.OnClickListener iconListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			((MainActivity) getActivity()).hideSoftKeyboard();
			// A logged-in user opens the check-in screen, and anyone else is sent to login
			// instead.
			if (utils.isUserLogged()) {
				SGAnalytics.trackEvent(getActivity(), "Header", "CheckinTv Button", "1.3.3");
				((MainActivity) getActivity()).addCheckInTVFragment();
			} else {
				((MainActivity) getActivity()).addLoginFragment();
			}
		}
	};

	/**
	 * Plays the zoom animation on the header icon. It needs the icon set in onCreateView and a
	 * live activity, and any failure is only logged.
	 */
	public void zoomAnimation() {
		try {
			Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.zoom);
			icon.startAnimation(animation);
		} catch (Exception e) {
			Log.e("HeaderFragment", "Error al animar el logo...");
		}
	}

	/**
	 * Cancel just closes the dialog, while accept pops the back stack and then closes it. Because
	 * the dialog is cancelable, the device back key also dismisses it without popping.
	 */
	public void openDialog(Context context, String title, String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		// set title
		alertDialogBuilder.setTitle(title);

		// set dialog message
		alertDialogBuilder.setMessage(message).setCancelable(true)
				.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).setPositiveButton(R.string.action_accept, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						getFragmentManager().popBackStack();
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
	}

	public boolean isConfirmBack() {
		return confirmBack;
	}

	public void setConfirmBack(boolean confirmBack) {
		this.confirmBack = confirmBack;
	}
}
