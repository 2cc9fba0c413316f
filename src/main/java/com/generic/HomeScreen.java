/*
 * Home screen activity. After the base activity's setup and initItems, it loads a ticker page into
 * an embedded WebView with the last known coordinates filled in, sizes four square tiles, and
 * wires four image buttons to the login, web map, additional-functions and settings screens. Links
 * tapped inside the ticker open in the BaseWebview screen instead of replacing the ticker. A
 * notification that brings this activity back with a "quit" extra hides the task and exits the
 * program. Service messages reach the inner handler, which logs them and passes them on to the
 * base handler.
 */
package com.generic;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mirotia.Activities.ActionBarActivityExt;
import com.mirotia.Activities.BaseWebview;
import com.mirotia.Activities.InitLogin;
import com.mirotia.Activities.SettingsScreen;
import com.mirotia.Helpers.SquareLayout;
import com.ptc.locationAlerts.R;

public class HomeScreen extends ActionBarActivityExt
{
	
	/**
	 * Null until loadUrl assigns it during onCreate.
	 */
	WebView myWebView;
	String notificationValue = "";
	
	/**
	 * Fills the [CURRENT_LATITUDE] and [CURRENT_LONGITUDE] markers with the last known position,
	 * sets up the ticker WebView, and loads the result. Each coordinate is checked on its own, and
	 * a stored value of exactly 0 falls back to its default. For example, LAST_LAT 0 with LAST_LNG
	 * -97.5 gives lat "39.029038" and lng "-97.5".
	 */
	private void loadUrl(String theURL)
	{
		String latString = "39.029038";
				if(Globals.LAST_LAT != 0)
				{
					latString = String.valueOf(Globals.LAST_LAT);
				}
				
		String longString = "-95.698763"; 
				if(Globals.LAST_LNG != 0)
				{
					longString = String.valueOf(Globals.LAST_LNG);
				}
	
		Globals.logIt("SVC", "LAT IS " + latString + " LNG IS " + longString);
		
				if(theURL != null)
				{
					// String.replace swaps every occurrence, so a marker that appears twice is
					// filled in both places; a URL without markers passes through unchanged. A
					// null URL skips this step but still reaches myWebView.loadUrl below.
					theURL = theURL.replace("[CURRENT_LATITUDE]", latString).replace("[CURRENT_LONGITUDE]", longString);
					
				}
		
       Globals.logIt("SVC", "URL:" + theURL);
       
        WebViewClient webViewClient = new WebViewClient() 
        {
        	 @Override
             public void onLoadResource(WebView view, String url) 
        	 {
        	 }
        	 
        	 
       
        	// Returning true tells the WebView that the app has handled the navigation, so the
        	// ticker page stays in place while the tapped URL is handed to BaseWebview under
        	// SHARED_INTENT_IDENTIFIER.
        	@Override
    		public boolean shouldOverrideUrlLoading(WebView view, String url) 
        	{
    			// links open in a separate web view screen
    			Globals.logIt("CLICKED OVER", "LINK " + url);
    			
    			Intent intent = new Intent(HomeScreen.this,
		        		BaseWebview.class);            	          		
		               				
  					intent.putExtra(Globals.SHARED_INTENT_IDENTIFIER, url);
  					
  					
  					startActivityForResult(intent, 0);
					
    			return true;
    		}

        	@Override
     		public void onReceivedError (WebView view, int errorCode, String description, String failingUrl)
        	{
        		Globals.logIt("WEB_VIEW_TEST", "error code:" + errorCode);
        		super.onReceivedError(view, errorCode, description, failingUrl);
        		
        	}
        	
        	
        	
        };
        
        // This lookup only works after setContentView, which onCreate runs before calling loadUrl.
        // Called any earlier, findViewById returns null and the calls below throw.
        myWebView = (WebView) findViewById(AndroidItems.getHomeScreenTickerWebview());
        
        	
        
        myWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        
      
       
        myWebView.setWebViewClient(webViewClient);
        WebSettings webSettingsStart = myWebView.getSettings();
        // WebView leaves both JavaScript and DOM storage off by default, so a ticker page that
        // relies on scripts or localStorage needs these two calls.
        webSettingsStart.setJavaScriptEnabled(true);
        webSettingsStart.setDomStorageEnabled(true);
        
        
        WebChromeClient mChromeClient = new WebChromeClient();
     	   myWebView.setWebChromeClient(mChromeClient);
           myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        myWebView.loadUrl(theURL);
        
        
	}
	
	
	
