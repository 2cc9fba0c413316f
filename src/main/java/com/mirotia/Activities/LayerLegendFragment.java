/*
 * Dialog that lists the map legend: an optional icon legend from Globals.legendIcons, then, for
 * each entry of Globals.mapOverlays, a switch followed by a panel of swatches and labels. The
 * switches act like radio buttons. Turning one on turns the others off, shows only its panel and
 * stores its index in Globals.GMAP_ACTIVE_OVERLAY_ARRAY_POS; turning it off sets that value to -1.
 * Switch ids are the overlay indexes, panel ids are stored on each layer, and the listeners find
 * both through mainView. The bottom button asks the host GMap activity to apply the overlays and
 * closes the dialog.
 */
package com.mirotia.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.generic.AndroidItems;
import com.generic.Globals;
import com.mirotia.Helpers.GMapLayer;

import java.util.ArrayList;

public class LayerLegendFragment extends DialogFragment {

	int mNum;
	View mainView;

	/**
	 * Create a new instance of LayerLegendFragment, providing "num" as an argument.
	 */
	public static LayerLegendFragment newInstance(int num) {
		LayerLegendFragment f = new LayerLegendFragment();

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
		// getArguments is only filled when the fragment is made through newInstance, and the
		// bundle is kept when the fragment is recreated.
		mNum = getArguments().getInt("num");

		// Pick a style based on the num.
		int style = DialogFragment.STYLE_NORMAL, theme = 0;
		// The style comes from (num - 1) % 6. num 2 gives 1 and no title, num 3 gives 2 and no
		// frame, and num 4 gives 3 and no input. num 1 gives 0 and num 0 gives -1, since Java
		// keeps the sign, so both keep STYLE_NORMAL.
		switch ((mNum - 1) % 6) {
		case 1:
		case 6:
			style = DialogFragment.STYLE_NO_TITLE;
			break;
		case 2:
		case 7:
			style = DialogFragment.STYLE_NO_FRAME;
			break;
		case 3:
			style = DialogFragment.STYLE_NO_INPUT;
			break;
		}
		// The same index picks the theme: num 5 gives 4 and Theme_Holo, and num 6 gives 5 and
		// Theme_Holo_Light_Dialog. For other values theme stays 0, and setStyle uses its default
		// for the style.
		switch ((mNum - 1) % 6) {
		case 4:
			theme = android.R.style.Theme_Holo;
			break;
		case 5:
			theme = android.R.style.Theme_Holo_Light_Dialog;
			break;
		case 6:
			theme = android.R.style.Theme_Holo_Light;
			break;
		case 7:
			theme = android.R.style.Theme_Holo_Light_Panel;
			break;
		case 8:
			theme = android.R.style.Theme_Holo_Light;
			break;
		}
		setStyle(style, theme);
	}

