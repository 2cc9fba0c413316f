/*
 * Shows a web page in a WebView. The URL comes from the SHARED_INTENT_IDENTIFIER extra on a fresh
 * start, or from the last stored URL when the activity is recreated. Before loading, PDF links are
 * routed through the Google Docs viewer and location placeholders are filled with the last known
 * coordinates. Links open inside the same view, the Back key steps through page history, and pages
 * asking for location get an allow or deny dialog.
 */
package com.mirotia.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.generic.AndroidItems;
import com.generic.Globals;

/*
 * This class will act as a Generic WebView
 * activity for InfoLog.
 */
public class BaseWebview extends ActionBarActivityExt
{
  public static final boolean NEEDS_MENU_REFRESH = true;
	WebView myWebView;
	
	@Override
	protected void reloadActivityParam(String url, Object obj) 
	{
		// The object argument is ignored; only the URL is reloaded.
		loadUrl(url);
	};
	
	private void loadUrl(String url)
	{
		if(url.indexOf(".pdf")>-1)
		{
			url = "http://drive.google.com/viewer?url=" + Uri.encode(url);
		}
		// A stored value of exactly 0.0 counts as no fix, so fixed default coordinates are used;
		// for example "...?lat=[CURRENT_LATITUDE]" becomes "...?lat=39.029038" when no location
		// has been recorded.
		String CURRENT_LATITUDE = Globals.LAST_LAT == 0.0 ? "39.029038" : String.valueOf(Globals.LAST_LAT);
		String CURRENT_LONGITUDE = Globals.LAST_LNG == 0.0 ? "-95.698763" : String.valueOf(Globals.LAST_LNG);
		Globals.logIt("SVC", "LAT IS "+CURRENT_LATITUDE+" LNG IS "+CURRENT_LONGITUDE);
		if(url!=null)
			url = url.replace("[CURRENT_LATITUDE]", CURRENT_LATITUDE).replace("[CURRENT_LONGITUDE]",CURRENT_LONGITUDE);
		Globals.logIt("SVC", "URL:"+url);
		
		// The client and settings are applied again on every load, so a reload through
		// reloadActivityParam uses the same configuration.
		myWebView = (WebView) findViewById(AndroidItems.getMainWebview());
		myWebView.setWebViewClient(new MyCustomWebViewClient());				
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setDomStorageEnabled(true);
  	myWebView.getSettings().setBuiltInZoomControls(true);
  	myWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); 
    myWebView.getSettings().setLoadWithOverviewMode(true);
    myWebView.getSettings().setUseWideViewPort(true);
    // Geolocation must be enabled here for GeoWebChromeClient to receive page permission prompts.
    myWebView.getSettings().setGeolocationEnabled(true);
    myWebView.setWebChromeClient(new GeoWebChromeClient());
    myWebView.loadUrl(url);
	}
	
	
	@SuppressLint("SetJavaScriptEnabled") @Override
 	public void onCreate(Bundle savedInstanceState) 
 	{
	  super.onCreate(savedInstanceState);    
 	  String strURL;
 	  // The title bar is removed only on very old API levels, below 8.
 	  if(android.os.Build.VERSION.SDK_INT < 8)
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    
    setContentView(AndroidItems.getWebViewLayout());
    super.initItems(this,new Messenger(new IncomingHandler()));

 	    // On a fresh start the URL comes from the intent extras; after recreation "" is used,
 	    // which falls back to LAST_WEBVIEW_URL below.
 	    if (savedInstanceState == null) 
 	    {
 	      Bundle extras = getIntent().getExtras();
 	      strURL = extras == null ? null : extras.getString(Globals.SHARED_INTENT_IDENTIFIER);
 	    } 
      else 
 	      strURL = "";

 	    // A missing extra closes the activity before anything is loaded.
 	    if(strURL==null)
 	    {
         Globals.logIt("WEBVIEW", "NULL URL");
 	    	finish();
         return;
 	    }
 	    if(strURL.equalsIgnoreCase(""))
 	    	strURL = Globals.LAST_WEBVIEW_URL;
 	    // The URL is stored globally so that recreating the activity reloads the same page.
 	    Globals.LAST_WEBVIEW_URL = strURL;
 			loadUrl(strURL);
 	}
		
 	@Override
 	  //Android Backbutton handling...
 	  public boolean onKeyDown(int keyCode, KeyEvent event) 
 	  {
 	    // Back moves through WebView history first; only when there is no history does the base
 	    // handling run.
 	    if(myWebView != null && keyCode == KeyEvent.KEYCODE_BACK && myWebView.canGoBack()) 
 	    {
 	      myWebView.goBack();
 	      return true;
 	    }
 	    return super.onKeyDown(keyCode, event);
 	  }
 	
 	  /**
 	   * Passed as this activity's messenger in onCreate; it logs each message code and leaves
 	   * handling to the base class.
 	   */
 	  class IncomingHandler extends ActionBarActivityExt.IncomingHandler
   	{
 	  	@Override
     	public void handleMessage(Message msg) 
     	{
 	  		Globals.logIt("WV  GETTING MSG FROM SERVICE",String.valueOf(msg.what));
     		super.handleMessage(msg);
     	}
   	}
 	
 	public class GeoWebChromeClient extends WebChromeClient 
 	{
     @Override
     public void onGeolocationPermissionsShowPrompt(final String origin,final GeolocationPermissions.Callback callback) 
     {
         // Every exit from the dialog answers the callback: Allow grants access, while Don't Allow
         // and cancel deny it. The false retain flag keeps the WebView from remembering the
         // choice, so the page asks again on a later request.
         new AlertDialog.Builder(BaseWebview.this)
             .setTitle("Location Request")
             .setMessage(origin + " would like to use your current location.")
             .setPositiveButton("Allow", new DialogInterface.OnClickListener()
             {
                 @Override
                 public void onClick(DialogInterface di, int which)
                 {
                     callback.invoke(origin, true, false);
                 }
             })
             .setNegativeButton("Don't Allow", new DialogInterface.OnClickListener()
             {
                 @Override
                 public void onClick(DialogInterface di, int which)
                 {
                     callback.invoke(origin, false, false);
                 }
             })
             .setOnCancelListener(new DialogInterface.OnCancelListener()
             {
                 @Override
                 public void onCancel(DialogInterface di)
                 {
                     callback.invoke(origin, false, false);
                 }
             })
             .show();
     }
	 }
 	
 	private class MyCustomWebViewClient extends WebViewClient 
 	{
 		@Override
 		public boolean shouldOverrideUrlLoading(WebView view, String url) 
 		{
 			// Every link is loaded in this same view, and returning true tells the WebView the
 			// navigation has been handled.
 			view.loadUrl(url);
 			return true;
 		}
 	}

}
