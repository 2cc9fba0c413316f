package com.mirotia.Helpers;

import java.io.Serializable;

/**
 * One row of a TextListing: a title, a subtitle and the URL of a preview image ("" for none).
 */
public class TextViewItem implements Serializable {
	private static final long serialVersionUID = 5519023325622776146L;

	/**
	 * Implemented by the items of a map layer so that they can be listed as text.
	 */
	public interface TextViewItemInterface {
		TextViewItem makeTextViewItem();
	}

	private String title, subtitle, imageUrl;

	public TextViewItem(String title, String subtitle, String imageUrl) {
		this.title = title;
		this.subtitle = subtitle;
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
