/*
 * Shows a dialog that collects a start and a destination, with address autocompletion, and
 * requests a route through a background InitGT "getDirectionsRoute" task. A checkbox replaces the
 * start field with the last known coordinates. On an "ok" reply the encoded polyline is decoded
 * into Globals.ROUTE_POINTS and saved; then either a success message is shown or Google Maps is
 * opened, depending on Globals.useManualRoutes. Null replies and exceptions clear the route
 * points, and every path except success ends in one error dialog.
 */
package com.mirotia.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.generic.AndroidItems;
import com.generic.Globals;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.mirotia.GeoTalkCommon.InitGT;
import com.mirotia.Helpers.DirectionsRouteGSVC;
import com.mirotia.Helpers.PlacesAutoCompleteAdapterTasks;
import com.mirotia.Helpers.Popup;

import java.util.ArrayList;

public class GDirectionsFragment extends DialogFragment{
    /**
     * Kept so the checkbox and submit listeners can reach the dialog's fields after onCreateView
     * returns.
     */
    View mainView;
    
    int mNum;

    /**
     * Create a new instance of GDirectionsFragment, providing "num"
     * as an argument.
     */
    public static GDirectionsFragment newInstance(int num) {
    	// The number goes into the arguments bundle, which the framework keeps across fragment
    	// recreation, unlike a constructor parameter.
    	GDirectionsFragment f = new GDirectionsFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }

    /**
     * When creating, retrieve this instance's number from its arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNum = getArguments().getInt("num");

        // Pick a style based on the num.
        int style = DialogFragment.STYLE_NORMAL, theme = 0;
        // Style follows (num - 1) % 6: num 1 gives 0 and the normal style, num 2 gives no title,
        // num 5 gives the Holo theme with the default style, and num 7 wraps back to 0.
        switch ((mNum-1)%6) {
	        case 0: style = DialogFragment.STYLE_NORMAL; //default dark
	        		break;
	        case 1: style = DialogFragment.STYLE_NO_TITLE; 
	        		break;
	        case 2: style = DialogFragment.STYLE_NO_FRAME;
        			break;
	        case 3: style = DialogFragment.STYLE_NO_INPUT;
					break;
	        case 4: theme = android.R.style.Theme_Holo;
	        		break;
	        case 5: theme = android.R.style.Theme_Holo_Light_Dialog;
					break;	
	        case 6: style = DialogFragment.STYLE_NO_TITLE;
	        		theme = android.R.style.Theme_Holo_Light;
					break;	
	        case 7: style = DialogFragment.STYLE_NO_FRAME;
	        		theme = android.R.style.Theme_Holo_Light_Panel;
					break;	
	        case 8: theme = android.R.style.Theme_Holo_Light;
    		break;	
        }
        
        setStyle(style, theme);
    }


    /**
     * Opens Google Maps with the route end read from Globals at call time; the start is either
     * Globals' route begin or, for navigation, the device's own location. Both intents are aimed
     * at the Maps app, so startActivity throws when that app cannot handle them.
     */
    public static void launchGoogleMapsDirections(Context context, boolean fromCurrentLoc){
    	// Helper to open google maps navigation/ directions
    	if (!fromCurrentLoc){
    		// Directions from the route start to the route end in Google Maps
    		String geoUri = "http://maps.google.com/maps?saddr=" + Globals.GMAP_ROUTE_BEGIN + "&daddr=" + Globals.GMAP_ROUTE_END;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
			intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
			context.startActivity(intent);		
    	}else{
	   	   // Launch Google Maps navigation from the current location
	   	   Uri gmmIntentUri = Uri.parse("google.navigation:q=" + Globals.GMAP_ROUTE_END);
	   	   Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
	   	   mapIntent.setPackage("com.google.android.apps.maps");
	   	   context.startActivity(mapIntent);
    	}	
   }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(AndroidItems.getGDirectionsFragmentLayout(), container, false);

