/*
 * Shows messages and choice lists as a DialogFragment. A caller builds one with newPopup, which
 * stores the title, message, dialog type and optional button listeners, and onCreateDialog then
 * switches on the type to assemble an AlertDialog. Most types only show text with buttons wired to
 * the caller's listeners. The advisory-type and location lists read their options and current
 * choices from Globals. Their Save button writes a Hashtable of choices to a file through
 * Globals.saveObjectToFile and then calls Globals.loadPreferences. The fields must be set before
 * the dialog is created, because onCreateDialog reads them only at that point.
 */
package com.mirotia.Helpers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.SparseBooleanArray;

import com.generic.AndroidItems;
import com.generic.Globals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Builds one of several AlertDialogs chosen by type. The title, message, type and button listeners
 * are held in plain fields set by newPopup, not in fragment arguments; the instance is retained, so
 * they outlive a configuration change such as a rotation.
 */
public class Popup extends DialogFragment{
	private String msg = "";
	private String title = "";
	private int type;

	private DialogInterface.OnClickListener posClick = null;
	private DialogInterface.OnClickListener negClick = null;

	/**
	 * onCreateDialog switches only on these constants. The int field type starts at 0, which
	 * matches none of them, so a Popup built without setType gets a dialog with no title, message
	 * or buttons.
	 */
	public static final int DIALOG_REGULAR = -1;
	public static final int DIALOG_MULTIPLE_CHOICE_STATES = 1;
	public static final int DIALOG_MULTIPLE_CHOICE_ADVTYPES = 2;
	public static final int DIALOG_MULTIPLE_CHOICE_MAP_LAYERS = 3;
	public static final int DIALOG_GOOG_PLAY_SERV = 10;
	public static final int DIALOG_EULA = 11;
	public static final int DIALOG_NOT_DRIVING = 13;
	public static final int DIALOG_YES_NO = 14;
	public static final int DIALOG_ERROR = 99;


	/**
	 * Stores the arguments as given. A null listener leaves its button only closing the dialog,
	 * because AlertDialog still dismisses on a click when no listener is set.
	 */
	public static Popup newPopup(String title, String msg, int type,  DialogInterface.OnClickListener posClick, DialogInterface.OnClickListener negClick){
		Popup f = new Popup();
		f.setTitle(title);
		f.setMsg(msg);
		f.setType(type);
		f.setPosClick(posClick);
		f.setNegClick(negClick);

		return f;
	}

    /**
     * Same as the five-argument form with both listeners null, which suits types whose buttons
     * need do nothing beyond closing the dialog.
     */
    public static Popup newPopup(String title, String msg, int type){
        Popup f = new Popup();
        f.setTitle(title);
        f.setMsg(msg);
        f.setType(type);
        f.setPosClick(null);
        f.setNegClick(null);

        return f;
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){

		// Set on every creation. With the fragment retained, onDestroyView below clears the
		// dismiss message when the screen is rebuilt.
		setRetainInstance(true);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		switch(type){
			// The OK listener does nothing, so a press just closes the dialog.
			case DIALOG_REGULAR:
				builder.setMessage(msg).setTitle(title)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {}
				});
			break;

			case DIALOG_GOOG_PLAY_SERV :
				builder.setTitle(title).setMessage(msg)
				.setPositiveButton("Download", posClick)
				.setNegativeButton("Cancel", negClick)
				.setCancelable(false);

			break;
			case DIALOG_EULA :
				builder.setTitle(title).setMessage(msg)
				.setPositiveButton("I agree forever", posClick)
				.setNegativeButton("I do not agree", negClick)
				.setCancelable(false);
				// Also set on the fragment, because DialogFragment applies its own cancelable flag
				// to the dialog it shows. As a result, only the two buttons can close the
				// agreement.
				setCancelable(false);

