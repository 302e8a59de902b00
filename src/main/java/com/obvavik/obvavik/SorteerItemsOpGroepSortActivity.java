/*
 * Puts groups before plain items; within each kind the previous sortOrder decides, so relative
 * order is kept.
 */
package com.obvavik.obvavik;

import java.util.Comparator;

public class SorteerItemsOpGroepSortActivity implements Comparator<Item> {

	@Override
	public int compare(Item o1, Item o2) {
		
		int rank1 = 0;
		int rank2 = 0;
		if (o1.getGroup()) {rank1 = 1;}
		if (o2.getGroup()) {rank2 = 1;}
		if (rank1 != rank2) {return rank2-rank1;}
		else return o1.getSortOrder() - o2.getSortOrder();
	}
}
