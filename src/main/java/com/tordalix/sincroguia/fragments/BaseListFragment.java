/*
 * Shows a list of TV events taken from server JSON, with category and genre filter panels over it.
 * connectionFinished handles the six list responses: it parses the "events" array into resultados,
 * updates the count label and the list, then refills categories and genres from the "filters"
 * node; every other response goes to the superclass. The header icons open one shared filter
 * panel; picking an entry updates categoryId or genreId and the title through filter().
 * ListadoAdapter draws each event row and wires its favorite, share, notify and record buttons to
 * the inherited actions. serverReturnsError uses the same adapter to undo a favorite change the
 * server rejected.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.fragments.content.guide.FilterAdapter;
import com.tordalix.sincroguia.model.EventItem;
import com.tordalix.sincroguia.model.Filter;
import com.tordalix.sincroguia.model.Program;
import com.tordalix.sincroguia.model.ServerError;
import com.tordalix.sincroguia.utils.FontLoader;
import com.tordalix.sincroguia.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Layout references, the current filter ids and the parsed lists all live in fields, because the
 * network callbacks and click listeners both read and change them.
 */
public class BaseListFragment extends BaseActionsFragment {

    protected LinearLayout title;
    protected LinearLayout titleWithFilters;
    protected TextView titleText;
    protected TextView numResults;

    protected ListView listview;
    protected TextView noresults;

    protected ImageView showFilterCategory;
    private ImageView showFilterGenre;

    /**
     * When false, putFilterOptions neither shows the filter header nor refills the category and
     * genre lists.
     */
    protected boolean canFiltered = true;
    /**
     * Both ids start at their no-filter values. A category pick resets genreId, so at most the
     * genre choice survives a category change.
     */
    protected String categoryId = Filter.CATEGORY_NOFILTER;
    protected String genreId = Filter.GENRE_NOFILTER;

    private ImageView filterCategory;
    private ImageView filterGenre;
    private RelativeLayout filterContent;
    private TextView filterTitle;
    private ListView filter;

    /**
     * Refilled on each filtered list response. Click positions in the filter ListView index these
     * lists directly, because the FilterAdapter is built from the same list object.
     */
    protected List<Filter> genres = new ArrayList<>();
    protected List<Filter> categories = new ArrayList<>();

