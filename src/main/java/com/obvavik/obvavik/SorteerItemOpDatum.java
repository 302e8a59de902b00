/*
 * Orders items by ascending record number, so lower and older records come first.
 */
package com.obvavik.obvavik;

import java.util.Comparator;

/*
 *  Sorteer op oudsteeerst: gebruik recordnr.
 */

public class SorteerItemOpDatum implements Comparator<Item> {
    @Override
	public int compare(Item o1, Item o2) {
		return o1.getRecordnr() - o2.getRecordnr();  
	}
}
