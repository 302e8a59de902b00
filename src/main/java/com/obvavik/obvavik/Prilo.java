/*
 * Plain holder for three numbers (record, item and Perloc), each -1 until its setter is called.
 */
package com.obvavik.obvavik;

public class Prilo {
	private int iRecordnr = -1;
	private int iItemnr = -1;
	private int iPerlocnr = -1;
	
	public int getRecordnr() {
		return iRecordnr;
	}
	public void setRecordnr(int tiRecordnr) {
		iRecordnr = tiRecordnr;
	}
	public int getItemnr() {
		return iItemnr;
	}
	public void setItemnr(int tiItemnr) {
		iItemnr = tiItemnr;
	}
	public int getPerlocnr() {
		return iPerlocnr;
	}
	public void setPerlocnr(int tiPerlocnr) {
		iPerlocnr = tiPerlocnr;
	}
	
}