	/**
	 * Builds the icon legend and one switch with its legend for each map overlay.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(AndroidItems.getMapLayerLegendLayout(), container, false);
		// A ScrollView holds a single child, so every row goes into maincont, which is added to
		// the ScrollView once all rows are built.
		ScrollView sv = (ScrollView) v.findViewById(AndroidItems.getMapLayerLegendLinearLayout());
		LinearLayout maincont = new LinearLayout(getActivity());
		maincont.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		maincont.setLayoutParams(lp);
		// Kept so the switch listeners can still reach other switches and panels by id after this
		// method returns.
		mainView = v;

		getDialog().setTitle("Map Legend");
		if (Globals.legendIcons.size() > 0) {
			TextView ttl = new TextView(getActivity());
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 0, 0, 0);
			ttl.setLayoutParams(lp);
			ttl.setText("Icon Legend");
			ttl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
			maincont.addView(ttl);

			// Each row has a weight sum of 5: the icon takes 1 part (20%) and the name takes 4
			// parts (80%) of the width.
			for (int i = 0; i < Globals.legendIcons.size(); i++) {
				LinearLayout llT = new LinearLayout(getActivity());
				llT.setOrientation(LinearLayout.HORIZONTAL);
				int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, margin, 0, margin);
				llT.setWeightSum(5);
				llT.setLayoutParams(lp);
				ImageView img = new ImageView(getActivity());
				TextView t = new TextView(getActivity());
				lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.weight = 4;
				lp.gravity = Gravity.CENTER_VERTICAL;
				t.setLayoutParams(lp);
				t.setText(Globals.legendIcons.get(i).getStrName());
				t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

				// A resource id of -1 means there is no local image. The ImageView is then added
				// with no image and default layout params, so the name still shows.
				if (Globals.legendIcons.get(i).getIntResId() != -1) {
					lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.weight = 1;
					lp.gravity = Gravity.CENTER_VERTICAL;
					img.setLayoutParams(lp);
					img.setImageResource(Globals.legendIcons.get(i).getIntResId());

				} else {
					Globals.legendIcons.get(i).getStrURL().equalsIgnoreCase("");
				}

				llT.addView(img);
				llT.addView(t);
				maincont.addView(llT);
			}
			// makeLine takes its height in pixels, so this divider is 4 px thick at any density.
			maincont.addView(makeLine(4));
		}

		for (int i = 0; i < Globals.mapOverlays.size(); i++) {
			final GMapLayer layer = Globals.mapOverlays.get(i);
			Switch overlaySwitch = new Switch(getActivity());
			int margins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, margins, 0, margins);
			overlaySwitch.setLayoutParams(lp);
			overlaySwitch.setText(layer.getStrName());
			overlaySwitch.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
			// The id equals the overlay index. The listener reads it back with getId and finds the
			// other switches with findViewById(g).
			overlaySwitch.setId(i);
			/*********** SET CHECKED ****************/
			if (i == Globals.GMAP_ACTIVE_OVERLAY_ARRAY_POS) {
				// Only the stored active index starts checked, and -1 leaves all switches off.
				// This runs before the listener is attached, so the initial state fires no
				// callback.
				overlaySwitch.setChecked(true);
			}
			overlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Example with 3 overlays and switch 2 turned on: switches 0 and 1 go off,
					// panels 3 and 4 are hidden, the position becomes 2 and panel 5 is shown. A
					// switch that was on fires its own listener with false, which sets the
					// position to -1, so the assignment has to come after the loop.
					if (isChecked) {
						for (int g = 0; g < Globals.mapOverlays.size(); g++) {
							if (g != buttonView.getId()) {
								// getLegendViewId is set for every layer further down in
								// onCreateView, which finishes before a user can touch a switch.
								mainView.findViewById(Globals.mapOverlays.get(g).getLegendViewId()).setVisibility(View.GONE);
								Switch sw = ((Switch) mainView.findViewById(g));
								sw.setChecked(false);
							}
						}
						Globals.GMAP_ACTIVE_OVERLAY_ARRAY_POS = buttonView.getId();
						mainView.findViewById(Globals.mapOverlays.get(buttonView.getId()).getLegendViewId()).setVisibility(View.VISIBLE);
					} else {
						// NO OVERLAY ACTIVE, HIDE THIS ONE'S LEGEND
						Globals.GMAP_ACTIVE_OVERLAY_ARRAY_POS = -1;
						mainView.findViewById(Globals.mapOverlays.get(buttonView.getId()).getLegendViewId()).setVisibility(View.GONE);
					}

				}
			});

			maincont.addView(overlaySwitch);

			LinearLayout overlay = new LinearLayout(getActivity());
			overlay.setOrientation(LinearLayout.VERTICAL);
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			overlay.setLayoutParams(lp);

			ArrayList<GMapLayer.LegendInfo> linfo = layer.getlInfo();

			for (int j = 0; j < linfo.size(); j++) {

				LinearLayout llT = new LinearLayout(getActivity());
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				llT.setLayoutParams(lp);
				llT.setOrientation(LinearLayout.HORIZONTAL);
				llT.setWeightSum(3);

				TextView swatch = new TextView(getActivity());
				lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.weight = 1;
				lp.setMargins(10, 0, 0, 0);
				swatch.setLayoutParams(lp);
				swatch.setGravity(Gravity.CENTER_HORIZONTAL);
				// Image entries use a drawable as the background; the others use their hex code,
				// so "FF0000" becomes "#FF0000", which is red. A code that Color.parseColor cannot
				// read throws IllegalArgumentException.
				if (linfo.get(j).isImage()) {
					swatch.setBackgroundResource(linfo.get(j).getResId());
				} else {
					swatch.setBackgroundColor(Color.parseColor("#" + linfo.get(j).getHexColor()));
				}

				TextView label = new TextView(getActivity());
				lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.weight = 2;
				lp.setMargins(20, 0, 0, 0);
				label.setLayoutParams(lp);
				label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				label.setText(linfo.get(j).getTitle());

				llT.addView(swatch);
				llT.addView(label);
				overlay.addView(llT);

			}

			// The legend panel id is the index plus the overlay count, so with 3 overlays overlay
			// 2's legend is view 5, past every switch id. The id is stored on the layer so the
			// listener can find the panel.
			overlay.setId(i + Globals.mapOverlays.size());
			// The panel starts visible only for the checked switch, the same rule the listener
			// keeps.
			if (i == Globals.GMAP_ACTIVE_OVERLAY_ARRAY_POS) {
				overlay.setVisibility(View.VISIBLE);
			} else {
				overlay.setVisibility(View.GONE);
			}
			maincont.addView(overlay);
			// NOW ASSOCIATE THIS ID TO MapLAYER OBJ
			Globals.mapOverlays.get(i).setLegendViewId(overlay.getId());

			maincont.addView(makeLine(4));
		}
		sv.addView(maincont);

		Button blBtn = (Button) v.findViewById(AndroidItems.getMapOverlaysButtonId());
		// The cast requires the host activity to be a GMap; any other host throws
		// ClassCastException.
		blBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((GMap) getActivity()).runOverlaysCheck();
				LayerLegendFragment.this.dismiss();
			}
		});
		return v;
	}

	/**
	 * Builds a black divider whose height is in pixels and whose top and bottom margins are 5dp
	 * each, for example 10 px at density 2.0.
	 */
	private View makeLine(int height) {
		int margins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		View ll = new View(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		lp.setMargins(0, margins, 0, margins);
		ll.setLayoutParams(lp);
		ll.setBackgroundColor(Color.BLACK);
		return ll;
	}
}
