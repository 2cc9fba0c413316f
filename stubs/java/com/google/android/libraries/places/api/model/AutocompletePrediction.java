// Stand-in for the Places SDK (com.google.android.libraries.places.api.model.AutocompletePrediction), written for this project; only the members the app uses.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.List;

/**
 * One suggested place: its full text and the parts of it that matched the query.
 */
public final class AutocompletePrediction
{
    private final String fullText;
    private final List<int[]> matches;

    /** matches: {start, end} of each matched part of fullText. */
    public AutocompletePrediction(String fullText, List<int[]> matches)
    {
        this.fullText = fullText;
        this.matches = matches;
    }

    /** The full text, with style (if not null) set on the matched parts. */
    public SpannableString getFullText(CharacterStyle style)
    {
        SpannableString s = new SpannableString(fullText);
        if (style != null) {
            for (int[] m : matches) {
                s.setSpan(CharacterStyle.wrap(style), m[0], m[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return s;
    }
}
