/*
 * Orders Dates by ascending getDays, then by ascending alarm time within the same day.
 */
package com.obvavik.obvavik;

import java.util.Comparator;

public class SorteerDatesOpTijd implements Comparator<Dates> {

	@Override
	public int compare(Dates o1, Dates o2) {
		if (o1.getDays() == o2.getDays())
		   return o1.getAlarmTime() - o2.getAlarmTime();
		else 
		   return o1.getDays() - o2.getDays();
	}

}
