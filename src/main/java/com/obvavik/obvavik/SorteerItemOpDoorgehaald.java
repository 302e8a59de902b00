/*
 * Puts struck-through items first; within each kind the previous sortOrder decides. For example,
 * struck o2 versus unstruck o1 gives 1−0 = 1.
 */
package com.obvavik.obvavik;

import java.util.Comparator;

// Levert doorgehaald en daarna sortOrder het eerst.

public class SorteerItemOpDoorgehaald implements Comparator<Item> {

    @Override
	public int compare(Item o1, Item o2) {
		int rank1 = 0;
		int rank2 = 0;
		if (o1.getStrike()) {rank1 = 1;}
		if (o2.getStrike()) {rank2 = 1;}
		if (rank1 != rank2) {return rank2-rank1;}
		else return o1.getSortOrder() - o2.getSortOrder();
	}

	
}
