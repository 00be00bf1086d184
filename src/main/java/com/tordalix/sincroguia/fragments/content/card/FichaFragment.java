/*
 * Shows the detail card for one broadcast, a Ficha pairing a program with its scheduled event.
 * onCreateView takes the Ficha from the fragment arguments, inflates the card layout and fills it
 * in a fixed order: images and text, extra-info rows, action buttons, star ratings, then fonts.
 * The action buttons call the inherited record, favorite and share helpers. They mark their state
 * by storing the shown drawable id as the view tag, which the like toggle reads back on the next
 * click. A favorite change updates the program's flag before the server answers, and
 * serverReturnsError reverts the flag and redraws the buttons when that request fails.
 */
package com.tordalix.sincroguia.fragments.content.card;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.fragments.BaseActionsFragment;
import com.tordalix.sincroguia.model.ExtraInfo;
import com.tordalix.sincroguia.model.Ficha;
import com.tordalix.sincroguia.model.Program;
import com.tordalix.sincroguia.model.ServerError;
import com.tordalix.sincroguia.utils.FontLoader;
import com.squareup.picasso.Picasso;

import java.util.Date;

public class FichaFragment extends BaseActionsFragment {

    /**
     * Set in onCreateView; every fill-in method looks its views up through it, so none of them may
     * run before inflation.
     */
    private View rootView;
    /**
     * Read by every fill-in method and by the click listeners at click time, so the favorite flag
     * that likeListener sets is what a later initActionButtons redraws.
     */
    private Ficha ficha;

    public FichaFragment() {}
    public FichaFragment(Ficha ficha) {
        this.ficha = ficha;
        // Kept in the arguments too, so a fragment that the system re-creates through the empty
        // constructor shows the same card.
        Bundle args = new Bundle();
        args.putSerializable("ficha", ficha);
        setArguments(args);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reads the card from the arguments on every view creation, replacing whatever the
        // constructor stored, so the arguments are the single source for the displayed card.
        ficha = (Ficha) getArguments().getSerializable("ficha");
        rootView = inflater.inflate(
                R.layout.ficha_info, container, false);

        addInfoInView();
        addRowsMoreInfoInView();
        initActionButtons();
        addRatingInView();

        // Runs last so the extra-info rows added above are already inside rootView when the
        // default font is applied.
        FontLoader.applyDefault(rootView);

        return rootView;
    }

