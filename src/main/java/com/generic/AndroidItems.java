/*
 * Maps named static getters to Android resource ids from the library's generated R class, so
 * callers reach layouts, view ids, drawables, strings, arrays, menus, a raw sound, an animator and
 * a color through one class. It also holds one fixed numeric literal and two framework spinner
 * layouts. Every method is static, takes no arguments, holds no state and returns an int, so no
 * call order matters. The returned ints are handles, not data: each must be passed to the
 * platform's resource or view lookup to get the actual object.
 */
package com.generic;

import com.mirotia.GeotalkerLibrary.R;

/**
 * Has no fields and only static members, so an instance carries nothing; each getter returns one
 * constant at the moment of the call.
 */
public class AndroidItems {
    //define the layout and ids for various views in the project that may exhibit different names or configurations between apps

    //Main Activity
    public static int getShellLayout() {return R.layout.fragmentshell;}
    /**
     * Returns a view id, not a layout: it identifies a view only inside a hierarchy inflated from
     * a layout that declares it, and a findViewById lookup on any other hierarchy yields null.
     * This holds for every R.id getter in this class.
     */
    public static int getFragmentContainer() {return R.id.fragment_container;}

    //Text Listing Activity
    public static int getTextListingLayout() {return R.layout.textlist;}

    public static int getTextListingRecyclerView() {return R.id.rvTextList;}

    /**
     * A layout resource meant for an inflater, unlike the neighbouring getters, which return view
     * ids.
     */
    public static int getTextListingTitleWithSubtitleLayout() {return R.layout.titlewithsubtextview;}

    public static int getTextListingTitle() {return R.id.tvTitle;}

    public static int getTextListingSubtitle() {return R.id.tvSubtitle;}

    public static int getTextListingPreviewImage() {return R.id.ivPreview;}

    /**
     * Despite mentioning the activity title, this returns a view id, not a string resource that
     * holds the title text.
     */
    public static int getTextListingActivityTitle() {return R.id.txtTextViewTitle;}

    //Google Directions Fragment
    public static int getGDirectionsFragmentLayout() {return R.layout.gdirfragment;}

    public static int getGDirectionsFragmentSubmitBtn() {return R.id.load_directions;}

    public static int getGDirectionsFragmentCancelBtn() {return R.id.dir_cancel;}

    //Layer Legend Fragment
    public static int getMapLayerLegendLayout() {return R.layout.legendfragment;}

    /**
     * getMapShowOverlays and getMapOverlaysButtonId return two different ids, mapOverlays and
     * btnSaveOverlays; code that compares a clicked id has to use the one matching the view it
     * handles.
     */
    public static int getMapShowOverlays() {return R.id.mapOverlays;}
    public static int getMapOverlaysButtonId() {return R.id.btnSaveOverlays;}

    public static int getMapLayerLegendLinearLayout() {return R.id.llLegendMain;}

    public static int getGDirectionsFragmentFromText() {return R.id.from;}

    public static int getGDirectionsFragmentToText() {return R.id.to;}

    /**
     * Returns a drawable resource id, which must be resolved through the platform's drawable
     * lookup before it can be drawn.
     */
    public static int getInrixTrafficClosedPattern() {return R.drawable.closedinrixpattern;}

    /**
     * Returns the same id as getDirectionsRowLayoutID; if that view is renamed, both getters must
     * change together, or their callers would look up different views.
     */
    public static int getDrivModeDirLL() {return R.id.linLayDirections;}

    /**
     * A layout resource for an inflater, while the dr-prefixed getters after it return view ids.
     */
    public static int getDrawerItemLayout() {return R.layout.drawer_list_item;}

    public static int getDrLayoutIcon() {return R.id.dricon;}

    public static int getDrLayoutTitle() {return R.id.drtitle;}

    public static int getDrLayoutSubtitle() {return R.id.drsubtitle;}

    /**
     * getDrawerObj and getDrawerLayout return different ids, left_drawer and drawer_layout, which
     * name two separate views in the resources.
     */
    public static int getDrawerObj() {return R.id.left_drawer;}

