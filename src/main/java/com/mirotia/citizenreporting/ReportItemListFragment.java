package com.mirotia.citizenreporting;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.mirotia.citizenreporting.reports.Report;

public class ReportItemListFragment extends ListFragment {

	/**
	 * No-op listener used whenever no parent is attached, so a click never reaches a null
	 * callback.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {

		public void onItemSelected(String id) {
		}
	};
	/**
	 * Static, so all instances share it and it holds the list view of the most recently created
	 * fragment.
	 */
	public static ListView lv = null;
	/**
	 * The serialization (saved instance state) Bundle key representing the activated item position.
	 */
	private static final String STATE_ACTIVATED_POSITION = "activated_position";

	/**
	 * The fragment's current callback object, which is notified of list item clicks.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;

	/**
	 * The current activated item position.
	 */
	private int mActivatedPosition = ListView.INVALID_POSITION;

	/**
	 * A callback interface that the parent fragment must implement. This mechanism allows it to be notified of item
	 * selections.
	 */
	public interface Callbacks {
		/**
		 * Callback for when an item has been selected.
		 */
		public void onItemSelected(String id);
	}

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the fragment (e.g. upon screen orientation changes).
	 */
	public ReportItemListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each map in Report.ITEM_ARRAY supplies "title" and "subtitle", shown as the two text
		// lines of the built-in two-line row.
		setListAdapter(new SimpleAdapter(getActivity(), Report.ITEM_ARRAY, android.R.layout.simple_list_item_2, new String[] { "title",
				"subtitle" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {

			setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
		}
		lv = getListView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The listener is the parent fragment, not the activity. A parent that does not implement
		// Callbacks makes this cast throw ClassCastException.
		mCallbacks = (Callbacks) getParentFragment();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		mCallbacks = sDummyCallbacks;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);

		// The position indexes Report.ITEMS, so ITEMS must keep the same order as ITEM_ARRAY.
		mCallbacks.onItemSelected(Report.ITEMS.get(position).toString());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is saved while no row is activated, which is why onViewCreated checks
		// containsKey before restoring.
		if (mActivatedPosition != ListView.INVALID_POSITION) {
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
		}
	}

	public void setActivateOnItemClick(boolean activateOnItemClick) {
		getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
	}

	private void setActivatedPosition(int position) {
		// INVALID_POSITION unchecks the previously activated row instead of checking a new one.
		if (position == ListView.INVALID_POSITION) {
			getListView().setItemChecked(mActivatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}

		mActivatedPosition = position;
	}
}
