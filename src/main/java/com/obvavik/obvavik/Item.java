/*
 * Data holder for one list entry. It holds record and parent numbers, flags for today, group,
 * selected, deleted, strike and picture, several counts, days, repeat, time and ordering values, a
 * picture path and an in-memory thumbnail. It has no logic: each field is read and written only
 * through its own getter and setter, and the defaults below hold until one is called.
 */
package com.obvavik.obvavik;

import android.graphics.Bitmap;
import android.graphics.Color;

// Model voor een item in de lijst
public class Item {
	// Recordnummer
	private int iRecordnr = -2;

	// Parent
	private int iParent = -2;

	// Item is wel/niet een today-Item
	private boolean iToday = false;

	// Item kan een folder omvatten
	private boolean iGroup = false;

	// kleur van de tekst
	private int iColor = Color.BLACK;

	// aangevinkt of niet
	private boolean iSelected = false;

	// Naam van het item
	private String iName = "";

	// Aantal items
	private int iAantal = 0;

	private int iPrilonr = 0;

	// Aantal per locatie
	private int iAantalPerLoc = 0;

	// Aantal dagen
	private int iDays = 0;

	// Verwijderd of niet
	private boolean iDeleted = false;

	// Herhaaloptie
	private int iRepeat = 0;

	// Volgorde
	private int iVolgorde = 0;

	// Doorstreep
	private boolean iStrike = false;

	// Hoeveelheid
	private int iQuantity = 1;

	// Tijdstip
	private int iTime = 0;

	// Sorteervolgorde
	private int iSortOrder = 0;

	// Heeft een afbeelding
	private boolean iPicture = false;

	// Path naar eventuele afbeelding
	private String iPath = "";

	// Thumbnail
	private Bitmap iThumbnail = null;


	/**
	 * Creates an item with record number and parent both -2, colour black, quantity 1, all other
	 * numbers 0, an empty name and path, no thumbnail, and every flag false.
	 */
	public Item() {
	}

	public String getName() {
		return iName;
	}

	public void setName(String name) {
		this.iName = name;
	}

	public int getRecordnr() {
		return iRecordnr;
	}

	public void setRecordnr(int number) {
		this.iRecordnr = number;
	}

	public int getParent() {
		return iParent;
	}

	public void setParent(int parent) {
		this.iParent = parent;
	}

	public boolean getToday() {
		return iToday;
	}

	public void setToday(boolean today) {
		this.iToday = today;
	}

	public boolean getGroup() {
		return iGroup;
	}

	public void setGroup(boolean group) {
		this.iGroup = group;
	}

	/**
	 * Black is the default; the list adapters draw a black item in the theme's text colour rather
	 * than black.
	 */
	public int getColor() {
		return iColor;
	}
	
	public int getRepeat() {
		return iRepeat;
	}
	public int getTime() {
		return iTime;
	}
	public int getVolgorde() {
		return iVolgorde;
	}

	public void setColor(int color) {
		this.iColor = color;
	}

	public boolean getSelected() {
		return iSelected;
	}

	/**
	 * Stores only the flag; the list adapters' checkbox listeners change selection on their Model
	 * objects, not here.
	 */
	public void setSelected(boolean selected) {
		this.iSelected = selected;
	}

	public int getAantal() {
		return iAantal;
	}

	public void setAantal(int aantalItems) {
		this.iAantal = aantalItems;
	}

	public int getPrilonr() {
		return iPrilonr;
	}

	public void setPrilonr(int pNummer) {
		this.iPrilonr = pNummer;
	}

	public int getAantalPerLoc() {
		return iAantalPerLoc;
	}

	public void setAantalPerLoc(int aantal) {
		this.iAantalPerLoc = aantal;
	}

	public int getDays() {
		return iDays;
	}

	public void setDays(int dagen) {
		this.iDays = dagen;
	}

	public boolean getDeleted() {
		return iDeleted;
	}

	public void setDeleted(boolean deleted) {
		this.iDeleted = deleted;
	}

	public void setRepeat(int rOptie) {
		this.iRepeat = rOptie;
	}
	
	public void setTime(int aTime) {
		this.iTime = aTime;
	}
	public void setVolgorde(int rVolgorde) {
		this.iVolgorde = rVolgorde;
	}
	public boolean getStrike() {
		return iStrike;
	}
	public void setStrike(boolean rStrike) {
		this.iStrike = rStrike;
	}
	public int getQuantity() {
		return iQuantity;
	}
	public void setQuantity(int rQuantity) {
		this.iQuantity = rQuantity;
	}
	public int getSortOrder() {
		return iSortOrder;
	}
	public void setSortOrder(int sortOrder) {
		this.iSortOrder= sortOrder;
	}
	public boolean getPicture() {
		return iPicture;
	}
	public void setPicture(boolean rPicture) {
		this.iPicture= rPicture;
	}
	public String getPath() {
		return iPath;
	}
	/**
	 * Stores the path as given; whether a picture is shown is kept separately in the picture flag.
	 */
	public void setPath(String rPath) {
		this.iPath= rPath;
	}

	/**
	 * Returns null until setThumbnail has been given a bitmap; the adapters treat null as "not
	 * loaded yet" and start a background load.
	 */
	public Bitmap getThumbnail() {
		return iThumbnail;
	}

	public void setThumbnail(Bitmap rThumbnail) {
		this.iThumbnail= rThumbnail;
	}

}
