/*
 * Provides address search: typed text is debounced and matched against locally cached searches,
 * and when the cache has nothing, or the user asks for more, the query goes out as a geocoding
 * request. A server reply is parsed, stored in the local cache and then read back through the same
 * local search to fill the list. currentQuery, lastSearchedQuery and serverSearchPending together
 * drop stale results and prevent repeated requests, while a 10-second timeout falls back to the
 * local search. Picking a result saves it to Preference unless an equal address is already stored,
 * then returns to the caller.
 */
package com.cyleto.mobile.weather.radar.widget.activities;

import io.reactivex.functions.Consumer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.AppConfig;
import com.cyleto.mobile.weather.radar.widget.adapters.SearchResultAdapter;
import com.cyleto.mobile.weather.radar.widget.database.ApplicationModules;
import com.cyleto.mobile.weather.radar.widget.database.Preference;
import com.cyleto.mobile.weather.radar.widget.format.AdLoader;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.models.location.Address;
import com.cyleto.mobile.weather.radar.widget.models.location.ResultSearch;
import com.cyleto.mobile.weather.radar.widget.models.search.SearchAddress;
import com.cyleto.mobile.weather.radar.widget.models.search.SearchAddressEntity;
import com.cyleto.mobile.weather.radar.widget.network.GeocodeTask;
import com.cyleto.mobile.weather.radar.widget.network.RequestType;
import com.cyleto.mobile.weather.radar.widget.network.UrlBuilder;
import com.cyleto.mobile.weather.radar.widget.weather.AdConstants;
import com.cyleto.mobile.weather.radar.widget.weather.listeners.ForecastClickListener;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchLocationActivity extends BaseActivity implements ForecastClickListener {
    private View searchContainer, progressBar;

    private ListView searchResultList;
    private EditText searchEditText;
    private ImageView closeButton, darkBackground;

    private SearchResultAdapter searchAdapter;
    private LinearLayout bottomBanner;
    private TextView recentAddressLabel;
    /**
     * Receives every non-empty text change; setupQuerySubject turns the stream into debounced
     * local searches.
     */
    private io.reactivex.subjects.PublishSubject<String> querySubject;

    private ArrayList<Address> searchResults = new ArrayList<>();
    /**
     * currentQuery holds the raw text after each edit and is compared with the text a callback
     * answered, to drop stale results.
     */
    private String currentQuery = "";
    /**
     * The query last sent to the server, or empty when no server search is in flight.
     */
    private String lastSearchedQuery = "";

    private boolean keyboardVisible = false;
    /**
     * True from a server request until its results are shown or the timeout fires; whichever path
     * comes first clears it, so the other does nothing.
     */
    private boolean serverSearchPending = false;

    /**
     * Created on first use by startTimeout and kept so an earlier timeout can be cancelled.
     */
    private Handler searchHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);

        setContentView(R.layout.activity_search_location);
        initViews();
    }

    private void initViews() {
        searchContainer = findViewById(R.id.container_search);
        progressBar = findViewById(R.id.progressBar);
        closeButton = findViewById(R.id.iv_close);
        recentAddressLabel = findViewById(R.id.tv_recent_address_searched);
        searchEditText = findViewById(R.id.et_search_location);
        searchResultList = findViewById(R.id.lv_search_location);
        bottomBanner = findViewById(R.id.ll_banner_bottom);
        darkBackground = findViewById(R.id.iv_dark_background);

        recentAddressLabel.setVisibility(View.GONE);

        setupQuerySubject();
        setupKeyboardListener();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three cases: text present is cleared; empty with the keyboard up only hides the
                // keyboard; empty with it down leaves the screen.
                if (searchEditText.getText().toString().isEmpty()) {
                    if (keyboardVisible) {
                        UtilsLib.hideKeyboard(getActivityContext(), searchEditText);
                    } else {
                        onBackPressed();
                    }
                } else {
                    searchEditText.setText("");
                }
            }
        });

        recentAddressLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown only when local results exist, so a tap asks the server for more matches
                // on the trimmed text.
                recentAddressLabel.setVisibility(View.GONE);
                UtilsLib.hideKeyboard(getActivityContext(), searchEditText);
                searchOnServer(searchEditText.getText().toString().trim());
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Updated on every edit, before any debouncing, so late callbacks are compared
                // with what is typed now.
                currentQuery = searchEditText.getText().toString();

                // Empty text clears the list at once instead of going through the subject, whose
                // handler ignores empty strings.
                if (searchEditText.getText().toString().isEmpty()) {
                    recentAddressLabel.setVisibility(View.GONE);
                    searchResults.clear();
                    refreshResultList();
                } else {
                    querySubject.onNext(searchEditText.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search key; other actions keep their default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    recentAddressLabel.setVisibility(View.GONE);
                    UtilsLib.hideKeyboard(getActivityContext(), searchEditText);
                    searchOnServer(searchEditText.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        loadBanner();
        updateDarkBackground();
    }

    public void updateDarkBackground() {
        if (!SharedPreference.getBoolean(getActivityContext(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            darkBackground.setVisibility(View.GONE);
        } else {
            darkBackground.setVisibility(View.VISIBLE);
        }
    }

    public void loadBanner() {
        if (AppConfig.adsEnabled) AdLoader.loadAd(bottomBanner, AdConstants.bannerAdUnit);
    }

    private void setupQuerySubject() {
        querySubject = io.reactivex.subjects.PublishSubject.create();

        // debounce passes a value only after 400 ms without a newer one: typing p, pa and par
        // quickly emits just par. Results are observed on the main thread, where searchLocal and
        // the views are used.
        querySubject
                .debounce(400L,  TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String query) {
                        onQuery(query);
                    }

                    public void onQuery(String query) {
                        if (query != null && !query.isEmpty()) {
                            searchLocal(query);
                        }
                    }
                });
    }

    private void setupKeyboardListener() {
        searchContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // a large height difference means the soft keyboard is shown
                        int heightDiff = searchContainer.getRootView().getHeight() - searchContainer.getHeight();
                        if (heightDiff > 200) {
                            keyboardVisible = true;
                            bottomBanner.setVisibility(View.GONE);
                        } else {
                            keyboardVisible = false;
                            // The 250 ms delay and recheck keep the banner hidden if the keyboard
                            // shows again before the delay ends, so it does not flash during
                            // layout changes.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(!keyboardVisible)
                                        bottomBanner.setVisibility(View.VISIBLE);
                                }
                            },250);
                        }
                    }
                });
    }

    public void refreshResultList() {
        // A new adapter is built over the shared searchResults list each time, so callers only
        // change that list and call this.
        searchAdapter = new SearchResultAdapter(this, searchResults, this);
        searchResultList.setAdapter(searchAdapter);
        searchAdapter.notifyDataSetChanged();
        searchResultList.setVisibility(View.VISIBLE);
    }

    private void searchLocal(String query) {
        // Skips the local lookup while this same query is out to the server; lastSearchedQuery
        // goes back to empty when that search ends.
        if(lastSearchedQuery.equals(query)) return;

        DebugLog.loge("searchLocal");
        // The callback reports which text it answered, so onLocalSearchResult can discard it if
        // the user typed on meanwhile.
        ApplicationModules.getInstance().searchLocal(this, query, (searchText, list) -> {
            onLocalSearchResult(query, searchText, list);
        });
    }

    private void onLocalSearchResult(String query, String searchText, List list) {
        // Stale answers are ignored: if the box now reads paris but the callback answered par,
        // nothing changes.
        if (currentQuery.equals(searchText)) {
            try {
                searchResults.clear();
                // At most 50 entries are shown: a list of 80 shows its first 50, and a list of 12
                // shows all 12.
                if(list.size()>= 50) searchResults.addAll(new ArrayList(list.subList(0, 50)));
                else searchResults.addAll(list);
                refreshResultList();
                // An empty local result goes straight to the server for the same query; otherwise
                // the label is shown to offer a server search.
                if(searchResults.isEmpty()) {
                    recentAddressLabel.setVisibility(View.GONE);
                    searchOnServer(query);
                } else {
                    recentAddressLabel.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                DebugLog.loge(ex);
            }
        }
    }

    private void searchOnServer(String text) {
        if (UtilsLib.isNetworkConnect(this)) {
            // Set before the request so searchLocal skips this query while it is in flight.
            lastSearchedQuery = text;
            progressBar.setVisibility(View.VISIBLE);
            serverSearchPending = true;

            DebugLog.loge("searchOnServer");
            GeocodeTask geoTask = new GeocodeTask();
            // The query text goes along as the request's extra; onWeatherSuccess saves results
            // under its searchText argument.
            geoTask.sendRequestWithCallbackAndExtra(UrlBuilder.getAddressGeocodeUrl(text), "SEARCH_ADDRESS", true, this, RequestType.LOCATION_REQUEST, text);

            startTimeout();
        } else {
            // Without a network only the toast appears; no flag, progress bar or timeout is set.
            Toast.makeText(getActivityContext(), getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
        }
    }

    public void startTimeout() {
        // Each new search cancels the previous pending timeout, so only the latest request's
        // 10-second clock can fire.
        if (searchHandler == null) searchHandler = new Handler();
        else searchHandler.removeCallbacks(timeoutRunnable);

        searchHandler.postDelayed(timeoutRunnable, 10000L);
    }

    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing if the results already arrived; clearing the flag here means a late
            // reply is still saved but onSaveCompleted no longer refreshes the list.
            if (serverSearchPending) {
                serverSearchPending = false;
                DebugLog.loge("Time out search address");

                progressBar.setVisibility(View.GONE);
                // Falls back to whatever the local cache holds for the current text.
                searchLocal(searchEditText.getText().toString().trim());
                lastSearchedQuery = "";
            }
        }
    };

    private void saveSearchResults(String query, ResultSearch results) {
        // Nothing is stored for a null or empty query or a reply without a results list.
        if(query == null || query.isEmpty() || results == null || results.getResults() == null) return;

        SearchAddress insertEntity = new SearchAddress();
        insertEntity.key = WeatherUtils.normalize(query);
        List<SearchAddressEntity> saveResults = new ArrayList<>();
        for (int index = 0; index < results.getResults().size(); index++) {
            // Each result is converted inside its own try, so an entry that throws, for example
            // one without geometry, is skipped and the rest are still saved.
            try {
                Address element = results.getResults().get(index);
                SearchAddressEntity entity = new SearchAddressEntity();

                entity.address_name = element.getFormatted_address();
                // Country is stored empty; only the formatted address and the coordinates are
                // taken from the reply.
                entity.country_name = "";

                entity.latitude = element.getGeometry().getLocation().getLat();
                entity.longitude = element.getGeometry().getLocation().getLng();
                saveResults.add(entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        insertEntity.results = saveResults;
        // The save runs on an io thread and its completion is observed on the main thread.
        ApplicationModules.getInstance().saveAddressSearched(this, insertEntity).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe( result -> {
            onSaveCompleted(query, result);
        });
    }

    private void onSaveCompleted(String query, Object result) {
        // Refreshes the list only if the user has not typed on and the timeout has not fired;
        // clearing the flag here stops the timeout from running a second local search.
        if(query.equals(currentQuery) && serverSearchPending) {
            serverSearchPending = false;
            // Reading back through the local search shows server results in the same form as
            // cached ones.
            ApplicationModules.getInstance().searchLocal(this, query, (searchText, list) -> {
                onSearchDone(searchText, list);
            });
        }
    }

    private void onSearchDone(String searchText, List list) {
        // The spinner hides and lastSearchedQuery is reset so the same text can be searched again;
        // unlike onLocalSearchResult, this list is not capped at 50.
        progressBar.setVisibility(View.GONE);
        recentAddressLabel.setVisibility(View.GONE);
        lastSearchedQuery = "";
        // Applied only if the box still shows the searched text, and the no-result toast appears
        // only in that case.
        if(searchEditText.getText().toString().equals(searchText)) {
            try {
                searchResults.clear();
                searchResults.addAll(list);
                refreshResultList();
            } catch (Exception ex) {
                DebugLog.loge(ex);
            }

            if (searchResults.isEmpty()) {
                UtilsLib.showToast(getActivityContext(), getString(R.string.lbl_no_result_found));
            }
        }
    }

    @Override
    public synchronized void finishOnce() {
        // Closes without setting a result here.
        closeScreen();
    }

    private void closeScreen() {
        finish();
    }

    @Override
    public void onWeatherSuccess(RequestType type, String response, String searchText) {
        // super runs first; only LOCATION_REQUEST replies are handled, and a reply that fails to
        // parse stores nothing, leaving the spinner until the timeout hides it.
        super.onWeatherSuccess(type, response, searchText);
        DebugLog.logd("searchText: " + searchText);

        if (type.equals(RequestType.LOCATION_REQUEST)) {
            // For this request type the response is the geocoding body.
            ResultSearch results = parseResponse(response);
            if(results != null) {
                saveSearchResults(searchText, results);
            }
        }
    }

    private ResultSearch parseResponse(String response) {
        try {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            // Parsed in two steps, first to a JsonObject and then to ResultSearch; any exception,
            // such as a body that is not a JSON object, returns null.
            JsonObject jsonElement = gson.fromJson(response, JsonObject.class);
            com.google.gson.reflect.TypeToken<ResultSearch> resultType = new com.google.gson.reflect.TypeToken<ResultSearch>() {};
            return gson.fromJson(jsonElement, resultType.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onViewItemSelected(View view, int position, boolean isLongClick) {
        if (view.getId() == R.id.ll_item_search) {
            // check if addresses already in list
            boolean found = false;
            // A result counts as already saved when a stored address has an equal formatted
            // address ignoring case; stored entries whose address is null never match, because
            // equalsIgnoreCase(null) is false.
            if(Preference.getAddressList(this)!=null) {
                for (int i = 0; i < Preference.getAddressList(this).size(); i++) {
                    // check if formatted address equal
                    Address address = Preference.getAddressList(this).get(i);
                    boolean sameAddress = address.getFormatted_address() != null;
                    sameAddress = sameAddress & searchResults.get(position).getFormatted_address().equalsIgnoreCase(address.getFormatted_address());
                    if (sameAddress){
                        found = true;
                        break;
                    }
                }
            }

            // A duplicate closes the screen with no result set, so the RESULT_OK branch in
            // MyLocationActivity does not run and its list is not reloaded.
            if(!found) {
                // Saved to Preference before returning, so the caller's reload from Preference
                // already includes it.
                Preference.saveAddress(this, searchResults.get(position));
                Intent resultIntent = new Intent();
                setResult(Activity.RESULT_OK, resultIntent);
                resultIntent.putExtra("KEY_ADD_ADDRESS_SEARCH",searchResults.get(position));
            }
            finish();
        }
    }

}
