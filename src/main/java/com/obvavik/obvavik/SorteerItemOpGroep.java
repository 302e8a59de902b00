/*
 * Puts groups before plain items. Within each kind, non-deleted items come before deleted ones;
 * non-deleted items follow ascending volgorde and deleted items follow descending days.
 */
package com.obvavik.obvavik;

import java.util.Comparator;

public class SorteerItemOpGroep implements Comparator<Item> {

     
	@Override
	public int compare(Item o1, Item o2) {
		int rank1 = 0;
		int rank2 = 0;
		if (o1.getGroup()) {rank1 = 1;}                 // 1=groep
		if (o2.getGroup()) {rank2 = 1;}                 
		if (rank1 == 1 && rank2 == 1) {   
			rank1 = 0;			
			rank2 = 0;
			if (!o1.getDeleted()) {rank1 = 1;}
			if (!o2.getDeleted()) {rank2 = 1;}
			if (rank1 == 1 && rank2 == 1) { 
				if (o1.getVolgorde() < o2.getVolgorde()) {rank1 = 1; rank2 = 0;} 
				else 
			    if (o1.getVolgorde() > o2.getVolgorde()) {rank1 = 0; rank2 = 1;}		
			} else if (rank1 == 0 && rank2 == 0) {
				if (o1.getDays() > o2.getDays()) {rank1 = 1; rank2 = 0;} 
				else 
			    if (o1.getDays() < o2.getDays()) {rank1 = 0; rank2 = 1;}
			}
		} else if (rank1 == 0 && rank2 == 0) {                                // niet groep
			rank1 = 0;			
			rank2 = 0;
			if (!o1.getDeleted()) {rank1 = 1;}
			if (!o2.getDeleted()) {rank2 = 1;}
			if (rank1 == 1 && rank2 == 1) { 
				if (o1.getVolgorde() < o2.getVolgorde()) {rank1 = 1; rank2 = 0;} 
				else 
			    if (o1.getVolgorde() > o2.getVolgorde()) {rank1 = 0; rank2 = 1;}		
			} else if (rank1 == 0 && rank2 == 0) {
				if (o1.getDays() > o2.getDays()) {rank1 = 1; rank2 = 0;} 
				else 
			    if (o1.getDays() < o2.getDays()) {rank1 = 0; rank2 = 1;}
			}
		}
		// The result is always −1, 0 or 1. For example, rank1 = 1 and rank2 = 0 gives −1, which
		// puts o1 first; equal ranks give 0.
		return rank2-rank1;
	}
}