			break;
			case DIALOG_MULTIPLE_CHOICE_MAP_LAYERS:
				// Builds one row per entry in Globals.mapLayers, labelled with that layer's menu
				// title.
				String[] layers = new String[Globals.mapLayers.length];

				for(int i = 0; i < Globals.mapLayers.length; i++){
					layers[i] = Globals.mapLayers[i].getMenuTitle();
				}

				builder.setIcon(AndroidItems.getICRefreshIcon()).setTitle("Map Layers")
				.setMultiChoiceItems(layers, new boolean[]{false,false}, new DialogInterface.OnMultiChoiceClickListener(){
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
					}
				})
				.setPositiveButton("Save", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
					}
				});

				break;
			case DIALOG_MULTIPLE_CHOICE_ADVTYPES:

				// Titles and values are collected in step, so list row i always refers to
				// temp_adv_value.get(i). The values list is final so the Save listener can read
				// it.
				ArrayList<String> temp_adv_title = new ArrayList<String>();
				final ArrayList<String> temp_adv_value = new ArrayList<String>();
				// Only advisory types whose op_type appears among the comma-separated STATE_PREF
				// entries are offered. For example, with STATE_PREF "X,Y" and types of op_type X,
				// Z and Y, the first and third become rows 0 and 1.
				ArrayList<String> prefStates = new ArrayList<String>(Arrays.asList(Globals.STATE_PREF.split(",")));

				for(int i = 0; i < Globals.ADV_TYPES.length; i++){
					if(prefStates.contains(Globals.ADV_TYPES[i].GetStateOptionsXMLDoc_op_type)){
						temp_adv_title.add(Globals.ADV_TYPES[i].getGetStateOptionsXMLDoc_op_text());
						temp_adv_value.add(Globals.ADV_TYPES[i].getGetStateOptionsXMLDoc_op_value());
					}
				}
				String[] adv_arr_title = temp_adv_title.toArray(new String[0]);
				
	
				String adv_p = Globals.ADV_TYPES_PREF;
				ArrayList<String> pref_adv = new ArrayList<String>(Arrays.asList(adv_p.split(",")));

				// An item is pre-checked when its op_value appears in the comma-separated
				// ADV_TYPES_PREF. Rows are matched back to types by position, as two states may
				// offer types of the same title.
				boolean[] adv_checked = new boolean[adv_arr_title.length];

				String adv_value = "";
				if(!adv_p.equalsIgnoreCase("")){ //HAS PREF
					for(int i = 0; i < adv_arr_title.length; i++){
						Globals.logIt("NEXT IN LIST ADV:", "NAME " + adv_arr_title[i]);
						adv_value = temp_adv_value.get(i);
						Globals.logIt("CHECK THIS ADV", "ID " + adv_value);
						adv_checked[i] = pref_adv.contains(adv_value);
					}
				}else{
					// An empty ADV_TYPES_PREF means no choice has been saved yet, so every row
					// starts checked.
					for(int i = 0; i < adv_arr_title.length; i++){
						adv_checked[i] = true;
					}
				}

				builder.setIcon(AndroidItems.getICRefreshIcon()).setTitle("Advisory Type Preferences")
				.setMultiChoiceItems(adv_arr_title, adv_checked, new DialogInterface.OnMultiChoiceClickListener(){
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
					}
				})
				.setPositiveButton("Save", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						String cur_adv ="";
						// Every offered value is first mapped to false, so the saved table also
						// records unchecked types. Hashtable rejects null keys, so a type with a
						// null op_value would make put throw.
						Hashtable<String, Boolean> advs = new Hashtable<String, Boolean>();
						for(int i = 0; i < ((AlertDialog)dialog).getListView().getAdapter().getCount(); i++){
							advs.put(temp_adv_value.get(i), false);
						}

						// The checked-position array can hold entries for rows that were toggled
						// off again. For that reason, each entry's value is tested rather than
						// just its presence.
						SparseBooleanArray checked = ((AlertDialog) dialog).getListView().getCheckedItemPositions();

						for(int i = 0; i < checked.size(); i++){
							if(checked.valueAt(i)){
								// keyAt gives the row position, which maps back to the value at
								// the same index.
								String check_option = temp_adv_value.get(checked.keyAt(i));
								advs.put(check_option, true);
								if(cur_adv.equalsIgnoreCase("")){
									cur_adv = check_option;
								}else{
									cur_adv = cur_adv + "," + check_option;
								}
							}
						}

            // The table is written before loadPreferences runs, so the reload comes after the new
            // choices are on file.
            Globals.saveObjectToFile(getActivity(), advs, Globals.PREF_ADV_TYPE_HASH_SAVE_FILE);

            Globals.loadPreferences(getActivity().getApplicationContext());

					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
					}
				});

				break;
			case DIALOG_MULTIPLE_CHOICE_STATES:
				// Each row shows a state's op_text, or its abbreviation when op_text is empty.
				String[] temp_states = new String[Globals.STATES_LIST.length];
				Globals.logIt("STATES","HAS " + String.valueOf(Globals.STATES_LIST.length) + " VALS");
				if(Globals.STATES_LIST.length == 0){
					temp_states = new String[0];
				}else{
					for(int i = 0; i < Globals.STATES_LIST.length; i++){
						temp_states[i] = (Globals.STATES_LIST[i].getGetStateDefaultsXMLDoc_op_text().equalsIgnoreCase("")) ? Globals.STATES_LIST[i].getGetStateDefaultsXMLDoc_abbr() : Globals.STATES_LIST[i].getGetStateDefaultsXMLDoc_op_text();
					}
				}
				String st = Globals.STATE_PREF;
				ArrayList<String> states = new ArrayList<String>(Arrays.asList(st.split(",")));

				boolean[] state_checked = new boolean[temp_states.length];

				String value = "";
				// With a saved preference, each row label is matched, ignoring case, to the first
				// STATES_LIST entry whose op_text or abbreviation equals it. The row is checked
				// when that entry's abbreviation is in STATE_PREF. For example, an entry with an
				// empty op_text and abbreviation "K" gives row "K", which is checked when
				// STATE_PREF is "K,M".
				if(!st.equalsIgnoreCase("")){ //HAS PREF
					for(int i = 0; i < temp_states.length; i++){
						Globals.logIt("NEXT IN LIST STATE:", "NAME " + temp_states[i]);
						for(int j = 0; j < Globals.STATES_LIST.length; j++){
							if(Globals.STATES_LIST[j].getGetStateDefaultsXMLDoc_op_text().equalsIgnoreCase(temp_states[i])){
								value = Globals.STATES_LIST[j].getGetStateDefaultsXMLDoc_abbr();
								Globals.logIt("CHECK THIS STATE", "ID " + value);
								break;
							}else if(Globals.STATES_LIST[j].getGetStateDefaultsXMLDoc_abbr().equalsIgnoreCase(temp_states[i])){
								value = Globals.STATES_LIST[j].getGetStateDefaultsXMLDoc_abbr();
								Globals.logIt("CHECK THIS STATE", "ID " + value);
								break;
							}
						}
						state_checked[i] = states.contains(value);
					}
				}else{
					// No saved preference, so every state starts checked.
					for(int i = 0; i < temp_states.length; i++){
						state_checked[i] = true;
					}
				}

				builder.setIcon(AndroidItems.getICRefreshIcon()).setTitle("Location Preferences")
				.setMultiChoiceItems(temp_states, state_checked, new DialogInterface.OnMultiChoiceClickListener(){
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
					}
				})
				.setPositiveButton("Save", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						String cur_state ="";
						// This Hashtable shadows the outer states list. It is keyed by
						// abbreviation, not by row label, because each label is matched back
						// through STATES_LIST the same way the rows were pre-checked.
						Hashtable<String, Boolean> states = new Hashtable<String, Boolean>();
						// A label that matches no STATES_LIST entry adds nothing, so only states
						// found there are saved.
						for(int i = 0; i < ((AlertDialog)dialog).getListView().getAdapter().getCount(); i++){
							String check_option = ((AlertDialog)dialog).getListView().getAdapter().getItem(i).toString();
							for(int j = 0; j < Globals.STATES_LIST.length; j++){
								if(Globals.STATES_LIST[j].getGetStateDefaultsXMLDoc_op_text().equalsIgnoreCase(check_option) || 
										Globals.STATES_LIST[j].getGetStateDefaultsXMLDoc_abbr().equalsIgnoreCase(check_option)){
										states.put(Globals.STATES_LIST[j].getGetStateDefaultsXMLDoc_abbr(), false);
										break;
								}
							}
						}

						SparseBooleanArray checked = ((AlertDialog) dialog).getListView().getCheckedItemPositions();

						for(int i = 0; i < checked.size(); i++){
							if(checked.valueAt(i)){
								String check_option = ((AlertDialog)dialog).getListView().getAdapter().getItem(checked.keyAt(i)).toString();
								for(int a = 0; a < Globals.STATES_LIST.length; a++){
									if(Globals.STATES_LIST[a].getGetStateDefaultsXMLDoc_op_text().equalsIgnoreCase(check_option) || 
											Globals.STATES_LIST[a].getGetStateDefaultsXMLDoc_abbr().equalsIgnoreCase(check_option)){
										states.put(Globals.STATES_LIST[a].getGetStateDefaultsXMLDoc_abbr(), true);
										if(cur_state.equalsIgnoreCase("")){
											cur_state = Globals.STATES_LIST[a].getGetStateDefaultsXMLDoc_abbr();
										}else{
											cur_state = cur_state + "," + Globals.STATES_LIST[a].getGetStateDefaultsXMLDoc_abbr();
										}
										break;
									}
								}
							}
						}

            // Saved to its own file, separate from the advisory-type table. Preferences are then
            // reloaded in the same order as the advisory Save.
            Globals.saveObjectToFile(getActivity(), states, Globals.PREF_STATES_HASH_SAVE_FILE);

            Globals.loadPreferences(getActivity().getApplicationContext());

					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
					}
				});

				break;
			case DIALOG_ERROR:
				// Shows only an OK button. With a null posClick, that button just closes the
				// dialog.
				builder.setTitle(title).setMessage(msg)
				.setPositiveButton("OK", posClick)
				.setCancelable(false);

				break;
			case DIALOG_NOT_DRIVING:

				// Same layout as DIALOG_YES_NO but labelled OK and Cancel, with both buttons going
				// to the caller's listeners.
				builder.setTitle(title).setMessage(msg)
				.setPositiveButton("OK", posClick)
				.setNegativeButton("Cancel", negClick)
				.setCancelable(false);

				break;

			case DIALOG_YES_NO:

				builder.setTitle(title).setMessage(msg)
				.setPositiveButton("Yes", posClick)
				.setNegativeButton("No", negClick)
				.setCancelable(false);

				break;
		}

		return builder.create();
	}

	/**
	 * A retained dialog is dismissed here only to be shown again on the new screen, so the dismissal
	 * must not reach onDismiss, which would remove the fragment.
	 */
	@Override
	public void onDestroyView() {
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public int getType(){
		return type;
	}
	/**
	 * onCreateDialog reads the type only when it builds the dialog, so a change here reaches only
	 * a dialog created afterwards.
	 */
	public void setType(int type){
		this.type = type;
	}

	
	public DialogInterface.OnClickListener getPosClick() {
		return posClick;
	}
	public void setPosClick(DialogInterface.OnClickListener posClick) {
		this.posClick = posClick;
	}

	public DialogInterface.OnClickListener getNegClick() {
		return negClick;
	}
	public void setNegClick(DialogInterface.OnClickListener negClick) {
		this.negClick = negClick;
	}
}
