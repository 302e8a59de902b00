/*
 * Plain data holder for one group in a nested group list: name, record number, nesting level,
 * colour, box text, strike and subgroup flags, and a bit-field value of which the group list reads
 * bit 0x0020 to decide whether the group is folded.
 */
package com.obvavik.obvavik;

public class Groep { 
	private String iName;
	private int iRecordnr;
	private int iLevel;
	private int iColor;
	private String iBox;
	private boolean iStrike;
	private boolean iSubGroups;
	private int iGroepWaarde;
	
	/**
	 * Defaults before any setter runs: record number -2, level -1 and group value 1, so bit 0x0020
	 * starts clear.
	 */
	public Groep() {
		iRecordnr = -2;
		iLevel = -1;
		iGroepWaarde = 1;
	}
	
	public String getName() {
	   return iName;
	}
	public void setName(String Name) {
	   this.iName = Name;
	}
	
	public int getRecordnr() {
	    return iRecordnr;
	}
	public void setRecordnr(int Number) {
	    this.iRecordnr = Number;
	}
	
	public int getLevel() {
	   return iLevel;
	}
	public void setLevel(int Level) {
	   this.iLevel = Level;
	}
	
	public int getColor() {
	   return iColor;
	}
	public void setColor(int Color) {
	   this.iColor = Color;
	}
	
	public String getBox() {
	   return iBox;
	}
	public void setBox(String Box) {
	   this.iBox = Box;
	}
	
	public Boolean getStrike() {
	   return iStrike;
	}
	/**
	 * The Boolean argument is unboxed into a primitive field, so passing null here or to
	 * setSubGroups throws NullPointerException.
	 */
	public void setStrike(Boolean Strike) {
	   this.iStrike = Strike;
	}
	
	public Boolean getSubGroups() {
	   return iSubGroups;
	}
	public void setSubGroups(Boolean SubGroups) {
	   this.iSubGroups = SubGroups;
	}
	
	public int getGroepwaarde() {
	   return iGroepWaarde;
	}
	public void setGroepwaarde(int Waarde) {
	   this.iGroepWaarde = Waarde;
	}
}
