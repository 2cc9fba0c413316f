/*
 * Runs the report-composing screen: it tracks the device location through the fused location API,
 * lets the user choose a location source, add comments and attach a picture, and then submits the
 * report and an optional image through AsyncCall subclasses. The state shared between screens
 * lives in static GenFct fields (currentReport, lastLoc, lastLocTime, lastReportNum), while the
 * pending attachment is kept in this fragment's fileUri. onCreateView inflates or reuses the view
 * and calls initScreen, which builds and connects the location client. onConnected starts updates,
 * onPause removes them, onResume asks for them again and onDestroyView disconnects. A submit
 * checks the location and answers, sends FeedbackReport, and then sends the image with
 * FeedbackImage when fileUri is set; each path ends in clearReportChoices.
 */
package com.mirotia.citizenreporting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.mirotia.citizenreporting.details.Detail;
import com.mirotia.citizenreporting.network.AsyncCall;
import com.mirotia.citizenreporting.network.ConnectionDefaults;
import com.mirotia.citizenreporting.network.FeedbackImage;
import com.mirotia.citizenreporting.network.FeedbackReport;
import com.mirotia.citizenreporting.reports.Report;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

/**
 * A fragment representing a list of ReportItems. On handsets, touching an
 * item leads to a {@link ReportItemDetailActivity} representing item details.
 * In two-pane mode, the item details are shown side-by-side in a
 * {@link ReportItemDetailFragment}.
 * <p>
 * This fragment also implements the required
 * {@link ReportItemListFragment.Callbacks} interface to listen for item
 * selections.
 */
