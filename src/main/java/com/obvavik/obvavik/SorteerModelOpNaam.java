/*
 * Compares model names with the default locale's collator; tertiary strength treats differences in
 * case and accents as significant.
 */
package com.obvavik.obvavik;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class SorteerModelOpNaam implements Comparator<Model> {
	@Override
    public int compare(Model o1, Model o2) {
		 Locale locale = Locale.getDefault();
		 Collator collator = Collator.getInstance(locale);
		 collator.setStrength(Collator.TERTIARY);
		 return collator.compare(o1.getName(), o2.getName());  
	    } 
}
