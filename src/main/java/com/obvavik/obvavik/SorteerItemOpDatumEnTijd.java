/*
 * Orders items by ascending getDays, then by ascending getTime within the same day.
 */
package com.obvavik.obvavik;

import java.util.Comparator;

public class SorteerItemOpDatumEnTijd implements Comparator<Item> {

	@Override
	public int compare(Item o1, Item o2) {
		if (o1.getDays() == o2.getDays())
		   return o1.getTime() - o2.getTime();
		else 
		   return o1.getDays() - o2.getDays();  

	}

}
