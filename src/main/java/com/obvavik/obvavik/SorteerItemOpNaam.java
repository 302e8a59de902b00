package com.obvavik.obvavik;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/*
 * Sorteer op naam houdt zich niet bezig met sortOrder.
 */
public class SorteerItemOpNaam implements Comparator<Item> {
     
	@Override
	public int compare(Item o1, Item o2) {
		 // Compares names with the default locale's collator. Equal names are not tie-broken by
		 // sortOrder.
		 Locale locale = Locale.getDefault();
		 Collator collator = Collator.getInstance(locale);
		 collator.setStrength(Collator.TERTIARY);
		 return collator.compare(o1.getName(), o2.getName());
	     	}
}
