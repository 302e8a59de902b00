/*
 * Orders strings alphabetically, ignoring case.
 */
package com.obvavik.obvavik;

import java.util.Comparator;

public class SorteerStringArrayOpNaam implements Comparator<String>{

	@Override
	public int compare(String o1, String o2) {
        return o1.compareToIgnoreCase(o2);
	
	}
}
