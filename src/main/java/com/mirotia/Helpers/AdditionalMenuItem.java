package com.mirotia.Helpers;

// Class used for the list of additional menu items to display on the drawer menu.
public class AdditionalMenuItem {
	
	/**
	 * Fields have package access, so code in com.mirotia.Helpers can change them without going
	 * through the setters.
	 */
	String title = "";
	String subTitle = "";
	Class intentClass;
	int iconId;
	String intentInfo = "";
	boolean inAdditionalActivity = false; // is the class an additional activity that is pushed onto the view stack?
	boolean inDrawer = false; // is the menu item in the drawer menu.
	String tagColorHexCode = "";
			
	Object objIntentData; // used to pass any sort of data as part of the intent onto the corresponding activity.

	/**
	 * Arguments are stored as given with no null check. A null title or subTitle replaces the ""
	 * default.
	 */
	public AdditionalMenuItem(String title, String subTitle, Class intentClass, int iconId,  String intentInfo, boolean inAdditionalActivity, boolean inDrawer, String tagColorHexCode, Object objIntentData) {
		this.title = title;
		this.subTitle = subTitle;
		this.intentClass = intentClass;
		this.iconId = iconId;
		this.intentInfo = intentInfo;
		this.objIntentData = objIntentData;
		this.inAdditionalActivity = inAdditionalActivity;
		this.inDrawer = inDrawer;
		this.tagColorHexCode = tagColorHexCode;
	}
	
	public AdditionalMenuItem(String title, String subTitle, Class intentClass, int iconId, String intentInfo, boolean inAdditionalActivity, boolean inDrawer) {
		// Passes "" for the tag colour and null for the intent data. Items built this way return
		// null from getObjIntentData, so readers must handle null.
		this(title, subTitle, intentClass, iconId, intentInfo, inAdditionalActivity, inDrawer, "", null);
	}

	public String getTagColorHexCode() {
		return tagColorHexCode;
	}

	public void setTagColorHexCode(String tagColorHexCode) {
		this.tagColorHexCode = tagColorHexCode;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public Class getIntentClass() {
		return intentClass;
	}

	public void setIntentClass(Class intentClass) {
		this.intentClass = intentClass;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public String getIntentInfo() {
		return intentInfo;
	}

	public void setIntentInfo(String intentInfo) {
		this.intentInfo = intentInfo;
	}

	public boolean isInAdditionalActivity() {
		return inAdditionalActivity;
	}

	public void setInAdditionalActivity(boolean inAdditionalActivity) {
		this.inAdditionalActivity = inAdditionalActivity;
	}

	public boolean isInDrawer() {
		return inDrawer;
	}

	public void setInDrawer(boolean inDrawer) {
		this.inDrawer = inDrawer;
	}

	public Object getObjIntentData() {
		return objIntentData;
	}

	public void setObjIntentData(Object objIntentData) {
		this.objIntentData = objIntentData;
	}
	
	
	
}
