/*
 * Builds a menu screen with one button per entry in the global ADDITIONAL_ITEMS array that is
 * flagged for this activity, each followed by a thin colored bar. Tapping a button opens that
 * entry's target activity, passing its string and object data as extras, and then closes this
 * screen. The screen takes the preferred map background unless the app was launched through
 * InitLogin.
 */
package com.mirotia.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.generic.AndroidItems;
import com.generic.Globals;
import com.mirotia.Helpers.AdditionalMenuItem;

import java.io.Serializable;

public class AdditionalFunctions extends ActionBarActivityExt
{
	/**
	 * Button height passed straight to LayoutParams, so it is in raw pixels, not
	 * density-independent units.
	 */
	private static int BUTTON_SIZE = 300;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
  super.onCreate(savedInstanceState);
  setContentView(AndroidItems.getAdditlFctsLayout());
  super.initItems(this, null);
  LinearLayout llDynamic = (LinearLayout)this.findViewById(AndroidItems.getEmerNumsDynamicLayoutID());
  ScrollView sv = (ScrollView)this.findViewById(AndroidItems.getAdditlFctSV());
  // The preference background applies only when the launch class is not InitLogin; otherwise the
  // layout's own background stays.
  if(!Globals.launchClass.equals(InitLogin.class))
  {
  	if( sv != null)
  		sv.setBackground(this.getResources().getDrawable(Globals.prefMapBackground));
  }
  
  if(Globals.ADDITIONAL_ITEMS != null)
  {
	  for(int x = 0; x<Globals.ADDITIONAL_ITEMS.length; x++)
	  {
		  if(Globals.ADDITIONAL_ITEMS[x] != null)
		  {
			  if(Globals.ADDITIONAL_ITEMS[x].isInAdditionalActivity())
			  {
				  // Kept for the tag color and intent class checks below; the click handler reads
				  // the item again through the button tag.
				  final AdditionalMenuItem mi = Globals.ADDITIONAL_ITEMS[x];
				  Button myButton = new Button(this);
				  LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,BUTTON_SIZE);
				  myButton.setText(mi.getTitle());
				  myButton.setTextColor(Color.WHITE);
				  myButton.setBackgroundResource(AndroidItems.getCustomControlsButton());
				  myButton.setGravity(Gravity.CENTER);
				  lp.setMargins(20, 10, 20, 0);
				  myButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				  myButton.setLayoutParams(lp);
				  myButton.setTag(String.valueOf(x));
				  myButton.setOnClickListener(new View.OnClickListener() 
				  {	
					@Override
					public void onClick(View v) 
					{
						// The item is read from the global array at click time, so the click uses
						// whatever entry sits at that index when the button is tapped.
						AdditionalMenuItem myMI = Globals.ADDITIONAL_ITEMS[Integer.parseInt(v.getTag().toString())];
						Intent intent = new Intent(AdditionalFunctions.this, myMI.getIntentClass());
						Bundle extras = new Bundle();
						 if(myMI.getIntentInfo() != null)
				    		extras.putString(Globals.SHARED_INTENT_IDENTIFIER, myMI.getIntentInfo());
				     // Object data must implement Serializable or this cast throws
				     // ClassCastException.
				     if(myMI.getObjIntentData() != null)
				       extras.putSerializable(Globals.SHARED_INTENT_OBJ_IDENTIFIER, (Serializable)myMI.getObjIntentData());
				    intent.putExtras(extras);
						startActivity(intent);
						// Finishing removes this menu from the back stack, so Back from the opened
						// screen does not return here.
						finish();
					}
				   });
				     
				     // A 15-pixel-high bar with the same side margins as the button, drawn
				     // directly below it.
				     LinearLayout.LayoutParams myparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,15);  
				     myparams.setMargins(20, 0, 20, 0);
                                    LinearLayout tagBar = new LinearLayout(this);
                                    tagBar.setLayoutParams(myparams); 
                                    // An empty hex code leaves the bar with no background color; a
                                    // malformed code makes Color.parseColor throw
                                    // IllegalArgumentException.
                                    if(!mi.getTagColorHexCode().equalsIgnoreCase(""))
                                      tagBar.setBackgroundColor(Color.parseColor(mi.getTagColorHexCode()));              
                                    
                            // The emergency numbers entry is built but not added unless
                            // DISPLAY_EMER_NUMS is exactly "1".
                            if(!Globals.DISPLAY_EMER_NUMS.equalsIgnoreCase("1") && EmergencyNumbers.class.equals(mi.getIntentClass()))
                                    {
                            	//ignore
                                    }       
                            else
                            	{
                            	  llDynamic.addView(myButton);
                                    llDynamic.addView(tagBar);  
                            	}
                                    
			  }
		  }
	  }
  }

        }



	/**
	 * Logs the message code and defers to the base handler; onCreate passes a null messenger to
	 * initItems, so this screen does not register it.
	 */
	class IncomingHandler extends ActionBarActivityExt.IncomingHandler
	{
	@Override
	public void handleMessage(Message msg) 
	  {
	    Globals.logIt("WV  GETTING MSG FROM SERVICE",String.valueOf(msg.what));
	    super.handleMessage(msg);
	    int data = msg.what;
	    switch(data)
	    {
	    }
	  }
	}
	
 
 
}