    protected ListadoAdapter adapter;
    /**
     * The adapter keeps this same list object instead of a copy. Clearing it at the start of
     * connectionFinished therefore also empties whatever the current adapter shows.
     */
    protected List<EventItem> resultados = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.list, container, false);
        // The font-applied view returned here is used as the root from now on.
        rootView = FontLoader.applyDefault(rootView);
        listview = (ListView) rootView.findViewById(R.id.lists_listview);
        noresults = (TextView) rootView.findViewById(R.id.lists_noresults);

        title = (LinearLayout) rootView.findViewById(R.id.lists_title);
        titleWithFilters = (LinearLayout) rootView.findViewById(R.id.lists_filter);
        titleText = (TextView) rootView.findViewById(R.id.lists_text);
        numResults = (TextView) rootView.findViewById(R.id.lists_numResults);

        showFilterCategory = (ImageView) rootView.findViewById(R.id.headeractions_category);
        // Each filter type has two icons: the header icon opens the panel, and the icon inside the
        // panel closes it again.
        showFilterCategory.setOnClickListener(showListCategoriesListener);
        filterCategory = (ImageView) rootView.findViewById(R.id.filter_category);
        filterCategory.setOnClickListener(hideFiltersListener);

        showFilterGenre = (ImageView) rootView.findViewById(R.id.headeractions_genre);
        showFilterGenre.setOnClickListener(showListGenresListener);
        filterGenre = (ImageView) rootView.findViewById(R.id.filter_genre);
        filterGenre.setOnClickListener(hideFiltersListener);

        filterContent = (RelativeLayout) rootView.findViewById(R.id.filters);
        filterTitle = (TextView) rootView.findViewById(R.id.filter_title);
        filter = (ListView) rootView.findViewById(R.id.filter_listview);

        return rootView;
    }

    @Override
    public void connectionFinished(String jsonObject,
                                   String functionName) {

        // Only responses named by isAListResult are parsed here. Their order of steps is: clear,
        // parse the events, update the labels and list, read the filters.
        if (isAListResult(functionName)) {
            JsonNode rootNode = null;
            // Cleared before parsing, so a failed or empty response leaves no rows from the
            // previous result.
            resultados.clear();
            try {
                // When "events" is absent, path() yields a missing node with no elements, and the
                // list stays empty. If a parse throws partway, the events already added are kept.
                rootNode = mapper.readTree(jsonObject);
                JsonNode arrayEvents = rootNode.path("events");
                Iterator<JsonNode> elements = arrayEvents.elements(); //returns all JsonNode elements in the array

                while (elements.hasNext()) {
                    EventItem event = mapper.readValue(elements.next().traverse(), EventItem.class);
                    resultados.add(event);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With 12 events the label reads "(12)". At 50 or more it is capped to "(+50)".
            if( resultados.size() < 50) {
                numResults.setText("(" + resultados.size() + ")");
            } else {
                numResults.setText("(+50)");
            }

            // An empty result shows the no-results label over an emptied list; a result with rows
            // hides the label again.
            if (resultados.isEmpty() ) {
                noresults.setVisibility(View.VISIBLE);
                // The adapter already shares the cleared list, so refreshing it is enough to show
                // zero rows.
                if (adapter != null) adapter.notifyDataSetChanged();
            } else {
                noresults.setVisibility(View.GONE);
                // A non-empty result gets a fresh adapter over resultados, along with the row
                // click listener.
                adapter = new ListadoAdapter(getActivity(), resultados);
                listview.setAdapter(adapter);
                listview.setOnItemClickListener(itemClickListener);
            }


            // If readTree threw, rootNode is still null here. The exception this causes is caught
            // in putFilterOptions before either list is cleared, so the previous filter options
            // remain.
            putFilterOptions(functionName, mapper, rootNode);
        } else {
            super.connectionFinished(jsonObject, functionName);
        }
    }

    private boolean isAListResult(String functionName) {
        return functionName.equals("searchEvents") || functionName.equals("obtainCategorizedEvents")
                || functionName.equals("obtainTopRatedEvents") || functionName.equals("obtainGenredEvents")
                || functionName.equals("obtainFavoriteEvents") || functionName.equals("obtainRecommendedEvents");
    }

    private void putFilterOptions(String functionName, ObjectMapper mapper,
                                  JsonNode rootNode) {
        if (canFiltered) {
            titleWithFilters.setVisibility(View.VISIBLE);
            try {
                // A missing "filters", "categoryFilters" or "genreFilters" node gives an empty
                // iterator, so the matching list ends up empty.
                JsonNode arrayFilter = rootNode.path("filters");
                JsonNode categoryFilters = arrayFilter.path("categoryFilters");
                Iterator<JsonNode> elements = categoryFilters.elements(); //returns all JsonNode elements in the array

                categories.clear();
                while (elements.hasNext()) {
                    Filter fil = mapper.readValue(elements.next().traverse(), Filter.class);
                    // Category entries without a category id are dropped, as are genre entries
                    // without a genre id below. This way every kept entry can be matched by id in
                    // the title lookups.
                    if (fil != null && fil.getCategoryId() != null) {
                        categories.add(fil);
                    }
                }

                JsonNode genreFilters = arrayFilter.path("genreFilters");
                elements = genreFilters.elements();

                genres.clear();
                while (elements.hasNext()) {
                    Filter fil = mapper.readValue(elements.next().traverse(), Filter.class);
                    if (fil != null && fil.getGenreId() != null) {
                        genres.add(fil);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A genre selection takes precedence. Only when genreId is the no-filter value is the category
     * name looked up. For example, after a category pick genreId is reset, so the title becomes
     * that category's name. An id with no match gives an empty title.
     */
    protected String getNameForTitle() {
        if (genreId.equals(Filter.GENRE_NOFILTER)) {
            for (Filter item: categories) {
                if (categoryId.equals(item.getCategoryId())) {
                    return item.getName();
                }
            }
            return "";
        }

        return getGenreNameForTitle();
    }

    /**
     * Returns the name of the first genre whose id equals genreId, or "" if none matches.
     */
    protected String getGenreNameForTitle() {
        for (Filter item: genres) {
            if (genreId.equals(item.getGenreId())) {
                return item.getName();
            }
        }
        return "";
    }

    /**
     * Closes the panel and both of its close icons. Each open listener calls this first, so only
     * one filter type is ever shown.
     */
    private void hideAllFilters() {
        filterGenre.setVisibility(View.GONE);
        filterCategory.setVisibility(View.GONE);
        filterContent.setVisibility(View.GONE);
    }

    /**
     * The position indexes resultados directly, which matches the adapter's rows because both use
     * the same list. A user who is not logged in is sent to the login screen instead of the event
     * detail.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int i, long l) {
            if (utils.isUserLogged()) {
                EventItem evento = resultados.get(i);
                ((MainActivity)getActivity()).addFichaFragment(evento.getId());
            } else {
                ((MainActivity)getActivity()).addLoginFragment();
            }
        }
    };

    private View.OnClickListener showListCategoriesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideAllFilters();
            filterTitle.setText(R.string.filterbycategory);
            filter.setOnItemClickListener(filterCategoriesListener);
            // The adapter receives the current category and genre ids along with the options.
            filter.setAdapter(new FilterAdapter(getActivity(), R.layout.filter_item, categories, categoryId, genreId));
            filterCategory.setVisibility(View.VISIBLE);
            filterContent.setVisibility(View.VISIBLE);
            // INVISIBLE, not GONE, so the other close icon still takes up its layout space while
            // the category panel is open.
            filterGenre.setVisibility(View.INVISIBLE);
        }
    };

    private View.OnClickListener showListGenresListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideAllFilters();
            filterTitle.setText(R.string.filterbygenre);
            filter.setOnItemClickListener(filterGenresListener);
            filter.setAdapter(new FilterAdapter(getActivity(), R.layout.filter_item, genres, categoryId, genreId));
            filterGenre.setVisibility(View.VISIBLE);
            filterContent.setVisibility(View.VISIBLE);
            // Mirrors the category case: the genre close icon shows, and the category one keeps
            // its space but stays hidden.
            filterCategory.setVisibility(View.INVISIBLE);
        }
    };

    private View.OnClickListener hideFiltersListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideAllFilters();
        }
    };

    AdapterView.OnItemClickListener filterCategoriesListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int i, long l) {
            // Picking a category clears the genre choice, so getNameForTitle shows the category
            // name.
            categoryId = categories.get(i).getCategoryId();
            genreId = Filter.GENRE_NOFILTER;
            filter();
        }
    };

    AdapterView.OnItemClickListener filterGenresListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int i, long l) {
            // Picking a genre keeps the current category. The title then shows the genre name,
            // since a genre selection takes precedence.
            genreId = genres.get(i).getGenreId();
            filter();
        }
    };

    /**
     * In this class it only closes the panels and retitles the list; it sends no request. Being
     * protected, it can be extended to reload using the new ids.
     */
    protected void filter() {
        hideAllFilters();
        titleText.setText(getNameForTitle());
    }

    @Override
    public void serverReturnsError(ServerError error, String functionName) {
        super.serverReturnsError(error, functionName);
        // A failed add or delete is undone in the list, matched by the error's related id against
        // each program id. Calling setDeleteFavoriteToItem for a failed add returns the icon to
        // "like". The adapter must already exist, meaning a non-empty list was shown.
        if ("addFavoriteProgram".equals(functionName)) {
            adapter.setDeleteFavoriteToItem(error.getRelatedId());
        } else if ("deleteFavoriteProgram".equals(functionName)) {
            adapter.setAddFavoriteToItem(error.getRelatedId());
        }
    }

    
    /**
     * Holds the list passed in, not a copy, so changes to resultados reach it. Each row is built
     * fresh in getView.
     */
    public class ListadoAdapter extends BaseAdapter {

        private Context context;
        private List<EventItem> eventos;
        private Utils utils;

        public ListadoAdapter(Context context, List<EventItem> items) {
            this.context = context;
            eventos = items;
            utils = new Utils();
        }

        @Override
        public int getCount() {
            return eventos.size();
        }

        @Override
        public EventItem getItem(int position) {
            return eventos.get(position);
        }

        /*Mandatory*/
        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, because events carry no numeric id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final EventItem entry = eventos.get(position);
            // Used to set the view for the Entry

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call, so no icon, tag or listener set for another
            // position carries over into it.
            convertView = inflater.inflate(R.layout.list_item, null);

            addInfoInView(convertView, entry);
            addImagesInView(convertView, entry);
            initActionButtons(convertView, entry);
            addRatingInView(convertView, entry);

            return FontLoader.applyDefault(convertView);
        }

        private void addInfoInView(View convertView, final EventItem entry) {
            /*Adding text*/
            TextView title = (TextView) convertView.findViewById(R.id.item_info_title);
            title.setText(entry.getProgram().getTitle());

            TextView infoTitle = (TextView) convertView.findViewById(R.id.item_info_subtitle);
            // The subtitle uses the episode title when it is non-empty, and otherwise the short
            // description.
            if (entry.getProgram().getEpisodeTitle() != null
                    && !entry.getProgram().getEpisodeTitle().equals("")) {
                infoTitle.setText(entry.getProgram().getEpisodeTitle());
            } else {
                infoTitle.setText(entry.getProgram().getShortDescription());
            }

            TextView infoDay = (TextView) convertView.findViewById(R.id.item_info_day);
            infoDay.setText(entry.getDayStartStr());

            TextView infoCategory = (TextView) convertView.findViewById(R.id.item_info_category);
            // Shows the genre and the year joined by " . ".
            infoCategory.setText(entry.getProgram().getGenre() + " . " + entry.getProgram().getYear());

            TextView infoEpisode = (TextView) convertView.findViewById(R.id.item_info_infoepisode);

            // A season of "0" counts as no season. Season plus episode uses one format string and
            // season alone uses another. Without a season, the layout's own text stays.
            if (entry.getProgram().getSeasonNumber() != null
                    && !entry.getProgram().getSeasonNumber().equals("0")
                    && entry.getProgram().getEpisodeNumber() != null) {
                infoEpisode.setText(context.getString(R.string.episodeSeasonAndNumber, entry.getProgram().getSeasonNumber(), entry.getProgram().getEpisodeNumber()));
            } else if(entry.getProgram().getSeasonNumber() != null
                    && !entry.getProgram().getSeasonNumber().equals("0")) {
                infoEpisode.setText(context.getString(R.string.episodeSeason, entry.getProgram().getSeasonNumber()));
            }

            TextView infoTimetable = (TextView) convertView.findViewById(R.id.item_info_timetable);
            infoTimetable.setText(entry.getHourStartStr());
        }

        private void addImagesInView(View convertView, EventItem entry) {
            /* Set the images for the Entry*/
            ImageView channel = (ImageView) convertView.findViewById(R.id.item_info_channel);
            // Logo and background are image paths appended to a fixed host. Each is loaded only
            // when its path is present, otherwise the layout default remains.
            if (entry.getChannelLogoTransparent() != null) {
                Picasso.with(getActivity())
                        .load("http://tvguide.example" + entry.getChannelLogoTransparent())
                        .into(channel);
            }

            if (entry.getProgram().getImage() != null && !entry.getProgram().getImage().equals("")) {
                ImageView background = (ImageView) convertView.findViewById(R.id.item_background);
                Picasso.with(getActivity())
                        .load("http://tvguide.example" + entry.getProgram().getImage())
                        .into(background);
            }
        }

        private void initActionButtons(View convertView, final EventItem entry) {
            /*Configuracion fav*/
            final ImageView favorite = (ImageView) convertView.findViewById(R.id.item_like);
            // The favorite state is kept both as the drawable and as the view tag. The click
            // handler reads the tag, not the model, to decide which way to toggle.
            if (entry.getProgram().isFavorite() != null && entry.getProgram().isFavorite()
                    .equals(Program.FAVORITE)) {
                favorite.setImageResource(R.drawable.ic_actions_liked);
                favorite.setTag(R.drawable.ic_actions_liked);
            } else {
                favorite.setImageResource(R.drawable.ic_actions_like);
                favorite.setTag(R.drawable.ic_actions_like);
            }
            favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (utils.isUserLogged()) {
                        /*SET FAV*/
                        Object tag = view.getTag();
                        // Any tag other than "like" counts as liked and switches the row to
                        // unfavorite. The icon and the model change before favorite() is called.
                        // If the server then fails, serverReturnsError reverts the model and
                        // redraws the rows.
                        if (tag != null && ((int)tag) != R.drawable.ic_actions_like) {
                            ((ImageView)view).setImageResource(R.drawable.ic_actions_like);
                            view.setTag(R.drawable.ic_actions_like);
                            entry.getProgram().setFavorite(Program.UNFAVORITE);
                            favorite(false, entry.getProgram().getId(), entry.getId());

                        } else {
                            ((ImageView)view).setImageResource(R.drawable.ic_actions_liked);
                            view.setTag(R.drawable.ic_actions_liked);
                            entry.getProgram().setFavorite(Program.FAVORITE);
                            favorite(true, entry.getProgram().getId(), entry.getId());
                        }
                    } else {
                        ((MainActivity)getActivity()).addLoginFragment();
                    }
                }
            });

            /*SHARE*/
            ImageView share = (ImageView) convertView.findViewById(R.id.item_ic_share);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ImageView)view).setImageResource(R.drawable.ic_actions_shared);
                    view.setTag(R.drawable.ic_actions_shared);

                    share(entry.getProgram().getTitle(), entry.getChannelName(),
                            entry.getProgram().getUrl(), entry.getId());
                }
            });

            /*Notify & record*/
            Date now = new Date();
            // Start and end strings are parsed with the pattern "yyyy-MM-dd HH:mm:ss". The two
            // decisions below compare them with the current time.
            Date start = utils.getDateFromString(entry.getStart(), "yyyy-MM-dd HH:mm:ss");
            Date end = utils.getDateFromString(entry.getEnd(), "yyyy-MM-dd HH:mm:ss");

            ImageView notify = (ImageView) convertView.findViewById(R.id.item_notify);
            // Reminders are only offered before the event starts. Once now is after the start, the
            // icon is disabled and gets no listener.
            if(now.compareTo(start) > 0) {// ya ha empezado
                notify.setEnabled(false);
                notify.setImageResource(R.drawable.ic_actions_notify_disable);
            } else {// notificacion no empezada
                notify.setOnClickListener(setListenerToNotify(notify, start, entry.getHourStartStr(),
                        entry.getProgram().getTitle(), entry.getChannelName(), entry.getId()));
            }
            ImageView record = (ImageView) convertView.findViewById(R.id.item_record);

            // Recording stays available until the event ends, so an event that is already running
            // can still be recorded.
            if(now.compareTo(end) > 0) {// ya ha terminado
                record.setEnabled(false);
                record.setImageResource(R.drawable.ic_actions_record_disable);
            } else {
                record.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (utils.isUserLogged()) {
                            ((ImageView)view).setImageResource(R.drawable.ic_actions_recorded);
                            view.setTag(R.drawable.ic_actions_recorded);
                            record(entry.getId(), entry.getChannelName(),
                                    entry.getProgram().getTitle(), entry.getStart());
                        } else
                            ((MainActivity)getActivity()).addLoginFragment();
                    }
                });
            }
        }

        private void addRatingInView(View convertView, EventItem entry) {
            /*Configuracion estrellas*/
            int actisticRating;
            if (entry.getProgram().getRating() != null) {
                // The rating text is parsed as an integer. A missing rating hides the whole star
                // row instead.
                actisticRating = Integer.valueOf(entry.getProgram().getRating());
                checkStarts(convertView, actisticRating);
            } else {
                LinearLayout stars = (LinearLayout) convertView.findViewById(R.id.item_stars);
                stars.setVisibility(View.GONE);
            }
        }

        /**
         * Stars fill cumulatively: a rating of 3 colours stars one to three. A value of 0 or less
         * colours none, and anything above 5 colours all five.
         */
        private void checkStarts(View convertView, int actisticRating) {
            if (actisticRating >= 1) {
                ImageView start1 = (ImageView) convertView.findViewById(R.id.item_start1);
                start1.setBackgroundResource(R.drawable.star_yellow_checked);
            }
            if (actisticRating >= 2) {
                ImageView start2 = (ImageView) convertView.findViewById(R.id.item_start2);
                start2.setBackgroundResource(R.drawable.star_yellow_checked);
            }
            if (actisticRating >= 3) {
                ImageView start3 = (ImageView) convertView.findViewById(R.id.item_start3);
                start3.setBackgroundResource(R.drawable.star_yellow_checked);
            }
            if (actisticRating >= 4) {
                ImageView start4 = (ImageView) convertView.findViewById(R.id.item_start4);
                start4.setBackgroundResource(R.drawable.star_yellow_checked);
            }
            if (actisticRating >= 5) {
                ImageView start5 = (ImageView) convertView.findViewById(R.id.item_start5);
                start5.setBackgroundResource(R.drawable.star_yellow_checked);
            }
        }

        /**
         * Every event whose program id matches is changed, since several listed events can share
         * one program. notifyDataSetChanged then rebuilds the rows so their icons follow the
         * model.
         */
        public void setDeleteFavoriteToItem(String idProgram) {
            for (EventItem item : eventos) {
                if (item.getProgram().getId().equals(idProgram)) {
                    item.getProgram().setFavorite(Program.UNFAVORITE);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Same matching as setDeleteFavoriteToItem, but marks the matching programs as favorite.
         */
        public void setAddFavoriteToItem(String idProgram) {
            for (EventItem item : eventos) {
                if (item.getProgram().getId().equals(idProgram)) {
                    item.getProgram().setFavorite(Program.FAVORITE);
                }
            }
            notifyDataSetChanged();
        }
    }
}
