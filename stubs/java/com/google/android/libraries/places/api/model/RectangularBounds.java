// Stand-in for the Places SDK (com.google.android.libraries.places.api.model.RectangularBounds), written for this project; only the members the app uses.
package com.google.android.libraries.places.api.model;

/**
 * A location bias; the app only passes null, and the stand-in client ignores it.
 */
public abstract class RectangularBounds
{
}