    public static int getDrawerLayout() {return R.id.drawer_layout;}

    /**
     * Returns a string resource id, not the text; a Context or Resources lookup gives the
     * characters, and the id is passed unchanged wherever the platform asks for a string resource.
     */
    public static int getOpenDrawerStr() {return R.string.openDrawerDesc;}

    public static int getClosedDrawerStr() {return R.string.closedDrawerDesc;}

    public static int getClosedDrawerDrawable() {return R.drawable.ic_menu_moreoverflow_normal_holo_dark;}

    public static int getCloseButtonIcon() {return R.drawable.ic_menu_close_clear_cancel;}

    //InRIX
    public static int getInrixAppId() {return R.string.inrixAppId;}

    /**
     * Like the other R.string getters, this yields only an id; the value itself lives in the
     * string resources and is read through a string lookup.
     */
    public static int getInrixHashToken() {return R.string.inrixHashToken;}

    /**
     * Stored as a string resource, so any numeric use needs the caller to parse the resolved text.
     */
    public static int getInrixSpeedBucket() {return R.string.inrixTilesSpeedBucket;}

    /**
     * The opacity is also text; a non-numeric resource value would fail when the caller parses it,
     * not here.
     */
    public static int getInrixTileOpacity() {return R.string.inrixTileOpacity;}

    public static int getImgHelpBannerID() {return R.id.imgtemphelp;}

    /**
     * Returns a raw resource id; the sound file is packaged unprocessed and is read by handing
     * this id to a media player or a raw-resource stream lookup.
     */
    public static int getLocalBongSound() {return R.raw.bong;}

    public static int getMapMenuLayerId() {return R.id.mapLayers;}

    //audio icon in drawer
    public static int getDrawerAudioIcon() { return R.drawable.ic_go;}

    //settings icon in drawer
    public static int getDrawerSettingsIcon() { return R.drawable.perm_group_system_tools;}

    //map icon in drawer
    public static int getDrawerMapIcon() { return R.drawable.ic_dialog_map;}

    //emergency numbers icon in drawer
    public static int getDrawerEmerNumIcon() { return R.drawable.ic_emergency;}

    //contact us icon in drawer
    public static int getDrawerFeedbackIcon() { return R.drawable.ic_dialog_email;}

    //toll calculator icon in drawer
    public static int getDrawerTollCalcIcon() { return R.drawable.ic_menu_directions;}

    //detour layout
    public static int getDetourLayout() {return R.id.llDetourLayout;}

    public static int getDetourButtonPreview() {return R.id.btnDetourPreview;}

    public static int getDetourButtonGuidance() {return R.id.btnDetourGuidance;}

    public static int getAppIcon() { return R.drawable.icon;}

    //refresh icon used in optionsmenu on some devices
    public static int getICRefreshIcon() {return R.drawable.ic_menu_refresh;}

    public static int getICPreferencesIcon() {return R.drawable.ic_menu_preferences;}

    //used for nearby buttons
    public static int getENRedButton() {return R.drawable.red_button;}

    public static int getENYellowButton() {return R.drawable.yellow_button;}

    public static int getENBlueButton() {return R.drawable.blue_button;}

    public static int getENPurpleButton() {return R.drawable.purple_button;}

    public static int getCustomControlsButton() {return R.drawable.controls_button;}

    /**
     * Returns a color resource id, not an ARGB value; passing it to a method that expects a color
     * int would paint with the id's bits, so resolve it through the resources first.
     */
    public static int getActionBarColorResId() {return R.color.actionbarcolor;}

    /**
     * Returns an animator resource id; it has to be loaded with an animator inflater and given a
     * target before anything runs.
     */
    public static int getAnimatorSpin() {return R.animator.spin;}

    public static int getLastHeardLayoutID() {return R.id.linLayLastHeard;}

    public static int getExitingLayout() {return R.layout.exiting;}

