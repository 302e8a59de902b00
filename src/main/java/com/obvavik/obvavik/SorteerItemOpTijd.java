/*
 * Orders items by ascending getTime.
 */
package com.obvavik.obvavik;

import java.util.Comparator;

public class SorteerItemOpTijd implements Comparator<Item> {

	@Override
	public int compare(Item o1, Item o2) {
		return o1.getTime() - o2.getTime();
	}

}
