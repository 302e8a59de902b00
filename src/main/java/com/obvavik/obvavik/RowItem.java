package com.obvavik.obvavik;

/**
 * One row of the navigation drawer: title, icon resource id (-1 when the row has none) and
 * whether the row is a menu option. Rows that are no option are headers and do nothing.
 */
public class RowItem {

	private final String iTitle;
	private final int iIcon;
	private final boolean iMenuOptie;

	public RowItem(String title, int icon, boolean menuOptie) {
		this.iTitle = title;
		this.iIcon = icon;
		this.iMenuOptie = menuOptie;
	}

	public String getTitle() {
		return iTitle;
	}

	public int getIcon() {
		return iIcon;
	}

	public boolean isMenuOptie() {
		return iMenuOptie;
	}

}