    /**
     * getMainLayoutID and getMainAltLayoutID return two separate layouts; row ids marked as living
     * in only one of them resolve to null when looked up in the other's hierarchy.
     */
    public static int getMainLayoutID() {return R.layout.main;}

    public static int getMainAltLayoutID() {return R.layout.mainalt;}

    /**
     * Despite LayoutID in the name, this and the row getters after it return view ids from R.id,
     * not layouts, so they go to a view lookup and not to setContentView.
     */
    public static int getMainRowLayoutID() {return R.id.llMainSwitch;}

    public static int getAdvControlsRowLayoutID() {return R.id.llAdvControls;} //main

    public static int getAdvHorizControlsRowLayoutID() {return R.id.llAdvControlsHoriz;} //main

    public static int getCurStatusRowLayoutID() {return R.id.llCurrentStatus;} //mainalt

    /**
     * Returns the same id as getMainDetailsLinLayID; both name linLayDetails.
     */
    public static int getDetailsRowLayoutID() {return R.id.linLayDetails;}

    /**
     * Returns the same id as getDrivModeDirLL.
     */
    public static int getDirectionsRowLayoutID() {return R.id.linLayDirections;}

    //home screen layout
    public static int getHomeScreenMainLayout() {return R.id.llRoot;}

    public static int getHomeScreenBannerIV() { return R.id.ivTitleImg;}

    public static int getHomeScreenLayoutId() { return R.layout.home_screen;}
    public static int getHomeScreenTickerWebview() { return R.id.wvTicker;}
    /**
     * Named like a linear layout holder but returns the view id svMain; the kind of view behind
     * the id is set by the layout file, and any cast at the call site has to match it.
     */
    public static int getHomeMainLL() { return R.id.svMain;}
    public static int getHomeFootLL() { return R.id.llFoot;}
    public static int getSettingsMainLL() { return R.id.llMainSettings;}

    public static int get511PAFooter() { return R.drawable.footfoo; }

    //home screen titles and buttons
    public static int getHomeScreenTitleLinLay() { return R.id.llTitleRoot;}
    public static int getHomeScreenButtonLL() { return R.id.llButtonRoot;}

    public static int getHomeTopLayout() { return R.id.lltopbtn;}
    /**
     * The top and bottom rows each have two layout ids and two button ids; no getter takes an
     * index, so the second row or button is reached only through the getter ending in 2.
     */
    public static int getHomeTopLayout2() { return R.id.lltopbtn2;}

    public static int getHomeBottomLayout() { return R.id.llbotbtn;}
    public static int getHomeBottomLayout2() { return R.id.llbotbtn2;}

    public static int getHomeTopBtn() { return R.id.ButtonTop01;}
    public static int getHomeTopBtn2() { return R.id.ButtonTop02;}

    public static int getHomeBotBtn() { return R.id.ButtonBot01;}
    public static int getHomeBotBtn2() { return R.id.ButtonBot02;}

    //home screen footer items
    public static int getFootHomeBtn() {return R.id.btnHome; }
    public static int getFoot511Btn() {return R.id.btnDial511; }
    /**
     * Unlike getFootHomeBtn and getFoot511Btn beside it, this returns a drawable resource, not a
     * view id, so it cannot be used to find a footer button.
     */
    public static int getFootPATPBtn() { return R.drawable.foottttwolinesmaller; }

    //home screen additional buttons
    public static int getAdditlBtn1() { return R.id.additlBtn1; }
    /**
     * One fixed getter per additional button; since none takes an index, a fifth button needs its
     * own getter.
     */
    public static int getAdditlBtn2() { return R.id.additlBtn2; }
    public static int getAdditlBtn3() { return R.id.additlBtn3; }
    public static int getAdditlBtn4() { return R.id.additlBtn4; }

    //home screen graphics
    public static int getDrivModePD() { return R.drawable.drivmodepd; }
    public static int getMoreFeatPD() { return R.drawable.morefeatpd; }
    public static int getSettingsPD() { return R.drawable.settingspd; }
    public static int getTrafMapPD() { return R.drawable.trafmappd; }

