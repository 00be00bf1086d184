/*
 * Shows one guide slot, read back from the fragment arguments, as either a program card or a
 * notice that nothing is broadcast. For a program it loads the image, title, time range and genre
 * with year, and a tap asks MainActivity to open that program's sheet by id. A slot without an id
 * shows the no-broadcast text with its time range and hides the background.
 */
package com.tordalix.sincroguia.fragments.content.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.fragments.BaseVolleyFragment;
import com.tordalix.sincroguia.model.GuideItem;
import com.tordalix.sincroguia.utils.FontLoader;
import com.squareup.picasso.Picasso;

public class GuideItemFragment extends BaseVolleyFragment {

	private static String TAG = "GuideItemFragment"; 
	
	private GuideItem item;
	
	public GuideItemFragment() {
		
	}
	
	/**
	 * The item is kept in the arguments too, so a fragment that the system re-creates through the
	 * empty constructor shows the same slot.
	 */
	public GuideItemFragment(GuideItem item) {
		this.item = item;
		Bundle args = new Bundle();
		args.putSerializable("item", item);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The item always comes from the arguments, replacing the field; the empty constructor
		// sets no arguments, so a fragment built that way needs them set before its view is made.
		item = (GuideItem) getArguments().getSerializable("item");
		View rootView = inflater.inflate(R.layout.guide_item, container, false);
		rootView = FontLoader.applyDefault(rootView);
		
		ImageView background = (ImageView) rootView.findViewById(R.id.guideitem_background);
		
		// A null id marks a slot with no broadcast.
		if (item.getId() != null) {
			// The image is a path appended to the host; a null or empty path leaves the background
			// as the layout has it.
			if (item.getProgram().getImage() != null && !item.getProgram().getImage().equals("")) {
				Picasso.with(getActivity()).load("http://tvguide.example"+item.getProgram().getImage()).into(background);
			}
			
			TextView title = (TextView) rootView.findViewById(R.id.guideitem_info_title);
			title.setText(item.getProgram().getTitle());
			TextView timetable = (TextView) rootView.findViewById(R.id.guideitem_info_timetable);
			timetable.setText(utils.getRangeOfHoursFormat(getActivity(), item.getDateStart(), item.getDateEnd()));
			TextView category = (TextView) rootView.findViewById(R.id.guideitem_info_category);
			category.setText(item.getProgram().getGenre());
			// The year follows the genre after " . ", so genre "Drama" and year 1999 give "Drama .
			// 1999".
			if (item.getProgram().getYear() != null) {
				category.setText(category.getText()+" . "+item.getProgram().getYear());
			}
			
			
			// The host activity must be a MainActivity or the cast fails on tap.
			rootView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((MainActivity)getActivity()).addFichaFragment(item.getId());	
				}
			});
		} else {
			TextView text = (TextView) rootView.findViewById(R.id.guideitem_withoutbroadcast);
			// The layout's own text is kept, with a newline and the slot's time range added after
			// it.
			text.setText(text.getText().toString().concat("\n"+ utils.getRangeOfHoursFormat(getActivity(), item.getDateStart(), item.getDateEnd())));
			text.setVisibility(View.VISIBLE);
			
			// GONE, so the missing image takes no space.
			background.setVisibility(View.GONE);
		}
		
		
		
		return rootView;
	}
	
}
