/*
 * One help entry: a title, its text and whether the text is shown expanded, which starts false and
 * is switched by clicks in the help list.
 */
package com.obvavik.obvavik;

public class HulpItem {
	
	private String iTitel = "";
	private String iTekst = "";
	private boolean iZichtbaar = false;
	
	public HulpItem (){
	}

	public String getTitel() {
		return iTitel;
	}

	public void setTitel(String titel) {
		this.iTitel = titel;
	}

	public String getTekst() {
		return iTekst;
	}

	public void setTekst(String tekst) {
		this.iTekst = tekst;
	}

	public boolean getZichtbaar() {
		return iZichtbaar;
	}

	public void setZichtbaar(boolean zichtbaar) {
		this.iZichtbaar = zichtbaar;
	}


}
