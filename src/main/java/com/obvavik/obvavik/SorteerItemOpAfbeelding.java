/*
 * Puts items with a picture before those without; within each kind the previous sortOrder decides.
 * For example, with a picture on o1 only, the result is 0−1 = −1, so o1 goes first.
 */
package com.obvavik.obvavik;

import java.util.Comparator;

// Levert afbeelding voor tekst en sortOrder het eerst.

public class SorteerItemOpAfbeelding implements Comparator<Item> {

    @Override
	public int compare(Item o1, Item o2) {
		int rank1 = 0;
		int rank2 = 0;
		if (o1.getPicture()) {rank1 = 1;}
		if (o2.getPicture()) {rank2 = 1;}
		if (rank1 != rank2) {return rank2-rank1;}
		else return o1.getSortOrder() - o2.getSortOrder();
	}

	
}
