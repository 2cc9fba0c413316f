/*
 * Shows a Google map with a saved route line, advisory markers, user-chosen marker layers and one
 * selectable traffic or tile overlay, and keeps its state in Globals fields it shares with other
 * code. onCreate restores the saved overlay index and queues the saved layers. When onResume's
 * async map request returns, setUpMap adds markers and listeners, runOverlaysCheck applies the
 * overlay, and loadNextLayer works through the layer queue one entry at a time. Each layer comes
 * from a local serialized cache or a background download, and addItems turns its advisories into
 * markers kept in loadedLayers under the layer's menu title. Service messages and the options menu
 * trigger refreshes, route clearing and the layer dialog.
 */
package com.mirotia.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.generic.AndroidItems;
import com.generic.Globals;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerDragListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.mirotia.GeoTalkCommon.InitGT;
import com.mirotia.Helpers.GMapLayer;
import com.mirotia.Helpers.Inrix;
import com.mirotia.Helpers.MapAdvisory;
import com.mirotia.Helpers.MapIntermediate;
import com.mirotia.Helpers.MapLayerLoad;
import com.mirotia.Helpers.MarkerDetailsLoad;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;
import org.joda.time.Days;

import static com.generic.Globals.*;

/**
 * GMap Activity
 * Provides map information displays
 * Uses Google Maps V2 functions and overlay methods to 
 * display ads, traffic and cameras from various vendors.
 */
