/*
 * Lays out its children in a box whose width-to-height ratio follows mScale, which comes from the
 * ratio layout attribute or from setRatio. onMeasure shrinks whichever side is too long, logs the
 * display metrics, caps each side and then hands exact sizes to the LinearLayout measure.
 */
package com.mirotia.Helpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.generic.Globals;
import com.mirotia.GeotalkerLibrary.R;

public class SquareLayout extends LinearLayout {

	private double mScale = 1.0f;

	
	public SquareLayout(Context context) {
		super(context);
	}
 
	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SquareLayout);
		// Double.parseDouble throws NumberFormatException if the attribute text is not a number.
		String ratioText = typedArray.getString(R.styleable.SquareLayout_ratio);
		if (ratioText!=null) {
			mScale = Double.parseDouble(ratioText);			
		} else {
			mScale = 1;
		}			
		// recycle returns the TypedArray to the system once the ratio has been read.
		typedArray.recycle();
	}

	public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * The new ratio only applies on the next measure pass, because this method does not request a
	 * layout itself.
	 */
	public void setRatio(double ratio) {
		mScale = ratio;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		// Adding 0.5 before the int cast rounds to the nearest pixel. With mScale 1.5, width 1000
		// and height 400, 1000 > 600.5, so width becomes 600. With mScale 1.0, width 300 and
		// height 800, the else branch sets height to 300.
		if (width > mScale*height + 0.5)
			width = (int)(mScale*height + 0.5);
		else
			height = (int)(width/mScale + 0.5);
		
		Globals.logIt("MEASURE", "DEN AS " + String.valueOf(this.getResources().getDisplayMetrics().density) + " WITH " + String.valueOf(this.getResources().getDisplayMetrics().heightPixels) + " AND " + String.valueOf(this.getResources().getDisplayMetrics().widthPixels));
		
		Globals.logIt("MEASURE", "SQ AS " + String.valueOf(width*this.getResources().getDisplayMetrics().density) + " AND " + String.valueOf(height*this.getResources().getDisplayMetrics().density));
		
		// Each side is capped on its own, so when only one side exceeds 864 the final box no
		// longer keeps mScale.
		if (height>864)
			height=864;
		
		if (width>864)
			width=864;
		
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

}
