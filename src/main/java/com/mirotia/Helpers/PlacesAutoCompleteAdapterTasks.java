/*
 * Supplies autocomplete suggestions from the Google Places API to a text field as plain strings.
 * The Filter returned by getFilter calls autocomplete on the filter's worker thread, which blocks
 * for up to 60 seconds waiting for predictions, then publishResults swaps the list into resultList
 * on the UI thread. getCount and getItem read only resultList, so the adapter shows nothing until
 * the first results arrive.
 */
package com.mirotia.Helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.mirotia.GeotalkerLibrary.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PlacesAutoCompleteAdapterTasks extends ArrayAdapter<String> implements Filterable {
    private ArrayList<String> resultList;

    private Context mContext;
    private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);

    public PlacesAutoCompleteAdapterTasks(Context context, int textViewResourceId) {
        // android.R.id.text1 names the TextView inside each row layout that receives the
        // suggestion text.
        super(context, textViewResourceId, android.R.id.text1);
        mContext = context;
    }
    @Override
    public int getCount() {
        return resultList != null ? resultList.size() : 0;
    }

    @Override
    public String getItem(int position) {
        // Out-of-range positions and a missing list give "" rather than throwing.
        if (resultList != null && position < resultList.size()) {
            return resultList.get(position);
        }
        return ("");
    }
    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint, or any exception from the query, leaves count 0 and values
                // null, which publishResults treats as no results.
                if (constraint != null) {
                    try {
                        ArrayList<String> list = autocomplete(constraint.toString());

                        filterResults.values = list;
                        filterResults.count = list.size();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                try {
                    resultList = (ArrayList<String>) results.values;

                    // With a count above zero the list redraws with the new items; otherwise it is
                    // invalidated, so an empty answer clears the dropdown.
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        return filter;
    }

    private ArrayList<String> autocomplete(CharSequence input) {

        // A list of its own: only publishResults, on the UI thread, hands it to the adapter.
        ArrayList<String> resultList = new ArrayList<>();

        // A fresh session token for each query, so every request forms its own session.
        AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();

        // No location bias is applied to the query.
        RectangularBounds bounds = null;
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setLocationBias(bounds)
                .setSessionToken(token)
                .setQuery(input.toString())
                .build();


        // Places is initialized with the API key from resources and a new client created on every
        // query.
        Places.initialize(mContext, mContext.getResources().getString(R.string.geoapikey));
        PlacesClient placesClient = Places.createClient(mContext);

        Task<FindAutocompletePredictionsResponse> responseTask = placesClient.findAutocompletePredictions(request);

        try {
            // Tasks.await blocks the calling thread, which here is the filter's worker thread; a
            // timeout or failure is only logged and the code goes on to read the task.
            Tasks.await(responseTask, 60, TimeUnit.SECONDS); // timeout = 60s
        }catch (ExecutionException | InterruptedException | TimeoutException e){
            e.printStackTrace();

        }


        try {

            // A failed task makes getResult throw RuntimeExecutionException, caught below, so the
            // method returns the empty list.
            FindAutocompletePredictionsResponse response = responseTask.getResult();

            List<AutocompletePrediction> predictions = response.getAutocompletePredictions();
            for(int i=0;i<predictions.size();i++) {
                // getFullText(null) returns the text without highlight spans. Example: three
                // predictions give a list of three full description strings in the order the API
                // returned them.
                resultList.add(predictions.get(i).getFullText(null).toString());

            }
        }catch(RuntimeExecutionException e){

            e.printStackTrace();

        }

        return resultList;
    }

}