public class GMap extends ActionBarActivityExt implements
		OnInfoWindowClickListener, OnMarkerDragListener {

	/** Map object from Google */
	private GoogleMap mMap;

	/** Google as tile overlay option */
	public static String GOOGLE_TRAFFIC = "GOOGLE";

	/** Inrix tile overlay option */
	public static String INRIX_QK_TRAFFIC = "INRIX";

	/** Zoom value fallback */
	int defaultZoom = 10;

	/**
	 * Advisories of the list most recently passed to addItems; replaced on every call.
	 */
	ArrayList<MapAdvisory> advList;

	CustomInfoWindowAdapter winInfoAdapter;

	/** Current location marker */
	Marker youMarker = null;

	/** INRIX loaded data */
	ArrayList<GroundOverlay> inrixStack = new ArrayList<GroundOverlay>();

	/** Bitmaps for INRIX data, needed for cleanup */
	ArrayList<Bitmap> inrixStackBMs = new ArrayList<Bitmap>();

	/** Name for advisory layer */
	final String advItem = "Advisories";

	/** Markers for the advisory list */
	ArrayList<Marker> advListM;

	/** Last marker clicked */
	Marker lastMarker = null;

	/** OVERLAY EXOPLAYER OBJECT */
	SimpleExoPlayer player;

	/** Marker layers titles */
	String[] layerTitles = null;
	
	/** Marker LAYERS SELECTED STATES */
	boolean[] layerPref = null;
	
	/** Loaded markers by layer*/
	ConcurrentHashMap<String, ArrayList<Marker>> loadedLayers = new ConcurrentHashMap<String, ArrayList<Marker>>();
	
	/** Layers waiting to be loaded */
	ArrayList<MapLayerLoad> loadLayerList;
	
	/** Refresh animation icon */
	MenuItem refreshMapIcon = null;
	
	/** Layers animation icon */
	MenuItem layersMapIcon = null;
	
	/** Menu items for map */
	Menu mapMenu;
	
	/** Help var for layers download */
	String lastLayerDone = "";

	// / <summary>
	// / Begin Create
	// / </summary>
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AndroidItems.getMapLayout());

		// Hands initItems a Messenger wrapping IncomingHandler, whose handleMessage below reacts
		// to message 1124 and passes other codes to the base handler.
		super.initItems(this, new Messenger(new GMap.IncomingHandler()));

		SharedPreferences prefs = getApplicationContext()
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Reset to -1 (nothing shown) so the first runOverlaysCheck sees a difference and applies
		// the restored overlay; when the restored index is also -1, nothing is applied.
		GMAP_LAST_OVERLAY_SHOWN = -1;
		
			try {
				// With no saved preference the current global value is kept; any failure is only
				// logged and also keeps that value.
				GMAP_ACTIVE_OVERLAY_ARRAY_POS = prefs.getInt(PREF_LAST_MAP_OVERLAY, GMAP_ACTIVE_OVERLAY_ARRAY_POS);
			}
			catch(Exception e){
				logIt("ERROR ON OVERLAY LOAD", "ERROR" + e.getMessage());
			}
		
		logIt("OVERLAY", "LOADED AS " + String.valueOf(Globals.GMAP_ACTIVE_OVERLAY_ARRAY_POS));
		Set<String> markerLayers = new HashSet<String>();
		loadLayerList = new ArrayList<MapLayerLoad>();
		try {
			markerLayers = prefs.getStringSet(
					PREF_MAP_MARKER_LAYERS, new HashSet<String>());
		} catch (Exception e) {
			logIt("ERROR ON MARKER LIST LOAD", "ERROR"
					+ e.getMessage());
		}

		// Saved entries are unique layer names, matched case-insensitively against mapLayers;
		// unknown names are dropped. Loading starts only once the map is ready, from
		// setUpMapIfNeeded.
		for (Object o : markerLayers) {
			String layerName = o.toString();
			for (int z = 0; z < mapLayers.length; z++) {
				if (mapLayers[z].getUniqueLayerName().equalsIgnoreCase(
						layerName)) {
					loadLayerList.add(mapLayers[z]);
					break;
				}
			}
		}

	}

	// / <summary>
	// / Show directions as map poly or showing no route established
	// / </summary>
	private void showDirectionsPolyline() {
		// Draws nothing without route points or before the map exists; the polyline goes into the
		// shared lastPolyline so clearing the route can remove it.
		if (ROUTE_POINTS != null) {
			if (mMap != null) {
				lastPolyline = mMap.addPolyline(new PolylineOptions()
						.addAll(ROUTE_POINTS)
						.width(GMAP_ROUTE_LINE_THICKNESS)
						.color(GMAP_ROUTE_LINE_COLOR));
			}
		}
	}

	/* DESTROY */
	@Override
	public void onDestroy() {
		Globals.logIt("DESTROY", "MAP");
		// Ground overlays are taken off the map first, then their backing bitmaps in inrixStackBMs
		// are recycled, and both lists are emptied.
		if (inrixStack != null) {
			for (int i = 0; i < inrixStack.size(); i++) {
				if (inrixStack.get(i) != null)
					inrixStack.get(i).remove();
			}
			inrixStack.clear();
		}

		if (inrixStackBMs != null) {
			for (int i = 0; i < inrixStackBMs.size(); i++) {
				if (inrixStackBMs.get(i) != null)
					inrixStackBMs.get(i).recycle();
			}
			if (inrixStackBMs != null)
				inrixStackBMs.clear();
		}

		if (mMap != null) {
			mMap.clear();
		}
		mMap = null;
		// Resetting the shown-overlay index means a later map instance treats its active overlay
		// as not yet shown and adds it again.
		GMAP_LAST_OVERLAY_SHOWN = -1;
		System.gc();

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, but the map is requested only while mMap is null, so a resume
		// after the map has arrived changes nothing here.
		setUpMapIfNeeded();
	}

	// / <summary>
	// / set up map/update if needed
	// / </summary>
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			((SupportMapFragment) getSupportFragmentManager().findFragmentById(
					AndroidItems.getMapView())).getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					// Check if we were successful in obtaining the map.
					if (googleMap != null) {
						// Order matters: setUpMap registers the Google traffic entry in
						// mapOverlays before runOverlaysCheck looks up the active index, and the
						// overlay is applied before queued layers start loading.
						mMap = googleMap;
						setUpMap();
						// Rotation is turned off only when a device token is present and
						// SHOW_INRIX_DATA is on.
						if (!INRIX_MOBILE_DEVICE_TOKEN.equalsIgnoreCase("")
								&& Globals.SHOW_INRIX_DATA) {
							logIt("GMAP", "DISABLE ROT");
							mMap.getUiSettings().setRotateGesturesEnabled(false);
						}
						runOverlaysCheck();
						loadNextLayer();
					}
				}
			});
		}
	}

	// / <summary>
	// / Back key detect
	// / </summary>
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back unbinds from the service before finishing and consumes the key; other keys go to
		// the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doUnbindService();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Add our current point marker
	 */
	// / <summary>
	// / add the current position marker and title
	// / </summary>
	private void addCurrentLocationMarker() {
		// Keeps at most one location marker: the old one is removed before a new one is placed at
		// LAST_LAT, LAST_LNG, centred on the point by the 0.5, 0.5 anchor. Needs mMap to be set.
		if (youMarker != null) {
			youMarker.remove();
			youMarker = null;
		}

		BitmapDescriptor mapIcon = BitmapDescriptorFactory
				.fromResource(AndroidItems.getCurLocIcon());

		youMarker = mMap.addMarker(new MarkerOptions()
				.position(new LatLng(LAST_LAT, LAST_LNG))
				.title("Your location").snippet("You are here").anchor(0.5f, 0.5f)
				.icon(mapIcon));
	}

	// / <summary>
	// / Start map processing to set up view and load needed details
	// / only sets up the things we need, doesn't extract json data here
	// / </summary>
	private void setUpMap() {

		showDirectionsPolyline();

		// The camera listener only logs the new target.
		mMap.setOnCameraChangeListener(new OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition position) {
				logIt("CAMERA CHANGE", "POS:"
						+ String.valueOf(position.target.latitude) + ","
						+ String.valueOf(position.target.longitude));

			}
		});

		/* hide zoom */
		mMap.getUiSettings().setZoomControlsEnabled(false);

		// Adds the default advisories from alMapAdv under the "Advisories" key, then the location
		// marker above them.
		addItems();
		/* add location item */
		addCurrentLocationMarker();

		winInfoAdapter = new CustomInfoWindowAdapter();

		mMap.setInfoWindowAdapter(winInfoAdapter);

		// Clicking the marker whose window is open closes it and stops. Otherwise the marker opens
		// a video popup or its info window and becomes lastOpenMarker. Returning true in every
		// case consumes the click, so the map's own centring and info window do not run.
		mMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker newMarker) {

				if (lastOpenMarker != null) {
					lastOpenMarker.hideInfoWindow();
					if (lastOpenMarker.equals(newMarker)) {
						lastOpenMarker = null;
						return true;
					}
				}

				if (newMarker != null) {

					// A fresh contents view is inflated for each click, so a video popup never
					// shares the adapter's reused views.
					if (!render(newMarker, getLayoutInflater().inflate(
							AndroidItems.getMapMarkerContentsLayout(), null))) {
						newMarker.showInfoWindow();
					}

					lastOpenMarker = newMarker;

					// ydiff is how many pixels the new camera centre sits above the marker, chosen
					// by screen density: low 100, medium 120, high 170, xhigh and xxhigh 220
					// (xhigh falls through into the xxhigh case). Any other density keeps 200 and
					// also moves the centre 40 pixels right.
					int ydiff = 400 / 2;
					int xdiff = 0;
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
					switch (metrics.densityDpi) {
					case DisplayMetrics.DENSITY_LOW:
						ydiff = 100;
						break;
					case DisplayMetrics.DENSITY_MEDIUM:
						ydiff = 120;
						break;
					case DisplayMetrics.DENSITY_HIGH:
						ydiff = 170;
						break;
					case DisplayMetrics.DENSITY_XHIGH:
						ydiff = 220;
					case DisplayMetrics.DENSITY_XXHIGH:
						ydiff = 220;
						break;
					default:
						xdiff = 40;
					}

					Projection proj = mMap.getProjection();
					LatLng markerPosition = newMarker.getPosition();
					// convert marker position to screen pixels
					Point markerPoint = proj
							.toScreenLocation(markerPosition);
					// shift the point by xdiff to the right and ydiff up on the screen
					Point newPoint = new Point(markerPoint.x + xdiff, markerPoint.y - ydiff);

					// The shifted pixel point is turned back into a coordinate and becomes the new
					// centre, so the marker ends up ydiff pixels below centre with room for the
					// window above it. Example: marker at pixel (500, 900) on a high-density
					// screen gives centre pixel (500, 730).
					LatLng displayPosition = proj.fromScreenLocation(newPoint);

					CameraUpdate cu = CameraUpdateFactory
							.newLatLng(displayPosition);

					mMap.animateCamera(cu);
				}
				return true;
			}
		});

		// This activity handles info window clicks; its drag callbacks are empty.
		mMap.setOnInfoWindowClickListener(this);
		mMap.setOnMarkerDragListener(this);
		mMap.setOnMapClickListener(new OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				// A tap on the map clears lastOpenMarker, so the next marker tap opens a window
				// instead of being taken as a close.
				lastOpenMarker = null;
			}
		});
		// Starts at LAST_LAT, LAST_LNG at defaultZoom, 10.
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAST_LAT,
				LAST_LNG), defaultZoom));

		// Registers Google's built-in traffic layer as a selectable overlay with a four-entry
		// legend. The contains check, which relies on GMapLayer's equality, decides whether a
		// repeated setUpMap adds a second entry.
		if (Globals.SHOW_GOOGLE_TRAFFIC) {
			if (mapOverlays != null) {
				GMapLayer gr = new GMapLayer("Google Traffic", "",
						GOOGLE_TRAFFIC, true);
				gr.addLegendItem("Fast", "84ca50");
				gr.addLegendItem("Below Average", "F07d01");
				gr.addLegendItem("Slow", "FF0000");
				gr.addLegendItem("Very Slow", "9E1313");
				if (!mapOverlays.contains(gr))
					mapOverlays.add(gr);
			}
		}

	}

	/**
	 * Shows the legend fragment as a dialog that cannot be cancelled with back or an outside
	 * touch.
	 */
	private void showLayerDialog() {
		// LayerLegendFragment
		android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		android.support.v4.app.DialogFragment newFragment = LayerLegendFragment
				.newInstance(12);
		newFragment.setCancelable(false);

		newFragment.show(ft, "dialog");
	}

	/**
	 * run to check if needed to load layer overlay online
	 * 
	 */
	public void runOverlaysCheck() {
		// Work is done only when the active index differs from the last applied one; -1 on either
		// side means no overlay.
		if (GMAP_ACTIVE_OVERLAY_ARRAY_POS != GMAP_LAST_OVERLAY_SHOWN) {

			// Takes down the previous overlay. Google traffic is switched off; any other tile
			// layer is removed from the map and its reference cleared. Needs mMap to be set.
			if (GMAP_LAST_OVERLAY_SHOWN != -1
					&& mapOverlays.get(GMAP_LAST_OVERLAY_SHOWN).isTileSetup()) {
				if (mapOverlays.get(GMAP_LAST_OVERLAY_SHOWN).getStrTileURL()
						.equalsIgnoreCase(GOOGLE_TRAFFIC)) {
					mMap.setTrafficEnabled(false);
				} else {
					if (mapOverlays.get(GMAP_LAST_OVERLAY_SHOWN) != null
							&& mapOverlays.get(GMAP_LAST_OVERLAY_SHOWN)
									.getThisLayer() != null) {
						mapOverlays.get(GMAP_LAST_OVERLAY_SHOWN).getThisLayer()
								.remove();
						mapOverlays.get(GMAP_LAST_OVERLAY_SHOWN).setThisLayer(
								null);
					}
				}

			}
			// Applies the new overlay. Google traffic is a map flag. The INRIX_QK_TRAFFIC entry
			// first runs an async initialisation and adds its tiles later. Any other URL becomes a
			// tile overlay stored on its GMapLayer so it can be removed when switched off.
			if (GMAP_ACTIVE_OVERLAY_ARRAY_POS != -1
					&& mapOverlays.get(GMAP_ACTIVE_OVERLAY_ARRAY_POS)
							.isTileSetup()) {
				if (mapOverlays.get(GMAP_ACTIVE_OVERLAY_ARRAY_POS)
						.getStrTileURL().equalsIgnoreCase(GOOGLE_TRAFFIC)) {
					mMap.setTrafficEnabled(true);
				} else if (mapOverlays.get(GMAP_ACTIVE_OVERLAY_ARRAY_POS)
						.getStrTileURL().equalsIgnoreCase(INRIX_QK_TRAFFIC)) {
					setUpInrixSpeedItems();
				} else {
					mapOverlays.get(GMAP_ACTIVE_OVERLAY_ARRAY_POS)
							.setThisLayer(
									tileOverlayRun(mapOverlays
											.get(GMAP_ACTIVE_OVERLAY_ARRAY_POS)
											.getStrTileURL()));
				}
			}
			// The index is recorded as shown and persisted so onCreate restores the same overlay
			// next time; commit's result is only logged.
			GMAP_LAST_OVERLAY_SHOWN = GMAP_ACTIVE_OVERLAY_ARRAY_POS;
			SharedPreferences prefs = getApplicationContext()
					.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			Editor edit = prefs.edit();
			logIt("OVERLAY", "SAVED AS " + String.valueOf(Globals.GMAP_ACTIVE_OVERLAY_ARRAY_POS));
			try {
				edit.putInt(PREF_LAST_MAP_OVERLAY,
						GMAP_ACTIVE_OVERLAY_ARRAY_POS);
			} catch (Exception e) {
				logIt("ERROR ON OVERLAY SAVE", "ERROR" + e.getMessage());
			}
			logIt("OVERLAY", "SAVE WAS " + String.valueOf(edit.commit()));
		}
	}

	/** Convert x,y to quad key */
	private String inrixXYToQuadKey(int tileX, int tileY, int levelOfDetail) {
		// Builds one base-4 digit per level, from the highest bit down: for the bit at that level,
		// x adds 1 and y adds 2. Example: x=3, y=5, level 3 gives digits 2, 1, 3, so the key is
		// "213"; level 0 gives an empty key.
		List<String> quadKey = new ArrayList<String>();
		for (int i = levelOfDetail; i > 0; i--) {
			int digit = 0;
			int mask = 1 << (i - 1);

			if ((tileX & mask) != 0)
				digit++;

			if ((tileY & mask) != 0) {
				digit++;
				digit++;
			}

			quadKey.add(String.valueOf(digit));
		}

		StringBuilder key = new StringBuilder();
		for (String str : quadKey)
			key.append(str);

		return key.toString();

	}

	/**
	 * Abstraction of map overlays loading to standalone
	 * 
	 * @param formattedURL
	 */
	private TileOverlay tileOverlayRun(final String formattedURL) {

		// Google traffic has no tiles of its own. It turns on the built-in layer and returns null,
		// so the caller stores no layer for it.
		if (formattedURL.equalsIgnoreCase(GMap.GOOGLE_TRAFFIC)) {
			mMap.setTrafficEnabled(true);
			return null;
		}

		if (formattedURL.equalsIgnoreCase(GMap.INRIX_QK_TRAFFIC)) {
			logIt("INRIX", "SET UP SPEED ITEMS");
		}
		// Tiles are requested as 256x256 pixel images, and each tile URL is built on demand.
		UrlTileProvider tp = new UrlTileProvider(256, 256) {
			@Override
			public URL getTileUrl(int x, int y, int zoom) {
				String s;
				// The INRIX_QK_TRAFFIC entry builds a quad-key URL. Any other entry is a format
				// string filled with x, y and zoom in that order; for example ".../%d/%d/%d.png"
				// with x=10, y=20 and zoom=7 gives ".../10/20/7.png".
				if (formattedURL.equalsIgnoreCase(GMap.INRIX_QK_TRAFFIC)) {
					String qktemp = inrixXYToQuadKey(x, y, zoom);

					s = Inrix.getInrixQuadKeyUrl(qktemp,
							zoom, getString(AndroidItems.getInrixSpeedBucket()),
							getString(AndroidItems.getInrixTileOpacity()));
					logIt("INRIX QUAD OUTPUT", s);
				} else {
					s = String.format(formattedURL, x, y, zoom);
				}

				// Returning null means no tile here, so zooms outside 5 to 25 stay blank.
				if (!checkTileExists(x, y, zoom)) {
					return null;
				}
				URL url;
				url = null;
				try {
					url = new URL(s);
				} catch (MalformedURLException e) {
					// An unparsable URL is rethrown as an AssertionError instead of being
					// returned.
					throw new AssertionError(e);
				}
				return url;
			}

			/** If no data at this tile set */
			private boolean checkTileExists(int x, int y, int zoom) {
				int lowLevelOfDetail = 5;
				int highLevelOfDetail = 25;
				if ((zoom < lowLevelOfDetail || zoom > highLevelOfDetail)) {
					return false;
				}

				return true;
			}
		};

		// With no map, no overlay is added and null is returned.
		if (mMap != null)
			return mMap.addTileOverlay(new TileOverlayOptions().tileProvider(tp));
		else
			return null;
	}

	private void setUpInrixSpeedItems() {

		logIt("INRIX", "START SETUPSPEEDITEMS");

		// The result is expected to be an Integer. Zero or more continues to the quadkey tile
		// layer; a negative value, or null when no token came, stops it.
		InitGT initTask = new InitGT(GMap.this) {

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				logIt("INRIX INIT", "DONE LOAD" + result);
				if (result != null && ((Integer) result) >= 0) {
					logIt("INCHECK","INRIX MAP LOAD CONTINUE");
					inrixInitializedQK();
				} else {
					logIt("INCHECK","INRIX MAP LOAD CANCELLED, NULL SEEN");
				}

			}
		};
		if (mMap != null) {
			// Starts only when a map exists, passing the north-east corner of the visible region
			// as latitude and longitude strings.
			initTask.execute("initInrixData", this, String.valueOf(mMap
					.getProjection().getVisibleRegion().latLngBounds.northeast.latitude),
					String.valueOf(mMap.getProjection()
							.getVisibleRegion().latLngBounds.northeast.longitude));
		}
	}

	/**
	 * Inrix was initialized continue run 1
	 * 
	 */
	private void inrixInitializedQK() {
		// Attaches the quad-key tile layer to whatever entry the active index names when
		// initialisation finishes.
		logIt("QUADKEY", "RAN");
		mapOverlays.get(GMAP_ACTIVE_OVERLAY_ARRAY_POS).setThisLayer(
				tileOverlayRun(INRIX_QK_TRAFFIC));
	}

	/** Add the default map associated advisories */
	private void addItems() {
		// The default advisories always use the "Advisories" key, set here before addItems reads
		// lastLayerDone.
		lastLayerDone = advItem;
		addItems(alMapAdv);
	}

	/** Add a generic layer collection to the map */
	private void addItems(ArrayList<MapAdvisory> paUseList) {
		advList = paUseList;
		advListM = new ArrayList<Marker>();
		// pending counts this call's icon downloads. Each finished download decrements it in
		// loadIcon, and iconsLoaded runs for this list and layer when it reaches zero. If nothing
		// needs downloading, markers are built at once.
		boolean didDown = false;
		final int[] pending = {0};
		// Only http or https icons missing from bitmapCache are downloaded; bundled icon names
		// need no download.
		if (advList != null) {
			for (int i = 0; i < advList.size(); i++) {
				if (advList.get(i).icon != null
						&& (advList.get(i).icon.indexOf("http://") > -1 || advList
								.get(i).icon.indexOf("https://") > -1)) {

					// remote icons not yet cached are downloaded first
					if (Globals.bitmapCache.get(advList.get(i).icon) == null) {
						logIt("MARKER", "LOAD: " + advList.get(i).icon);
						didDown = true;
						loadIcon(advList.get(i).icon, paUseList, lastLayerDone, pending);
						pending[0]++;
					}
				}
			}
		}
		if (!didDown) {
			iconsLoaded(paUseList, lastLayerDone);
		}

	}

	/**
	 * Builds one marker per advisory and stores the whole list under layerKey. A null list stores
	 * nothing, so that layer never appears in loadedLayers.
	 */
	private void iconsLoaded(ArrayList<MapAdvisory> advList, String layerKey) {
		if (advList != null) {
			ArrayList<Marker> markerList = new ArrayList<Marker>();
			for (int i = 0; i < advList.size(); i++) {
				BitmapDescriptor image = null;
				if (advList.get(i).icon != null) {

					if (advList.get(i).icon.indexOf("http://") > -1
							|| advList.get(i).icon.indexOf("https://") > -1) {
						image = BitmapDescriptorFactory.fromBitmap(Globals.bitmapCache
								.get(advList.get(i).icon));
					} else {
						if (advList.get(i).icon.equalsIgnoreCase("caution.png")
								|| advList.get(i).icon.equalsIgnoreCase("C")) {
							image = BitmapDescriptorFactory
									.fromResource(AndroidItems.getCautionIcon());
						} else if (advList.get(i).icon
								.equalsIgnoreCase("traffic.png")
								|| advList.get(i).icon.equalsIgnoreCase("T")) {
							image = BitmapDescriptorFactory
									.fromResource(AndroidItems.getTrafficIcon());
						} else if (advList.get(i).icon
								.equalsIgnoreCase("info.png")
								|| advList.get(i).icon.equalsIgnoreCase("I")) {
							image = BitmapDescriptorFactory
									.fromResource(AndroidItems.getInfoIcon());
						} else if (advList.get(i).icon
								.equalsIgnoreCase("planx.png")
								|| advList.get(i).icon.equalsIgnoreCase("X")) {
							image = BitmapDescriptorFactory
									.fromResource(AndroidItems.getPlanXIcon());
						} else if (advList.get(i).icon
								.equalsIgnoreCase("service.png")) {
							image = BitmapDescriptorFactory
									.fromResource(AndroidItems.getServiceIcon());
						} else if (advList.get(i).icon
								.equalsIgnoreCase("toll.png")) {
							image = BitmapDescriptorFactory
									.fromResource(AndroidItems.getTollIcon());
						} else if (advList.get(i).icon
								.equalsIgnoreCase("camicon.png")) {
							image = BitmapDescriptorFactory
									.fromResource(AndroidItems.getCamIcon());
						} else if (advList.get(i).icon
								.equalsIgnoreCase("slowdown.png")) {
							image = BitmapDescriptorFactory
									.fromResource(AndroidItems.getSlowdownIcon());
						} else if (advList.get(i).icon
								.equalsIgnoreCase("busicon.png")) {
							image = BitmapDescriptorFactory
									.fromResource(AndroidItems.getBusIcon());
						} else if (advList.get(i).icon
								.equalsIgnoreCase("trainicon.png")) {
							image = BitmapDescriptorFactory
									.fromResource(AndroidItems.getTrainIcon());
						} else if (advList.get(i).icon
								.equalsIgnoreCase("parkicon.png")) {
							image = BitmapDescriptorFactory
									.fromResource(AndroidItems.getParkingIcon());
						} else if (advList.get(i).icon
								.equalsIgnoreCase("dmsicon.png")) {
							image = BitmapDescriptorFactory
									.fromResource(AndroidItems.getDMSIcon());
						} else if (advList.get(i).icon
								.equalsIgnoreCase("cam32.png")) {
							image = BitmapDescriptorFactory
									.fromResource(AndroidItems.getCam32Icon());
						} else {
							image = BitmapDescriptorFactory
									.fromResource(AndroidItems.getTrafficIcon());
						}
					}
				} else {
					/* default to traffic icon */
					image = BitmapDescriptorFactory
							.fromResource(AndroidItems.getTrafficIcon());
				}

				if (image != null) {
					String tempTitle = advList.get(i).title;
					// A missing or empty title shows as "Advisory".
					if (tempTitle == null || tempTitle.equalsIgnoreCase(""))
						tempTitle = "Advisory";

					// Descriptions shorter than 20 characters get one space on each side per pass
					// until they are longer than 20; 17 becomes 19 and then 21, and exactly 20 is
					// left alone. The padded text is written back into the advisory.
					if (advList.get(i).desc.length() < 20) {
						while (advList.get(i).desc.length() <= 20) {
							advList.get(i).desc = " "
									+ advList.get(i).desc
									+ " ";
						}
					}

					logIt("MAPMARKER", "ADDING AT IS " + advList.get(i).lat
							+ "," + advList.get(i).lng + "!");
					// Coordinates are held as strings and parsed as floats here.
					Marker marker = mMap.addMarker(new MarkerOptions()
							.position(
									new LatLng(Float
											.parseFloat(advList.get(i).lat),
											Float.parseFloat(advList.get(i).lng)))
							.title(tempTitle).snippet(advList.get(i).desc)
							.icon(image));

					logIt("MAP",
							"SNIPPET IS " + advList.get(i).desc + "!");

					// The details object set as the tag is read back by render, the info window
					// adapter and onInfoWindowClick.
					if (advList.get(i).getMarkerDetails() != null) {
						marker.setTag(advList.get(i).getMarkerDetails());
					}
					markerList.add(marker);
				} else {
					logIt("MARKER", "WAS NULL");
				}
			}
			logIt("LAYER STORES","FOR " + layerKey);
			// Markers are stored under the key lastLayerDone held when addItems ran. The layers
			// dialog looks them up by menu title, and "Advisories" is the key for the default
			// advisories.
			loadedLayers.put(layerKey, markerList);
		}
	}

	/**
	 * Starts a "getAdImg" task for one icon. All tasks of one addItems call share its pending
	 * array, so the count covers that call alone.
	 */
	private void loadIcon(String paURL, final ArrayList<MapAdvisory> list, final String layerKey, final int[] pending) {
		InitGT iconTask = new InitGT(this) {

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);

				// The last download of the list to finish, whatever its order, is the one that
				// builds its markers.
				pending[0]--;
				logIt("MARKER", "DONE LOAD");
				if (pending[0] == 0)
					iconsLoaded(list, layerKey);

			}
		};
		iconTask.execute("getAdImg", paURL);
	}

	/**
	 * Returns true only when the marker's details carry a video URL and a popup with the player
	 * was shown; false tells the caller to open the normal info window.
	 */
	private boolean render(Marker marker, View view) {

		if (marker.getTag() != null) {

			final MarkerDetailsLoad mdl = ((MarkerDetailsLoad) marker.getTag());
			if (mdl != null && mdl.getVideoUrl() != null
					&& !mdl.getVideoUrl().equalsIgnoreCase("")) {
				Globals.logIt("CAMERA SEEN", "IN HERE");

				// The popup is full width, wraps its height and is focusable, so it takes input
				// while open.
				final PopupWindow popUp = new PopupWindow(view,
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
						true);

				// The player comes from the marker's details, bound to the view's PlayerView and
				// the popup, and is held in the player field until the popup closes.
				player = mdl.getLoadedVideoPlayer(this,
						(PlayerView) view
								.findViewById(AndroidItems.getMarkerExoplayer()),
						popUp);

				TextView titleUi = ((TextView) view
						.findViewById(AndroidItems.getMarkerInfoTitle()));
				titleUi.setText(marker.getTitle());
				TextView snippetUi = ((TextView) view
						.findViewById(AndroidItems.getMarkerInfoSnippet()));
				snippetUi.setText(marker.getSnippet());

				final ViewGroup root = (ViewGroup) getWindow().getDecorView()
						.getRootView();
				// The window is dimmed at 0.8 while the popup is open; dismissal removes the dim
				// and unhooks and releases the player.
				Globals.applyDim(root, 0.8f);
				popUp.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						Globals.clearDim(root);
						player.removeListener(mdl.getPlayerListener());
						player.setVideoListener(null);
						player.release();
						player = null;
					}
				});

				popUp.showAtLocation(view, Gravity.CENTER, 0, 0);

				// Any touch on the popup content closes it.
				view.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						popUp.dismiss();
						return true;
					}

				});
				return true;
			}
		}
		return false;

	}

	/** Called on info window click */
	@Override
	public void onInfoWindowClick(Marker clickedMarker) {
		// The callback below reads lastMarker, not the parameter, to reach the marker when the
		// text arrives.
		lastMarker = clickedMarker;
		if (clickedMarker.getTag() != null) {
			MarkerDetailsLoad markerDetails = (MarkerDetailsLoad) clickedMarker
					.getTag();
			if (markerDetails != null) {
				// The progress dialog appears only when details exist; every path from here ends
				// in showMarkerSnippetDialog, which hides it.
				this.showProgDialog("Loading details...");

				// Extra text is fetched at most once: without a text URL, or once isLoadedDetails
				// is true, the snippet is shown as it stands.
				if (markerDetails.getTextUrl().equalsIgnoreCase("")
						|| markerDetails.isLoadedDetails()) {
					showMarkerSnippetDialog(clickedMarker);
				} else {

					InitGT detailsTask = new InitGT(this) {

						@Override
						protected void onPostExecute(Object result) {
							super.onPostExecute(result);
							// On success the text is appended after a blank line and the details
							// are marked loaded, so later clicks do not append it again; a null
							// result still opens the dialog with the old snippet.
							if (result != null) {
								MarkerDetailsLoad mdl = (MarkerDetailsLoad) lastMarker
										.getTag();
								mdl.setLoadedDetails(true);
								lastMarker.setTag(mdl);
								lastMarker.setSnippet(lastMarker.getSnippet()
										+ "\n\n" + result.toString());
							}
							runOnUiThread(new Runnable() {
								public void run() {
									showMarkerSnippetDialog(lastMarker);
								}
							});
						}
					};
					detailsTask.execute("mapMarkerDataLoad", markerDetails);

				}
			} else {
				showMarkerSnippetDialog(clickedMarker);
			}
		} else {
			showMarkerSnippetDialog(clickedMarker);
		}
	}

	/** Show general dialog for marker info */
	private void showMarkerSnippetDialog(Marker marker) {
		hideProgDialog();
		Globals.showMsgDialog(marker.getTitle(), marker.getSnippet(), this,
				-1);

	}

	@Override
	public void onMarkerDrag(Marker marker) {

	}

	@Override
	public void onMarkerDragEnd(Marker marker) {

	}

	@Override
	public void onMarkerDragStart(Marker marker) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The layers item shows only when mapLayers is non-empty, the overlays item hides when
		// there are neither overlays nor legend icons, and clear-route hides while no route is
		// stored.
		getMenuInflater().inflate(AndroidItems.getMapMenuID(), menu);
		mapMenu = menu;
		if (mapLayers.length == 0)
			mapMenu.findItem(AndroidItems.getMapMenuLayerId()).setVisible(false);
		else 
			mapMenu.findItem(AndroidItems.getMapMenuLayerId()).setVisible(true);
		if (mapOverlays.size() == 0 && legendIcons.size() == 0) mapMenu.findItem(AndroidItems.getMapShowOverlays()).setVisible(false);
		MenuItem item = menu.findItem(AndroidItems.getMapClearRouteID());
		if (ROUTE_POINTS == null) {
			item.setVisible(false);
		}
		return true;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	private void refreshMapButtonClick(MenuItem item) {

		// Sends message 630 to the service. The spinning action view set here stays until
		// handleMessage receives 1124.
		sendMessageToService(630);
		if (item !=null){

			Animation rotation = AnimationUtils.loadAnimation(GMap.this,
					AndroidItems.getAnimatorSpin());
			rotation.setRepeatCount(Animation.INFINITE);
			ImageButton img = new ImageButton(this);
			img.setImageResource(AndroidItems.getICRefreshIcon());
			img.setAnimation(rotation);
			img.setBackgroundResource(0);
			refreshMapIcon = item;
			refreshMapIcon.setActionView(img);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == AndroidItems.getMapRefreshID()) {
			refreshMapButtonClick(item);
			return true;
		}else if (item.getItemId() == AndroidItems.getMapShowOverlays()) {
			showLayerDialog();
			return true;
		}  else if (item.getItemId() == AndroidItems.getMapClearRouteID()) {
			if (lastPolyline != null) {
				lastPolyline.remove();
				lastPolyline = null;
			}
			// Clearing the map removes every marker and overlay. The active overlay and the loaded
			// layers are put back here; the refresh that follows rebuilds the advisories and
			// starts the spinner.
			mMap.clear();
			GMAP_LAST_OVERLAY_SHOWN = -1;
			runOverlaysCheck();
			// Records whether a layer chain is already running before anything is requeued, so a
			// second chain is not started.
			boolean loading = loadLayerList.size() != 0;
			for (int i = 0; i < mapLayers.length; i++) {
				// Each layer still loaded is dropped from loadedLayers and queued once, so it is
				// reloaded onto the cleared map.
				if (loadedLayers.remove(mapLayers[i].getMenuTitle()) != null && !loadLayerList.contains(mapLayers[i]))
					loadLayerList.add(mapLayers[i]);
			}
			if (!loading)
				loadNextLayer();
			refreshMapButtonClick(mapMenu.findItem(AndroidItems.getMapRefreshID()));
			
			// Global route state is cleared after the map work, and then the dialog confirms it.
			Globals.ROUTE_POINTS = null;
			Globals.clearRouteInfo(this);
			Globals.showMsgDialog("Cleared Route",
					"Your saved route has been cleared.", GMap.this, -1);
			return true;
		} else if (item.getItemId() == AndroidItems.getMapMenuLayerId()) {
			/* add layer to list and parse */ 

			
			layersMapIcon = item;
			// A load that began before the menu existed shows its spinner now, which its end takes down.
			if (loadLayerList.size() != 0)
				showLayersLoadingAnimation();
			
			// Titles and ticks are built once per activity from mapLayers and the saved names;
			// later dialogs reuse layerPref as last updated.
			if (layerTitles == null){
				layerTitles = new String[mapLayers.length];
				layerPref = new boolean[mapLayers.length];
				for (int i = 0; i < mapLayers.length; i++){
					layerTitles[i] = mapLayers[i].getMenuTitle();
					layerPref[i] = false;
				}
				
				SharedPreferences prefs = getSharedPreferences(Globals.PREFS_NAME,
						Context.MODE_PRIVATE);
				

				Set<String> markerLayers = new HashSet<String>();
				try {
					markerLayers = prefs.getStringSet(Globals.PREF_MAP_MARKER_LAYERS, new HashSet<String>());
				}
				catch (Exception e){
					logIt("ERROR ON MARKER LIST LOAD","ERROR"+e.getMessage());
				}

				for(Object o:markerLayers){
					String layerName = o.toString();
					for (int i = 0; i < mapLayers.length; i++){
						if (mapLayers[i].getUniqueLayerName().equalsIgnoreCase(layerName)){
							layerPref[i] = true;
							break;
						}
					}
				}
			}
			
			// The tick listener is empty; ticks are read from the list view when Save is pressed.
			AlertDialog b = new AlertDialog.Builder(this)
			.setIcon(AndroidItems.getICRefreshIcon())
			.setTitle("Map Options")
			.setMultiChoiceItems(layerTitles, layerPref , new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {

				}
			})
			.setPositiveButton("Save", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					AlertDialog alert = (AlertDialog) dialog;
					SparseBooleanArray checked = alert.getListView().getCheckedItemPositions();
					Set<String> markerLayers = new HashSet<String>();
					// A non-empty queue is being loaded already, and that chain goes on to the
					// layers added here.
					boolean loading = loadLayerList.size() != 0;
					// keyAt gives a list position, which is also the mapLayers index because
					// layerTitles was built in that order; valueAt says whether that row is ticked
					// now.
					for (int i=0; i<checked.size(); i++){
						String thisLayer = alert.getListView().getAdapter().getItem(checked.keyAt(i)).toString();
						logIt("LAYER ITEM TO CHECK", "IS:" +thisLayer+" i:"+String.valueOf(i)+" keyAt:"+String.valueOf(checked.keyAt(i)));

						// A row ticked but not loaded is queued and saved. A row unticked but
						// loaded has its markers removed and its entry dropped. A row ticked and
						// already loaded is only saved.
						if (checked.valueAt(i) && loadedLayers.get(thisLayer)==null){
								logIt("LAYER ON", "FOR " + thisLayer);
								layerPref[checked.keyAt(i)] = true;
								for (int j = 0; j < mapLayers.length; j++){
									// Rows are matched to layers by menu title, ignoring case.
									if (thisLayer.equalsIgnoreCase(mapLayers[j].getMenuTitle())){
										if (!loadLayerList.contains(mapLayers[j]))
											loadLayerList.add(mapLayers[j]);
										markerLayers.add(mapLayers[j].getUniqueLayerName());
										break;
									}
								}
						} else if (!checked.valueAt(i) && loadedLayers.get(thisLayer)!=null){
							logIt("LAYER OFF", "FOR " + thisLayer);
							/* remove layer */
							/* remove markers, clear layer mapping */
							logIt("SAW LAYER","REMOVING MARKERS");
							ArrayList<Marker> removeList = loadedLayers.get(thisLayer);
							for (int j = 0; j < removeList.size(); j++){
								removeList.get(j).remove();
							}
							layerPref[checked.keyAt(i)] = false;
							logIt("REMOVE LAYER FROM MAPPING","FOR " + thisLayer);
							loadedLayers.remove(thisLayer);
						} else if (checked.valueAt(i)) {
							// still ticked and already loaded: stays saved
							markerLayers.add(mapLayers[checked.keyAt(i)].getUniqueLayerName());
						}
						
					}
					/* save pref markers */
					SharedPreferences prefs = getSharedPreferences(Globals.PREFS_NAME,
							Context.MODE_PRIVATE);
					Editor edit = prefs.edit();
					// The saved set replaces the earlier one, so the next onCreate queues exactly
					// these layers.
					edit.putStringSet(Globals.PREF_MAP_MARKER_LAYERS, markerLayers);
					edit.commit();
					// Starts loading any layers queued by this dialog. It does nothing if none
					// were queued or a load is already running.
					if (!loading)
						loadNextLayer();
				}
			})
			.show();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	private void showLayersLoadingAnimation(){
		// Looks the layers item up in the menu when it has not been clicked yet; does nothing
		// while there is no menu.
		if (layersMapIcon==null && mapMenu!=null)
			layersMapIcon = mapMenu.findItem(AndroidItems.getMapMenuLayerId());
		// A spinner is added only when none is showing, so repeated calls during one chain keep
		// the same one.
		if (layersMapIcon!=null && layersMapIcon.getActionView() == null) {
			logIt("ANIMATION FOR LAYERS", "BEGIN");
			
			Animation rotation = AnimationUtils.loadAnimation(GMap.this,
					AndroidItems.getAnimatorSpin());
			rotation.setRepeatCount(Animation.INFINITE);
			ImageButton img = new ImageButton(this);
			img.setImageResource(AndroidItems.getICRefreshIcon());
			img.setAnimation(rotation);
			img.setBackgroundResource(0);
			layersMapIcon.setActionView(img);
		}
	}
	
	/**
	 * Handles only the head of loadLayerList and calls itself again after removing it, so layers
	 * load one at a time in queue order until the list is empty.
	 */
	private void loadNextLayer() {
		logIt("PULL MAP LAYER", "LOAD NEXT LAYER");
			if (loadLayerList.size() != 0){
				showLayersLoadingAnimation();
				SharedPreferences prefs = getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
				String cacheStamp = prefs.getString(loadLayerList.get(0).getLocCacheTimeName(),"");
				DateTime now = new DateTime();
				// A missing stamp counts as the epoch, so the age is large and the layer is
				// fetched from the network. Stamps are millisecond strings written by
				// serializeLayerList.
				DateTime lastCache = (cacheStamp.equalsIgnoreCase(""))?new DateTime().withMillis(0):new DateTime().withMillis(Long.parseLong(cacheStamp));
				int daysDiff = Days.daysBetween(lastCache, now).getDays();
				logIt("CACHE SHOWS AS","DAYS: " + String.valueOf(daysDiff) + " COMPARED TO " + String.valueOf(loadLayerList.get(0).getCacheExpireInDays()));
				// Example: a cache written 3 days ago is reused when the layer expires after 7
				// days, but refetched when it expires after 3, because equal counts as expired.
				if (daysDiff >= loadLayerList.get(0).getCacheExpireInDays()){
				//load new info from web
					logIt("PULL LAYER FROM WEB", loadLayerList.get(0).getMenuTitle());
					InitGT layerTask = new InitGT(GMap.this) {
		
						@Override
						protected void onPostExecute(Object result) {
							super.onPostExecute(result);
							try {
								// A null result unticks the layer in layerPref; the saved
								// preference set is not changed here.
								if (result == null){
									/* kill request, remove from pref */
									for(int i = 0; i < mapLayers.length; i++){
										if (mapLayers[i].getMenuTitle().equalsIgnoreCase(loadLayerList.get(0).getMenuTitle())){
											layerPref[i] = false;
											break;
										}
									}
								} else {
									
									// Each item is tied to the head layer before becoming an
									// advisory; an empty result caches and shows nothing.
									MapIntermediate[] in = (MapIntermediate[]) result;
									ArrayList<MapAdvisory> ala = new ArrayList<MapAdvisory>();
									for (int i=0; i < in.length; i++){
										in[i].setLayer(loadLayerList.get(0));
										ala.add(in[i].getMapAdvisory());
									}
									
									//serialize this layer for cache
									if (ala.size() > 0){
										// The cache file and its time stamp are written before the
										// markers are added.
										serializeLayerList(GMap.this, loadLayerList.get(0).getLocCacheName(), loadLayerList.get(0).getLocCacheTimeName(), ala);
										// set only now, so advisory icons arriving meanwhile keep their own key
										lastLayerDone = loadLayerList.get(0).getMenuTitle();
										addItems(ala);
									}
								}
								// The head is removed only after its result is handled,
								// lastLayerDone is cleared, and the spinner stops once the queue
								// is empty.
								if (loadLayerList.size() > 0){
									loadLayerList.remove(0);
								}
								lastLayerDone = "";
								if (loadLayerList.size()==0 && layersMapIcon != null){
									logIt("ANIMATION FOR LAYERS", "END");
									layersMapIcon.getActionView().clearAnimation();
									layersMapIcon.setActionView(null);
								}
							}
							catch (Exception e){
								// Any failure while handling the result is logged, and the head is
								// dropped the same way so the chain still moves on.
								logIt("MLL", "ERROR:" + e.getMessage());
								if(loadLayerList != null){
									if (loadLayerList.size() > 0){
										loadLayerList.remove(0);
									}
									lastLayerDone = "";
									if (loadLayerList.size()==0 && layersMapIcon != null){
										logIt("ANIMATION FOR LAYERS", "END");
										layersMapIcon.getActionView().clearAnimation();
										layersMapIcon.setActionView(null);
									}
								}
							}
							
							// The next layer starts from inside this callback.
							loadNextLayer();
						}
					};
					layerTask.execute("loadMapLayer", loadLayerList.get(0));
					logIt("MAP LAYER","LOADCALLED");
				} else {
					//load from cache
					logIt("PULL LAYER FROM CACHE", loadLayerList.get(0).getMenuTitle());
					// The cache path runs at once: the key is set before addItems, the head is
					// removed and the recursion follows. A failed read gives null, so the layer
					// adds no markers.
					lastLayerDone = loadLayerList.get(0).getMenuTitle();
					
					ArrayList<MapAdvisory> ala;
					ala = deserializeLayerList(this,loadLayerList.get(0).getLocCacheName());
					
					loadLayerList.remove(0);
					addItems(ala);
					lastLayerDone = "";
					if (layersMapIcon != null && loadLayerList.size()==0){
						logIt("ANIMATION FOR LAYERS", "END");
						layersMapIcon.getActionView().clearAnimation();
						layersMapIcon.setActionView(null);
					}
					 loadNextLayer();
				}
			}
	}
	
	private void removeAdvisoryMarkers(){
		// Removes the markers stored under "Advisories"; the entry itself is left for addItems to
		// overwrite.
		ArrayList<Marker>markers= loadedLayers.get(GMap.this.advItem);
		if (markers!=null){
			for (int i = 0; i < markers.size(); i++){
				markers.get(i).remove();
			}
		}
	
	}
	
	/**
	 * Writes the list to a private app file with Java serialization, then stamps cacheLabel with
	 * the current time in milliseconds. The stamp is written only after the file write succeeds,
	 * and any I/O error returns false.
	 */
	private boolean  serializeLayerList(Context context, String fileName, String cacheLabel, ArrayList<MapAdvisory> list) {
		logIt("SAVE ARRAYLIST LAYER","TO "+fileName);
        try {
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(list);
            oos.close();
            fos.close();
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    		Editor edit = prefs.edit();
    		edit.putString(cacheLabel, String.valueOf(new Date().getTime()));
            edit.commit();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads back a list written by serializeLayerList with an unchecked cast. A missing file,
     * unreadable data or an unknown class gives null.
     */
    private ArrayList<MapAdvisory> deserializeLayerList(Context context, String fileName) {
    	logIt("LOAD ARRAYLIST LAYER","TO "+fileName);
        ObjectInputStream ois;
		try {
			FileInputStream fis = context.openFileInput(fileName);
			ois = new ObjectInputStream(fis);
	        ArrayList<MapAdvisory> data = (ArrayList<MapAdvisory>) ois.readObject();
	        ois.close();
	        return data;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
        return null;
    }
    
	/**
	 * Renders marker info windows from two inflated layouts that are reused for every marker.
	 * getInfoWindow always returns a view, so the map uses it for the whole window and does not
	 * call getInfoContents.
	 */
	class CustomInfoWindowAdapter implements InfoWindowAdapter {

		private final View mWindow;

		public View getmWindow() {
			return mWindow;
		}

		public View getmContents() {
			return mContents;
		}

		private final View mContents;

		private final RadioGroup mOptions = null;

		CustomInfoWindowAdapter() {
			mWindow = getLayoutInflater().inflate(
					AndroidItems.getMapMarkerWindowLayout(), null);
			mContents = getLayoutInflater().inflate(
					AndroidItems.getMapMarkerContentsLayout(), null);
		}

		

		@Override
		public View getInfoWindow(Marker marker) {

			// Rendering only while the window is not yet shown keeps the image download from
			// restarting when the callback below calls showInfoWindow to refresh the window.
			if (!marker.isInfoWindowShown()) {
				render(marker, mWindow);
			}
			return mWindow;

		}

		@Override
		public View getInfoContents(Marker marker) {

			if (!marker.isInfoWindowShown()) {
				render(marker, mContents);
			}
			return mContents;

		}

		private void render(final Marker marker, final View view) {
				TextView title = ((TextView) view
						.findViewById(AndroidItems.getMarkerInfoTitle()));
				TextView snippet = ((TextView) view
						.findViewById(AndroidItems.getMarkerInfoSnippet()));

				((ImageView) view.findViewById(AndroidItems.getMarkerInfoBadge()))
						.setVisibility(View.GONE);

				// The badge starts hidden; a non-empty image URL shows a placeholder and starts a
				// download.
				if (marker.getTag() != null) {

					MarkerDetailsLoad mdl = ((MarkerDetailsLoad) marker.getTag());
					if (mdl != null) {
						if (mdl.getImgUrl() != null){
							if (!mdl.getImgUrl().equalsIgnoreCase("")) {
								final ImageView img = (ImageView) view
										.findViewById(AndroidItems.getMarkerInfoBadge());
								img.setImageBitmap(BitmapFactory.decodeResource(
										getResources(), AndroidItems.getCamLoadingPH()));
	
								img.setVisibility(View.VISIBLE);
	
							
							
								InitGT imageTask = new InitGT(GMap.this) {
	
								@Override
									protected void onPostExecute(Object result) {
										super.onPostExecute(result);
										if (result != null) {
											Bitmap bm = (Bitmap) result;
	
											Globals.logIt("CAMERA IMG", "DONE LOAD");
											final ImageView img = (ImageView) view.findViewById(AndroidItems.getMarkerInfoBadge());
											img.setImageBitmap(bm);
											img.setVisibility(View.VISIBLE);
											// The loaded image is sized to 352 by 240 dp.
											// showInfoWindow redraws the window, which the map
											// otherwise keeps as a fixed snapshot.
											int dp352 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 352, getResources().getDisplayMetrics());
											int dp240 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, getResources().getDisplayMetrics());
											img.setLayoutParams(new LinearLayout.LayoutParams(dp352,dp240));
											marker.showInfoWindow();
											final int zoom = (int) mMap.getCameraPosition().zoom;
	
	
											// The camera moves north by 90 / 2^zoom degrees at the
											// current whole zoom, about 0.088 degrees at zoom 10,
											// to make room above the marker, and animates over 500
											// ms.
											LatLng newCenter = new LatLng(marker.getPosition().latitude + 90 / Math.pow(2, zoom), marker.getPosition().longitude);
											CameraUpdate update = CameraUpdateFactory.newLatLngZoom(newCenter, zoom);
											mMap.animateCamera(update, 500, null);
										} else {
	
											Globals.logIt("CAMERA IMG", "LOAD ERROR");
	
										}
	
									}
								};
								if (!mdl.getImgUrl().equalsIgnoreCase("")) {
									Globals.logIt("LOAD CAMERA", "FOR MARKER: "
											+ mdl.getImgUrl());
									try {
	
										// The "[INRIX_TOKEN]" placeholder in the URL is replaced
										// by the URL-encoded token; an encoding failure is only
										// logged and no download starts.
										imageTask.execute("getAdImg", mdl.getImgUrl().replace("[INRIX_TOKEN]", URLEncoder.encode(INRIX_MOBILE_SEC_TOKEN.result.token,"UTF-8")), "0");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								} else {
									((ImageView) view
											.findViewById(AndroidItems.getMarkerInfoBadge()))
											.setVisibility(View.GONE);
								}
							} else {
								((ImageView) view
										.findViewById(AndroidItems.getMarkerInfoBadge()))
										.setVisibility(View.GONE);
							}
						} else {
							((ImageView) view
									.findViewById(AndroidItems.getMarkerInfoBadge()))
									.setVisibility(View.GONE);
						}
					}
				}
				String titleThis = marker.getTitle();
				if (titleThis != null) {
					// Spannable string allows us to edit the formatting of the text.
					SpannableString titleText = new SpannableString(titleThis);
					titleText.setSpan(
							new ForegroundColorSpan(android.graphics.Color.RED), 0,
							titleText.length(), 0);
					title.setText(titleText);
				} else {
					title.setText("");
				}

				// Display snippet as a string.
				String snippetThis = marker.getSnippet();
				// Snippets of 12 characters or fewer show as empty.
				if (snippetThis != null && snippetThis.length()>12) {

					// Spannable string allows us to edit the formatting of the text.
					SpannableString snippetText = new SpannableString(
							snippetThis);
					snippetText.setSpan(new ForegroundColorSpan(
							android.graphics.Color.BLACK), 0,
							snippetText.length(), 0);

					snippet.setText(""+ snippetText);
				} else {
					snippet.setText("");
				}
			
		}
		
	}
	
	/**
	 * Message 1124 rebuilds the advisory and location markers and stops the refresh spinner; other
	 * codes go to the base handler, and a null message sends 630 to the service.
	 */
	class IncomingHandler extends ActionBarActivityExt.IncomingHandler{
		@Override
        public void handleMessage(Message msg) {
            if (msg!=null){
            	logIt("MAP GETTING MSG FROM SERVICE",String.valueOf(msg.what));
            	switch (msg.what) {
                case 1124:

                    // Old advisory markers are removed first so the rebuild, stored under the same
                    // key, does not leave the previous set on the map.
                    removeAdvisoryMarkers();
                    addCurrentLocationMarker();
                    addItems();
                    if (refreshMapIcon != null) {
                        logIt("LAYERS REFRESH", "GOING");
                        refreshMapIcon.getActionView().clearAnimation();
                        refreshMapIcon.setActionView(null);
                        refreshMapIcon = null;
                    }

                break;
	            default:
	                super.handleMessage(msg);
            	}
            }
            else{
            	sendMessageToService(630);
            }
        }
		
	}
}