    //webview
    public static int getWebViewLayout() { return R.layout.webviewact;}
    public static int getMainWebview() { return R.id.wvMain; }

    //additional functions
    public static int getAdditlFctsLayout() { return R.layout.additlfcts; }

    public static int getMapBackgroundResource() { return R.drawable.mapbackground; }

    /**
     * Each playback control has its own id; note that the skip getter returns ImageButtonNext and
     * the restart getter returns ImageButtonRefresh, so those are the names to match in the
     * layout.
     */
    public static int getMainPlayIBID() {return R.id.ImageButtonPlay;}

    public static int getMainPauseIBID() {return R.id.ImageButtonPause;}

    public static int getMainStopIBID() {return R.id.ImageButtonStop;}

    public static int getMainSkipIBID() {return R.id.ImageButtonNext;}

    public static int getMainRestartIBID() {return R.id.ImageButtonRefresh;}

    /**
     * Id of the radio group; asking a radio group for its checked button yields that child's id,
     * or -1 when none is checked, so the on and off ids below are plain ints to compare against.
     */
    public static int getMainMasterRBGroupID() {return R.id.rbMasterGroup;}

    public static int getMainMasterOnRBID() {return R.id.rbOn;}

    public static int getMainMasterOffRBID() {return R.id.rbOff;}

    /**
     * Returns the same id as getDetailsRowLayoutID.
     */
    public static int getMainDetailsLinLayID() {return R.id.linLayDetails;}

    /**
     * Returns a menu resource id for a menu inflater; item ids such as getMainMenuQuitItemID are
     * the values a selected menu item reports as its item id.
     */
    public static int getMainMenuID() {return R.menu.main_menu;}

    public static int getMapMenuID() {return R.menu.map_menu;}

    public static int getMainAdSpaceID() {return R.id.ad;} // in main,mainalt
    public static int getWhereAmILabelID() { return R.id.lblWhereAmI; } // in main, mainalt, maps
    public static int getWhereAmITitleID() { return R.id.lbWAITitle; } // in main, mainalt, maps
    public static int getWhereAmIDividerBottomID() { return R.id.waiDivBot; } // in main, mainalt, maps

    public static int getMainLLAdSpaceID() {return R.id.LLAd;}

    public static int getMainLLGoogleAdSpaceID() {return R.id.LLGoogleAds;}

    public static int getMainCurrentAdvLblID() {return R.id.lblCurrentFileText;}

    public static int getMainStatusTextLblID() {return R.id.lblStatusText;}

    /**
     * A layout resource, while getMainNetworkLossTextviewID is a view id that resolves only inside
     * a hierarchy built from a layout that declares it.
     */
    public static int getMainNetworkLossLayoutID() {return R.layout.network_loss;}

    public static int getMainNetworkLossTextviewID() {return R.id.txtNetLoss;}

    public static int getMainMenuQuitItemID() {return R.id.quit;}

    public static int getMainDirectionsBtnID() {return R.id.btnDirections;}

    public static int getMainAdvTitleID() {return R.id.lblPlayControls;}

    public static int getMainSwitchLblID() {return R.id.lblMainSwitch;}

    public static int getMainSwitchDescID() {return R.id.mainDesc;}

    public static int getAdvCtrlsLblID() {return R.id.lblAdvisoryControls;} // main

    public static int getMainAdvMapBtnID() {return R.id.btnAdvMap;}

    public static int getMainMenuHistoricalSectionID() {return R.id.linLayHistorical;}

    /**
     * Both map actions are view or menu item ids from R.id; clear route and refresh are separate
     * ids, so each handler matches exactly one of them.
     */
    public static int getMapRefreshID() {return R.id.mapRefresh;}

    public static int getMapClearRouteID() {return R.id.mapClearRoute;}

    public static int getCurLocIcon() {return R.drawable.ic_maps_indicator_current_position;}

    public static int getMainRemoteLaunchButton() { return R.id.btnRemoteLaunch; }

