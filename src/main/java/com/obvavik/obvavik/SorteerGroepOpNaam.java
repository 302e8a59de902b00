package com.obvavik.obvavik;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/*
 * Sorteer Groepen op naam houdt zich niet bezig met sortOrder.
 */
public class SorteerGroepOpNaam implements Comparator<Groep> {
    @Override
	public int compare(Groep o1, Groep o2) {
    	 // TERTIARY strength distinguishes case and accents, so "a" and "A" do not compare equal.
    	 Locale locale = Locale.getDefault();
		 Collator collator = Collator.getInstance(locale);
		 collator.setStrength(Collator.TERTIARY);
		 return collator.compare(o1.getName(), o2.getName());  
	}
}
