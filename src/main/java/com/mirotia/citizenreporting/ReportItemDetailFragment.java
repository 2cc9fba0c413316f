package com.mirotia.citizenreporting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.mirotia.citizenreporting.network.ConnectionDefaults;
import com.mirotia.citizenreporting.reports.Report;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A fragment representing a single ReportItem detail screen, offering
 * the choices for that item as radio buttons.
 */
public class ReportItemDetailFragment extends Fragment {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";

    /**
     * The report item this fragment is presenting.
     */
    private Report.ReportItem mItem;
    RadioGroup rg;
    ConnectionDefaults cd;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ReportItemDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null. mItem stays null when the id is missing or unknown, and
        // then only the save button is shown.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            mItem = Report.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_reportitem_detail, container, false);
        Button saveInfo = (Button) rootView.findViewById(R.id.btnSave);
        saveInfo.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveInfo();
            }
        });

        // Show the item's choices as radio buttons.
        if (mItem != null) {
            // Choices are reloaded from the saved connection defaults each time the view is
            // created. They are also shared through Report.cd.
            cd = (ConnectionDefaults) GenFct.loadSettingsObject(getActivity(), GenFct.CONN_DEFAULTS_FILE);
            Report.cd = cd;

            Log.d("RT IS", "VAL "+mItem.reportType);
            Log.d("RT IS", "VAL NAME "+mItem.reportName);
            // Without saved defaults there are no choices to show, so only the save button stays.
            if(cd == null){
                Log.d("RT", "CD IS NULL");
                return rootView;
            }
            if(cd.resp == null){
                Log.d("RT", "RESP IS NULL");
                return rootView;
            }
            if(cd.resp.getMultiLoad() == null){
                Log.d("RT", "ML IS NULL");
            }

            // Choice map for this report type: each key becomes a button label, and its value is
            // what gets stored in the report.
            ConcurrentHashMap<String,String> choices = cd.resp.getMultiLoadDynamic().get(mItem.reportType);

            Log.d("NUM CHOICES", "IS "+String.valueOf(choices.keySet().size()));
            rg = new RadioGroup(getActivity());
            rg.setOrientation(RadioGroup.VERTICAL);

            // ConcurrentHashMap iteration order is not defined, so the button order is not
            // guaranteed to stay the same.
            for(Map.Entry<String, String> entry : choices.entrySet() ) {
                String key = entry.getKey();
                String value = entry.getValue();
                RadioButton rb = new RadioButton(getActivity());
                rb.setText(key);
                rb.setTextSize(20);
                rb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveInfo();
                    }
                });
                rb.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked)
                        {
                            saveInfo();
                        }
                    }
                });
                rg.addView(rb);
            }

            this.getActivity().setTitle(mItem.reportName);

            ((RelativeLayout) rootView.findViewById(R.id.llInner)).addView(rg);
        }

        return rootView;
    }

    /**
     * Does nothing while no choices are shown or none is checked. Otherwise it stores the value of
     * the checked label in currentReport under the report type, updates the item's label, and
     * closes the activity.
     */
    public void saveInfo(){
        if(rg != null && rg.getCheckedRadioButtonId() != View.NO_ID)
        {
            // Buttons are created without explicit ids, so the checked one is found by its index
            // among the group's children.
            int id= rg.getCheckedRadioButtonId();
            View radioButton = rg.findViewById(id);
            int radioIndex = rg.indexOfChild(radioButton);
            RadioButton btn = (RadioButton) rg.getChildAt(radioIndex);
            String selKey = (String) btn.getText();

            String selValue = cd.resp.getMultiLoadDynamic().get(mItem.reportType).get(selKey);
            Log.d("VAL TO SAVE", selKey + " IS " + selValue);

            GenFct.currentReport.getValues().put(mItem.reportType,
                    cd.resp.getMultiLoadDynamic().get(mItem.reportType).get(selKey));
            int foundIndex = Report.ITEMS.indexOf(mItem);
            // The activity only finishes when mItem is still present in Report.ITEMS.
            if (foundIndex > -1) {
                String newStr = "";
                if(mItem.reportName.indexOf(":") > -1) {
                    newStr = mItem.reportName.substring(0, mItem.reportName.indexOf(":")) + ": " + btn.getText();
                }
                else{
                    newStr = mItem.reportName + ": " + btn.getText();
                }
                Report.replaceItemAtPos(foundIndex, btn.getText().toString());
                this.getActivity().finish();
            }
        }
    }

}