    public static int getScrollViewExtrasLayout() { return R.id.svExtras; }

    public static int getAdView() { return R.id.adView; }

    /**
     * Three separate regional background drawables; no getter here chooses between them, so the
     * caller picks which one applies.
     */
    public static int getLABackgroundMap() { return R.drawable.nolamapbackground; }

    public static int getNJBackgroundMap() { return R.drawable.njmapbackground; }

    public static int getWVBackgroundMap() { return R.drawable.wvmapbackground; }

    public static int getBtnMilesScroller() { return R.id.btnOpenMilesSpinner; }

    public static int getBtnTimeoutScroller() { return R.id.btnOpenRptSpinner; }

    public static int getBtnSlowdownPctScroller() { return R.id.btnOpenSlowSpinner; }

    //Log View Array
    public static int getLogLayoutID() {return R.layout.logs;}

    public static int getLogTextArea() {return R.id.logTextArea;}

    public static int getLogRefreshBtn() {return R.id.btnRefreshLog;}

    public static int getMainLogBtn() {return R.id.btnDebugLogs;}

    public static int getLogFeedbackSendBtn() {return R.id.btnFeedbackLog;}

    public static int getLogClearLogBtn() {return R.id.btnClearLog;}

    //Contact Us Array
    public static int getContactUsLayoutID() {return R.layout.contact;}

    /**
     * Two separate layouts share the fixed view ids below, so any id a caller looks up must be
     * declared in whichever layout was inflated, or the lookup returns null.
     */
    public static int getContactUsAltLayoutID() {return R.layout.contactalt;}

    public static int getContactUsSubmitButtonID() {return R.id.btnSubmitComment;}

    public static int getContactUsTxtNameID() {return R.id.txtName;}

    public static int getContactUsTxtCommentsID() {return R.id.txtComments;}

    public static int getContactUsLblResultID() {return R.id.lblResult;}

    public static int getContactUsTxtEmailID() {return R.id.txtEmail;}

    public static int getContactUsBtnReturnID() {return R.id.btnReturn;}

    public static int getContactUslblTitle() {return R.id.lbContactTitle;}

    public static int getContactUslblNote() {return R.id.lbFeedbackNote;}

    public static int getContactUsImgTitle() {return R.id.imgFeedbackIconMain;}

    public static int getContactUsAdditlBarBtn() {return R.id.btnFeedbackBar;}

    public static int getAdditlFctSV() { return R.id.afScrollView; }

    //Emerg Numbers Array
    public static int getEmerNumsLayoutID() {return R.layout.numbers;}

    public static int getEmerNumsDynamicLayoutID() {return R.id.LLNumbers;}

    public static int getEmerNumsIBReturnID() {return R.id.ibReturn;}

    public static int getEmerNumsLblTitleID() {return R.id.lbEmerNumTitle;}

    public static int getEmerNumsLblTapDialID() {return R.id.lbTapToDial;}

    //Map Array
    public static int getMapLayout() {return R.layout.map;}

    /**
     * Two separate layout resources; the marker view ids after them are found only in a view
     * inflated from a layout that declares them.
     */
    public static int getMapMarkerWindowLayout() {return R.layout.custom_info_window;}
    public static int getMapMarkerContentsLayout() {return R.layout.custom_info_contents;}
    public static int getMapView() {return R.id.mapview;}

    public static int getMarkerInfoBadge() {return R.id.badge;}
    public static int getMarkerInfoTitle() {return R.id.title;}
    public static int getMarkerInfoSnippet() {return R.id.snippet;}
    public static int getMarkerExoplayer() {return R.id.mrkExoPlayer;}
    public static int getMarkerPlayerProgress() {return R.id.vidProgress;}

    //Service States Array
    public static int getSvcStateLoadBtnID() {return R.id.linLayStateBtn;}

    //Settings Array
    public static int getSettingsTitleLblId() {return R.id.lblSettingsTitle;}

    public static int getSettingsAdvTypeInfoButtonID() {return R.id.btnAdvTypeInfo;}

