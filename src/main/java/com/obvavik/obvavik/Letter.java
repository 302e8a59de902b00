/*
 * Plain holder pairing a letter string with an integer position; a new instance starts with an
 * empty string and position 0, and setName stores the letter.
 */
package com.obvavik.obvavik;

public class Letter {		// Letter met positie
	
	private String iLetter;
	private int iPositie;
	

	public Letter() {
		 this.iPositie = 0;
		 this.iLetter = "";
	}
	
	
	public String getLetter() {
		return iLetter;
	}
	

	public void setName(String name) {
		this.iLetter = name;
	}
	

	public int getPositie() {
		return iPositie;
	}


	public void setPositie(int position) {
		this.iPositie = position;
	}


}