	/**
	 * The "notificationValue" extra decides the action. Only "quit", in any letter case, does
	 * anything: it sends the task to the back and calls exitProgram. A null intent, a missing
	 * bundle or key, or any other value only produces log lines.
	 */
	@Override
	public void onNewIntent(Intent theIntent)
	{
		super.onNewIntent(theIntent);
		Globals.logIt("ON NEW INTENT", "RUN");
		String passedValue = "";
		
		if (theIntent != null)
		{
			Globals.logIt("QC1", "FROM NOTIF");
			Bundle extras = theIntent.getExtras();
		    if (extras == null) 
		    {
		    	Globals.logIt("QC2", "FROM NOTIF");
		        passedValue= null;
		    } 
		    else
		    {
		    	Globals.logIt("QC3", "FROM NOTIF");
		    	passedValue = extras.getString("notificationValue");
		    }
		}
		
		// passedValue keeps its initial value when the intent is null, and becomes null when the
		// bundle or the key is missing; neither case equals "quit".
		if(passedValue != null)
		{
			Globals.logIt("QC4", "FROM NOTIF");
			if(passedValue.equalsIgnoreCase("quit"))
			{
				// moveTaskToBack(true) hides the whole task, not just this activity, before
				// exitProgram runs.
				moveTaskToBack(true);
				Globals.logIt("QUIT", "FROM NOTIF");
				exitProgram();
			}
		}
		
	
		
		
	}
	
