/*
 * Builds the app's slide-out navigation menu: a user header, a search box, a configuration button
 * and a list of sections read from a string-array resource whose entries are JSON texts. Each tap
 * first toggles the menu on MainActivity and then asks it to add the matching fragment, or the
 * login fragment when no user is logged in. The contact and free-ad entries are the exception and
 * work without a login. MenuAdapter keeps the id of the highlighted section, which the listeners
 * and setSelected change. Creating the view also requests all channels, and connectionFinished
 * parses the reply into an id-keyed map stored on userSgl.
 */
package com.tordalix.sincroguia.fragments.menu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.analytics.SGAnalytics;
import com.tordalix.sincroguia.fragments.BaseVolleyFragment;
import com.tordalix.sincroguia.model.Channel;
import com.tordalix.sincroguia.model.MenuItem;
import com.tordalix.sincroguia.utils.FontLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * utils, userSgl and mapper are not declared here, so they come from BaseVolleyFragment's side of
 * the hierarchy.
 */
public class MenuFragment extends BaseVolleyFragment{

    /**
     * Assigned only in initListView, so setSelected, setInitSelected and the listeners need
     * onCreateView to have run first.
     */
    private MenuAdapter adapter;

    /**
     * The header's name, picture and container; the container is hidden while no user is loaded.
     */
    private TextView username;
    private ImageView userImage;
    private RelativeLayout user;