    /**
     * Main and alternative settings layouts are separate resources; the settings view ids below
     * resolve only in a layout that declares them.
     */
    public static int getSettingsLayoutID() {return R.layout.settings;}

    public static int getSettingsAltLayoutID() {return R.layout.settingsalt;}

    public static int getSettingsScrollView() {return R.id.settingsScrollView;}

    public static int getSettingsStateBtnID() {return R.id.btnChooseStates;}

    public static int getSettingsStateBtnImgID() {return R.id.btnChooseStatesImg;}

    public static int getSettingsNotificationCBID() {return R.id.cbNotification;}

    public static int getSettingsSpeedCBID() {return R.id.cbSpeedRpt;}

    public static int getSettingsSpeedRtpHelpBtnID() {return R.id.btnSpeedRptHelp;}

    public static int getSettingsAllDirHelpBtnID() {return R.id.btnAllDirHelp;}

    public static int getSettingsViewEULABtnID() {return R.id.btnViewEULA;}

    public static int getSettingsDebugModeCBID() {return R.id.cbDebugMode;}

    public static int getSettingsDebugLblID() {return R.id.lblDebugID;}

    public static int getSettingsDebugTitleLblID() {return R.id.lblDebugTitle;}

    public static int getSettingsAllDirCBID() {return R.id.cbDirCalc;}

    /**
     * Returns an array resource id; the entries, and so the number of choices, come from the
     * resources and are read through a string array lookup.
     */
    public static int getSettingsReplayValsArr() {return R.array.replayVals;}

    public static int getSettingsMileRangeValsArr() {return R.array.mileRanges;}

    /**
     * The resource keeps its capital S, R.array.States, so renaming it means editing this line
     * even though the getter name does not change.
     */
    public static int getSettingsStatesArr() {return R.array.States;}

    public static int getSettingsAdvReplaySpinner() {return R.id.spinnerAdvTimeout;}

    public static int getSettingsAPAReplaySpinner() {return R.id.spinnerAPATimeout;}

    public static int getSettingsLocalRoadSpinner() {return R.id.spinnerNonIntMiles;}

    public static int getSettingsInterRoadSpinner() {return R.id.spinnerIntMiles;}

    public static int getSettingsSlowdownsPctSpinner() {return R.id.spinnerSlowdownPct;}

    /**
     * Library layouts for spinner rows, in contrast to the framework layouts returned at the end
     * of this class; only library layouts like these two can be restyled by the app's own
     * resources.
     */
    public static int getSettingsDropdownLayoutModified() {return R.layout.ssdi2;}

    public static int getSettingsDropdownLayoutModifiedBlackText() {return R.layout.ssdi2blacktext;}

    public static int getSettingsBtnSaveSettings() {return R.id.btnSaveSettings;}

    public static int getSettingsBtnSaveSettingsTop() {return R.id.btnSaveSettingsTop;}

    public static int getSettingsAdvTypesBtnID() {return R.id.btnChooseAdvTypes;}

    public static int getSettingsAdvTypesBtnImgID() {return R.id.btnChooseAdvTypesImg;}

    public static int getSettingsAdvBreakthroughCBID() {return R.id.cbAdvBreakthrough;}

    public static int getSettingsAdvRadiusLbl() {return R.id.lblAdvRadiusChoice;}

    public static int getSettingsTimeoutLabel() {return R.id.lblRptIntChoice;}

    public static int getSettingsSlowdownPctLbl() {return R.id.lblSlowdownPctChc;}

    public static int getSettingsAddRouteBtn() {return R.id.btnSetRoute;}

    public static int getSettingsViewRouteBtn() {return R.id.btnViewRoute;}

    public static int getSettingsClearRouteBtn() {return R.id.btnClearRoute;}

    public static int getSettingsRouteHelpBtn() {return R.id.btnRouteHelp;}

    public static int getSettingsRouteDirectionsBtn() {return R.id.btnDirectionsRoute;}