    private void addInfoInView(){
        if(ficha.getProgram().getImage() != null && !ficha.getProgram().getImage().equals("")){
            ImageView background = (ImageView) rootView.findViewById(R.id.card_background);
            Picasso.with(getActivity())
                .load("http://programs.example" + ficha.getProgram().getImage())
                    .into(background);
        }

        if(ficha.getEvent().getChannelLogoTransparent() != null && !ficha.getEvent().getChannelLogoTransparent().equals("")){
            ImageView infoChannel = (ImageView) rootView.findViewById(R.id.card_info_channel);
            Picasso.with(getActivity())
                .load("http://programs.example" + ficha.getEvent().getChannelLogoTransparent())
                    .into(infoChannel);
        }

        // Builds the schedule line as day, hour and then an optional season part. A season that is
        // null or "0" means no season. With a season and an episode number the
        // episodeSeasonAndNumber format is used, and with only a season the episodeSeason format.
        // An episode number without a season is not shown. E.g. day "Mon", hour "21:30" and season
        // "0" give just "Mon - 21:30".
        String time = ficha.getEvent().getDayStartStr() + " - " + ficha.getEvent().getHourStartStr();
        if(ficha.getProgram().getSeasonNumber() != null && !ficha.getProgram().getSeasonNumber().equals("0") && ficha.getProgram().getEpisodeNumber() != null){
            time = time.concat(" . " + getActivity().getString(R.string.episodeSeasonAndNumber, ficha.getProgram().getSeasonNumber(), ficha.getProgram().getEpisodeNumber()));
        } else if(ficha.getProgram().getSeasonNumber() != null && !ficha.getProgram().getSeasonNumber().equals("0")){
            time = time.concat(" . " + getActivity().getString(R.string.episodeSeason, ficha.getProgram().getSeasonNumber()));
        }
        TextView timetable = (TextView) rootView.findViewById(R.id.card_info_timetable);
        timetable.setText(time);

        TextView title = (TextView) rootView.findViewById(R.id.card_title);
        title.setText(ficha.getProgram().getTitle());

        TextView category = (TextView) rootView.findViewById(R.id.card_info_category);
        category.setText(ficha.getProgram().getGenre() + " . " + ficha.getProgram().getYear());

        TextView infoTitle = (TextView) rootView.findViewById(R.id.card_info_title);
        // An empty or null episode title or description hides its view with GONE, so it takes no
        // space in the layout.
        if(ficha.getProgram().getEpisodeTitle() != null && !ficha.getProgram().getEpisodeTitle().equals("")){
            infoTitle.setText(ficha.getProgram().getEpisodeTitle());
        } else {
            infoTitle.setVisibility(View.GONE);
        }

        TextView descriptionmore = (TextView) rootView.findViewById(R.id.card_descriptionmore);
        if(ficha.getProgram().getEpisodeDescription() != null && !ficha.getProgram().getEpisodeDescription().equals("")){
            // Descriptions arrive as HTML and are rendered through Html.fromHtml rather than shown
            // as raw markup.
            descriptionmore.setText(Html.fromHtml(ficha.getProgram().getEpisodeDescription()));
        } else {
            descriptionmore.setVisibility(View.GONE);
        }

        TextView descriptionmoreProgram = (TextView) rootView.findViewById(R.id.card_descriptionmoreProgram);
        if(ficha.getProgram().getDescription() != null && !ficha.getProgram().getDescription().equals("")){
            descriptionmoreProgram.setText(Html.fromHtml(ficha.getProgram().getDescription()));
        } else {
            descriptionmoreProgram.setVisibility(View.GONE);
        }

    }

    private void addRowsMoreInfoInView(){

        LinearLayout extraInfo = (LinearLayout) rootView.findViewById(R.id.card_extraInfo);

        // Adds one TextView per ExtraInfo entry under card_extraInfo, in list order; an empty list
        // adds nothing. E.g. name "Genre" and value "Drama" show "Genre: Drama", with the label
        // part in color #0299E8.
        for (ExtraInfo info : ficha.getProgram().getInfo()){
            TextView row = new TextView(getActivity());
            row.setTextAppearance(getActivity(), R.style.card_descriptionmore);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels: 5 above and 5 below each row, and none at the sides.
            layoutParams.setMargins(0,5,0,5);
            row.setLayoutParams(layoutParams);
            String text = "<font color='#0299E8'>" + info.getName() + ": </font>" + info.getValue();
            row.setText(Html.fromHtml(text));
            extraInfo.addView(row);
        }
    }

    private void initActionButtons() {
        ImageView record = (ImageView)rootView.findViewById(R.id.card_record);
        record.setOnClickListener(recordListener);
        ImageView notify = (ImageView)rootView.findViewById(R.id.card_notify);
        ImageView favorite = (ImageView)rootView.findViewById(R.id.card_like);
        favorite.setOnClickListener(likeListener);
        ImageView share = (ImageView)rootView.findViewById(R.id.card_ic_share);
        share.setOnClickListener(shareListener);

        // The tag records which like drawable is showing. likeListener compares it with
        // ic_actions_like to decide which way to toggle.
        if(ficha.getProgram().getFavorite() != null && ficha.getProgram().getFavorite().equals(Ficha.FAVORITE)){
            favorite.setImageResource(R.drawable.ic_actions_liked);
            favorite.setTag(R.drawable.ic_actions_liked);
        } else {
            favorite.setImageResource(R.drawable.ic_actions_like);
            favorite.setTag(R.drawable.ic_actions_like);
        }

        // Both times are parsed with the pattern yyyy-MM-dd HH:mm:ss. compareTo > 0 means now is
        // strictly later. With a start of 21:00:00, a now of 21:00:01 disables notify, while
        // exactly 21:00:00 still allows it.
        Date now = new Date();
        Date start = utils.getDateFromString(ficha.getEvent().getStart(), "yyyy-MM-dd HH:mm:ss");
        Date end = utils.getDateFromString(ficha.getEvent().getEnd(), "yyyy-MM-dd HH:mm:ss");
        if(now.compareTo(start) > 0){
            notify.setEnabled(false);
            notify.setImageResource(R.drawable.ic_actions_notify_disable);
        } else {
            // Notify is wired only while the event has not started. The inherited
            // setListenerToNotify builds the listener from the start date, hour, title, channel
            // and event id.
            notify.setOnClickListener(setListenerToNotify(notify, start, ficha.getEvent().getHourStartStr(), ficha.getProgram().getTitle(), ficha.getEvent().getChannelName(), ficha.getEvent().getId()));
        }
        // Record stays enabled until the event's end has passed, so an event already running can
        // still be recorded.
        if(now.compareTo(end) > 0){
            record.setEnabled(false);
            record.setImageResource(R.drawable.ic_actions_record_disable);
        }
    }

