// Stand-in for the Places SDK (com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest), written for this project; only the members the app uses.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;

public final class FindAutocompletePredictionsRequest
{
    private final String query;

    private FindAutocompletePredictionsRequest(String query)
    {
        this.query = query;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    public String getQuery()
    {
        return query;
    }

    public static final class Builder
    {
        private String query;

        /** Ignored: the stand-in's list of places is small enough to need no bias. */
        public Builder setLocationBias(RectangularBounds bounds)
        {
            return this;
        }

        /** Ignored: there is no billing session to group requests into. */
        public Builder setSessionToken(AutocompleteSessionToken token)
        {
            return this;
        }

        public Builder setQuery(String query)
        {
            this.query = query;
            return this;
        }

        public FindAutocompletePredictionsRequest build()
        {
            return new FindAutocompletePredictionsRequest(query);
        }
    }
}
