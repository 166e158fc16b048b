/*
 * Runs a search screen where an autocomplete box drives a WebView that shows results from a
 * configurable search URL. As the user types, a background task fetches suggestions and swaps them
 * into the box's dropdown, gated by the shared flag m_bIsWatch. Enter or a tapped suggestion loads
 * the results page. When a results page finishes, the keyword is read back from its URL into the
 * box and a script is injected that reports through the console whether the page carries ads. When
 * it does, a logged-in user triggers the award request, whose reply updates the stored balances
 * and shows a reward toast.
 */
package com.jalsafen.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.custom.WebService;
import com.custom.WebServiceResponse;
import com.jalsafen.screen.constants.AppConstants;
import com.jalsafen.screen.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class SearchActivity extends Activity {

    AutoCompleteTextView search_textbox;
    Button cancel;


    public ArrayAdapter<String> aAdapter;
    public List<String> suggest;
    public String data;
    /**
     * Gates suggestion fetching. Set true by touches and by every edit, set false when a search is
     * launched, and checked again by each getJson task before it swaps the dropdown adapter.
     */
    public boolean m_bIsWatch = true;
    String _searchBaseURL;
    WebView webview;
    /**
     * Must stay declared above ADJS, because instance initializers run in textual order; otherwise
     * ADJS would be built with "null" as the class name.
     */
    String _adsTag = "ads";
    // Injected script that reports through the console whether the page carries ads
    final String ADJS = "var arr = document.getElementsByClassName(\""
            + _adsTag
            + "\"); if(arr.length > 0 || arr[0] !== undefined) { console.log(\"perk_ads\");}else{ console.log(\"perk_no_ads\");}";
    ImageView imageViewSearchHints;

    /**
     * Holds the last query taken from the box, shared by the Enter handler and the
     * suggestion-click handler.
     */
    String strSearchKeyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);

        // Runs before any other Utils call in this method.
        Utils.setContext(getApplicationContext());
        setWebView();

        // The default ends in a p= parameter, so the URL-encoded keyword is appended directly;
        // onPageFinished later looks for "&p=" to read the keyword back.
        _searchBaseURL = Utils.sharedPreferences
                .getString(
                        "searchBaseURL",
                        "https://search.yahoo.com/yhs/search?hspart=litmus&hsimp=yhs-perk&type=220607&p=");

        search_textbox = (AutoCompleteTextView) findViewById(R.id.search_textbox);
        imageViewSearchHints = (ImageView) findViewById(R.id.imageViewSearchHints);
        imageViewSearchHints.setVisibility(View.VISIBLE);

        cancel = (Button) findViewById(R.id.cancel);
        // Finishes on the first touch event of any kind, usually the press itself, and returns
        // false so the button still gets the event.
        cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                finish();
                return false;
            }
        });


        // Adds the clear icon, but the next statement removes it again because myTextValue is
        // empty, so the box starts without it.
        search_textbox.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.clear_text, 0);

        String myTextValue = "";
        final Drawable clearDrawable = getResources().getDrawable(R.drawable.clear_text);

        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
                clearDrawable.getIntrinsicHeight());
        search_textbox
                .setCompoundDrawables(null, null, myTextValue.equals("") ? null
                        : clearDrawable, null);

        // A tap on the clear icon at the right edge empties the search box
        search_textbox.setOnTouchListener(new View.OnTouchListener() {

            // Any touch first re-enables suggestions, even when no clear happens.
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                m_bIsWatch = true;

                // With no right-hand drawable (the box is empty), there is nothing to hit-test.
                if (search_textbox.getCompoundDrawables()[2] == null) {
                    return false;

                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The hit zone is the icon's width inside the right padding; for example,
                    // width 600, padding 20 and icon 48 mean only a release at x > 532 clears the
                    // text.
                    if (event.getX() > search_textbox.getWidth()
                            - search_textbox.getPaddingRight()
                            - clearDrawable.getIntrinsicWidth()) {
                        search_textbox.setText("");
                        search_textbox.setCompoundDrawables(null, null, null,
                                null);
                    }
                }
                return false;
            }
        });


        search_textbox.addTextChangedListener(new TextWatcher() {

            // Registered before mTextWatcher, so it runs first on each edit and sets m_bIsWatch
            // true before that watcher reads it. It shows the clear icon only while the box holds
            // text.
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                m_bIsWatch = true;
                search_textbox.setCompoundDrawables(
                        null,
                        null,
                        search_textbox.getText().toString().equals("") ? null
                                : clearDrawable, null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // The hint image is shown only while the box is empty.
            @Override
            public void afterTextChanged(Editable s) {

                String text = s.toString();

                if ((text.length()) > 0) {
                    imageViewSearchHints.setVisibility(View.GONE);
                } else {
                    imageViewSearchHints.setVisibility(View.VISIBLE);
                }


            }
        });

        search_textbox.requestFocus();

        search_textbox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                try {
                    // Only key-down events for Enter act; key-up and other keys fall through to
                    // return false.
                    if ((event.getAction() == KeyEvent.ACTION_DOWN)
                            && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        // Perform action on key press
                        strSearchKeyword = search_textbox.getText().toString();

                        // getText().toString() never yields null, so the empty-length test is what
                        // rejects a blank query.
                        if (strSearchKeyword == null
                                || strSearchKeyword.length() == 0
                                || strSearchKeyword.equals("")) {
                            Toast toast = Toast
                                    .makeText(getApplicationContext(),
                                            "Search text cannot be left blank.",
                                            Toast.LENGTH_LONG);
                            // Places the toast at the top center, 200 pixels down.
                            toast.setGravity(Gravity.TOP | Gravity.CENTER, 0,
                                    200);
                            toast.show();
                            return false;
                        }

                        // With no network, nothing loads, yet the event is still reported as
                        // handled below.
                        if (Utils
                                .isNetworkAvailable(getApplicationContext())) {
                            webview.loadUrl(_searchBaseURL + encodeQuery(strSearchKeyword));

                            // Clearing the adapter and re-attaching it empties the dropdown so
                            // stale suggestions do not cover the results.
                            m_bIsWatch = false;
                            aAdapter.clear();
                            search_textbox.setAdapter(aAdapter);
                            aAdapter.notifyDataSetChanged();

                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(
                                    search_textbox.getWindowToken(), 0);
                        }

                        // Consumes Enter so the box does not get a newline or other default
                        // handling. Exceptions fall to the empty catch and return false.
                        return true;
                    }
                } catch (Exception exception) {

                }

                return false;
            }
        });

        // suggest and aAdapter must exist before mTextWatcher is attached, since its first fetch
        // replaces them.
        suggest = new ArrayList<String>();
        aAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.search_list_item, suggest);
        search_textbox.addTextChangedListener(mTextWatcher);
        search_textbox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The box already holds the chosen suggestion when this runs, so its text is the
                // query.
                strSearchKeyword = search_textbox.getText().toString();
                if (strSearchKeyword != null && strSearchKeyword.length() != 0) {
                    m_bIsWatch = false;
                    webview.loadUrl(_searchBaseURL
                            + encodeQuery(strSearchKeyword));
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(search_textbox.getWindowToken(),
                            0);
                    aAdapter.clear();
                    search_textbox.setAdapter(aAdapter);
                    aAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * The screen closes whenever it leaves the foreground, so it never resumes with old results.
     */
    @Override
    protected void onPause() {

        super.onPause();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Must run after setContentView, since it looks up the WebView in the layout.
     */
    private void setWebView() {

        webview = (WebView) findViewById(R.id.webview);

        WebSettings webViewSettings = webview.getSettings();
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Reads the default agent from a fresh WebView and appends the suffix directly, with no
        // separator.
        String strUA = new WebView(this).getSettings().getUserAgentString();

        webview.getSettings().setUserAgentString(
                strUA + "perk_aphone_locker");
        webview.getSettings().setJavaScriptEnabled(true);

        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);

        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);

        webview.setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cm) {
                return true;
            }
        });

        webview.setWebViewClient(new WebViewClient() {

            // Passes the webview field rather than the view parameter to the superclass.
            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(webview, url);
                try {
                    Log.w("Tobias", url);

                    if (getDomainName(url).equalsIgnoreCase(
                            getDomainName(_searchBaseURL))) {
                        // Extracts the keyword: for "...&p=red+shoes&fr=x", the part after "&p="
                        // is "red+shoes&fr=x". Cutting at the next "&" leaves "red+shoes", which
                        // decodes to "red shoes".
                        String[] separated = url.split("&p=");
                        if (separated.length > 1) {
                            String keyword = separated[1];
                            keyword = keyword.trim();

                            String[] subseparated = keyword.split("&");
                            if (subseparated.length > 1)
                                keyword = subseparated[0];

                            keyword = URLDecoder.decode(keyword, "UTF-8");

                            final String resultKeyword = keyword;
                            String currentText = search_textbox.getText()
                                    .toString();
                            // The suggestion watcher is detached around setText so writing back
                            // the keyword does not start a fetch. The first watcher still runs and
                            // sets m_bIsWatch true.
                            if (!resultKeyword
                                    .equalsIgnoreCase(currentText)) {
                                search_textbox.removeTextChangedListener(mTextWatcher);
                                search_textbox.setText(keyword);
                                search_textbox.addTextChangedListener(mTextWatcher);

                                Utils.trackEvent("search_results_displayed");
                            }
                            // Injected on every matching page, even when the keyword already
                            // matched the box.
                            view.loadUrl("javascript:" + ADJS);
                        }
                        // Restores the clear icon, since the box holds a keyword after a search.
                        search_textbox.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, R.drawable.clear_text, 0);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return null;

            }

        });

        // Replaces the earlier chrome client, so this handler receives console output, including
        // ADJS's marker.
        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                // Logged-in users trigger one award request per ads marker on a search-host page.
                // Other users get only a login hint toast.
                if (Utils.isUserLoggedIn()) {
                    if (getDomainName(
                            webview.getUrl())
                            .equalsIgnoreCase(
                                    getDomainName(_searchBaseURL))
                            && consoleMessage.message().equalsIgnoreCase(
                            "perk_ads")) {
                        Log.w("Tobias", "callAPI");
                        new searchAwardAPI().execute();
                    }
                } else if (consoleMessage.message().equalsIgnoreCase("perk_ads")) {
                    Toast.makeText(getApplicationContext(),
                            "Log in to earn points for searching",
                            Toast.LENGTH_SHORT).show();
                }
                // Returning false leaves the WebView's default console logging in place.
                return false;
            }
        });

    }

    /**
     * UTF-8 is always supported on Java, so the catch only converts a checked exception into an
     * unchecked one. Spaces encode as "+".
     */
    private static String encodeQuery(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getDomainName(String url) {

        String domain = "";
        try {
            URI uri = new URI(url);
            domain = uri.getHost();
            if (domain == null) {
                domain = "";
            }
            if (domain.startsWith("www.")) {
                domain = domain.substring(4);
            }

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return domain;


    }

    /**
     * Posts the stored user id, token and device id to the award endpoint in the background, then
     * applies the reply on the UI thread.
     */
    public class searchAwardAPI extends
            AsyncTask<String, Void, WebServiceResponse> {

        @Override
        protected WebServiceResponse doInBackground(String... arg) {
            WebServiceResponse response = null;
            try {

                Log.w("Tobias", "1");
                // Missing preferences default to "", so the request is still sent with empty
                // values.
                String user_id = Utils.sharedPreferences.getString("prefUserId", "");
                Log.w("Tobias", "2");
                String access_token = Utils.sharedPreferences.getString("prefAccess_token", "");
                Log.w("Tobias", "3");
                String params = "id=" + user_id +
                        "&token=" + access_token +
                        "&device_type=" + "perk_aphone_locker" +
                        "&device_id=" + Utils.deviceId;
                Log.w("Tobias", "4");
                Log.w("Tobias", AppConstants.SEARCH_POINT_API);
                // Any exception leaves the response null, which onPostExecute treats as no award.
                response = WebService.postAPIResponse(
                        AppConstants.SEARCH_POINT_API, params, false);
            } catch (Exception ex) {
            }
            return response;
        }

        @Override
        protected void onPostExecute(WebServiceResponse result) {
            if (result != null && result.responseString != null)
                Log.w("Tobias", result.responseString);
            // Without a network, this shows the connection toast whatever the result was.
            if (Utils.isNetworkAvailable(getApplicationContext())) {
                try {

                    // Only an HTTP 200 reply with a "userdata" object is applied. Any missing key
                    // or bad JSON throws into the catch below and stops processing there.
                    if (result != null && result.responseStatusCode == HttpURLConnection.HTTP_OK) {
                        String _notificationText = "",
                                _valueawarded = "",
                                _sweepstakeName = "";

                        JSONObject jObject = new JSONObject(result.responseString);

                        if (jObject.has("userdata")) {

                            jObject = jObject.getJSONObject("userdata");

                            String availablePerk =
                                    jObject.getString("availableperks");

                            String pendingPerk =
                                    jObject.getString("pendingperks");

                            String notificationCount =
                                    jObject.getString("notificationCount");

                            // Empty counts fall back to "0" (and "" for notifications), so
                            // parseInt below never sees an empty string.
                            String perk_available_currency = "0",
                                    perk_pending_currency = "0",
                                    perk_notification = "";

                            if (!availablePerk.equals(""))
                                perk_available_currency = availablePerk;

                            if (!pendingPerk.equals(""))
                                perk_pending_currency = pendingPerk;

                            if (!notificationCount.equals(""))
                                perk_notification = notificationCount;

                            // The stored balance is available plus pending, so "120" and "30" give
                            // "150". A non-integer value throws NumberFormatException and nothing
                            // is stored.
                            int i = Integer.parseInt(perk_available_currency);
                            int j = Integer.parseInt(perk_pending_currency);
                            int r = i + j;

                            String perk_currency = String.valueOf(r);

                            Utils.editor.putString("perkBalance", perk_currency);
                            Utils.editor.putString("notificationCount", perk_notification);
                            Utils.editor.putString("perkAvailableCurrency", perk_available_currency);
                            Utils.editor.putString("perkPendingCurrency", perk_pending_currency);
                            // Balances are committed before the award fields are read, so they
                            // persist even if those later keys are missing.
                            Utils.editor.commit();


                            _valueawarded = jObject.getString("valueawarded");
                            _notificationText = jObject.getString("notificationText");
                            _sweepstakeName = jObject.getString("sweepstakename");

                            Log.w("Tobias", _valueawarded);
                            Log.w("Tobias", _notificationText);
                            Log.w("Tobias", _sweepstakeName);

                            // A toast appears only for a non-empty award other than "0". A
                            // sweepstake name other than "false" selects the entry message with a
                            // sound.
                            if (!_valueawarded.equals("0")
                                    && !_valueawarded.isEmpty()) {
                                if (!_sweepstakeName.equals("false")) {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "Congratulations! You earned "
                                                    + _valueawarded
                                                    + " Sweepstakes entry of "
                                                    + _sweepstakeName
                                                    + " for searching",
                                            Toast.LENGTH_LONG).show();
                                    Utils.playPointSound();
                                } else {
                                    // Boolean.valueOf is true only for "true", ignoring case.
                                    // Tokens get the token image without a sound, and anything
                                    // else gets the points image and a sound.
                                    boolean tokens = Boolean.valueOf(jObject.getString("tokens"));
                                    if (tokens)
                                        Utils.makeImageToast(
                                                getApplicationContext(),
                                                R.drawable.ico_token,
                                                "Congratulations! You " + _notificationText, 1);
                                    else {
                                        Utils.makeImageToast(
                                                getApplicationContext(),
                                                R.drawable.btn_earnpoints,
                                                "Congratulations! You "
                                                + _notificationText, 1);
                                        Utils.playPointSound();
                                    }
                                }
                            }
                            // Runs after every successfully parsed userdata reply, whether or not
                            // anything was awarded.
                            Utils.setCurrencyPerkOS();
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(),
                        "You don't have active data connection!", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Fetches suggestions for one query in the background and swaps the dropdown adapter on the UI
     * thread.
     */
    class getJson extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... key) {

            String newText = key[0];
            // The query is trimmed and URL-encoded before it goes into the suggestion URL.
            newText = encodeQuery(newText.trim());
            try {
                if (Utils.isNetworkAvailable(getApplicationContext())) {
                    HttpClient hClient = new DefaultHttpClient();
                    HttpGet hGet = new HttpGet(
                            AppConstants.SEARCH_SUGGEST_URL + "?output=fxjson&command="
                                    + newText);
                    ResponseHandler<String> rHandler = new BasicResponseHandler();
                    data = hClient.execute(hGet, rHandler);
                    hClient.getConnectionManager().shutdown();
                    // The list is replaced only after the HTTP call succeeds. Without a network,
                    // or on a request failure, the previous list is reposted.
                    suggest = new ArrayList<String>();
                    // Expects an array whose element 1 is the suggestion list, so
                    // ["pi",["pizza","pie"]] yields pizza and pie.
                    JSONArray jArray = new JSONArray(data);
                    for (int i = 0; i < jArray.getJSONArray(1).length(); i++) {
                        String SuggestKey = jArray.getJSONArray(1).getString(i);
                        suggest.add(SuggestKey);
                    }
                }
            } catch (Exception e) {
                Log.w("Error", e.getMessage());
            }

            // Each call binds its own list: a later call replaces the field while this one waits.
            final List<String> suggestions = suggest;
            // Read after the fetch completes, so a search launched in the meantime prevents the
            // dropdown from being repopulated.
            if (m_bIsWatch) {
                runOnUiThread(new Runnable() {
                    public void run() {

                        aAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                R.layout.search_list_item, suggestions);
                        search_textbox.setAdapter(aAdapter);
                        aAdapter.notifyDataSetChanged();

                    }
                });
            }
            return null;
        }
    }

    /**
     * Attached in onCreate after the adapter exists, and detached briefly by onPageFinished while
     * it writes back the keyword.
     */
    public TextWatcher mTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // Starts a new fetch for each edit while enabled, including the empty string after a
            // clear.
            if (m_bIsWatch) {
                String newText = s.toString();
                new getJson().execute(newText);
            }
        }
    };

}