    private void addRatingInView(){

        if(ficha.getProgram().getRatingArtistic() != null) {
            // The rating string is parsed to an int. A star row is hidden only when its rating is
            // null.
            int actisticRating = Integer.valueOf(ficha.getProgram().getRatingArtistic());
            checkStartsActistic(actisticRating);
        } else {
            LinearLayout artistic = (LinearLayout) rootView.findViewById(R.id.artistic_starts);
            artistic.setVisibility(View.GONE);
        }
        if(ficha.getProgram().getRatingCommercial() != null) {
            int commercialRating = Integer.valueOf(ficha.getProgram().getRatingCommercial());
            checkStartsCommercial(commercialRating);
        } else {
            LinearLayout commercial = (LinearLayout) rootView.findViewById(R.id.commercial_starts);
            commercial.setVisibility(View.GONE);
        }

    }
    /**
     * Fills stars cumulatively: rating 3 checks stars 1 to 3 and leaves 4 and 5 as the layout
     * draws them. A value of 0 or below checks none, and anything above 5 checks all five.
     */
    private void checkStartsActistic(int rating){
        if(rating >= 1) {
            ImageView one = (ImageView) rootView.findViewById(R.id.artistic_start1);
            one.setBackgroundResource(R.drawable.star_yellow_checked);
        }
        if(rating >= 2) {
            ImageView two = (ImageView) rootView.findViewById(R.id.artistic_start2);
            two.setBackgroundResource(R.drawable.star_yellow_checked);
        }
        if(rating >= 3) {
            ImageView three = (ImageView) rootView.findViewById(R.id.artistic_start3);
            three.setBackgroundResource(R.drawable.star_yellow_checked);
        }
        if(rating >= 4) {
            ImageView four = (ImageView) rootView.findViewById(R.id.artistic_start4);
            four.setBackgroundResource(R.drawable.star_yellow_checked);
        }
        if(rating >= 5) {
            ImageView five = (ImageView) rootView.findViewById(R.id.artistic_start5);
            five.setBackgroundResource(R.drawable.star_yellow_checked);
        }
    }
    /**
     * Same cumulative rule as checkStartsActistic, using the big star drawable for the commercial
     * row.
     */
    private void checkStartsCommercial(int rating){
        if(rating >= 1) {
            ImageView one = (ImageView) rootView.findViewById(R.id.commercial_start1);
            one.setBackgroundResource(R.drawable.star_big_checked);
        }
        if(rating >= 2) {
            ImageView two = (ImageView) rootView.findViewById(R.id.commercial_start2);
            two.setBackgroundResource(R.drawable.star_big_checked);
        }
        if(rating >= 3) {
            ImageView three = (ImageView) rootView.findViewById(R.id.commercial_start3);
            three.setBackgroundResource(R.drawable.star_big_checked);
        }
        if(rating >= 4) {
            ImageView four = (ImageView) rootView.findViewById(R.id.commercial_start4);
            four.setBackgroundResource(R.drawable.star_big_checked);
        }
        if(rating >= 5) {
            ImageView five = (ImageView) rootView.findViewById(R.id.commercial_start5);
            five.setBackgroundResource(R.drawable.star_big_checked);
        }
    }

