package com.obvavik.obvavik;

/**
 * One text colour of the colour sort order: the name is the preference key, the colour is the
 * ARGB value of the items, order is the default rank and html the CSS colour used in exports.
 */
public class TekstKleur {

	private final String iName;
	private final int iColor;
	private final int iOrder;
	private final String iHtml;

	public TekstKleur(String name, int color, int order, String html) {
		this.iName = name;
		this.iColor = color;
		this.iOrder = order;
		this.iHtml = html;
	}

	public String getName() {
		return iName;
	}

	public int getColor() {
		return iColor;
	}

	public int getOrder() {
		return iOrder;
	}

	public String getHtml() {
		return iHtml;
	}

}
