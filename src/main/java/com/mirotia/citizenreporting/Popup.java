/*
 * Shows a modal alert dialog whose buttons and content are picked by an integer type code, and for
 * the map type lets the user place the report location. One factory only configures the popup for
 * the caller to show; the other shows it at once through the given activity's support fragment
 * manager, with no button listeners. onCreateDialog reads the stored fields to build the dialog.
 * For the map type it centers a draggable marker on GenFct's last map point or last location, and
 * writes the chosen point into GenFct.currentReport and back into GenFct's map fields. The
 * embedded map fragment is removed from the activity on OK or on any key event.
 */
package com.mirotia.citizenreporting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class Popup extends DialogFragment{
    /**
     * Type codes read by onCreateDialog; any other value, including the int default 0 when setType
     * is never called, matches no case and yields an empty dialog.
     */
    public static final int DIALOG_REGULAR = -1;
    public static final int DIALOG_GOOG_PLAY_SERV = 10;
    public static final int DIALOG_EULA = 11;
    public static final int DIALOG_NOT_DRIVING = 13;
    public static final int DIALOG_LOCSEL_MAP = 76;
    public static final int DIALOG_ERROR = 99;

    private int type;
    private String msg;
    private String title;
    private DialogInterface.OnClickListener posClick;
    private DialogInterface.OnClickListener negClick;
    /**
     * Set only by the showing factory; when present, the map layout is inflated with its inflater
     * instead of the host activity's.
     */
    private FragmentActivity inFa = null;

    /**
     * Filled by the factory from inFa.getParent(), which is null unless inFa is embedded in a
     * parent activity, and replaced by onAttach with the host activity.
     */
    private Activity thisAct = null;

    public Popup(){
        msg = "";
        title = "";
        posClick = null;
        negClick = null;
    }

    /**
     * Configures without showing; the caller must call show itself.
     */
    public static Popup newPopup(String title,String msg, int type, DialogInterface.OnClickListener posClick, DialogInterface.OnClickListener negClick) {
        Popup p = new Popup();

        p.setTitle(title);
        p.setMsg(msg);
        p.setType(type);
        p.setPosClick(posClick);
        p.setNegClick(negClick);

        return p;
    }

    /**
     * Listeners are null, so buttons that take posClick or negClick just dismiss the dialog.
     */
    public static Popup newPopup(String title,String msg, int type, FragmentActivity inFa) {
        Popup p = new Popup();

        p.setTitle(title);
        p.setMsg(msg);
        p.setType(type);
        p.setPosClick(null);
        p.setNegClick(null);
        p.inFa = inFa;
        // When show fails here, the returned Popup is still configured but was never added, so the
        // caller holds an object that never appears.
        try {
            p.show(inFa.getSupportFragmentManager(),"popup_msg");
        } catch (IllegalStateException ise) {
            // showing after state save is not allowed; the popup is skipped
        }

        p.thisAct = inFa.getParent();

        return p;
    }

    @Override
    public void onAttach(Activity act) {

        super.onAttach(act);

        thisAct = act;

    }

    /**
     * Queries the same platform fragment manager that onCreateDialog uses for the map and removes
     * the fragment; does nothing if it is already gone.
     */
    private void clearMapFragment() {
        FragmentManager mFragmentManager = getActivity().getFragmentManager();
        Fragment fragment = mFragmentManager.findFragmentById(R.id.mapfragmentpopup);

        if (fragment != null) {
            mFragmentManager.beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater;
        View dialogView;
        switch (type){
            // Only this type wires OK to dismiss itself; the others pass the caller's listeners,
            // which may be null.
            case DIALOG_REGULAR:
                builder.setMessage(msg)
                        .setTitle(title)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User clicked OK button
                                Popup.this.dismiss();
                            }
                        });
                break;
            // setCancelable(false) here and in the following cases keeps back presses and outside
            // taps from closing the dialog, so one of the buttons must be used.
            case DIALOG_NOT_DRIVING:
                builder.setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton("OK", posClick)
                        .setNegativeButton("Cancel", negClick)
                        .setCancelable(false);
                break;
            case DIALOG_GOOG_PLAY_SERV:
                builder.setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton("Download", posClick)
                        .setNegativeButton("Cancel", negClick)
                        .setCancelable(false);
                break;
            case DIALOG_ERROR:
                builder.setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton("OK", posClick)
                        .setCancelable(false);
                break;
            case DIALOG_EULA:
                builder.setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton("I agree forever",posClick)
                        .setNegativeButton("I do not agree", negClick)
                        .setCancelable(false);
                break;
            case DIALOG_LOCSEL_MAP:
                // Both branches inflate the same layout; only the source of the inflater differs.
                if(inFa != null){
                    inflater = inFa.getLayoutInflater();
                    dialogView = inflater.inflate(R.layout.mappopup,null);
                }
                else{
                    inflater = getActivity().getLayoutInflater();
                    dialogView = inflater.inflate(R.layout.mappopup,null);
                }
                builder.setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User clicked OK button
                                clearMapFragment();
                            }
                        })
                        .setCancelable(false)
                        .setView(dialogView);

                // Runs for every key event, down and up, of any key; returning false leaves the
                // event to the dialog's normal handling.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        clearMapFragment();
                        return false;
                    }
                });

                // The map fragment is fetched from the activity's platform fragment manager, the
                // same one clearMapFragment removes it from.
                MapFragment mapFrag = (MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.mapfragmentpopup);
                mapFrag.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap mMap) {
                        // Clearing first drops markers left from an earlier opening of the same
                        // map.
                        if (mMap != null) {
                            //clear all markers
                            mMap.clear();
                            CameraPosition cp = null;
                            LatLng center = null;
                            float zoomMap = 15;

                            // Picks the center in this order: last dragged point, then last device
                            // location, then a fixed wide view. Example: lastMapLat 0 with
                            // lastMapLon 5 counts as unset, so the device location is used if
                            // known.
                            if (GenFct.lastMapLat != 0 && GenFct.lastMapLon != 0) {

                                center = new LatLng(GenFct.lastMapLat, GenFct.lastMapLon);
                            } else if (GenFct.lastLoc != null) {

                                center = new LatLng(GenFct.lastLoc.getLatitude(), GenFct.lastLoc.getLongitude());
                            } else {
                                zoomMap = 3;
                                center = new LatLng(39.0, -90.0);
                            }

                            // Bearing 0 keeps north up; animateCamera moves there smoothly rather
                            // than jumping.
                            cp = new CameraPosition.Builder().target(center).zoom(zoomMap).bearing(0).build();
                            // The my-location layer needs location permission granted beforehand;
                            // the Maps API throws SecurityException otherwise.
                            mMap.setMyLocationEnabled(true);
                            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            CameraUpdate cu = CameraUpdateFactory.newCameraPosition(cp);
                            mMap.animateCamera(cu);

                            // The center is stored at once so pressing OK without dragging still
                            // records a location on the report.
                            GenFct.currentReport.lat = String.valueOf(center.latitude);
                            GenFct.currentReport.lon = String.valueOf(center.longitude);

                            MarkerOptions opts = new MarkerOptions();

                            // Only a draggable marker raises the drag callbacks registered below.
                            opts.position(center).draggable(true)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.citrepmrk))
                                    .title("Report Location");
                            mMap.addMarker(opts);

                            mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                                @Override
                                public void onMarkerDragStart(Marker marker) {

                                }

                                @Override
                                public void onMarkerDrag(Marker marker) {

                                }

                                @Override
                                public void onMarkerDragEnd(Marker marker) {
                                    LatLng pt = marker.getPosition();
                                    Log.d("DRAGGED TO LAT", "VAL: " + String.valueOf(pt.latitude));
                                    Log.d("DRAGGED TO LON", "VAL: " + String.valueOf(pt.longitude));

                                    // Saving the drop point into GenFct also makes the next map
                                    // popup open centered on it, since both coordinates are then
                                    // usually nonzero.
                                    GenFct.currentReport.lat = String.valueOf(pt.latitude);
                                    GenFct.currentReport.lon = String.valueOf(pt.longitude);
                                    GenFct.lastMapLat = pt.latitude;
                                    GenFct.lastMapLon = pt.longitude;
                                }
                            });
                        }
                    }
                });

                break;

        }
        // An unrecognized type reaches here and produces a dialog with no title, message or
        // buttons.
        return builder.create();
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

    public int getType() {
        return type;
    }

    /**
     * Must be set before the dialog is created, since onCreateDialog reads it only then.
     */
    public void setType(int type) {
        this.type = type;
    }

    public DialogInterface.OnClickListener getPosClick() {
        return posClick;
    }

    public void setPosClick(DialogInterface.OnClickListener posClick) { this.posClick = posClick; }

    public DialogInterface.OnClickListener getNegClick() {
        return negClick;
    }

    public void setNegClick(DialogInterface.OnClickListener negClick) { this.negClick = negClick; }

    public FragmentActivity getInFa() {
        return inFa;
    }

    /**
     * May be null, or inFa's parent, until onAttach has run.
     */
    public Activity getThisAct() {
        return thisAct;
    }

}