    /**
     * Switches the icon to recorded as soon as it is tapped, then passes the event id, channel,
     * title and start string to the inherited record call.
     */
    private View.OnClickListener recordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((ImageView) v).setImageResource(R.drawable.ic_actions_recorded);
            v.setTag(R.drawable.ic_actions_recorded);
            record(ficha.getEvent().getId(), ficha.getEvent().getChannelName(), ficha.getProgram().getTitle(), ficha.getEvent().getStart());
        }
    };
    private View.OnClickListener likeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // A null tag counts as not liked, so the first tap likes. Any tag other than
            // ic_actions_like counts as liked, so the tap unlikes. The program flag is set before
            // favorite() is called, so serverReturnsError can restore it if the request fails.
            if(tag != null && ((Integer)tag != R.drawable.ic_actions_like)) {
                ((ImageView) v).setImageResource(R.drawable.ic_actions_like);
                v.setTag(R.drawable.ic_actions_like);
                ficha.getProgram().setFavorite(Ficha.UNFAVORITE);
                favorite(false, ficha.getProgram().getId(), ficha.getEvent().getId());
            } else {
                ((ImageView) v).setImageResource(R.drawable.ic_actions_liked);
                v.setTag(R.drawable.ic_actions_liked);
                ficha.getProgram().setFavorite(Ficha.FAVORITE);
                favorite(true, ficha.getProgram().getId(), ficha.getEvent().getId());
            }
        }
    };
    private View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((ImageView) v).setImageResource(R.drawable.ic_actions_shared);
            v.setTag(R.drawable.ic_actions_shared);
            // Marks the share icon as shared and hands the title, channel, program URL and event
            // id to the inherited share call.
            share(ficha.getProgram().getTitle(), ficha.getEvent().getChannelName(), ficha.getProgram().getUrl(), ficha.getEvent().getId());
        }
    };
    // Modulo valoración
    private View.OnClickListener valueListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles only the icon and tag, with no request. A null tag, or one equal to
            // ic_actions_value, leads to valued; any other tag returns to value.
            Object tag = v.getTag();
            if(tag != null && ((Integer)tag != R.drawable.ic_actions_value)) {
                ((ImageView) v).setImageResource(R.drawable.ic_actions_value);
                v.setTag(R.drawable.ic_actions_value);
            } else {
                ((ImageView) v).setImageResource(R.drawable.ic_actions_valued);
                v.setTag(R.drawable.ic_actions_valued);
            }
        }
    };
    // Modulo comentario
    private View.OnClickListener commentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same two-state toggle as valueListener, between ic_actions_comment and
            // ic_actions_commented, with no request.
            Object tag = v.getTag();
            if(tag != null && ((Integer)tag != R.drawable.ic_actions_comment)) {
                ((ImageView) v).setImageResource(R.drawable.ic_actions_comment);
                v.setTag(R.drawable.ic_actions_comment);
            } else {
                ((ImageView) v).setImageResource(R.drawable.ic_actions_commented);
                v.setTag(R.drawable.ic_actions_commented);
            }
        }
    };

    @Override
    public void serverReturnsError(ServerError error, String functionName) {
        // The base class handling runs first, before the card's own state is restored.
        super.serverReturnsError(error, functionName);
        // Restores the favorite flag that likeListener set before the request. A failed add goes
        // back to unfavorite, and a failed delete goes back to favorite; the like icon follows.
        if("addFavoriteProgram".equals(functionName)) {
            ficha.getProgram().setFavorite(Program.UNFAVORITE);
        } else if ("deleteFavoriteProgram".equals(functionName)){
            ficha.getProgram().setFavorite(Program.FAVORITE);
        }
        // Re-running initActionButtons redraws the like icon and its tag from the restored flag
        // and re-checks notify and record against the current time.
        initActionButtons();
    }

}