        // Watch for button clicks.
        Button cancelBtn = (Button)v.findViewById(AndroidItems.getGDirectionsFragmentCancelBtn());
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                   dismiss();
            }
        });
        
        mainView = v;
        
        ((CheckBox)v.findViewById(AndroidItems.getRouteDirectionsCurLocCB())).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mainView == null) return;
				//If checked -> hide the fromLocation txt and set its value to ""
				//If unchecked -> show the fromLocation txt box

				if (isChecked){
					// Checking clears and hides the start field and its label, since the start
					// then comes from the last known coordinates; unchecking only shows them
					// again, with the text left empty.
					if (mainView.findViewById(AndroidItems.getGDirectionsFragmentFromText()) != null)
						((AutoCompleteTextView)mainView.findViewById(AndroidItems.getGDirectionsFragmentFromText())).setText("");
					
					if (mainView.findViewById(AndroidItems.getGDirectionsFragmentFromText()) != null)
						mainView.findViewById(AndroidItems.getGDirectionsFragmentFromText()).setVisibility(View.GONE);
					
					if (mainView.findViewById(AndroidItems.getRouteDirectionsFromLocLbl()) != null)
						mainView.findViewById(AndroidItems.getRouteDirectionsFromLocLbl()).setVisibility(View.GONE);
				}else{
					if (mainView.findViewById(AndroidItems.getGDirectionsFragmentFromText()) != null)
						mainView.findViewById(AndroidItems.getGDirectionsFragmentFromText()).setVisibility(View.VISIBLE);
					if (mainView.findViewById(AndroidItems.getRouteDirectionsFromLocLbl()) != null)
						mainView.findViewById(AndroidItems.getRouteDirectionsFromLocLbl()).setVisibility(View.VISIBLE);				
				}

				return;	
				
			}
		});
        
        // Show a title in the dialog
        getDialog().setTitle("Route Selection");
        
        
        // Each submit builds a new task, whose onPostExecute handles the reply on the UI thread.
        Button submitBtn = (Button)v.findViewById(AndroidItems.getGDirectionsFragmentSubmitBtn());
        submitBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		InitGT gt = new InitGT(getActivity()){
        			@Override
        			protected void onPostExecute(Object oResp){  
        				super.onPostExecute(oResp);
        				String debugMsg = "";
            			if (oResp != null){
            				try{
    	        		    	DirectionsRouteGSVC res = (DirectionsRouteGSVC) oResp;
    	        		    	
    	        		    	Globals.logIt("GOOGLE", "OBJ RESP:" + oResp.toString());
    	        		    	// debugMsg collects the status and any exception text, and is
    	        		    	// appended to the error dialog only when Globals.DEBUG_SHOW is
    	        		    	// true.
    	        		    	debugMsg = "NN:" + res.getG_status();
    	        		    	Globals.logIt("GOOGLE", "WAS NOT NULL RESULT");
    	    	        		// Only a status equal to "ok", ignoring case, counts as success;
    	    	        		// any other status falls through to the error dialog without
    	    	        		// touching ROUTE_POINTS.
    	    	        		if (res.getG_status().equalsIgnoreCase("ok")){ 
    	    	        			Globals.logIt("GOOGLE", "WAS OK RESULT");
    	    	        			
    	    	        			String encodedPolyline = res.getG_polyline_enc();
    	    	        			
    	    	        			// PolyUtil.decode turns the encoded polyline string into a
    	    	        			// list of LatLng points; the encoded string itself is what
    	    	        			// gets saved.
    	    	        			Globals.ROUTE_POINTS = (ArrayList<LatLng>) PolyUtil.decode(encodedPolyline);
    	    	        			
    	    	        			//Save this as a route
									Globals.saveRouteInfo(getContext(), encodedPolyline);
    	    	        			
    	    	        			// With manual routes on, the route is only stored and
    	    	        			// confirmed, and Maps is not opened.
    	    	        			if (Globals.useManualRoutes){
    	    	        				//USE THE ROUTE FROM GLOBALS, DONT USE MAPS
    			 						Globals.showMsgDialog("Success", "Your route has been saved.", (FragmentActivity) getContext(), Popup.DIALOG_REGULAR);
	        			 				    	    	        			
    	    	        			}else{
    	    	        				//LAUNCH GMAPS
		        					CheckBox cb = (CheckBox)mainView.findViewById(AndroidItems.getRouteDirectionsCurLocCB());
		        					// If the checkbox is missing, directions start from the route
		        					// begin rather than from the current location.
		        					if (cb != null){
		        						launchGoogleMapsDirections(getContext(), cb.isChecked());
		        					}else{
		        						launchGoogleMapsDirections(getContext(), false);
		        					}
    	    	        			}

    	    	        			// Returning here is what skips the error dialog at the end;
    	    	        			// every other path reaches it.
    	    	        			return;	
    	    	        		}else{
        	    	        		Globals.logIt("GOOGLE", "WAS NOT OK RESULT:" + res.getG_status() + " " + res.getG_summary());	
        	    	        		// ERROR HERE
        	    	        	}
            				}catch(Exception ex){
            					// Exceptions caught here include a failed cast and a failure to
            					// start Maps from this callback, and they are reported through the
            					// error dialog.
            					ex.printStackTrace();
            					debugMsg += " AND EXC:" + ex.getMessage();
            					Globals.ROUTE_POINTS = null;
        	    	        	// ERROR
    	    	        	}
            			}else{
        	        		Globals.logIt("GOOGLE", "WAS NULL RESULT");
        	        		debugMsg += "NULLRES";
        	        		Globals.ROUTE_POINTS = null;
	        	        	// ERROR
            			}
            			Globals.showMsgDialog("Error", "A route for your selected locations could not be found or Google Maps is not installed, please try again and ensure Google Maps is available." + (!Globals.DEBUG_SHOW? "": debugMsg), (FragmentActivity) getContext(), Popup.DIALOG_ERROR);
        			}
        		}; 
        		
        		//Submit the route request
        		String strToRetrieve = "getDirectionsRoute";

        		
        		AutoCompleteTextView gDFFrom = ((AutoCompleteTextView)mainView.findViewById(AndroidItems.getGDirectionsFragmentFromText()));
        		AutoCompleteTextView gDFTo = ((AutoCompleteTextView)mainView.findViewById(AndroidItems.getGDirectionsFragmentToText()));
            		
            	// With the checkbox ticked the origin is "lat,lng" from the last known location,
            	// e.g. "40.1,-76.8", and the start field is ignored.
            	if (((CheckBox)mainView.findViewById(AndroidItems.getRouteDirectionsCurLocCB())).isChecked())
        			gt.execute(strToRetrieve, Globals.LAST_LAT + "," + Globals.LAST_LNG, gDFTo.getText()); //LOC START
            	else
        			gt.execute(strToRetrieve, gDFFrom.getText(), gDFTo.getText());				
        		
                // The dialog closes at once; the task handles the result later.
                dismiss();
            }
        });
        
        AutoCompleteTextView gDFFrom = ((AutoCompleteTextView)v.findViewById(AndroidItems.getGDirectionsFragmentFromText()));
        AutoCompleteTextView gDFTo = ((AutoCompleteTextView)v.findViewById(AndroidItems.getGDirectionsFragmentToText()));
        Globals.logIt("ACT GDF", "IS " + getActivity().getLocalClassName() + " " + getActivity().getClass().toString());
        // Each field gets its own autocomplete adapter on the base context, using the platform's
        // one-line dropdown item layout.
        gDFFrom.setAdapter(new PlacesAutoCompleteAdapterTasks(getActivity().getBaseContext(), android.R.layout.simple_dropdown_item_1line));
        gDFTo.setAdapter(new PlacesAutoCompleteAdapterTasks(getActivity().getBaseContext(), android.R.layout.simple_dropdown_item_1line));
        
        return v;
    }
}
