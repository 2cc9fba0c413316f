/*
 * Runs one toll-calculator request on a background thread. The first parameter names the operation
 * ("getTollInterchanges", "calcTollAmt" or "checkHeightRequired", matched in any case), the whole
 * array goes to the matching TollCalcTRIPTalk call, and an unknown name returns -1.
 */
package com.generic;

import android.content.Context;
import android.os.AsyncTask;

import com.mirotia.tollcalc.TollCalcTRIPTalk;

public class LocalAsync extends AsyncTask<Object, String, Object>
{
	private Context context = null;
	
	public LocalAsync(Object callerArg)
	{
		this.context = (Context)callerArg;
	} 
	
	@Override
    protected void onPreExecute() 
	{
        super.onPreExecute();
        
	}
	
	@Override
	protected Object doInBackground(Object... params) 
	{      

		
		Object results = null;
		TollCalcTRIPTalk instance = TollCalcTRIPTalk.getInstance();
		
		
		// params must hold at least one non-null element; calling execute with no arguments throws
		// ArrayIndexOutOfBoundsException here.
		if(params[0].toString().equalsIgnoreCase("getTollInterchanges"))
		{
			results = instance.makeInterchangeGetCall(params);
		}
		else if(params[0].toString().equalsIgnoreCase("calcTollAmt"))
		{
			results = instance.calcTollCall(params);
		}
		else if(params[0].toString().equalsIgnoreCase("checkHeightRequired"))
		{
			results = instance.isHeightMeasuringCombo(params);
		}
		else
		{
			results = -1;
		}
		
		
        return results;
    }
	
		
	
}
