/*
 * Shows one program card as six swipeable pages: the card itself, then web views for the program's
 * Twitter, Facebook, YouTube, Google and Wikipedia addresses. onCreateView reads the channel or
 * event id from the arguments, starts the matching request, and wires six icons to a ViewPager.
 * The pager gets its adapter only when connectionFinished has mapped the reply to a Ficha, so the
 * page fragments are built only after the card data exists. Swiping and tapping an icon both
 * switch every icon off, light the one for the shown page and send an analytics event. While the
 * fragment is started, the sliding menu cannot be dragged open over it.
 */
package com.tordalix.sincroguia.fragments.content.card;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.analytics.SGAnalytics;
import com.tordalix.sincroguia.fragments.BaseVolleyFragment;
import com.tordalix.sincroguia.fragments.content.webview.WebViewFragment;
import com.tordalix.sincroguia.model.Ficha;
import com.tordalix.sincroguia.utils.FontLoader;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class FichaTabFragment extends BaseVolleyFragment {
	private static String TAG = "FichaTabFragment";
	
	FichaTabsPagerAdapter adapter;
	
	/**
	 * Null until a getEvent or getLiveEventByChannel reply is mapped; the icon listeners check it
	 * before use.
	 */
	public Ficha ficha;
	
	public ImageView rrssFicha;
	public ImageView rrssTwitter;
	public ImageView rrssFacebook;
	public ImageView rrssYoutube;
	public ImageView rrssGoogle;
	public ImageView rrssWiki;
	
	boolean isChannel;
	public Integer idChannel;
	public Integer idEvent;
	
	ViewPager pager;
	
	public FichaTabFragment() {}

	/**
	 * Only one of idChannel or idEvent is set, and the other stays null. isChannel decides which
	 * one onCreateView uses to request the card. All three are kept in the arguments too, so a
	 * fragment that the system re-creates through the empty constructor asks for the same card.
	 */
	public FichaTabFragment(boolean isChannel, Integer id) {
		this.isChannel = isChannel;
		if(isChannel){
			this.idChannel = id;
		}else{
			this.idEvent = id;
		}
		Bundle args = new Bundle();
		args.putBoolean("isChannel", isChannel);
		args.putSerializable("idChannel", idChannel);
		args.putSerializable("idEvent", idEvent);
		setArguments(args);
	}
	
	/**
	 * Runs on swipes and also when an icon listener calls setCurrentItem; positions follow the
	 * same order as the adapter's getItem and the icon row.
	 */
	ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			putAllButtonOff();
			switch(position){
				case 0:
					// The card event is built by concatenation, e.g. title "News" and id 42 give
					// "Carga ficha News ##42##".
					SGAnalytics.trackEvent(getActivity(), "Asset","Carga ficha "+ficha.getProgram().getTitle()+" ##"+ficha.getEvent().getId()+"##", "1.5.3");
					rrssFicha.setImageResource(R.drawable.rrss_action_card_on);
					break;
				case 1:
					// replaceAll swaps the literal placeholder for the event id, so id 42 gives
					// "Open data Twitter ##42##"; the last argument differs per page, from "1.5.3"
					// for the card to "6.5.3" for Wikipedia.
					SGAnalytics.trackEvent(getActivity(), "Asset","Open data Twitter ##idSGTV##".replaceAll("idSGTV", ficha.getEvent().getId().toString()), "2.5.3");
					rrssTwitter.setImageResource(R.drawable.rrss_action_twitter_on);
					break;
				case 2:
					SGAnalytics.trackEvent(getActivity(), "Asset","Open data Facebook ##idSGTV##".replaceAll("idSGTV", ficha.getEvent().getId().toString()), "3.5.3");
					rrssFacebook.setImageResource(R.drawable.rrss_action_facebook_on);
					break;
				case 3:
					SGAnalytics.trackEvent(getActivity(), "Asset","Open data Youtube ##idSGTV##".replaceAll("idSGTV", ficha.getEvent().getId().toString()), "4.5.3");
					rrssYoutube.setImageResource(R.drawable.rrss_action_youtube_on);
					break;
				case 4:
					SGAnalytics.trackEvent(getActivity(), "Asset","Open data Google ##idSGTV##".replaceAll("idSGTV", ficha.getEvent().getId().toString()), "5.5.3");
					rrssGoogle.setImageResource(R.drawable.rrss_action_google_on);
					break;
				case 5:
					SGAnalytics.trackEvent(getActivity(), "Asset","Open data Wikipedia ##idSGTV##".replaceAll("idSGTV", ficha.getEvent().getId().toString()), "6.5.3");
					rrssWiki.setImageResource(R.drawable.rrss_action_wiki_on);
					break;
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageScrollStateChanged(int arg0) {}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Values are read back from the arguments rather than trusted from the fields, because a
		// re-created fragment only has what the bundle kept.
		isChannel = getArguments().getBoolean("isChannel");
		idChannel = (Integer) getArguments().getSerializable("idChannel");
		idEvent = (Integer) getArguments().getSerializable("idEvent");
		// A new request is sent each time the view is created; its reply comes back through
		// connectionFinished.
		if(isChannel){
			requestForEventByChannel(idChannel);
		}else{
			requestForEvent(idEvent);
		}
		
		View rootView = inflater.inflate(R.layout.ficha, container, false);
		// applyBold returns the view to use, so its result replaces rootView.
		rootView = FontLoader.applyBold(rootView);
		
		pager = (ViewPager) rootView.findViewById(R.id.card_pager);
		// The listener is attached before any adapter exists; pages appear only after
		// connectionFinished sets one.
		pager.setOnPageChangeListener(pagerListener);
		
		rrssFicha	= (ImageView) rootView.findViewById(R.id.rrss_action_ficha);
		rrssFicha.setOnClickListener(fichaListener);
		
		rrssTwitter	= (ImageView) rootView.findViewById(R.id.rrss_action_twitter);
		rrssTwitter.setOnClickListener(twitterListener);
		
		rrssFacebook	= (ImageView) rootView.findViewById(R.id.rrss_action_facebook);
		rrssFacebook.setOnClickListener(facebookListener);
		
		rrssYoutube	= (ImageView) rootView.findViewById(R.id.rrss_action_youtube);
		rrssYoutube.setOnClickListener(youtubeListener);
		
		rrssGoogle	= (ImageView) rootView.findViewById(R.id.rrss_action_google);
		rrssGoogle.setOnClickListener(googleListener);
		
		rrssWiki	= (ImageView) rootView.findViewById(R.id.rrss_action_wiki);
		rrssWiki.setOnClickListener(wikiListener);

		return rootView;
	}
	
	@Override
	public void connectionFinished(String jsonObject, String functionName) {
		// Only the two card requests are handled here; replies to any other function are passed to
		// the base class.
		if(functionName.equals("getEvent") || functionName.equals("getLiveEventByChannel")){
			try {
				// On a parse failure the stack trace is printed and ficha keeps whatever value it
				// had before.
				ficha = mapper.readValue(jsonObject, Ficha.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The card page is the first one shown, so its load is tracked here with the same
			// event the card icon and page 0 send.
			SGAnalytics.trackEvent(getActivity(), "Asset","Carga ficha "+ficha.getProgram().getTitle()+" ##"+ficha.getEvent().getId()+"##", "1.5.3");
			
			// The child fragment manager makes the six page fragments belong to this fragment, and
			// creating the adapter only now means getItem always sees a mapped ficha.
			adapter = new FichaTabsPagerAdapter(getChildFragmentManager());
			pager.setAdapter(adapter);
		}else{
			super.connectionFinished(jsonObject, functionName);
		}
	}
	
	/**
	 * Every icon listener follows one order: track, switch all icons off, light its own icon, then
	 * move the pager; lighting must come after the reset or it would be undone.
	 */
	private View.OnClickListener fichaListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v){
			// A tap on any icon before the card has come does nothing.
			if(ficha == null) return;
			SGAnalytics.trackEvent(getActivity(), "Asset","Carga ficha "+ficha.getProgram().getTitle()+" ##"+ficha.getEvent().getId()+"##", "1.5.3");
			putAllButtonOff();
			rrssFicha.setImageResource(R.drawable.rrss_action_card_on);
			pager.setCurrentItem(0);
		}
	};
	
	private View.OnClickListener twitterListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v){
			if(ficha == null) return;
			SGAnalytics.trackEvent(getActivity(), "Asset","Open data Twitter ##idSGTV##".replaceAll("idSGTV", ficha.getEvent().getId().toString()), "2.5.3");
			putAllButtonOff();
			rrssTwitter.setImageResource(R.drawable.rrss_action_twitter_on);
			pager.setCurrentItem(1);
		}
	};
	
	private View.OnClickListener facebookListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v){
			if(ficha == null) return;
			SGAnalytics.trackEvent(getActivity(), "Asset","Open data Facebook ##idSGTV##".replaceAll("idSGTV", ficha.getEvent().getId().toString()), "3.5.3");
			putAllButtonOff();
			rrssFacebook.setImageResource(R.drawable.rrss_action_facebook_on);
			pager.setCurrentItem(2);
		}
	};
	
	private View.OnClickListener youtubeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v){
			if(ficha == null) return;
			SGAnalytics.trackEvent(getActivity(), "Asset","Open data Youtube ##idSGTV##".replaceAll("idSGTV", ficha.getEvent().getId().toString()), "4.5.3");
			putAllButtonOff();
			rrssYoutube.setImageResource(R.drawable.rrss_action_youtube_on);
			pager.setCurrentItem(3);
		}
	};
	
	private View.OnClickListener googleListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v){
			if(ficha == null) return;
			SGAnalytics.trackEvent(getActivity(), "Asset","Open data Google ##idSGTV##".replaceAll("idSGTV", ficha.getEvent().getId().toString()), "5.5.3");
			putAllButtonOff();
			rrssGoogle.setImageResource(R.drawable.rrss_action_google_on);
			pager.setCurrentItem(4);
		}
	};
	
	private View.OnClickListener wikiListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v){
			if(ficha == null) return;
			SGAnalytics.trackEvent(getActivity(), "Asset","Open data Wikipedia ##idSGTV##".replaceAll("idSGTV", ficha.getEvent().getId().toString()), "6.5.3");
			putAllButtonOff();
			rrssWiki.setImageResource(R.drawable.rrss_action_wiki_on);
			pager.setCurrentItem(5);
		}
	};
	
	/**
	 * Needs the six ImageViews found in onCreateView; calling it before the view exists would fail
	 * on null fields.
	 */
	private void putAllButtonOff(){
		rrssFicha.setImageResource(R.drawable.rrss_action_card_off);
		rrssTwitter.setImageResource(R.drawable.rrss_action_twitter_off);
		rrssFacebook.setImageResource(R.drawable.rrss_action_facebook_off);
		rrssYoutube.setImageResource(R.drawable.rrss_action_youtube_off);
		rrssGoogle.setImageResource(R.drawable.rrss_action_google_off);
		rrssWiki.setImageResource(R.drawable.rrss_action_wiki_off);
	}
	
	@Override
	public void onStop() {
		((MainActivity) this.getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		super.onStop();
	}
	
	@Override
	public void onStart() {
		((MainActivity) this.getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		super.onStart();
	}
	
	/**
	 * The state adapter may destroy and later rebuild pages, calling getItem again, so each
	 * rebuild reads the current ficha.
	 */
	public class FichaTabsPagerAdapter extends FragmentStatePagerAdapter {
		public FichaTabsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			// Stays null for an index outside 0 to 5; getCount of 6 keeps the pager from asking
			// for one.
			Fragment fragment = null;
			switch (index) {
				case 0:
					fragment = new FichaFragment(ficha);
					break;
				case 1:
					// Each web page loads the program's mobile address for that network, in the
					// same order as the icons.
					fragment = new WebViewFragment(ficha.getProgram().getUrlMobileTwitter());
					break;
				case 2:
					fragment = new WebViewFragment(ficha.getProgram().getUrlMobileFacebook());
					break;
				case 3:
					fragment = new WebViewFragment(ficha.getProgram().getUrlMobileYoutube());
					break;
				case 4:
					fragment = new WebViewFragment(ficha.getProgram().getUrlMobileGoogle());
					break;
				case 5:
					fragment = new WebViewFragment(ficha.getProgram().getUrlMobileWikipedia());
					break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 6;
		}
	}
}
