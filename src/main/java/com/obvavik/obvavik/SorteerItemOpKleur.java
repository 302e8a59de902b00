package com.obvavik.obvavik;

import java.util.Comparator;

/* Kleur: heeft de hoofdprioriteit.
 * Op een gelijk niveau wordt gekeken naar sortOrder.
 */

public class SorteerItemOpKleur implements Comparator<Item> {

    @Override
	public int compare(Item o1, Item o2) {
		// Equal colours keep the previous sortOrder, otherwise the lower rank comes first. Every
		// item colour must be a key in kleurSorteerTabel.
		if (o1.getColor() == o2.getColor())

			return o1.getSortOrder() - o2.getSortOrder(); 
		else 
			   return   (SortList.kleurSorteerTabel.get(o1.getColor())).intValue()
					   - (SortList.kleurSorteerTabel.get(o2.getColor())).intValue();     	
	}
}