    /**
     * The menu is toggled before branching, so it closes on both the configuration path and the
     * login path.
     */
    private View.OnClickListener configurationListener= new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            //Ocultar Menu
            ((MainActivity) getActivity()).menu.toggle();
            // A logged-in user gets the tracked configuration screen; anyone else is sent to login
            // without an analytics event.
            if (utils.isUserLogged())
            {
                SGAnalytics.trackEvent(getActivity(),"Header","Configuración Button","4.3.3");  //TODO: Constant
                ((MainActivity) getActivity()).addConfigurationFragment();
            }
            else
            {
                ((MainActivity) getActivity()).addLoginFragment();
            }
        }
    };

    /**
     * Shares the configuration listener's pattern, but opens the profile titled with the
     * conf_profile string.
     */
    private View.OnClickListener myaccountListener= new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            //Ocultar Menu
            ((MainActivity) getActivity()).menu.toggle();
            if (utils.isUserLogged())
            {
                ((MainActivity) getActivity()).addProfileFragment(MenuFragment.this.getString(R.string.conf_profile));
            }
            else
            {
                ((MainActivity) getActivity()).addLoginFragment();
            }
        }
    };

    /**
     * Runs for any editor action, not only the search key, because actionId and event are never
     * checked.
     */
    TextView.OnEditorActionListener searchActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, final int actionId, final KeyEvent event)
        {
            // Null or empty text does nothing, so pressing search on an empty box leaves the menu
            // open.
            if(v.getText()!=null && !v.getText().toString().equals(""))
            {
                SGAnalytics.trackEvent(MenuFragment.this.getActivity(), "Search", v.getText().toString(), "1.4.3");
                //Ocultar Menu
                ((MainActivity) getActivity()).menu.toggle();
                ((MainActivity) getActivity()).addSearchFragment(v.getText().toString());
                // Clearing the box and setting the selection to -1 drops the row highlight, as
                // long as no menu entry uses -1 as its id.
                v.setText("");
                adapter.setCurrentSelected(-1);
            }
            // Returns true in every case, so the editor action counts as handled even when the
            // text was empty.
            return true;
        }
    };

    /**
     * Dispatches a tapped menu row by its MenuItem id rather than by its position.
     */
    AdapterView.OnItemClickListener menuListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
        {
            //Ocultar Menu
            ((MainActivity) getActivity()).menu.toggle();

            // Looked up in the adapter by list position, which matches the resource array's order.
            final MenuItem item = adapter.getItem(position);
            // Logged-in users navigate to any entry except contact and free ad, which have their
            // own branches and need no login. Every other tap without a login opens the login
            // fragment and leaves the highlight unchanged.
            if(utils.isUserLogged() && item.getId()!=MenuItem.ID_CONTACT && item.getId()!=MenuItem.ID_FREEAD)
            {
                // The row is highlighted before navigating, so an id with no case below still
                // moves the highlight while nothing is added.
                adapter.setCurrentSelected(item.getId());
                switch (item.getId())
                {
                    case MenuItem.ID_HOME: SGAnalytics.trackEvent(MenuFragment.this.getActivity(), "MainMenu", "Home", "1.1.3");  //TODO: Constant
                                            ((MainActivity) getActivity()).addHomeFragment();           break;
                    case MenuItem.ID_CHECKIN: SGAnalytics.trackEvent(MenuFragment.this.getActivity(), "MainMenu", "Check-In TV", "2.1.3");
                                       ((MainActivity) getActivity()).addMenuCheckInTVFragment();       break;
                    case MenuItem.ID_HIGHLITHED: SGAnalytics.trackEvent(MenuFragment.this.getActivity(), "MainMenu", "Destacados", "4.1.3");
                                            ((MainActivity) getActivity()).addDestacadosFragment();   break;
                    case MenuItem.ID_GUIDE: SGAnalytics.trackEvent(MenuFragment.this.getActivity(), "MainMenu", "Parrilla", "5.1.3");
                            // The guide fragment is added 200 ms after the tap, on the tapped
                            // row's handler, so it starts after the menu toggle has begun.
                            // getActivity() is read when the runnable runs, not at tap time, and
                            // nothing is added once the menu has left its activity.
                            view.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (isAdded())
                                        ((MainActivity) getActivity()).addGuideFragment();
                                }
                            }, 200);
                         break;
                    case MenuItem.ID_NOWNEXT: SGAnalytics.trackEvent(MenuFragment.this.getActivity(), "MainMenu", "Ahora y siguiente", "7.1.3");
                                            ((MainActivity) getActivity()).addNowNextFragment();      break;
                    case MenuItem.ID_RECOMMENDED: SGAnalytics.trackEvent(MenuFragment.this.getActivity(), "MainMenu", "Recomendados", "6.1.3");
                                            ((MainActivity) getActivity()).addRecomendedListFragment(); break;
                    case MenuItem.ID_FAVORITED: SGAnalytics.trackEvent(MenuFragment.this.getActivity(), "MainMenu", "Favoritos", "8.1.3");
                                            ((MainActivity) getActivity()).addFavoriteListFragment(); break;
                    case MenuItem.ID_TOP_RATED: SGAnalytics.trackEvent(MenuFragment.this.getActivity(), "MainMenu", "Más Valorados", "9.1.3");
                                            ((MainActivity) getActivity()).addTopRatedListFragment(); break;
                    // Category screens share one method, taking a category id string and a
                    // localized title.
                    case MenuItem.ID_SPORTS: SGAnalytics.trackEvent(MenuFragment.this.getActivity(), "MainMenu", "Deportes", "12.1.3"); //TODO: Constant
                                            ((MainActivity) getActivity()).addCategoryListadoFragment("1",getString(R.string.section_cat_sports));      break;
                    case MenuItem.ID_NEWS: SGAnalytics.trackEvent(MenuFragment.this.getActivity(), "MainMenu", "Informativos", "13.1.3");
                                            ((MainActivity) getActivity()).addCategoryListadoFragment("4",getString(R.string.section_cat_news));       break;
                    case MenuItem.ID_TVGAMES: SGAnalytics.trackEvent(MenuFragment.this.getActivity(), "MainMenu", "Concursos", "14.1.3");
                                            ((MainActivity) getActivity()).addCategoryListadoFragment("7",getString(R.string.section_cat_tvgames));    break;
                    case MenuItem.ID_CHILD: SGAnalytics.trackEvent(MenuFragment.this.getActivity(), "MainMenu", "Infantil", "15.1.3");
                                            ((MainActivity) getActivity()).addCategoryListadoFragment("8",getString(R.string.section_cat_child));      break;
                    case MenuItem.ID_TVSHOWS: SGAnalytics.trackEvent(MenuFragment.this.getActivity(), "MainMenu", "Programas", "16.1.3");
                                            ((MainActivity) getActivity()).addCategoryListadoFragment("2",getString(R.string.section_cat_tvShows));      break;
                    case MenuItem.ID_TVSERIES: SGAnalytics.trackEvent(MenuFragment.this.getActivity(), "MainMenu", "Series", "11.1.3");
                                            ((MainActivity) getActivity()).addCategoryListadoFragment("3",getString(R.string.section_cat_tvSeries));        break;
                    case MenuItem.ID_GENRE: SGAnalytics.trackEvent(MenuFragment.this.getActivity(), "MainMenu", "Más Generos", "17.1.3");
                                            ((MainActivity) getActivity()).addAllGenreListFragment();  break;
                    case MenuItem.ID_CINEMA: SGAnalytics.trackEvent(MenuFragment.this.getActivity(), "MainMenu", "Peliculas", "10.1.3");
                                            ((MainActivity) getActivity()).addCategoryListadoFragment("5",getString(R.string.section_cat_movies));      break; //TODO: Constant
                    // Ids with no case only change the highlight.
                    default:                        break;
                }
            }
            else if(item.getId()==MenuItem.ID_CONTACT)
            {
                SGAnalytics.trackEvent(MenuFragment.this.getActivity(), "MainMenu", "Ayuda y Sugerencias", "18.1.3");
                // Builds a send intent with one recipient and a localized subject for the help
                // request.
                Intent emailIntent = new Intent();
                emailIntent.setAction(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "help@support.example" });
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject_email_help));
                emailIntent.setData(Uri.parse("mailto:"));
                // The message/rfc822 type limits the chooser to apps that accept mail.
                emailIntent.setType("message/rfc822");
                // The chooser is titled with the app name and lets the user pick which mail app to
                // use.
                MenuFragment.this.startActivity( Intent.createChooser(emailIntent,
                        getResources().getString(R.string.app_name)));
            }
            else if(item.getId()==MenuItem.ID_FREEAD)
            {
                // Tracks the tap, then leaves the upgrade flow to MainActivity; the highlight does
                // not move.
                SGAnalytics.trackEvent(MenuFragment.this.getActivity(),"MainMenu","Forfait FreeAd", "3.1.3");
                ((MainActivity) getActivity()).onUpgradeAppButtonClicked();
            }
            else
            {
                ((MainActivity) getActivity()).addLoginFragment();
            }
        }
    };

    /**
     * Wires the header, search box, configuration button and section list, in that order, on each
     * view creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.menu_content, container,
                false);
        // Applies the default font to the whole inflated tree and keeps the view that FontLoader
        // returns.
        rootView=FontLoader.applyDefault(rootView);

        // The channel request is sent on every view creation; its reply arrives later in
        // connectionFinished.
        requestForAllChannels();

        username=(TextView)rootView.findViewById(R.id.menuUser_name);
        userImage=(ImageView) rootView.findViewById(R.id.menuUser_image);
        user=(RelativeLayout) rootView.findViewById(R.id.menu_userLayout);
        user.setOnClickListener(myaccountListener);

        // The header follows whether a user object is loaded now; showUserInfo and hideUserInfo
        // are public so the host can update it later.
        if(userSgl.getUser()!=null)
        {
            showUserInfo();
        }
        else
        {
            hideUserInfo();
        }

        EditText search =(EditText) rootView.findViewById(R.id.menu_searchText);
        initSearchOptions(search);

        ImageButton configuration= (ImageButton) rootView.findViewById(R.id.menuUser_configurationAction);
        configuration.setOnClickListener(configurationListener);

        initListView(rootView);

        return rootView;
    }

    //==============================================================================================
    // Private Methods
    //==============================================================================================

    private void initSearchOptions(EditText search)
    {
        // Drops focus so the box does not start out focused when the menu is built.
        search.clearFocus();
        // Labels the keyboard's action key with the search string and passes KEYCODE_ENTER as the
        // action id.
        search.setImeActionLabel(getString(R.string.action_search), KeyEvent.KEYCODE_ENTER);
        search.setOnEditorActionListener(searchActionListener);
    }

    private void initListView(View rootView)
    {
        ListView listview = (ListView) rootView.findViewById(R.id.menu_listview);

        // Each array entry is one JSON object that mapper turns into a MenuItem.
        String[] values = rootView.getResources().getStringArray(R.array.menu_options);

        List<MenuItem> list = new ArrayList<>();

        // The try wraps the whole loop, so a bad entry ends parsing: with ten entries and the
        // fourth unreadable, the menu shows three rows.
        try
        {
            for(int i=0;i<values.length;i++){
                MenuItem mi=mapper.readValue(values[i],MenuItem.class);
                list.add(mi);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Built with the activity as context, which getView uses to get its inflater.
        adapter = new MenuAdapter(getActivity(), list);

        // Home is highlighted before the list is attached, so the first draw already shows it.
        setInitSelected();

        listview.setAdapter(adapter);
        listview.setOnItemClickListener(menuListener);
    }

    /**
     * Adapter over the parsed entries that draws the selected section with a separate layout.
     */
    public class MenuAdapter extends BaseAdapter
    {
        private Context context;
        private List<MenuItem> menuItems;

        /**
         * Holds a MenuItem id, not a list position, and stays null until the first
         * setCurrentSelected.
         */
        private Integer currentSelected;

        public MenuAdapter(Context context, List<MenuItem> items)
        {
            super();
            this.context = context;
            menuItems=items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view;
            MenuItem entry = menuItems.get(position);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each call inflates a fresh row, so a selected layout shown earlier never carries
            // over into another row.
            view = inflater.inflate(R.layout.menu_item, null);

            view=FontLoader.applyDefault(view);

            // equals is called on the entry's id, so a null currentSelected matches no row. The
            // selected row shows its title in the selection layout, and every other row uses the
            // plain section text.
            if(entry.getId().equals(currentSelected))
            {
                RelativeLayout selectedLayout=(RelativeLayout)view.findViewById(R.id.menu_layoutSectionSelected);
                selectedLayout.setVisibility(View.VISIBLE);
                TextView sectionSelected=(TextView)view.findViewById(R.id.sectionSelected);
                sectionSelected.setText(entry.getTitle());
            }
            else
            {
                TextView section=(TextView)view.findViewById(R.id.section);
                section.setText(entry.getTitle());
            }
            return view;
        }

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public MenuItem getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id; selection uses MenuItem ids instead.
            return position;
        }

        public Integer getCurrentSelected() {
            return currentSelected;
        }

        /**
         * notifyDataSetChanged makes the list redraw its rows so the highlight moves at once.
         */
        public void setCurrentSelected(Integer currentSelected) {
            this.currentSelected = currentSelected;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Needs userSgl.getUser() to be non-null; Picasso loads the small image into the header.
     */
    public void showUserInfo()
    {
        user.setVisibility(View.VISIBLE);
        username.setText(userSgl.getUser().getFullName());
        Picasso.with(getActivity()).load(userSgl.getUser().getSmallImage()).into(userImage);
    }

    /**
     * Hides the header and blanks the name, but leaves the last loaded image in place.
     */
    public void hideUserInfo()
    {
        user.setVisibility(View.GONE);
        username.setText("");
    }

    //==============================================================================================
    // INDICAR SUCCESS CONNECTION
    //==============================================================================================

    @Override
    public void connectionFinished(String jsonObject, String functionName)
    {
        // Only the all-channels reply is handled; every other function name is ignored.
        if(functionName.equals("obtainAllChannels"))
        {
            // LinkedHashMap keeps the reply's order. A repeated channel id overwrites the earlier
            // value but keeps the first position.
            Map<Integer, Channel> allChannelsMap = new LinkedHashMap<Integer, Channel>();

            try
            {
                JsonNode objectResponse = mapper.readTree(jsonObject);

                // path returns a missing node instead of null when "channels" is absent, and its
                // iterator is empty, so such a reply stores an empty map.
                JsonNode arrayChannel= objectResponse.path("channels");

                Iterator<JsonNode> elements = arrayChannel.elements();

                while (elements.hasNext())
                {
                    // Each array element is bound to a Channel through its own token stream and
                    // keyed by the channel's id.
                    Channel channel = mapper.readValue(elements.next().traverse(), Channel.class);
                    allChannelsMap.put(channel.getId(), channel);
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
                // An unreadable reply keeps the channels stored before.
                return;
            }

            // Reached only when every element parsed, so the stored map is never left half built.
            userSgl.setAllChannels(allChannelsMap);
        }
    }


    /**
     * Resets the highlight to the home entry; it needs the adapter that initListView creates.
     */
    public void setInitSelected()
    {
        adapter.setCurrentSelected(MenuItem.ID_HOME);
    }

    /**
     * Lets the host move the highlight to a section id when it navigates by other means; null
     * clears the highlight.
     */
    public void setSelected(Integer selected)
    {
        adapter.setCurrentSelected(selected);
    }
}
