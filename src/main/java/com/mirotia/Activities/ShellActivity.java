/*
 * Activity that hosts one fragment, chosen by the Globals.SHARED_INTENT_IDENTIFIER extra. The
 * value "1" adds a ReportItemListActivity fragment to the fragment container; a missing or
 * different value finishes the screen.
 */
package com.mirotia.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.generic.AndroidItems;
import com.generic.Globals;
import com.mirotia.citizenreporting.ReportItemListActivity;

public class ShellActivity extends ActionBarActivityExt {
	public static final String CITREP_FRAGMENT_ID="1";
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(AndroidItems.getShellLayout());
	        super.initItems(this, new Messenger(new IncomingHandler()));
	        Intent sent=this.getIntent();
	        String idfromintent=sent.getStringExtra(Globals.SHARED_INTENT_IDENTIFIER);
            FragmentManager fm = getSupportFragmentManager();
	        FragmentTransaction fragTran=fm.beginTransaction();
	         // Both early exits return before commit, so the transaction that was begun adds
	         // nothing.
	         if(idfromintent==null){
                this.finish();
                return;
            }
            Fragment fragmentToAdd=null;
	         // The check ignores case against CITREP_FRAGMENT_ID. Any new id needs its own branch
	         // here, or the screen closes.
	         if(idfromintent.equalsIgnoreCase(CITREP_FRAGMENT_ID)){
	            fragmentToAdd=new ReportItemListActivity();
	        }else{
                this.finish();
                return;
            }
	        fragTran.add(AndroidItems.getFragmentContainer(),fragmentToAdd);
            fragTran.commit();

	    }
	 
}