    //new location dialog for route
    public static int getSettingsRouteDirectionsTitle() {return R.id.lblRouteOptionsTitle;}
    public static int getSettingsRouteDirectionsLL() {return R.id.llRouteOptions;}
    public static int getRouteDirectionsCurLocCB() {return R.id.cur_loc_cb;}
    public static int getRouteDirectionsFromLocLbl() {return R.id.from_label;}

    public static int getSettingsNotifLayout() {return R.id.llNotif;}

    public static int getSettingsRadiusLL() {return R.id.LLRadius;}

    public static int getSettingsRepeatIntLL() {return R.id.LLRepeatInt;}

    public static int getSettingsSlowdownLL() {return R.id.LLSlowdown;}

    public static int getSettingsSpinnersLL() {return R.id.LLPrefSpinners;}

    /**
     * Text and values come from two separate array resources; nothing here ties their lengths or
     * order together, so an index taken from one matches the other only while the resources agree.
     */
    public static int getSlowdownsTextArray() {return R.array.slowdownPctText;}

    public static int getSlowdownsValuesArray() {return R.array.slowdownPctValues;}

    public static int getNotifName() {return R.string.NotifName;}

    public static int getNotifText() {return R.string.NotifText;}

    /**
     * Returns the string resource id that holds the web map address, not the address itself.
     */
    public static int getWebMapUrlText() {return R.string.webMapURL;}

    //Cross Launch
    public static int getCrossLaunchAudioIconIB() {return R.id.imgcrosslaunchaudio;}

    public static int getCrossLaunchAudioIcon2IB() {return R.id.imgcrosslaunchaudio2;}

    public static int getWazeIcon() {return R.drawable.wazeicon;}

    public static int getGMapsIconIcon() {return R.drawable.gmaps;}

    public static int getCautionIcon() {return R.drawable.caution;}

    public static int getTrafficIcon() {return R.drawable.traffic;}

    public static int getServiceIcon() {return R.drawable.service;}

    public static int getTollIcon() {return R.drawable.toll;}

    public static int getCamIcon() {return R.drawable.camicon;}

    public static int getPlanXIcon() {return R.drawable.planx;}

    public static int getInfoIcon() {return R.drawable.info;}

    public static int getSlowdownIcon() {return R.drawable.slowdown;}

    public static int getBusIcon() {return R.drawable.busicon;}

    public static int getTrainIcon() {return R.drawable.trainicon;}

    public static int getParkingIcon() {return R.drawable.parkicon;}

    public static int getDMSIcon() {return R.drawable.dmsicon;}

    public static int getCam32Icon() {return R.drawable.cam32;}

    public static int getCamLoadingPH() {return R.drawable.camisloading;}

    //Toll Calculator Array
    public static int getTCAxlesValsArr() {return R.array.axles;}

    /**
     * Like the height pair after it, the class display array and its values array are separate
     * resources; a position chosen in one maps to the other only while both list entries in the
     * same order.
     */
    public static int getTCClassesArr() {return R.array.classes;}

    public static int getTCClassesValuesArr() {return R.array.classesValues;}

    public static int getTCHeightsArr() {return R.array.height;}

    public static int getTCHeightsValuesArr() {return R.array.heightValues;}

    public static int getTollCalcLayout() {return R.layout.tollcalc;}

    public static int getTollCalcHeightSpinner() {return R.id.spinnerHeight;}

    public static int getTollCalcAxleSpinner() {return R.id.spinnerAxles;}

    public static int getTollCalcClassSpinner() {return R.id.spinnerClass;}

    public static int getTollCalcEndIntSpinner() {return R.id.spinnerEndInt;}

    public static int getTollCalcBeginIntSpinner() {return R.id.spinnerBeginInt;}

    /**
     * Four spinner layouts covering two sizes and two text colors; each is a distinct resource,
     * and no getter picks between them.
     */
    public static int getTollCalcSpinnerLayoutSmaller() {return R.layout.spinnerlayout;}

