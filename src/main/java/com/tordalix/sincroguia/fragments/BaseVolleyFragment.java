/*
 * Base fragment that sends server calls as Volley JSON requests to one API endpoint, keeps the PHP
 * session cookie in default shared preferences, and routes replies back through overridable hooks.
 * Each requestFor method builds a query string and calls makeJsonObjectRequest, which adds the
 * base URL, sets priority and cookie handling, and hands the request to addToQueue to be tagged,
 * given a retry policy, shown with a progress indicator and queued. Replies reach
 * onConnectionFinished, which unwraps a ServerReturn envelope and passes success messages to
 * connectionFinished and failures to serverReturnsError, while network errors go to
 * onConnectionFailed. A login reply replaces the user in the shared UserSingleton, and a "0007"
 * error triggers up to three automatic re-logins before a logout. onCreate must run before any
 * request, since it creates the mapper, the singleton reference and the queue.
 */
package com.tordalix.sincroguia.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.constants.ServerConstant;
import com.tordalix.sincroguia.controller.UserSingleton;
import com.tordalix.sincroguia.controller.VolleyS;
import com.tordalix.sincroguia.custom.SGLinkify;
import com.tordalix.sincroguia.facebook.FacebookHelper;
import com.tordalix.sincroguia.model.Filter;
import com.tordalix.sincroguia.model.ServerError;
import com.tordalix.sincroguia.model.ServerReturn;
import com.tordalix.sincroguia.model.User;
import com.tordalix.sincroguia.utils.FontLoader;
import com.tordalix.sincroguia.utils.Utils;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BaseVolleyFragment extends Fragment {

	/**
	 * Parses both the outer ServerReturn envelope and the JSON strings nested inside its message.
	 */
	protected ObjectMapper mapper;

	protected UserSingleton userSgl;
	protected FacebookHelper facebookHelper;
	private VolleyS volley;
	private Context appContext;
	protected Utils utils;

	private static final String TAG = "BaseVolleyFragment";
	private static final String SET_COOKIE_KEY = "Set-Cookie";
	private static final String COOKIE_KEY = "Cookie";
	private static final String SESSION_COOKIE = "PHPSESSID";

	protected ImageLoader mImageLoader;
	protected RequestQueue fRequestQueue;

	/**
	 * Counts automatic re-logins after "0007" errors for this fragment instance only; it goes back
	 * to 0 on a successful login or when the retries run out.
	 */
	private int numAttemptLogin = 0;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mapper = new ObjectMapper();
		utils = new Utils();
		userSgl = UserSingleton.getInstance();
		facebookHelper = new FacebookHelper();

		// The language is uppercased before comparison, so a device locale "es" is matched as
		// "ES"; a language not in ServerConstant.LANGUAGES leaves the singleton's current language
		// unchanged.
		if (Arrays.asList(ServerConstant.LANGUAGES).contains(Locale.getDefault().getLanguage().toUpperCase()))
			userSgl.setLanguage(Locale.getDefault().getLanguage().toUpperCase());
		// The string formatted here with "Z" is what every event request later sends as UTCoffset;
		// it is computed once per fragment creation and not refreshed afterwards.
		userSgl.setUtcOffset(utils.getStringFromDate(new Date(), "Z"));

		// addSessionCookie reads preferences through this application context because Volley asks
		// for headers on its own worker threads, which can run after the fragment has left its
		// activity.
		appContext = getActivity().getApplicationContext();
		volley = VolleyS.getInstance(getActivity().getApplicationContext());
		mImageLoader = volley.getImageLoader();
		fRequestQueue = volley.getRequestQueue();

	}

	/**
	 * Every requestFor method goes through here; urlRequest must start with "&" because it is
	 * appended to a base URL that already carries a query string.
	 */
	private void makeJsonObjectRequest(String urlRequest, JSONObject json, final String functionName) {

		makeJsonObjectRequest("https://tvguide.example/common/project/resources/executeFunction.php?className=api", urlRequest, json, functionName);
	}

	private void makeJsonObjectRequest(String baseUrl, String urlRequest, JSONObject json, final String functionName) {

        // The keyboard is hidden only when the host is MainActivity; other hosts are skipped.
        if(getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).hideSoftKeyboard();

        // functionName is both the server call name and the local tag that drives priority, cookie
        // saving, progress and reply handling, so it must match those checks exactly, spelling
        // included.
        final String url = baseUrl + urlRequest;
		logDebug("REQUEST " + url);

		// Every caller passes a null body, so all parameters travel in the URL, and this
		// JsonObjectRequest constructor sends a GET when the body is null.
		JsonObjectRequest request = new JsonObjectRequest(url, json,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						onConnectionFinished(jsonObject, functionName);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Only the error's text reaches onConnectionFailed; the status code and
						// response body are not passed on.
						onConnectionFailed(volleyError.toString());
					}
				}){
			@Override
			public Priority getPriority() {
				// Volley sends waiting requests in priority order, so a login or user channel
				// request queued behind event downloads goes out ahead of them.
				Priority priority = Priority.NORMAL;
				if (functionName.equals("login")||functionName.equals("obtainUserChannels")){
					priority = Priority.IMMEDIATE;
				}
				else
					if (functionName.equals("obtainAllChannels")){
						priority = Priority.HIGH;
					}
				return priority;
			}
			@Override
			protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
				// This runs on a Volley worker thread before delivery; only the three calls that
				// open a session store the cookie, so other replies never replace it.
				Map<String, String> headers = response.headers;
				if (functionName.equals("login")||functionName.equals("createUser")||functionName.equals("loginFacebook"))
					saveSessionCookie(headers);
				return super.parseNetworkResponse(response);
			}

			/**
			 * Passing some request headers
			 * */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Every request, login included, carries the stored cookie; before any session has
				// been saved the header value is an empty string.
				return addSessionCookie();
			}

		};
		addToQueue(request, functionName);
	}

	 /**
	  * Tagging with this fragment lets all its pending requests be cancelled together with
	  * cancelAll(this); a null request is ignored and no progress is shown.
	  */
	 public void addToQueue(Request request, String functionName) {
	        if (request != null) {
	            request.setTag(this);
	            if (fRequestQueue == null)
	                fRequestQueue = volley.getRequestQueue();
	            // Timeout 60 s, 3 retries, multiplier 1.0: Volley grows the timeout by timeout
	            // times multiplier on each retry, so the attempts wait 60, 120, 240 and 480 s
	            // before the error listener fires.
	            request.setRetryPolicy(new DefaultRetryPolicy(60000, 3, 1.0f));

				// The indicator is switched on before the request enters the queue, so it is
				// already visible when the reply handler hides it.
				onPreStartConnection(functionName);
	            fRequestQueue.add(request);
	        }
	    }

	/**
	 * The listed calls run in the background without the indicator; any other name, including an
	 * unknown one, shows it.
	 */
	public void onPreStartConnection(String functionName) {
		if (!functionName.equals("addFavoriteProgram") && !functionName.equals("deleteFavoriteProgram")
				&& !functionName.equals("isLogged") && !functionName.equals("updateChannels")
				&& !functionName.equals("addToNewsletter") && !functionName.equals("unsuscribeNewsletter")
				&& !functionName.equals("setLastLegalAccepted"))
			if (getActivity() instanceof MainActivity)
				((MainActivity) getActivity()).setProgressVisibility(true);
	}

	/**
	 * The reply is an envelope whose message is itself a JSON string: on success that string goes
	 * to connectionFinished, on failure it is parsed again as a ServerError.
	 */
	public void onConnectionFinished(JSONObject jsonObject, String functionName) {
		logDebug("RESPONSE " + jsonObject);

		ServerError error = null;
		try {
			// The org.json object is converted to text because Jackson reads strings, not org.json
			// types.
			ServerReturn returnServer = mapper.readValue(jsonObject.toString(), ServerReturn.class);
			if (returnServer.isSuccess()) {
				connectionFinished(returnServer.getMessage(), functionName);
			}
			else {
				try {
					error = mapper.readValue(returnServer.getMessage(), ServerError.class);
					serverReturnsError(error, functionName);
				}catch(Exception e){ // CUANDO EL ERROR EVIADO NO ES DEL TIPO ServerError
					utils.openDialogNeutral(getActivity(), getString(R.string.error), returnServer.getMessage());
				}
			}

		} catch (Exception e) {
			// Any exception lands here, including one thrown by a subclass override of
			// connectionFinished or by an unreadable login user, and the generic connection error
			// is shown.
			e.printStackTrace();
			utils.openDialogNeutral(getActivity(), getString(R.string.error),
					getString(R.string.error_conexion_server));
		}

		// A "0007" error also keeps the indicator on, because a re-login or logout request has
		// just been queued; error stays null on success, on a message that is not a ServerError,
		// and when the envelope itself fails to parse.
		if (!functionName.equals("obtainEvents")&&(error==null||(error!=null&&!"0007".equals(error.getCode())))){ //Si obtiene los programas no desactiva la barra de progreso
            if(getActivity() instanceof MainActivity)
                ((MainActivity) getActivity()).setProgressVisibility(false);
		}
	}

	/**
	 * The parameter is the envelope's message string, not a JSONObject; only login, loginFacebook
	 * and logout get handling here, and other names do nothing.
	 */
	public void connectionFinished(String jsonObject, String functionName){
		if (functionName.equals("login") || functionName.equals("loginFacebook")) {
			User user = null;
			try {
				// VODplatforms is read as plain text and set after mapping, overriding whatever
				// the mapper put in that field.
				JsonNode jsonUser = mapper.readTree(jsonObject).path("user");
				user = mapper.readValue(jsonUser.traverse(), User.class);
				user.setVODplatforms(jsonUser.path("VODplatforms").asText());
			} catch (Exception e) {
				// An unreadable user ends here, before the login is stored, as any unreadable reply does
				throw new RuntimeException(e);
			}
			// Credentials are taken from the current user before setUser replaces it, because
			// requestForTryAgainLogin later resends them; a user must already be in the singleton.
			// After a Facebook login the email and password become null, and after a normal login
			// the Facebook token is not carried over.
			String email = null;
			String password = null;
			String token = null;
			if (functionName.equals("login")) {
				email = userSgl.getUser().getEmail();
				password = userSgl.getUser().getPassword();
			} else {
				token = userSgl.getUser().getFacebookToken();
			}
			userSgl.setUser(user);
			userSgl.setLogged(true);
			numAttemptLogin = 0;
			userSgl.getUser().setEmail(email);
			userSgl.getUser().setPassword(password);
			if (functionName.equals("loginFacebook")){
				userSgl.getUser().setFacebook(true);
				userSgl.getUser().setFacebookToken(token);
			}
            try {
                    // path() never returns null, so a missing info.lastLegal becomes an empty
                    // string that is compared like any other value, and any mismatch with the
                    // accepted value opens the legal dialog.
                    String lastLegal = mapper.readTree(jsonObject).path("info").path("lastLegal").asText();
					if (lastLegal != null && !lastLegal.equals(userSgl.getUser().getLastLegalAccepted())) {

						openDialogWithLegal();
                    }
            } catch (Exception e) {
                    // A failure here only skips the legal check; the logged-in user has already
                    // been stored.
                    e.printStackTrace();
            }


		} else if (functionName.equals("logout")) {
			((MainActivity) getActivity()).clearPreferencies();
			((MainActivity) getActivity()).addFirstFragment(false);
		}

	}

	/**
	 * Trace: successive "0007" errors raise the counter to 1, 2 and 3, each sending a new login; a
	 * fourth queues a logout, resets the counter to 0 and shows the connection error.
	 */
	public void serverReturnsError(ServerError error, String functionName){
		logDebug("connectionFailed " + error.getText());
		// "0007": the server session has expired
		if (error.getCode().equals("0007")) {
			if (numAttemptLogin < 3) {
				numAttemptLogin++;
				requestForTryAgainLogin();
			}
			else {
				// The logout reply comes back through connectionFinished, which clears preferences
				// and shows the first fragment again.
				requestForLogout();
				numAttemptLogin = 0;
				onConnectionFailed("");
			}

		} else
			utils.openDialogNeutral(getActivity(), getString(R.string.error), error.getText());
	}

	/**
	 * The argument is only logged; the user always sees the same generic server connection
	 * message.
	 */
	public void onConnectionFailed(String error) {
		logDebug("onConnectionFailed " + error);
		if(getActivity() instanceof MainActivity)
			((MainActivity) getActivity()).setProgressVisibility(false);
		utils.openDialogNeutral(getActivity(), getString(R.string.error),
				getString(R.string.error_conexion_server));
	}

	/**
	 * The whole Set-Cookie value is stored as is, attributes included, and is sent back verbatim
	 * as the Cookie header. Volley's header map holds one value per name, so only one Set-Cookie
	 * header is ever seen.
	 */
	public final void saveSessionCookie(Map<String, String> headers) {
		if (headers.containsKey(SET_COOKIE_KEY)
				&& headers.get(SET_COOKIE_KEY).startsWith(SESSION_COOKIE)) {
			String cookie = headers.get(SET_COOKIE_KEY);
			if (cookie != null && cookie.length() > 0
					&& !cookie.equalsIgnoreCase("null")) {

				SharedPreferences _preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor prefEditor = _preferences.edit();
				prefEditor.putString(SESSION_COOKIE, cookie);
				// commit() writes synchronously on the worker thread, so the cookie is saved
				// before the reply is delivered and any request queued afterwards reads it.
				prefEditor.commit();
			}
		}
	}

	/**
	 * A new map is built for each request, holding only the Cookie header.
	 */
	public final Map<String, String> addSessionCookie() {
		Map<String, String> headers = new HashMap<String, String>();
		SharedPreferences _preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
		String sessionId = _preferences.getString(SESSION_COOKIE, "");

		headers.put(COOKIE_KEY, sessionId);
		return headers;
	}

	/**
	 * The Facebook path is chosen from a flag set only after a successful loginFacebook; both
	 * paths resend credentials kept in the singleton's user.
	 */
	protected void requestForTryAgainLogin(){
		if (userSgl.getUser().isFacebook())
			requestForLoginWithFacebook();
		else requestForLogin();
	}

	protected void requestForLogin() {
		requestForLogin(userSgl.getUser().getEmail(), userSgl.getUser().getPassword());
	}

	protected void requestForLogin(String email, String password) {
		// Email and password are URL-encoded; values added elsewhere without Uri.encode, such as
		// ids, codes, dates and platform lists, go into the URL as given and must already be
		// URL-safe.
		makeJsonObjectRequest("&functionName=login&language=" + userSgl.getLanguage()+"&email="+Uri.encode(email)+"&password="+Uri.encode(password), null, "login");
	}

	protected void requestForLoginWithFacebook() {
			// The Facebook token is added without encoding.
			makeJsonObjectRequest("&functionName=loginFacebook&language=" + userSgl.getLanguage()+"&token="+userSgl.getUser().getFacebookToken(), null, "loginFacebook");
	}
	
	protected void requestForLogout() {
		if (userSgl.getUser().isFacebook()) {
			// The Facebook session is closed locally before the server logout is queued, whatever
			// that request returns.
			facebookHelper.logout();
		}
		makeJsonObjectRequest("&functionName=logout", null, "logout");
	}

	protected void requestForGetUserData() {
		makeJsonObjectRequest("&functionName=getUserData&language=" + userSgl.getLanguage(), null, "getUserData");
	}

	protected void requestForCreateUser(String platformsToSend, String platformsVODToSend) {
		// Its reply saves the session cookie in parseNetworkResponse, so the new account starts a
		// session straight away.
		makeJsonObjectRequest("&functionName=createUser&language=" + userSgl.getLanguage()
				+ "&name=" + Uri.encode(userSgl.getUser().getName())
				+ "&lastName=" + Uri.encode(userSgl.getUser().getLastName())
				+ "&email=" + Uri.encode(userSgl.getUser().getEmail())
				+ "&password=" + Uri.encode(userSgl.getUser().getPassword())
				+ "&country=" + userSgl.getUser().getCountryId()
				+ "&postalCode=" + userSgl.getUser().getPostalCode()
				+ "&platforms=" + platformsToSend
				+ "&VODplatforms=" + platformsVODToSend
				+ "&fbid="+ userSgl.getUser().getIdFacebook()
				+ "&imageFacebook="+ Uri.encode(userSgl.getUser().getImageFacebook())
			, null, "createUser");
	}

	protected void requestForCheckRegisterStep1(String email, String password ) {
		makeJsonObjectRequest("&functionName=checkResgisterStep1" + "&email=" + Uri.encode(email) + "&password=" + Uri.encode(password) , null, "checkResgisterStep1");
	}

	protected void requestForUpdateUser(String name, String lastname, String password) {
		makeJsonObjectRequest("&functionName=updateUserBasic&language=" + userSgl.getLanguage()
				+ "&name=" + Uri.encode(name)
				+ "&lastName=" + Uri.encode(lastname)
				+ "&password=" + Uri.encode(password)
			, null, "updateUserBasic");
	}

	protected void requestForUpdateUserName(String name, String lastname) {
		makeJsonObjectRequest("&functionName=updateUserName&language=" + userSgl.getLanguage()
				+ "&name=" + Uri.encode(name)
				+ "&lastName=" + Uri.encode(lastname)
			, null, "updateUserName");
	}

	protected void requestForUpdateUserPassword(String password, String password2) {
		makeJsonObjectRequest("&functionName=updateUserPassword&language=" + userSgl.getLanguage()
		+ "&password="  + Uri.encode(password)
		+ "&password2=" + Uri.encode(password2)
		, null, "updateUserPassword");
	}



	protected void requestForUpdateUserLocation(Integer idCountry, String zipcode) {
		makeJsonObjectRequest("&functionName=updateLocation&language=" + userSgl.getLanguage()
				+ "&country=" + idCountry + "&postalCode=" + zipcode
				, null, "updateLocation");
	}

	protected void requestForUpdateUserPlatforms(String platformsToSend, String platformsVODToSend) {
		makeJsonObjectRequest("&functionName=updatePlatforms&platforms=" + platformsToSend
				+ "&VODplatforms=" + platformsVODToSend  + "&language=" + userSgl.getLanguage()
			, null, "updatePlatforms");
	}

	protected void requestForUpdateChannels(String channelsToSend) {
		makeJsonObjectRequest("&functionName=updateChannels&channels=" + channelsToSend + "&language=" + userSgl.getLanguage()
			, null, "updateChannels");
	}

	protected void requestForUpdateNickname(String nickname) {
		makeJsonObjectRequest("&functionName=updateProfileNickName&language=" + userSgl.getLanguage()
				+ "&nickName=" + Uri.encode(nickname)
			, null, "updateProfileNickName");
	}
	protected void requestForUpdateMobilePhone(String mobile) {
		makeJsonObjectRequest("&functionName=updateMobilePhone&language=" + userSgl.getLanguage()
				+ "&mobilePhone=" + Uri.encode(mobile)
				, null, "updateMobilePhone");
	}
	protected void requestForUpdateGender(String gender) {
		makeJsonObjectRequest("&functionName=updateProfileGender&language=" + userSgl.getLanguage()
				+ "&gender=" + gender
			, null, "updateProfileGender");
	}
	protected void requestForUpdateBirthday(String birthday) {
		makeJsonObjectRequest("&functionName=updateProfileBirthdate&language=" + userSgl.getLanguage()
				+ "&birthday=" + birthday
			, null, "updateProfileBirthdate");
	}

	protected void requestForUpdateViewers(String viewers) {
		makeJsonObjectRequest("&functionName=updateProfileViewers&language=" + userSgl.getLanguage()
+ "&viewers=" + viewers
, null, "updateProfileViewers");
	}

	/**
	 * Runs without the progress indicator, like the newsletter and favourite calls.
	 */
	protected void requestForAcceptedLastLegal() {
		makeJsonObjectRequest("&functionName=setLastLegalAccepted&language=" + userSgl.getLanguage()
				, null, "setLastLegalAccepted");
	}

	protected void requestForSaveAlerts(String alertFavorites, String emailFavorites) {
		makeJsonObjectRequest("&functionName=saveAlerts&language=" + userSgl.getLanguage()
			+ "&alertFavorites=" + alertFavorites
			+ "&emailFavorites=" + emailFavorites
			, null, "saveAlerts");
	}
	
	protected void requestForSaveNews(String newsletter, String newsPlatform) {
		makeJsonObjectRequest("&functionName=saveNews&language=" + userSgl.getLanguage()
			+ "&newsletter=" + newsletter
			+ "&newsPlatform=" + newsPlatform
			, null, "saveNews");
	}

	protected void requestForAddNewsletter() {
		makeJsonObjectRequest("&functionName=addToNewsletter", null, "addToNewsletter");
	}

	protected void requestForDeleteNewsletter() {
		makeJsonObjectRequest("&functionName=unsuscribeNewsletter", null, "unsuscribeNewsletter");
	}
	
	protected void requestForGetCountries() {
		makeJsonObjectRequest("&functionName=getAllCountries&language=" + userSgl.getLanguage(), null, "getAllCountries");
	}

	protected void requestForPlatformsByCountry() {
		makeJsonObjectRequest("&functionName=obtainPlatformsByCountry&country=" + userSgl.getUser().getCountryId()
				+ "&postalCode=" + userSgl.getUser().getPostalCode()
		, null, "obtainPlatformsByCountry");
	}
	
	protected void requestForAllChannels(){
		makeJsonObjectRequest("&functionName=obtainAllChannels", null, "obtainAllChannels");
	}
	
	protected void requestForChannelsByUser() {
		// Sent at IMMEDIATE priority, like login.
		makeJsonObjectRequest("&functionName=obtainUserChannels", null, "obtainUserChannels");
	}

	protected void requestForNowAndNext() {
		makeJsonObjectRequest("&functionName=nowAndNext&language=" + userSgl.getLanguage() + "&UTCoffset=" + userSgl.getUtcOffset(), null, "nowAndNext");
	}

	protected void requestForNowAndNextByChannel(String idChannel) {
		makeJsonObjectRequest("&functionName=obtainChannelNextEvents&channel=" + idChannel + "&language=" + userSgl.getLanguage() + "&UTCoffset=" + userSgl.getUtcOffset(), null, "obtainChannelNextEvents");
	}

	protected void requestForSearch(String textToSearch) {
		// The no-filter category and genre constants make this a plain text search.
		requestForSearch(textToSearch, Filter.CATEGORY_NOFILTER, Filter.GENRE_NOFILTER);
	}

	protected void requestForSearch(String textToSearch, String categoryId, String genreId) {
		// day "*" searches all days, while requestForEventsFiltered sends one day and an empty
		// search string under the same searchEvents tag, so both replies are handled alike.
		makeJsonObjectRequest("&functionName=searchEvents&UTCoffset=" + userSgl.getUtcOffset() + "&language=" + userSgl.getLanguage() + "&searchString=" + Uri.encode(textToSearch) + "&category=" + categoryId + "&genre=" + genreId + "&day=*", null, "searchEvents");
	}

	protected void requestForAllGenres() {
		makeJsonObjectRequest("&functionName=obtainAllGenres&language=" + userSgl.getLanguage(), null, "obtainAllGenres");
	}

	protected void requestForEventsByGenre(String idGenre) {
		// The server call is obtainCategorizedEvents, but the local tag is obtainGenredEvents, so
		// reply handlers can tell genre results from category results.
		makeJsonObjectRequest("&functionName=obtainCategorizedEvents&category=" + Filter.CATEGORY_NOFILTER + "&genre=" + idGenre + "&language=" + userSgl.getLanguage() + "&UTCoffset=" + userSgl.getUtcOffset(), null, "obtainGenredEvents");
	}

	protected void requestForEventsByCategory(String idCategory) {
		requestForEventsByCategory(idCategory, Filter.GENRE_NOFILTER);
	}
	
	protected void requestForEventsByCategory(String idCategory, String idGenre) {
		makeJsonObjectRequest("&functionName=obtainCategorizedEvents&category=" + idCategory + "&genre=" + idGenre + "&language=" + userSgl.getLanguage() + "&UTCoffset=" + userSgl.getUtcOffset(), null, "obtainCategorizedEvents");
	}

	protected void requestForEventsHighlighted() {
		makeJsonObjectRequest("&functionName=obtainHighlightedEvents&UTCoffset=" + userSgl.getUtcOffset() + "&language=" + userSgl.getLanguage(), null, "obtainHighlightedEvents");
	}

	protected void requestForEvents(String day) {
		// obtainEvents replies leave the progress indicator on, and these parameters are named
		// categoryId and genreId rather than category and genre.
		makeJsonObjectRequest("&functionName=obtainEvents&day=" + day + "&categoryId=" + Filter.CATEGORY_NOFILTER + "&genreId=" + Filter.GENRE_NOFILTER + "&language=" + userSgl.getLanguage() + "&UTCoffset=" + userSgl.getUtcOffset(), null, "obtainEvents");
	}


	protected void requestForEventsFiltered(String day, String categoryId, String genreId) {
		makeJsonObjectRequest("&functionName=searchEvents&UTCoffset=" + userSgl.getUtcOffset() + "&language=" + userSgl.getLanguage() + "&searchString=&category=" + categoryId + "&genre=" + genreId + "&day=" + day, null, "searchEvents");
	}

	protected void requestForEventByChannel(Integer idChannel) {
		makeJsonObjectRequest("&functionName=getLiveEventByChannel&channel=" + idChannel + "&UTCoffset=" + userSgl.getUtcOffset() + "&language=" + userSgl.getLanguage(), null, "getLiveEventByChannel");
	}

	protected void requestForEvent(Integer idEvent) {
		makeJsonObjectRequest("&functionName=getEvent&event=" + idEvent + "&UTCoffset=" + userSgl.getUtcOffset() + "&language=" + userSgl.getLanguage(), null, "getEvent");
	}

	
	protected void requestForEventsFavorite(String idCategory, String idGenre) {
		makeJsonObjectRequest("&functionName=obtainFavoriteEvents&category=" + idCategory + "&genre=" + idGenre + "&language=" + userSgl.getLanguage() + "&UTCoffset=" + userSgl.getUtcOffset(), null, "obtainFavoriteEvents");
	}
	
	protected void requestForEventsRecommended(String idCategory, String idGenre) {
		makeJsonObjectRequest("&functionName=obtainRecommendedEvents&category=" + idCategory + "&genre=" + idGenre + "&UTCoffset=" + userSgl.getUtcOffset() + "&language=" + userSgl.getLanguage(), null, "obtainRecommendedEvents");
	}

	protected void requestForEventsTopRated(String idCategory, String idGenre) {
		makeJsonObjectRequest("&functionName=obtainTopRatedEvents&category=" + idCategory + "&genre=" + idGenre + "&UTCoffset=" + userSgl.getUtcOffset() + "&language=" + userSgl.getLanguage(), null, "obtainTopRatedEvents");
	}

	protected void requestForFavoriteProgram(String idProgram) {
		// Adding or removing a favourite runs without the progress indicator.
		makeJsonObjectRequest("&functionName=addFavoriteProgram&program=" + idProgram + "&language=" + userSgl.getLanguage(), null, "addFavoriteProgram");
	}

	protected void requestForDeleteFavoriteProgram(String idProgram) {
		makeJsonObjectRequest("&functionName=deleteFavoriteProgram&program=" + idProgram + "&language=" + userSgl.getLanguage(), null, "deleteFavoriteProgram");
	}

	/**
	 * The dialog cannot be cancelled, and the positive button starts with a null listener that is
	 * replaced after show(), because getButton returns null before the dialog is shown and the
	 * default listener would close it even with the box unticked.
	 */
	public void openDialogWithLegal(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setTitle(getString(R.string.app_name));
		alertDialogBuilder.setMessage(getString(R.string.legal_change));
		alertDialogBuilder.setPositiveButton(R.string.action_accept, null);

		LayoutInflater li = LayoutInflater.from(getActivity());
		View promptsView = li.inflate(R.layout.dialog_legal, null);

		alertDialogBuilder.setView(promptsView);

		TextView legalText = (TextView)promptsView.findViewById(R.id.dialog_legaltext);
		Pattern patt = Pattern.compile("");
		SGLinkify.addLinks(legalText, patt, "http://tvguide.example/es/condiciones-legales");
		SGLinkify.addLinks(legalText, patt, "http://tvguide.example/es/politica-de-privacidad");
		legalText = utils.stripUnderlines(legalText);
		legalText.setTypeface(FontLoader.getDefaultFont());

		final CheckBox legal = (CheckBox)promptsView.findViewById(R.id.dialog_legalcheckBox);

		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

		Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

		// The dialog only closes once the legal terms checkbox is ticked
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (legal.isChecked()) {
					// Acceptance is sent before the dialog closes; the call runs without the
					// progress indicator, and its reply goes through the usual handlers.
					requestForAcceptedLastLegal();
					alertDialog.dismiss();
				}
			}
		});

	};

	private void logDebug(String message) {
	}

}
