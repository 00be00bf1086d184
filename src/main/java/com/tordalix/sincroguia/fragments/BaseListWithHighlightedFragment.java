/*
 * Shows a list of TV events read from a server JSON reply, with the first event drawn in a large
 * layout and the rest as regular rows. onCreateView keeps the list, "no results" text and title
 * views. connectionFinished later fills the shared eventos list for two request names, binds a new
 * EventosConDestacadoAdapter and passes any other reply up to the base class. The adapter builds
 * each row's texts, images, star rating and action buttons, and those buttons call the favorite,
 * share, notify and record actions inherited from the base fragment. When the server rejects a
 * favorite add or delete, serverReturnsError flips the matching programs back through the adapter.
 */
package com.tordalix.sincroguia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.model.EventItem;
import com.tordalix.sincroguia.model.Program;
import com.tordalix.sincroguia.model.ServerError;
import com.tordalix.sincroguia.utils.FontLoader;
import com.tordalix.sincroguia.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class BaseListWithHighlightedFragment extends BaseActionsFragment {

    /**
     * Replaced by a new instance on every non-empty reply; serverReturnsError reaches the current
     * rows through it.
     */
    protected EventosConDestacadoAdapter adapter;
    protected ListView listview;
    protected TextView noresults;
    protected LinearLayout title;
    /**
     * Holds the events of the latest reply; the click listener reads rows from here by position.
     */
    protected List<EventItem> eventos = new ArrayList<EventItem>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.list, container, false);
        rootView = FontLoader.applyDefault(rootView);

        listview = (ListView)rootView.findViewById(R.id.lists_listview);
        noresults = (TextView)rootView.findViewById(R.id.lists_noresults);
        title = (LinearLayout)rootView.findViewById(R.id.lists_title);
        title.setVisibility(View.VISIBLE);
        return rootView;
    }


    @Override
    public void connectionFinished(String jsonObject, String functionName) {
        // Only these two request names carry an "events" array to parse; any other reply goes to
        // the base class.
        if (functionName.equals("obtainHighlightedEvents") || functionName.equals("obtainChannelNextEvents")){
            // A new list is built for each reply; the adapter created below wraps this same list,
            // so the click listener's eventos.get(position) matches the row that was tapped.
            eventos = new ArrayList<EventItem>();

            try {
                // path returns a missing node rather than null when "events" is absent, and its
                // elements() iterator is empty, so the list simply stays empty.
                JsonNode arrayEvents = mapper.readTree(jsonObject).path("events");
                Iterator<JsonNode> events = arrayEvents.elements();
                while (events.hasNext()){
                    // Each array element is bound on its own to EventItem; an exception stops the
                    // loop but keeps the events already added.
                    EventItem event = mapper.readValue(events.next().traverse(), EventItem.class);
                    eventos.add(event);
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            // An empty result reveals the "no results" text over an emptied list; a result with
            // events hides the text again.
            if (eventos.isEmpty()) {
                noresults.setVisibility(View.VISIBLE);
                // An adapter is replaced here only if one already exists, so an empty first reply
                // leaves the list with no adapter.
                if (adapter != null)
                    listview.setAdapter(adapter = new EventosConDestacadoAdapter(getActivity(), eventos));
            } else {
                noresults.setVisibility(View.GONE);
                adapter = new EventosConDestacadoAdapter(getActivity(), eventos);
                listview.setAdapter(adapter);
                // The click listener is attached only once there are rows to tap.
                listview.setOnItemClickListener(itemClickListener);
            }
        } else
            super.connectionFinished(jsonObject, functionName);
    }

    /**
     * For example, a logged-in user tapping row 3 opens the detail screen for
     * eventos.get(3).getId(); a user who is not logged in is sent to the login screen.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // utils here is the fragment's inherited helper, not the adapter's own instance.
            if (utils.isUserLogged()) {
                EventItem destacado = eventos.get(position);
                ((MainActivity)getActivity()).addFichaFragment(destacado.getId());
            } else
                ((MainActivity)getActivity()).addLoginFragment();
        }
    };

    @Override
    public void serverReturnsError(ServerError error, String functionName) {
        // The base class handles the error first; the list is then brought back in line with the
        // failed request.
        super.serverReturnsError(error, functionName);

        // Revert the optimistic favorite change shown in the list
        if ("addFavoriteProgram".equals(functionName))
            adapter.setDeleteFavoriteToItem(error.getRelatedId());
        else if ("deleteFavoriteProgram".equals(functionName))
            adapter.setAddFavoriteToItem(error.getRelatedId());
    }

    /**
     * Rows are never recycled: each getView call inflates a fresh layout and fills it from one
     * EventItem.
     */
    public class EventosConDestacadoAdapter extends BaseAdapter {
        private Context context;
        private List<EventItem> eventoItems;
        private Utils utils;

        public EventosConDestacadoAdapter(Context context, List<EventItem> eventoItems) {
            this.context = context;
            this.eventoItems = eventoItems;
            // The adapter's own Utils is used for the login checks in button clicks and for
            // parsing the event dates.
            this.utils = new Utils();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final EventItem entry = eventoItems.get(position);

            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view;

            // The first event is shown with the large highlighted layout
            if (position == 0) {
                // convertView is ignored, so the big layout at position 0 is never reused for a
                // regular row, and the reverse.
                view = mInflater.inflate(R.layout.list_bigitem, null);
                addInfoHighligthedInView(view, entry);
            } else {
                view = mInflater.inflate(R.layout.list_item, null);
                addInfoInView(view, entry);
            }

            // These three steps run for both layouts, so each layout must contain the image,
            // button and star ids they look up.
            addImagesInView(view, entry);

            initActionButtons(view, entry);

            addRatingInView(view, entry);

            // Fonts are applied last so they cover every text set above.
            return FontLoader.applyDefault(view);
        }

        private void addImagesInView(View convertView, EventItem entry) {
            ImageView channel = (ImageView)convertView.findViewById(R.id.item_info_channel);
            // Image paths from the event are relative; they are appended to a fixed base address
            // before Picasso loads them into the view.
            if (entry.getChannelLogoTransparent()!=null)
                Picasso.with(getActivity()).load("http://tvguide.example" + entry.getChannelLogoTransparent())
                        .into(channel);

            // A null or empty image path skips the load and leaves the layout's own background.
            if (entry.getProgram().getImage() != null && !entry.getProgram().getImage().equals("")) {
                ImageView background = (ImageView)convertView.findViewById(R.id.item_background);
                Picasso.with(getActivity())
                        .load("http://tvguide.example" + entry.getProgram().getImage()).into(background);
            }
        }

        private void addInfoHighligthedInView(View convertView, EventItem entry) {
            TextView title = (TextView)convertView.findViewById(R.id.item_title);
            title.setText(entry.getProgram().getTitle());

            TextView infoTitle = (TextView)convertView.findViewById(R.id.item_info_title);
            // The episode title is preferred; a null or empty one falls back to the short
            // description.
            if (entry.getProgram().getEpisodeTitle()!=null && !entry.getProgram().getEpisodeTitle().equals(""))
                infoTitle.setText(entry.getProgram().getEpisodeTitle());
            else
                infoTitle.setText(entry.getProgram().getShortDescription());

            TextView infoCategory = (TextView)convertView.findViewById(R.id.item_info_category);
            // String concatenation writes a null genre or year as the text "null".
            infoCategory.setText(entry.getProgram().getGenre() + " . " + entry.getProgram().getYear());

            TextView infoTimetable = (TextView)convertView.findViewById(R.id.item_info_timetable);
            String timetable = entry.getDayStartStr()+" - "+entry.getHourStartStr();
            // Example: season "2" with episode "5" appends " - " plus episodeSeasonAndNumber
            // filled with 2 and 5; season "2" with no episode number uses episodeSeason; a null or
            // "0" season adds nothing after day and hour.
            if (entry.getProgram().getSeasonNumber()!=null && !entry.getProgram().getSeasonNumber().equals("0") && entry.getProgram().getEpisodeNumber()!=null)
                timetable = timetable.concat(" - " +
                        context.getString(R.string.episodeSeasonAndNumber, entry.getProgram().getSeasonNumber(), entry.getProgram().getEpisodeNumber()));
            else if (entry.getProgram().getSeasonNumber()!=null && !entry.getProgram().getSeasonNumber().equals("0"))
                timetable = timetable.concat(" - " +
                        context.getString(R.string.episodeSeason, entry.getProgram().getSeasonNumber()));
            infoTimetable.setText(timetable);
        }

        /**
         * The regular row splits day, episode info and start hour into separate views instead of
         * one timetable string.
         */
        private void addInfoInView(View convertView, EventItem entry) {
            TextView title = (TextView)convertView.findViewById(R.id.item_info_title);
            title.setText(entry.getProgram().getTitle());

            TextView infoTitle = (TextView)convertView.findViewById(R.id.item_info_subtitle);
            if (entry.getProgram().getEpisodeTitle()!=null && !entry.getProgram().getEpisodeTitle().equals(""))
                infoTitle.setText(entry.getProgram().getEpisodeTitle());
            else
                infoTitle.setText(entry.getProgram().getShortDescription());

            TextView infoDay = (TextView)convertView.findViewById(R.id.item_info_day);
            infoDay.setText(entry.getDayStartStr());

            TextView infoCategory = (TextView)convertView.findViewById(R.id.item_info_category);
            infoCategory.setText(entry.getProgram().getGenre() + " . " + entry.getProgram().getYear());

            TextView infoEpisode = (TextView)convertView.findViewById(R.id.item_info_infoepisode);
            // Same season rules as the highlighted row; with no usable season the episode view
            // keeps its layout text.
            if (entry.getProgram().getSeasonNumber()!=null && !entry.getProgram().getSeasonNumber().equals("0") && entry.getProgram().getEpisodeNumber()!=null)
                infoEpisode.setText(
                        context.getString(R.string.episodeSeasonAndNumber, entry.getProgram().getSeasonNumber(), entry.getProgram().getEpisodeNumber()));
            else if (entry.getProgram().getSeasonNumber()!=null && !entry.getProgram().getSeasonNumber().equals("0"))
                infoEpisode.setText(context.getString(R.string.episodeSeason, entry.getProgram().getSeasonNumber()));

            TextView infoTimetable = (TextView)convertView.findViewById(R.id.item_info_timetable);
            infoTimetable.setText(entry.getHourStartStr());
        }

        private void initActionButtons(View convertView, final EventItem entry) {
            // The view tag holds the drawable currently shown, used to toggle the favorite state
            ImageView favorite = (ImageView) convertView.findViewById(R.id.item_like);
            // A null favorite flag counts as not favorite.
            if (entry.getProgram().isFavorite()!=null && entry.getProgram().isFavorite().equals(Program.FAVORITE)){
                favorite.setImageResource(R.drawable.ic_actions_liked);
                favorite.setTag(R.drawable.ic_actions_liked);
            } else {
                favorite.setImageResource(R.drawable.ic_actions_like);
                favorite.setTag(R.drawable.ic_actions_like);
            }
            favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (utils.isUserLogged()) {
                        Object tag = v.getTag();
                        // Any tag other than the plain "like" drawable means the row is shown as
                        // liked, so the click removes the favorite; a null tag falls through to
                        // adding it.
                        if (tag != null && ((Integer) tag) != R.drawable.ic_actions_like) {
                            ((ImageView) v).setImageResource(R.drawable.ic_actions_like);
                            v.setTag(R.drawable.ic_actions_like);
                            // The program flag changes before the request so that later redraws
                            // keep the new state; if the server fails, serverReturnsError reverts
                            // it.
                            entry.getProgram().setFavorite(Program.UNFAVORITE);
                            favorite(false, entry.getProgram().getId(), entry.getId());
                        } else {
                            ((ImageView) v).setImageResource(R.drawable.ic_actions_liked);
                            v.setTag(R.drawable.ic_actions_liked);
                            entry.getProgram().setFavorite(Program.FAVORITE);
                            favorite(true, entry.getProgram().getId(), entry.getId());
                        }
                    } else
                        ((MainActivity)getActivity()).addLoginFragment();
                }
            });

            ImageView share = (ImageView) convertView.findViewById(R.id.item_ic_share);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ImageView) v).setImageResource(R.drawable.ic_actions_shared);
                    v.setTag(R.drawable.ic_actions_shared);
                    share(entry.getProgram().getTitle(), entry.getChannelName(), entry.getProgram().getUrl(), entry.getId());
                }
            });

            // Both dates are parsed with the same fixed pattern and compared with the current
            // time.
            Date ahora = new Date();

            Date start = utils.getDateFromString(entry.getStart(), "yyyy-MM-dd HH:mm:ss");
            Date end = utils.getDateFromString(entry.getEnd(), "yyyy-MM-dd HH:mm:ss");
            ImageView notify = (ImageView)convertView.findViewById(R.id.item_notify);
            // Notification is offered only before the start and recording only before the end, so
            // a show already airing can still be recorded but not notified.
            if (ahora.compareTo(start)>0){
                notify.setEnabled(false);
                notify.setImageResource(R.drawable.ic_actions_notify_disable);
            } else
                notify.setOnClickListener(setListenerToNotify(notify, start, entry.getHourStartStr(), entry.getProgram().getTitle(), entry.getChannelName(), entry.getId()));

            ImageView record = (ImageView)convertView.findViewById(R.id.item_record);
            if (ahora.compareTo(end)>0){
                record.setEnabled(false);
                record.setImageResource(R.drawable.ic_actions_record_disable);
            } else {
                record.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Recording requires login; the icon and tag switch to the recorded state
                        // before the request is made.
                        if (utils.isUserLogged()) {
                            ((ImageView) v).setImageResource(R.drawable.ic_actions_recorded);
                            v.setTag(R.drawable.ic_actions_recorded);
                            record(entry.getId(), entry.getChannelName(), entry.getProgram().getTitle(), entry.getStart());
                        } else
                            ((MainActivity)getActivity()).addLoginFragment();
                    }
                });
            }
        }

        private void addRatingInView(View convertView, EventItem entry) {
            if (entry.getProgram().getRating() != null) {
                // The rating arrives as text and is read as a whole number of stars.
                int actisticRating = Integer.valueOf(entry.getProgram().getRating());
                this.checkStarts(convertView, actisticRating);
            } else {
                // Without a rating the whole star row is hidden rather than shown empty.
                LinearLayout estrellas = (LinearLayout)convertView.findViewById(R.id.item_stars);
                estrellas.setVisibility(View.GONE);
            }
        }

        /**
         * Each threshold fills one more star: rating 3 fills start1 to start3, a rating of 0 or
         * below fills none, and anything above 5 fills all five.
         */
        private void checkStarts(View convertView, int rating) {
            if (rating>=1) {
                ImageView start1 = (ImageView) convertView.findViewById(R.id.item_start1);
                start1.setBackgroundResource(R.drawable.star_yellow_checked);
            }
            if (rating>=2) {
                ImageView start2 = (ImageView) convertView.findViewById(R.id.item_start2);
                start2.setBackgroundResource(R.drawable.star_yellow_checked);
            }
            if (rating>=3) {
                ImageView start3 = (ImageView) convertView.findViewById(R.id.item_start3);
                start3.setBackgroundResource(R.drawable.star_yellow_checked);
            }
            if (rating>=4) {
                ImageView start4 = (ImageView) convertView.findViewById(R.id.item_start4);
                start4.setBackgroundResource(R.drawable.star_yellow_checked);
            }
            if (rating>=5) {
                ImageView start5 = (ImageView) convertView.findViewById(R.id.item_start5);
                start5.setBackgroundResource(R.drawable.star_yellow_checked);
            }
        }

        @Override
        public int getCount() {
            return eventoItems.size();
        }

        @Override
        public EventItem getItem(int position) {
            return eventoItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids do not stay with an event when the list
            // changes.
            return position;
        }

        public void setDeleteFavoriteToItem(String idProgram) {
            // Every event sharing the program id is updated, since one program can appear in
            // several rows.
            for (EventItem i : eventoItems)
                if (i.getProgram().getId().equals(idProgram))
                    i.getProgram().setFavorite(Program.UNFAVORITE);

            // Redrawing rebuilds the rows through getView, which reads the changed favorite flag
            // again.
            notifyDataSetChanged();
        }

        public void setAddFavoriteToItem(String idProgram) {
            // Mirror of setDeleteFavoriteToItem, marking matching programs as favorite before
            // redrawing.
            for (EventItem i : eventoItems)
                if (i.getProgram().getId().equals(idProgram))
                    i.getProgram().setFavorite(Program.FAVORITE);

            notifyDataSetChanged();
        }
    }
}