public class ReportItemListActivity extends Fragment
        implements ReportItemListFragment.Callbacks,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener
{

    /**
     * Whether or not the activity is in two-pane mode, i.e. running on a tablet
     * device.
     */
    private boolean mTwoPane;
    /**
     * These request codes only need to be distinct from one another. onActivityResult acts on the
     * gallery and image capture codes.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
    private static final int GALLERY_IMAGE_ACTIVITY_REQUEST_CODE = 300;

    /**
     * These constants choose the file prefix and extension in getOutputMediaFile; this class only
     * ever passes MEDIA_TYPE_IMAGE.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    public static Detail curReport = new Detail();
    /**
     * Root view that is kept across onCreateView calls. Every findViewById in this class goes
     * through it, including the location callback and the async callbacks, so they depend on it
     * having been inflated.
     */
    View inView;
    /**
     * A new client is built in each initScreen call. onResume, onPause and onDestroyView
     * dereference it, so they rely on initScreen having run first.
     */
    GoogleApiClient mGoogleApiClient;
    /**
     * Latest fix delivered to onLocationChanged. The "use my location" radio listener copies it
     * into the report while it is under 300 seconds old.
     */
    Location mLastLocation;
    private boolean pendingSend = false;


    /**
     * Registers this fragment as the listener, using the request from createLocationRequest. The
     * client must already be connected, so it is only called from onConnected and from onResume
     * after an isConnected check.
     */
    public void getLocUpdates(){
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, createLocationRequest(), this);

    }

    /**
     * Updates cannot be requested before the connection exists, so the first request is made here.
     */
    @Override
    public void onConnected(Bundle connectionHint){
        Log.d("CONN LOC", "CONNECTED");
        getLocUpdates();
    }

    @Override
    public void onConnectionSuspended(int cause){
        Log.d("CONN LOC", "SUSPENDED");
    }

    /**
     * Only logs the failure. No updates are ever requested afterwards, so GenFct.lastLoc stays
     * unset and a submit using the current location is refused.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result){
        Log.d("CONN LOC", "FAILED");
    }

    /**
     * Removing updates here keeps fixes from touching the view while paused; onResume asks for
     * them again.
     */
    @Override
    public void onPause(){
        super.onPause();
        stopLocationUpdates();
    }

    /**
     * Re-requests updates only when the client is still connected; otherwise onConnected does it
     * later. It then notifies the static list's adapter and invalidates the list so the rows are
     * redrawn, and the null check skips this while the list is not set.
     */
    @Override
    public void onResume(){
        super.onResume();
        if(mGoogleApiClient.isConnected()) {
            getLocUpdates();
        }
        if(ReportItemListFragment.lv != null) {
            ((BaseAdapter) ReportItemListFragment.lv.getAdapter()).notifyDataSetChanged();
            ReportItemListFragment.lv.invalidate();
        }
    }

    protected void stopLocationUpdates(){
        // Updates are only requested once connected, so an unconnected client has none to remove.
        if(mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
        }
    }

    /**
     * Each non-null fix is stored in mLastLocation and GenFct.lastLoc, and its arrival time goes
     * into GenFct.lastLocTime, which the 300-second freshness checks use.
     */
    @Override
    public void onLocationChanged(Location location){
        mLastLocation = location;
        if(mLastLocation != null) {
            GenFct.lastLoc = mLastLocation;
            GenFct.lastLocTime = DateTime.now();
            Log.d("GOT LOC", "LAT: " + String.valueOf(mLastLocation.getLatitude()));
            Log.d("GOT LOC", "LAT: " + String.valueOf(mLastLocation.getLongitude()));

            // Coordinates are copied into the report only while "use my location" is checked, so a
            // location picked manually is not overwritten by later fixes.
            if (((RadioButton) inView.findViewById(R.id.rbUseMyLoc)).isChecked()) {
                Log.d("CURRENT REPORT", "SET TO NEW LOC");
                GenFct.currentReport.lat = String.valueOf(mLastLocation.getLatitude());
                GenFct.currentReport.lon = String.valueOf(mLastLocation.getLongitude());
            }

            // The wording depends on the label's current text. If the label is empty (for example
            // after a submit or a map pick), it reads "is available". If it holds text, such as
            // the radio listener's wait message, it changes to "is now available".
            if(!((TextView)inView.findViewById(R.id.tvLocAvail)).getText().toString().equalsIgnoreCase(""))
            {
                ((TextView)inView.findViewById(R.id.tvLocAvail)).setText("Current location is now available.");
            }
            else {
                ((TextView)inView.findViewById(R.id.tvLocAvail)).setText("Current location is available.");
            }
        }
        else{
            Log.d("GET LOC","WAS NULL");
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Runs again each time the fragment's view is rebuilt, and initScreen is called every time,
     * which rewires the listeners and creates and connects a new client.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A View can have only one parent, so the kept view is detached from its old container
        // before it is returned again.
        if (inView != null) {
            ViewGroup parent = (ViewGroup) inView.getParent();
            if (parent != null)
                parent.removeView(inView);
        }
        // If inflation throws InflateException, inView keeps the previously inflated view.
        try {
            inView = inflater.inflate(R.layout.activity_reportitem_list, container, false);
        } catch (InflateException e) {
            /* keep the previously inflated view */
        }
        initScreen();
        return inView;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // The client built for this view is released with it.
        mGoogleApiClient.disconnect();
    }

    /**
     * Two-pane mode is detected by whether the layout contains the detail container. When it does,
     * list items stay highlighted on click.
     */
    public void initScreen(){
        if(inView.findViewById(R.id.reportitem_detail_container) != null){
            mTwoPane = true;
            ((ReportItemListFragment) getFragmentManager().findFragmentById(
                    R.id.reportitem_list)).setActivateOnItemClick(true);
        }
        SharedPreferences prefs = getActivity().getSharedPreferences(GenFct.PREFS_LOC, Context.MODE_PRIVATE);
        String pID = prefs.getString(GenFct.PREFS_ID, "");
        // An empty stored ID means the user has not registered, so the register dialog is shown.
        // This check runs on every initScreen call.
        if (pID.equalsIgnoreCase("")) {
            register();
        }

        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();

        mGoogleApiClient.connect();

        // The result is expected to be a ConnectionDefaults. It is saved to file, becomes
        // Report.cd, and the choices are reset. A null result is only logged, and Report.cd is
        // left as it was.
        AsyncCall connRequest = new AsyncCall(getActivity()){

            @Override
            protected void onPostExecute(Object res) {
                super.onPostExecute(res);
                if (res != null) {
                    ConnectionDefaults defaults=  ((ConnectionDefaults)res);

                    Log.d("ON POST EXEC", "CID IS " + defaults.getConnectionId());
                    GenFct.saveObjectToFile(getActivity(), defaults, GenFct.CONN_DEFAULTS_FILE);
                    Report.cd = defaults;
                    clearReportChoices();
                }
                else{
                    Log.d("NULL","ERROR FOR CONN DEF");
                }

            }
        };

        // The submit handler checks the location, then checks that every answer is filled in, and
        // only then sends the report.
        Button subButton = (Button)inView.findViewById(R.id.btnSubmitReport);
        subButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view){

                // A result of null, "-1" or "" means the report failed, so the buttons come back
                // and an error is shown. Any other value is kept as the report number.
                AsyncCall reportRequest = new AsyncCall(getActivity()){
                    @Override
                    protected void onPostExecute(Object res) {
                        super.onPostExecute(res);

                        String rString = "-1";
                        if (res == null) {
                            rString = "-1";
                        }
                        else{
                            rString = res.toString();
                        }

                        if(rString.equalsIgnoreCase("-1") || rString.equalsIgnoreCase("")){
                            Log.d("NULL","ERROR FOR SEND RPT");
                            Popup.newPopup("Error", "There was an error submitting your report, please try again.", Popup.DIALOG_ERROR, getActivity());
                            hideProgressShowButtons();
                        }
                        else {
                            ((TextView)inView.findViewById(R.id.tvLocAvail)).setText("");
                            // The report number is passed on to the image upload. The progress bar
                            // stays visible while the image is sent, and sendImageForReport brings
                            // the buttons back.
                            GenFct.lastReportNum = res.toString();
                            if(fileUri != null) {
                                sendImageForReport(GenFct.lastReportNum);
                            }
                            else
                            {
                                hideProgressShowButtons();
                                clearReportChoices();
                                Popup.newPopup("Success", "Your report has been submitted, thank you!", Popup.DIALOG_ERROR, getActivity());
                            }
                        }
                    }
                };

                boolean hasSelected = true;
                // diff is the age in whole seconds of the last fix. For example, a fix 299 seconds
                // old passes, while one 300 seconds old is refused.
                int diff = Seconds.secondsBetween(new DateTime(GenFct.lastLocTime), new DateTime(new Date())).getSeconds();
                // A report is refused when either coordinate is empty, when the last fix is 300
                // seconds (five minutes) old or more, or when neither location radio button is
                // checked. The age test also applies when a location was picked manually. A null
                // GenFct.lastLocTime is read by Joda as the current instant, so diff is then 0.
                if(GenFct.currentReport.lat.equals("") || GenFct.currentReport.lon.equals("") || diff >= 300 || !(((RadioButton)inView.findViewById(R.id.rbUseMyLoc)).isChecked() || ((RadioButton)inView.findViewById(R.id.rbSelectLoc)).isChecked())){
                    Popup.newPopup("Location Error", "Please wait until your GPS has obtained a location before submitting your report, or you can specify a location manually.", Popup.DIALOG_ERROR, getActivity());
                }
                else {
                    // With "use my location" there is an extra check on GenFct.lastLoc itself: it
                    // must exist and its latitude must not print as "0.0", so a latitude of
                    // exactly zero counts as no fix.
                    if(((RadioButton)inView.findViewById(R.id.rbUseMyLoc)).isChecked()) {
                        if(GenFct.lastLoc == null){
                            Popup.newPopup("Location Error", "To use your current location, please wait until the app has successfully read your GPS and then submit your report.", Popup.DIALOG_ERROR, getActivity());
                            return;
                        }
                        else if(String.valueOf(GenFct.lastLoc.getLatitude()).equalsIgnoreCase("") || String.valueOf(GenFct.lastLoc.getLatitude()).equalsIgnoreCase("0.0")){
                            Popup.newPopup("Location Error", "To use your current location, please wait until the app has successfully read your GPS and then submit your report.", Popup.DIALOG_ERROR, getActivity());
                            return;
                        }
                    }
                    // Every answer must be non-empty; the loop stops at the first empty one.
                    for (Map.Entry<String, String> eVal : GenFct.currentReport.getValues().entrySet()) {
                        String curV = eVal.getValue();
                        Log.d("rpt val", "is " + curV);
                        if (curV.equalsIgnoreCase("")) {
                            hasSelected = false;
                            break;
                        }
                    }
                    // The number of answers must also match Report.ITEMS. For example, with five
                    // items and four non-empty answers, the popup is still shown.
                    if(!hasSelected || GenFct.currentReport.getValues().entrySet().size() != Report.ITEMS.size()){
                        Popup.newPopup("Missing Selections", "Please ensure you have filled out a response for all the sections.", Popup.DIALOG_ERROR, getActivity());
                    }
                    else{
                        // The submit, image and comment buttons are hidden before sending, so a
                        // second report cannot start until a callback shows them again.
                        hideButtonsShowProgress();
                        reportRequest.execute(new FeedbackReport(getActivity().getApplicationContext(), GenFct.currentReport));
                    }

                }

            }
        });

        Button comButton = (Button)inView.findViewById(R.id.btnComments);
        comButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view){
                showComments();
            }});

        // The dialog's position index maps to the sources array: 0 is the gallery and 1 is the
        // camera.
        Button imgButton = (Button)inView.findViewById(R.id.btnAddImage);
        imgButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Choose Image Source");
                String[] sources = new String[2];

                sources[0] = "Gallery";
                sources[1] = "Camera";
                builder.setItems(sources, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int position) {
                        switch (position) {
                            case 0:
                                // A gallery pick comes back through onActivityResult, which stores
                                // the returned URI in fileUri.
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("image/*");
                                Intent chooserIntent = Intent.createChooser(intent, "Choose a Picture");
                                startActivityForResult(chooserIntent, GALLERY_IMAGE_ACTIVITY_REQUEST_CODE);

                                break;
                            case 1:
                                // fileUri is set before launch because the camera writes to
                                // EXTRA_OUTPUT. onActivityResult clears it when the capture is not
                                // confirmed.
                                Intent camIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                // create a file to save the image
                                fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE, getActivity());

                                // set the image file name
                                camIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

                                // start the image capture Intent
                                startActivityForResult(camIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                                break;
                        }

                    }
                });
                builder.show();
            }});

        RadioButton useMyLoc = (RadioButton)inView.findViewById(R.id.rbUseMyLoc);
        // Starts fetching connection defaults only after all listeners are wired, so the reset in
        // its callback finds the screen ready.
        connRequest.execute(new ConnectionDefaults(""));

        useMyLoc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Only checking the button has an effect, and unchecking does nothing. A fix
                // counts only when mLastLocation exists and is under 300 seconds old; otherwise
                // the label asks the user to wait, and onLocationChanged fills in the coordinates
                // later.
                if (isChecked) {
                    Log.d("GET LOC", "ATTEMPT LOC");
                    int diff = Seconds.secondsBetween(new DateTime(GenFct.lastLocTime), new DateTime(new Date())).getSeconds();
                    if (mLastLocation != null && diff < 300) {
                        Log.d("GOT BTN LOC", "LAT: " + String.valueOf(mLastLocation.getLatitude()));
                        Log.d("GOT BTN LOC", "LONG: " + String.valueOf(mLastLocation.getLongitude()));
                        GenFct.currentReport.lat = String.valueOf(mLastLocation.getLatitude());
                        GenFct.currentReport.lon = String.valueOf(mLastLocation.getLongitude());
                        ((TextView) inView.findViewById(R.id.tvLocAvail)).setText("Current location is available.");
                    } else {
                        ((TextView) inView.findViewById(R.id.tvLocAvail)).setText("Please wait until we can determine your location and then send your report, or you can choose to manually select a location.");
                    }


                }
            }
        });

        RadioButton useMap = (RadioButton)inView.findViewById(R.id.rbSelectLoc);
        // A click listener, not a checked-change listener, so the DIALOG_LOCSEL_MAP popup opens on
        // every click, even when the button is already checked.
        useMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("GET LOC", "OPEN MAP");
                Popup.newPopup("Select Location", "Please specify the location of the item you are reporting.", Popup.DIALOG_LOCSEL_MAP, getActivity());
                ((TextView) inView.findViewById(R.id.tvLocAvail)).setText("");

            }
        });


    }


    /**
     * Clears the answers and comments, restores the Report defaults, and then refreshes the list
     * on the UI thread. Any exception is swallowed, so with no activity attached the data is still
     * cleared but the list is not refreshed.
     */
    public void clearReportChoices(){
        try {
            GenFct.currentReport.getValues().clear();
            GenFct.currentReport.comments = "";
            Report.restoreDefaults();
            getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    Log.d("UI thread", "I am the UI thread");
                    ((BaseAdapter) ReportItemListFragment.lv.getAdapter()).notifyDataSetChanged();
                    ReportItemListFragment.lv.invalidate();
                }
            });
        }
        catch(Exception e){};
    }


    /**
     * Paired with hideProgressShowButtons. Every path that ends a submit must call that method, or
     * the buttons stay hidden.
     */
    public void hideButtonsShowProgress(){
        inView.findViewById(R.id.submitProgressBar).setVisibility(View.VISIBLE);
        inView.findViewById(R.id.btnSubmitReport).setVisibility(View.GONE);
        inView.findViewById(R.id.btnAddImage).setVisibility(View.GONE);
        inView.findViewById(R.id.btnComments).setVisibility(View.GONE);
    }

    public void hideProgressShowButtons(){
        inView.findViewById(R.id.submitProgressBar).setVisibility(View.GONE);
        inView.findViewById(R.id.btnSubmitReport).setVisibility(View.VISIBLE);
        inView.findViewById(R.id.btnAddImage).setVisibility(View.VISIBLE);
        inView.findViewById(R.id.btnComments).setVisibility(View.VISIBLE);
    }

    private static Uri getOutputMediaFileUri(int type, Context context){
        return Uri.fromFile(getOutputMediaFile(type, context));
    }


    /**
     * The file lives in a "MyCameraApp" folder under the app's external files directory. Its name
     * is IMG_ or VID_ followed by a yyyyMMdd_HHmmss stamp, so two captures within the same second
     * get the same name. It returns null when the folder cannot be created or the type is unknown.
     */
    private static File getOutputMediaFile(int type, Context context){
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(context.getExternalFilesDir(null), "MyCameraApp");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()){
            if (!mediaStorageDir.mkdirs()){
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }


    /**
     * The dialog is filled with the current comments. Save writes the edited text back to
     * GenFct.currentReport.comments, and Cancel leaves it unchanged.
     */
    protected void showComments() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Comments");

        final EditText input = new EditText(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.comments, null);

        builder.setView(view);

        ((EditText)view.findViewById(R.id.txtComments)).setText(GenFct.currentReport.comments);

        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                GenFct.currentReport.comments = ((EditText)view.findViewById(R.id.txtComments)).getText().toString();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.show();
    }

    /**
     * Save stores the name, email and a new ID. Exit closes the activity. Dismissing the dialog
     * any other way stores nothing, so the dialog appears again on the next initScreen.
     */
    protected void register() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Register");

        final EditText input = new EditText(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.register, null);

        builder.setView(view);

        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String mName = ((EditText)view.findViewById(R.id.txtName)).getText().toString();
                String mEmail = ((EditText)view.findViewById(R.id.txtEmail)).getText().toString();

                // The ID is a random UUID written only when Save is
                // pressed, and it is what marks the user as registered.
                SharedPreferences prefs = getActivity().getApplicationContext().getSharedPreferences(GenFct.PREFS_LOC, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                try {
                    editor.putString(GenFct.PREFS_NAME, mName);
                    editor.putString(GenFct.PREFS_EMAIL, mEmail);
                    editor.putString(GenFct.PREFS_ID, UUID.randomUUID().toString());
                }
                catch(Exception e){}
                // commit writes synchronously, so the ID is stored before the dialog closes.
                editor.commit();
            }
        });

        builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                getActivity().finish();
            }
        });
        builder.show();
    }

    /**
     * Asks for high-accuracy fixes about every 60000 ms (60 seconds), accepting them as often as
     * every 5000 ms. At that rate a fix is normally well inside the 300-second limit used on
     * submit.
     */
    protected LocationRequest createLocationRequest(){
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(60000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);


        return mLocationRequest;
    }


    /**
     * Callback method from {@link ReportItemListFragment.Callbacks}
     * indicating that the item with the given ID was selected.
     */
    @Override
    public void onItemSelected(String id) {
        // In two-pane mode the detail fragment replaces the content of the side container.
        // Otherwise a new detail activity is started. Both receive the ID under "item_id".
        if (mTwoPane) {
            Log.d("ITEMS", "SELECTED " + id);
            // In two-pane mode, show the detail view in this activity by
            // adding or replacing the detail fragment using a
            // fragment transaction.
            Bundle arguments = new Bundle();
            arguments.putString("item_id", id);
            ReportItemDetailFragment fragment = new ReportItemDetailFragment();
            fragment.setArguments(arguments);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.reportitem_detail_container, fragment)
                    .commit();

        } else {
            // In single-pane mode, simply start the detail activity
            // for the selected item ID.
            Intent detailIntent = new Intent(getActivity(), ReportItemDetailActivity.class);
            detailIntent.putExtra("item_id", id);
            startActivity(detailIntent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // A confirmed gallery pick replaces any earlier attachment, and a cancelled pick keeps it.
        // A confirmed camera capture keeps the file URI set before launch.
        if (requestCode == GALLERY_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == getActivity().RESULT_OK) {
                fileUri = (data == null ? null : data.getData());
                Log.d("URI FROM GALLERY", "IS " + fileUri);
            }
        }
        else if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode != getActivity().RESULT_OK) {
            // A cancelled capture wrote no photo to the Uri set when the camera was started.
            fileUri = null;
        }
    }

    public static String getRealPathFromUri(Context context, Uri contentUri) {
        String rtnVal = "";
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            rtnVal = cursor.getString(column_index);
        }
        catch (Exception e) {
            rtnVal = contentUri.getPath();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return rtnVal;
    }
    /**
     * Pending attachment for the next submit; null means the report goes without an image. It is
     * set by a camera launch or a gallery pick and cleared after every upload attempt.
     */
    private Uri fileUri = null;
    /**
     * Called only after the report has been accepted. It decodes and scales the picture,
     * compresses it to JPEG, Base64-encodes it and sends it together with the report number.
     */
    public void sendImageForReport(String curRNum){
        Bitmap thumbnail = null;
        if(fileUri == null) {
            Log.d("URI FOR IMAGE SEND", "IS NULL");
        }
        else {
            Log.d("URI FOR IMAGE SEND", "IS " + fileUri.getPath());
        }

        thumbnail = decodeFile(getRealPathFromUri(getActivity(),fileUri));
        // An unreadable picture ends like a failed upload: the report itself was already sent.
        if(thumbnail == null) {
            hideProgressShowButtons();
            fileUri = null;
            Popup.newPopup("Error", "Your report was submitted successfully, but the image failed to upload.  You can resubmit the report with the image if you wish to try again.", Popup.DIALOG_ERROR, getActivity());
            clearReportChoices();
            return;
        }

        String encodedImage = null;
        byte[] jpegBytes = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG quality 50. The bitmap is recycled right away because only the compressed bytes are
        // needed from here on.
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        thumbnail.recycle();
        jpegBytes = baos.toByteArray();
        baos.reset();

        // DEFAULT mode breaks the output into lines. Every 3 input bytes become 4 characters, so
        // for example 3000 bytes encode to 4000 characters plus line breaks.
        encodedImage = Base64.encodeToString(jpegBytes, Base64.DEFAULT);

        Log.d("UPON CREATION LENGTH", "IS: " + String.valueOf(encodedImage.length()) + " AND BARRAY IS " + String.valueOf(jpegBytes.length));
        if(jpegBytes == null){
            Log.d("BDATA ERROR", "BDATA ISNULL");
        }

        // Either outcome shows the buttons, drops the attachment and clears the choices, so the
        // user starts from an empty report.
        AsyncCall imageRequest = new AsyncCall(getActivity()){
            @Override
            protected void onPostExecute(Object res) {
                super.onPostExecute(res);

                hideProgressShowButtons();
                String rString = "-1";
                if (res == null) {
                    rString = "-1";
                }
                else{
                    rString = res.toString();
                    Log.d("RES WAS ", "RES: " + res.toString());
                }

                // "-1" (also for null) and "" (no answer from the server) count as failure, any
                // other result as success. In both branches the attachment is dropped and the
                // choices are cleared, so a failed image is never retried automatically.
                if(!rString.equalsIgnoreCase("-1") && !rString.equalsIgnoreCase("")){
                    Log.d("RES WAS ", "RES: " + res.toString());
                    fileUri = null;
                    Popup.newPopup("Success", "Your report has been submitted, thank you!", Popup.DIALOG_ERROR, getActivity());
                }
                else{
                    Popup.newPopup("Error", "Your report was submitted successfully, but the image failed to upload.  You can resubmit the report with the image if you wish to try again.", Popup.DIALOG_ERROR, getActivity());
                    fileUri = null;
                }
                clearReportChoices();
            }
        };
        imageRequest.execute(new FeedbackImage(getActivity(), encodedImage, curRNum));
    }

    /**
     * The first decode reads only the image size. The scale starts at 4 and goes up by 1 for each
     * halving that keeps both sides at 70 or more. For example, 1000x800 halves to 500x400,
     * 250x200 and 125x100, giving scale 7, and then stops because 62 is under 70.
     */
    public static Bitmap decodeFile(String path) {
        if(path == null){
            return null;
        }
        int orientation;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            // For an unreadable file the size is -1, so the loop stops at once and the later
            // decode returns null. The result is null either way, directly or through the caught
            // exception.
            BitmapFactory.decodeFile(path, o);
// Find the scale value.
            final int REQUIRED_SIZE = 70;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 4;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE
                        || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale++;
            }
// decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            Bitmap bitmap = BitmapFactory.decodeFile(path, o2);
            ExifInterface exif = new ExifInterface(path);
            // An EXIF orientation of 1 (normal) is the default when the tag is absent. Only the
            // 90, 180 and 270 rotations are applied; any other value returns the bitmap as
            // decoded.
            orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, 1);
            Log.e("orientation", "" + orientation);
            Matrix m = new Matrix();
            if ((orientation == ExifInterface.ORIENTATION_ROTATE_180)) {
                m.postRotate(180);
                Log.e("in orientation", "" + orientation);
                // createBitmap with the rotation matrix returns a new bitmap, and the unrotated
                // one is not returned.
                Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), m, true);
                return bmp;
            } else if ((orientation == ExifInterface.ORIENTATION_ROTATE_90)) {
                m.postRotate(90);

                Log.e("in orientation", "" + orientation);
                Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), m, true);
                return bmp;
            } else if ((orientation == ExifInterface.ORIENTATION_ROTATE_270)) {
                m.postRotate(270);

                Log.e("in orientation", "" + orientation);
                Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), m, true);
                return bmp;
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Builds a directions URL with fixed start, destination and waypoint coordinates and targets
     * the Google Maps activity by class name. startActivity throws ActivityNotFoundException when
     * that app is not installed.
     */
    private void makeGMapIntentCall(){
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?" +
                        "saddr=" + "40.226592" + "," + "-74.741167" +
                        "&daddr=" + "39.963433" + "," + "-75.168604" +
                        "&waypoints=" + "40.085421" + "," + "-75.210833"));
        intent.setClassName("com.google.android.apps.maps",
                "com.google.android.maps.MapsActivity");
        startActivity(intent);
    }
}
