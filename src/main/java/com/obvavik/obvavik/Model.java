/*
 * Plain holder for one list row: name, selection flag, colour, strike flag, picture path and
 * thumbnail. The constructor starts it unselected, unstruck, black and with an empty picture path.
 */
package com.obvavik.obvavik;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Model {
	private String name;
	private boolean selected;
	private int color;
	private boolean strike;
	private String picturePath;
	/**
	 * Not set by the constructor, so getThumbnail returns null until setThumbnail is called.
	 */
	private Bitmap thumbnail;
	
	public Model( String name) {
		this.name = name;
		this.selected = false;
		this.color = Color.BLACK;
		this.strike = false;
		this.picturePath = "";
	}

	// Get Name
	public String getName() {
		return name;
	}

	// Set Name
	public void setName(String name) {
		this.name = name;
	}

	// Get Selected
	public boolean isSelected() {
		return selected;
	}

	// Set Selected
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	// Get Color
	public int getColor() {
		return color;
	}

	// Set Color
	public void setColor(int kleur) {
		this.color = kleur;
	}
	// Get Strike
	public boolean getStrike() {
		return strike;
	}

	// Set Strike
	public void setStrike(boolean streep) {
		this.strike = streep;
	}
	// Get picturepath
	public String getPicturePath() {
		return picturePath;
	}

	// Set picturepath
	public void setPicturePath(String afbeelding) {
		this.picturePath = afbeelding;
	}
	
	// Get thumbnail
	public Bitmap getThumbnail() {
		return thumbnail;
	}

	// Set thumbnail
	public void setThumbnail(Bitmap rThumbnail) {
		this.thumbnail = rThumbnail;
	}
}
