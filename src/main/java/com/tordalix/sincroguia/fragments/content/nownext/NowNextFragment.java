/*
 * Shows a list of channels with the programme airing now and the next two, and opens that
 * channel's own now-and-next screen when a row is tapped. The data request starts in onCreate,
 * before the view exists. The reply comes back through connectionFinished, which parses the JSON
 * into the nowNexts list and only then attaches an adapter to the list view. The adapter and the
 * click listener both read that one shared list, so a row's position is also its index in
 * nowNexts.
 */
package com.tordalix.sincroguia.fragments.content.nownext;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.fragments.BaseVolleyFragment;
import com.tordalix.sincroguia.model.NowNext;
import com.tordalix.sincroguia.utils.FontLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;

public class NowNextFragment extends BaseVolleyFragment {

	private static String TAG = NowNextFragment.class.getSimpleName();

	/**
	 * Rebuilt from scratch on each "nowAndNext" reply, and null until the first reply arrives.
	 */
	private ArrayList<NowNext> nowNexts;

	ListView listview;

	AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position matches the list index because the adapter reads the same list in the
			// same order. The tapped row's channel id and name are passed to the activity, which
			// opens that channel's fragment.
			NowNext nowNext = nowNexts.get(position);
			((MainActivity) getActivity()).addNowNextByChannelFragment(nowNext.getChannel(), nowNext.getChannelName());
		}

	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestForNowAndNext();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.nownext, container, false);

		rootView = FontLoader.applyBold(rootView);

		listview = (ListView) rootView.findViewById(R.id.nownext_listview);
		listview.setOnItemClickListener(listListener);

		return rootView;
	}


	@Override
	public void connectionFinished(String jsonObject, String functionName) {
		// Replies for any other function name are ignored.
		if (functionName.equals("nowAndNext")) {
			nowNexts = new ArrayList<NowNext>();
			try {
				// The root is expected to hold one element per channel row. For example, a root
				// array of three objects yields three NowNext entries and three list rows.
				JsonNode rootNode = mapper.readTree(jsonObject);
				for (Iterator<JsonNode> rows = rootNode.elements(); rows.hasNext();) {
					JsonNode rowNode = rows.next();

					NowNext nowNext = mapper.readValue(rowNode.traverse(), NowNext.class);
					nowNexts.add(nowNext);
				}
			} catch (Exception e) {
				// If parsing fails part way, the rows read before the failure are kept and still
				// shown, because the adapter is set after the catch.
				e.printStackTrace();
			}
			listview.setAdapter(new NowNextAdapter(getActivity()));
		}
	}

	public class NowNextAdapter extends BaseAdapter {

		private Context context;


		public NowNextAdapter(Context c) {
			this.context = c;
		}


		@Override
		public int getCount() {
			return nowNexts.size();
		}


		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public NowNext getItem(int position) {
			return nowNexts.get(position);
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final NowNext nowNext = nowNexts.get(position);

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.nownext_item, null);
			view = FontLoader.applyDefault(view);

			// Channel
			ImageView imageview = (ImageView) view.findViewById(R.id.nownext_channel);
			// With no logo path, the image view keeps whatever its layout gives it. Otherwise the
			// path is appended to a fixed host and Picasso loads the image asynchronously.
			if (nowNext.getLogo() != null && !nowNext.getLogo().equals("")) {
				Picasso.with(getActivity()).load("http://tvguide.example" + nowNext.getLogo()).into(imageview);
			}

			// Now
			TextView nowhour = (TextView) view.findViewById(R.id.nownext_nowhour);
			// Each row expects now, next and nextNext slots, and each slot has a start hour and a
			// program with a title.
			nowhour.setText(nowNext.getNow().getHourStart());
			nowhour = FontLoader.applyBold(nowhour);
			TextView now = (TextView) view.findViewById(R.id.nownext_now);
			now.setText(nowNext.getNow().getProgram().getTitle());
			now = FontLoader.applyBold(now);

			// Next
			TextView nexthour = (TextView) view.findViewById(R.id.nownext_nexthour);
			nexthour.setText(nowNext.getNext().getHourStart());
			nexthour = FontLoader.applyBold(nexthour);
			TextView next = (TextView) view.findViewById(R.id.nownext_next);
			next.setText(nowNext.getNext().getProgram().getTitle());

			// NextNext
			TextView nextNexthour = (TextView) view.findViewById(R.id.nownext_nextNexthour);
			nextNexthour.setText(nowNext.getNextNext().getHourStart());
			nextNexthour = FontLoader.applyBold(nextNexthour);
			TextView nextNext = (TextView) view.findViewById(R.id.nownext_nextNext);
			nextNext.setText(nowNext.getNextNext().getProgram().getTitle());

			return view;
		}

	}

}
