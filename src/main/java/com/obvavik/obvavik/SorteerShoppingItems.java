/*
 * Orders items by ascending volgorde. The result is reduced to −1, 0 or 1; for example, 3 against
 * 5 gives −1.
 */
package com.obvavik.obvavik;

import java.util.Comparator;

/*
 * Sorteert oplopend op volgorde.
 */

public class SorteerShoppingItems implements Comparator<Item> {
    @Override
	public int compare(Item o1, Item o2) {
		int rank1 = 0;			
		int rank2 = 0;
		if (o1.getVolgorde() < o2.getVolgorde()) {rank1 = 1; rank2 = 0;} 
		else 
	    if (o1.getVolgorde() > o2.getVolgorde()) {rank1 = 0; rank2 = 1;}		
		return rank2-rank1;
   }
}
