/*
 * Builds a menu screen of four image buttons and a contact bar button, each of which opens another
 * screen and then closes this one. onCreate inflates the layout, lets the base activity set up its
 * shared items, then, for each button, clears the layout margins and attaches a click handler. Two
 * of the buttons open the same web view activity with different addresses passed as an intent
 * extra. A nested handler logs service messages and passes them on to the base activity's handler.
 */
package com.generic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.mirotia.Activities.ActionBarActivityExt;
import com.mirotia.Activities.BaseWebview;
import com.mirotia.Activities.ContactUs;
import com.mirotia.Activities.EmergencyNumbers;
import com.mirotia.tollcalc.TollCalcActivityTRIPTalk;
import com.ptc.locationAlerts.R;

public class AltAdditionalFunctions extends ActionBarActivityExt{
	/**
	 * Logs the what code of each incoming message, then passes every message to the base handler
	 * unchanged, because the switch has no cases.
	 */
	class IncomingHandler extends ActionBarActivityExt.IncomingHandler 
    {
        @Override
        public void handleMessage(Message msg) {
        	Globals.logIt("AADDITL GETTING MSG FROM SERVICE", String.valueOf(msg.what));
            switch (msg.what) 
            {
              
            }
            super.handleMessage(msg);
            
        }
    }
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.altadditionalfcts);
		// Runs after setContentView, so the inflated layout exists when the base class sets up its
		// items.
		super.initItems(this,null);
		
		
		// The margins are changed on the existing layout params inside onCreate, before the first
		// layout pass, so they take effect without a further relayout call.
		ImageButton addlBtn1 = (ImageButton) this.findViewById(AndroidItems.getAdditlBtn1());
		((ViewGroup.MarginLayoutParams) addlBtn1.getLayoutParams()).leftMargin = 0;
		((ViewGroup.MarginLayoutParams) addlBtn1.getLayoutParams()).rightMargin = 0;
		((ViewGroup.MarginLayoutParams) addlBtn1.getLayoutParams()).topMargin = 0;
        ((ViewGroup.MarginLayoutParams) addlBtn1.getLayoutParams()).bottomMargin = 0;
        
		// Opens the web view with the address held in the web map string resource, passed under
		// the shared intent key that the web view reads.
		addlBtn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) 
		    {
				
				Intent intent = new Intent(AltAdditionalFunctions.this, BaseWebview.class);
				intent.putExtra(Globals.SHARED_INTENT_IDENTIFIER, getString(AndroidItems.getWebMapUrlText()));
		        startActivityForResult(intent, 0);
				// Finishing right after the launch removes this menu from the back stack, so Back
				// from the opened screen does not return here.
				finish();
		     }
		}
		);
		ImageButton addlBtn2 = (ImageButton) this.findViewById(AndroidItems.getAdditlBtn2());
		((ViewGroup.MarginLayoutParams) addlBtn2.getLayoutParams()).leftMargin = 0;
		((ViewGroup.MarginLayoutParams) addlBtn2.getLayoutParams()).rightMargin = 0;
		((ViewGroup.MarginLayoutParams) addlBtn2.getLayoutParams()).topMargin = 0;
        ((ViewGroup.MarginLayoutParams) addlBtn2.getLayoutParams()).bottomMargin = 0;
        
		addlBtn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) 
		    {
				
				Intent intent = new Intent(AltAdditionalFunctions.this, TollCalcActivityTRIPTalk.class);
		        startActivityForResult(intent, 0);
				finish();
		     }
		}
		);
		
		ImageButton addlBtn3 = (ImageButton) this.findViewById(AndroidItems.getAdditlBtn3());
		((ViewGroup.MarginLayoutParams) addlBtn3.getLayoutParams()).leftMargin = 0;
		((ViewGroup.MarginLayoutParams) addlBtn3.getLayoutParams()).rightMargin = 0;
		((ViewGroup.MarginLayoutParams) addlBtn3.getLayoutParams()).topMargin = 0;
        ((ViewGroup.MarginLayoutParams) addlBtn3.getLayoutParams()).bottomMargin = 0;
        
		addlBtn3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) 
		    {
				
				Intent intent = new Intent(AltAdditionalFunctions.this, EmergencyNumbers.class);
		        startActivityForResult(intent, 0);
				finish();
		     }
		}
		);
		
		// Handled like the first button, except that the web view gets a fixed address written in
		// the code instead of one from a string resource.
		ImageButton addlBtn4 = (ImageButton) this.findViewById(AndroidItems.getAdditlBtn4());
		((ViewGroup.MarginLayoutParams) addlBtn4.getLayoutParams()).leftMargin = 0;
		((ViewGroup.MarginLayoutParams) addlBtn4.getLayoutParams()).rightMargin = 0;
		((ViewGroup.MarginLayoutParams) addlBtn4.getLayoutParams()).topMargin = 0;
        ((ViewGroup.MarginLayoutParams) addlBtn4.getLayoutParams()).bottomMargin = 0;
        
		addlBtn4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) 
		    {
				
				Intent intent = new Intent(AltAdditionalFunctions.this, BaseWebview.class);
				intent.putExtra(Globals.SHARED_INTENT_IDENTIFIER, "https://www.toll-road.example/cameras");
		        startActivityForResult(intent, 0);
				finish();
		     }
		}
		);
		
		// Only the top margin is cleared here, unlike the four buttons above; its side and bottom
		// margins keep their layout values.
		ImageButton contactUsBarBtn = (ImageButton) this.findViewById(AndroidItems.getContactUsAdditlBarBtn());

		((ViewGroup.MarginLayoutParams) contactUsBarBtn.getLayoutParams()).topMargin = 0;   
		contactUsBarBtn.setOnClickListener(new View.OnClickListener() 
		     {
			public void onClick(View view) 
		    {
				 
				Intent intent = new Intent(AltAdditionalFunctions.this, ContactUs.class);
			        startActivityForResult(intent, 0);
					finish();
		     }
		     }
			);
	}
}