    public static int getTollCalcSpinnerLayoutNormal() {return R.layout.spinnernormal;}

    public static int getTollCalcSpinnerLayoutSmallerBlackText() {return R.layout.spinnerlayoutblacktext;}

    public static int getTollCalcSpinnerLayoutNormalBlackText() {return R.layout.spinnernormalblacktext;}

    public static int getTollCalcCalcButton() {return R.id.btnTCCalculate;}

    public static int getTollCalcTotalCash() {return R.id.lblTollTotalCash;}

    public static int getTollCalcDetailsCash() {return R.id.lblTollDetailsCash;}

    public static int getTollCalcTotalEZ() {return R.id.lblTollTotalEZ;}

    public static int getTollCalcDetailsEZ() {return R.id.lblTollDetailsEZ;}

    /**
     * Begin and end fields each have a loading container and a loaded container, four separate ids
     * in all.
     */
    public static int getTollCalcBeginIntLoad() {return R.id.linLayBeginIntLoad;}

    public static int getTollCalcBeginInt() {return R.id.linLayBeginInt;}

    public static int getTollCalcEndIntLoad() {return R.id.linLayEndIntLoad;}

    public static int getTollCalcEndInt() {return R.id.linLayEndInt;}

    public static int getTollCalcLoadResultsLL() {return R.id.linLayLoadTollResults;}

    public static int getTollCalcHeightLL() {return R.id.linLayHeight;}

    public static int getTollCalcScrollView() {return R.id.scrollTollCalc;}

    public static int getTollCalcResultsLL() {return R.id.LLResults;}

    public static int getTollCalcInfoLL() {return R.id.LLTollInfo;}

    public static int getTollCalcBtnNewToll() {return R.id.btnTCAnotherToll;}

    public static int getTollCalcLocLabel() {return R.id.lblTollDetailsWhere;}

    public static int getTollCalcLocLabelAdditional() {return R.id.lblTollDetailsType;}

    /**
     * Each open-spinner button getter is followed by its matching label getter; begin, end, class,
     * axle and height all follow this pairing.
     */
    public static int getTollCalcBtnBeginIntSpinOpen() {return R.id.btnOpenBeginIntSpinner;}

    public static int getTollCalcBtnBeginIntLbl() {return R.id.lblBeginIntChoice;}

    public static int getTollCalcBtnEndIntSpinOpen() {return R.id.btnOpenEndIntSpinner;}

    public static int getTollCalcBtnEndIntLbl() {return R.id.lblEndIntChoice;}

    public static int getTollCalcBtnClassSpinOpen() {return R.id.btnOpenClassSpinner;}

    public static int getTollCalcBtnClassLbl() {return R.id.lblClassChoice;}

    public static int getTollCalcBtnAxleSpinOpen() {return R.id.btnOpenAxlesSpinner;}

    public static int getTollCalcBtnAxleLbl() {return R.id.lblAxleChoice;}

    public static int getTollCalcBtnHeightSpinOpen() {return R.id.btnOpenHeightSpinner;}

    public static int getTollCalcBtnHeightLbl() {return R.id.lblHeightChoice;}

    /**
     * A literal written into the source rather than a generated R value, so it is the same in
     * every build. The notification manager treats a later notify with this id as an update of the
     * shown notification, and cancelling by this id removes it, so the number must stay unchanged
     * and distinct from any other notification id the app posts.
     */
    public static int getOngoingNotificationID() {return 88877789;}

    /**
     * Framework layout from android.R, not the library's R: it ships with the platform and cannot
     * be changed by the app's resources, and it is meant for the rows of an open spinner list.
     */
    public static int getSettingsDropdownLayout() {
        return android.R.layout.simple_spinner_dropdown_item;
    }

    /**
     * Framework layout for the collapsed spinner view, the counterpart of
     * getSettingsDropdownLayout; an array adapter takes this one at construction and the dropdown
     * layout separately.
     */
    public static int getSettingsSpinnerLayout(){
        return android.R.layout.simple_spinner_item;
    }
}