	@Override
	public void onResume()
	{
		
		super.onResume();
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Globals.logIt("LIFE CYCLE", "CHILD STARTUPCONTROLLER1");
		super.onCreate(savedInstanceState);
        
		Globals.logIt("LIFE CYCLE", "CHILD STARTUPCONTROLLER2");
        
        // requestWindowFeature only takes effect before setContentView, which is why this check
        // comes first. The title bar is removed only on platform versions below FROYO.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
        {
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        
        setContentView(AndroidItems.getHomeScreenLayoutId());
        
        // connects this activity's messenger with the one used by the service
        initItems(this, new Messenger(new IncomingHandler()), true);
        
        
        loadUrl("https://www.tollroad.example/ticker_standalone.aspx");
        
        // All four tiles get the same ratio so they stay uniform; only this first tile also has
        // its background cleared.
        SquareLayout homeTopLayout = ((SquareLayout)findViewById(AndroidItems.getHomeTopLayout()));
        homeTopLayout.setBackgroundResource(0);
        homeTopLayout.setRatio(0.763441);
        
        SquareLayout homeTopLayout2 = ((SquareLayout)findViewById(AndroidItems.getHomeTopLayout2()));
        homeTopLayout2.setRatio(0.763441);
        SquareLayout homeBottomLayout = ((SquareLayout)findViewById(AndroidItems.getHomeBottomLayout()));
        homeBottomLayout.setRatio(0.763441);
        SquareLayout homeBottomLayout2 = ((SquareLayout)findViewById(AndroidItems.getHomeBottomLayout2()));
        homeBottomLayout2.setRatio(0.763441);
        
        
        
        // The margins are zeroed through the button's existing params, so those params must be
        // MarginLayoutParams, or the cast throws ClassCastException. Only this button also has its
        // background cleared.
        ImageButton topButton = ((ImageButton)findViewById(AndroidItems.getHomeTopBtn()));
        ((MarginLayoutParams)topButton.getLayoutParams()).leftMargin = 0;
        ((MarginLayoutParams)topButton.getLayoutParams()).rightMargin = 0;
        ((MarginLayoutParams)topButton.getLayoutParams()).topMargin = 0;
        ((MarginLayoutParams)topButton.getLayoutParams()).bottomMargin = 0;
        topButton.setBackgroundResource(0);
        
        topButton.setOnClickListener(new View.OnClickListener() 
        {
		    public void onClick(View v) 
		    {
		    	
		    	Intent intent = new Intent(HomeScreen.this,
		        								InitLogin.class);

		        // Every launch in this class uses request code 0, so results from the different
		        // screens cannot be told apart by their code.
		        startActivityForResult(intent, 0);
		        
		    }
		 });
        
        ImageButton topButton2 = ((ImageButton)findViewById(AndroidItems.getHomeTopBtn2()));
        ((MarginLayoutParams)topButton2.getLayoutParams()).leftMargin = 0;
        ((MarginLayoutParams)topButton2.getLayoutParams()).rightMargin = 0;
        ((MarginLayoutParams)topButton2.getLayoutParams()).topMargin = 0;
        ((MarginLayoutParams)topButton2.getLayoutParams()).bottomMargin = 0;
        topButton2.setOnClickListener(new View.OnClickListener() 
        {
		    public void onClick(View v) 
		    {
		    	
		    	Intent intent = new Intent(HomeScreen.this,
		        							BaseWebview.class);

		        // The map address comes from a string resource and does not pass through loadUrl,
		        // so no coordinate substitution is applied to it.
		        String theURL = getString(AndroidItems.getWebMapUrlText());
		        
		        intent.putExtra(Globals.SHARED_INTENT_IDENTIFIER, theURL);

		        startActivityForResult(intent, 0);
		        
		    }
		 });
        
        ImageButton bottomButton = ((ImageButton)findViewById(AndroidItems.getHomeBotBtn()));
        ((MarginLayoutParams)bottomButton.getLayoutParams()).leftMargin = 0;
        ((MarginLayoutParams)bottomButton.getLayoutParams()).rightMargin = 0;
        ((MarginLayoutParams)bottomButton.getLayoutParams()).topMargin = 0;
        ((MarginLayoutParams)bottomButton.getLayoutParams()).bottomMargin = 0;
        bottomButton.setOnClickListener(new View.OnClickListener() 
        {
		    public void onClick(View v) 
		    {
		    	
		    	Intent intent = new Intent(HomeScreen.this,
		        								AltAdditionalFunctions.class);

		        startActivityForResult(intent, 0);
		        
		    }
		 });
        
        ImageButton bottomButton2 = ((ImageButton)findViewById(AndroidItems.getHomeBotBtn2()));
        ((MarginLayoutParams)bottomButton2.getLayoutParams()).leftMargin = 0;
        ((MarginLayoutParams)bottomButton2.getLayoutParams()).rightMargin = 0;
        ((MarginLayoutParams)bottomButton2.getLayoutParams()).topMargin = 0;
        ((MarginLayoutParams)bottomButton2.getLayoutParams()).bottomMargin = 0;
        
        bottomButton2.setOnClickListener(new View.OnClickListener() 
        {
		    public void onClick(View v) 
		    {
		    	
		    	Intent intent = new Intent(HomeScreen.this,
		        								SettingsScreen.class);

		        startActivityForResult(intent, 0);
		    }
		 });
        
        ImageView bannerImage = ((ImageView)findViewById(AndroidItems.getHomeScreenBannerIV()));
        
        bannerImage.setImageResource(R.drawable.ptcbanner);
        
        bannerImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
               LinearLayout.LayoutParams.WRAP_CONTENT));
        
        ((LinearLayout)findViewById(AndroidItems.getHomeScreenTitleLinLay())).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        
        ((LinearLayout)findViewById(AndroidItems.getHomeScreenButtonLL())).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		
		Globals.logIt("HOMEMENU ON CREATE MENU", "INSIDE");

		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(AndroidItems.getMainMenuID(), menu);
	    
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
	{
        // Handle item selection
        if (item.getItemId() == AndroidItems.getMainMenuQuitItemID()) 
        {
 				// Quitting from the menu goes through a confirmation dialog, whereas a "quit"
 				// notification in onNewIntent exits directly.
 				showQuitDialog();
 				return true;
        }
        
        return super.onOptionsItemSelected(item);
     
    }
	
	
	
	/**
	 * It is a non-static inner class, so each instance holds a reference to this activity. It only
	 * logs msg.what and leaves all real handling to the base class.
	 */
	class IncomingHandler extends ActionBarActivityExt.IncomingHandler
	{	
        @Override
        public void handleMessage(Message msg)
        {
        	Globals.logIt("HOME GETTING MSG FROM SERVICE", String.valueOf(msg.what));
        	
        	
        	super.handleMessage(msg);
        }
		
		
	}

}
