/*
 * An empty class with no members or behaviour.
 */
package com.mirotia.Helpers;

public class PlacesAutoCompleteAdapter {

}
