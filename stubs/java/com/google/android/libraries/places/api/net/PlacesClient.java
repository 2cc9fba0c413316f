// Stand-in for the Places SDK (com.google.android.libraries.places.api.net.PlacesClient), written for this project; only the members the app uses.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Autocomplete against the places listed one a line in stubs/data/places.txt (read from the
 * working directory on each request). A place matches when every word of the query starts a
 * word of the place, ignoring case; at most five are returned, in file order. A file that
 * cannot be read makes the task fail.
 */
public class PlacesClient
{
    static final String PLACES_FILE = "stubs/data/places.txt";

    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}]+");

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request)
    {
        List<String> queryWords = new ArrayList<String>();
        Matcher q = WORD.matcher(request.getQuery() == null ? "" : request.getQuery().toLowerCase(Locale.US));
        while (q.find()) {
            queryWords.add(q.group());
        }
        List<AutocompletePrediction> found = new ArrayList<AutocompletePrediction>();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(new File(PLACES_FILE)), "UTF-8"));
            try {
                String place;
                while (!queryWords.isEmpty() && found.size() < 5 && (place = in.readLine()) != null) {
                    List<int[]> matches = match(place.trim(), queryWords);
                    if (matches != null) {
                        found.add(new AutocompletePrediction(place.trim(), matches));
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new FindAutocompletePredictionsResponse(found));
    }

    /** The matched {start, end} ranges, or null when some query word starts no word of place. */
    private static List<int[]> match(String place, List<String> queryWords)
    {
        List<int[]> matches = new ArrayList<int[]>();
        for (String qw : queryWords) {
            Matcher w = WORD.matcher(place.toLowerCase(Locale.US));
            int[] hit = null;
            while (hit == null && w.find()) {
                if (w.group().startsWith(qw)) {
                    hit = new int[] {w.start(), w.start() + qw.length()};
                }
            }
            if (hit == null) {
                return null;
            }
            matches.add(hit);
        }
        return matches;
    }
}
