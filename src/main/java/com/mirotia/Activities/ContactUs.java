/*
 * Runs a contact form with name, email and comments fields. Submit checks that comments are not
 * empty, shows a blocking progress dialog and starts an InitGT task with the "sendComments"
 * command and the field values. When the task finishes, a result of "1" shows a thank-you message
 * and clears the fields; any other result, or none, shows an error. The base-class items are set
 * up on create and on every resume and are unbound on pause.
 */
package com.mirotia.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

import com.generic.AndroidItems;
import com.generic.Globals;
import com.mirotia.GeoTalkCommon.InitGT;

public class ContactUs extends ActionBarActivityExt 
{
  /**
   * Holds this activity as the context for the progress dialog created inside the click listener.
   */
  Activity thisAct = null; 

  @Override
  public void onPause()
  {
    super.onPause();
    // Pairs with initItems in onResume, so the binding is released whenever the screen leaves the
    // foreground and restored when it returns.
    doUnbindService();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    super.initItems(this,null);
  }
    
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    setContentView(AndroidItems.getContactUsLayoutID());
    super.initItems(this,null);
    // Keeps the keyboard hidden when the form first opens.
    getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    
    // The alternate theme recolors the root view, title and note, shows the title image and gives
    // the action bar a black background.
    if(Globals.useAltLayouts)
    {
      findViewById(AndroidItems.getContactUsSubmitButtonID()).getRootView().setBackgroundColor(Color.parseColor("#D1D1D3"));
      ((TextView)findViewById(AndroidItems.getContactUslblTitle())).setTextColor(Color.parseColor("#387635"));
      ((TextView)findViewById(AndroidItems.getContactUslblNote())).setTextColor(Color.parseColor("#000000"));
      findViewById(AndroidItems.getContactUsImgTitle()).setVisibility(View.VISIBLE);
      this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
      
    }
    thisAct = this;
	 	findViewById(AndroidItems.getContactUsSubmitButtonID()).setOnClickListener(new View.OnClickListener()
	  {
	    /**
	     * {@inheritDoc}
	     */
	    public void onClick(View v) 
	    {
	    	// Only comments are required, and only an exactly empty string fails; whitespace-only
	    	// text passes, and name and email are not checked.
	    	if(((EditText)findViewById(AndroidItems.getContactUsTxtCommentsID())).getText().toString().equalsIgnoreCase(""))
	    	{
	    		AlertDialog.Builder builder = new AlertDialog.Builder(ContactUs.this).setTitle("Comments Error").setMessage("You must enter comments to submit this form.");
	    		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
	    		{
	    	    @Override
	    			public void onClick(DialogInterface di, int which) 
	    	    {
	    	    	di.dismiss();
	    	    }
	    		});
	    		AlertDialog ad = builder.create();
	    		ad.show();
	    	}
	    	else
	    	{
	    		// The dialog cannot be cancelled, so it stays up until onPostExecute or the catch
	    		// block dismisses it.
	    		final ProgressDialog mDialog =  new ProgressDialog(thisAct);
	    		try
	    		{
	    			((TextView)findViewById(AndroidItems.getContactUsLblResultID())).setText("");
	    			mDialog.setMessage("Please wait...");
	    			mDialog.setCancelable(false);
	    			mDialog.show();
	    			// Arguments go in the order command, name, email, an empty string and
	    			// comments; the fields are passed as their Editable objects, not as converted
	    			// strings.
	    			new InitGT(ContactUs.this)
	    			{
	    				@Override
	    				protected void onPostExecute(Object result) 
	    				{
	    					super.onPostExecute(result);
	    					mDialog.dismiss();
	    					// A null result and any value other than "1" both count as failure;
	    					// the fields are kept so the user can submit again.
	    					if(result != null)
	    					{
	    						if(result.toString().equalsIgnoreCase("1"))
	    						{
	    						  ((TextView)findViewById(AndroidItems.getContactUsLblResultID())).setText("Your comments have been submitted, thank you!");
	                ((EditText)findViewById(AndroidItems.getContactUsTxtNameID())).setText("");
                  ((EditText)findViewById(AndroidItems.getContactUsTxtEmailID())).setText("");
                  ((EditText)findViewById(AndroidItems.getContactUsTxtCommentsID())).setText("");
	    						}
	    						else
	    						{
	    						  ((TextView)findViewById(AndroidItems.getContactUsLblResultID())).setText("An error occurred, please try again.");
	    						}
	    						  
	    					}
	    					else
	    					{
                ((TextView)findViewById(AndroidItems.getContactUsLblResultID())).setText("An error occurred, please try again.");
	    					}
	    							
	    				}
	    			}.execute("sendComments",((EditText)findViewById(AndroidItems.getContactUsTxtNameID())).getText(),((EditText)findViewById(AndroidItems.getContactUsTxtEmailID())).getText(),"",((EditText)findViewById(AndroidItems.getContactUsTxtCommentsID())).getText());
	    		}
	    		catch(Exception ex)
	    		{
	    			// This catches exceptions thrown on this thread while the label is cleared,
	    			// the dialog is shown or the task is started; failures inside the task reach
	    			// the user only through the result.
	    			mDialog.dismiss();
	    			AlertDialog.Builder builder = new AlertDialog.Builder(ContactUs.this).setTitle("Comments Error").setMessage("A problem occurred while sending your comments.  Please try again.");
	          builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
	          {
	            @Override
	            public void onClick(DialogInterface di, int which) 
	            {
	              di.dismiss();
	            }
	          });
	          AlertDialog ad = builder.create();
	          ad.show();
	          Globals.logIt("UI","An error occurred sending comments!"+ex.getMessage());
	    		}
	    	}  // else
	    }
	  });
	  
	  
	  // Return clears the result label and then closes the screen without sending anything.
	  findViewById(AndroidItems.getContactUsBtnReturnID()).setOnClickListener(new View.OnClickListener()
	  {
	    /**
	     * {@inheritDoc}
	     */
	    public void onClick(View v) 
	    {
        ((TextView)findViewById(AndroidItems.getContactUsLblResultID())).setText("");
        finish();
	    }
	  });
	  
  }
    
    
    
}
