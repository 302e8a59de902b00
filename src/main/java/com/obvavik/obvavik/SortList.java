/*
 * Shows the items of the current parent list (MainActivity.parent) and lets the user reorder them
 * with menu sort commands, then either write the new order to the database or discard it. onCreate
 * loads the items once, numbers them with volgordeVastleggen and binds them with toonItems. Each
 * sort command applies one comparator, renumbers sortOrder and rebinds the adapter. State is
 * shared through static fields: items survives recreation, kleurSorteerTabel is read by
 * SorteerItemOpKleur, and MainActivity statics carry the list context in and out. Both buttons,
 * and back, return to MainActivity with the same four intent extras.
 */
package com.obvavik.obvavik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class SortList extends Activity implements View.OnClickListener {
	private final static String KEY_INITIEEL = "initieel";
	private StableArrayAdapter adapterm;
	/**
	 * Static so a recreated instance reuses the list with its unsaved order; it is cleared
	 * whenever the screen is left.
	 */
	private static ArrayList<Item> items;
	private CustomListView listView;
	Button opslaan, annuleer;
	/**
	 * Becomes false after the first load and is saved in the bundle, so recreation skips reloading
	 * from the database.
	 */
	private boolean initieel = true;
	/**
	 * Maps an ARGB colour to its rank; SorteerItemOpKleur subtracts these ranks, so lower ranks
	 * sort first.
	 */
	public static HashMap<Integer, Integer> kleurSorteerTabel;
	SharedPreferences voorkeuren;
	TextView kopregel;

	

	 @SuppressLint("UseSparseArrays")

	@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
			 if (savedInstanceState != null) {
					initieel = savedInstanceState.getBoolean(KEY_INITIEEL);
				}
			 

	        themeUtils.onActivityCreateSetTheme(this);
	        setContentView(R.layout.activity_sort_list);
	        getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
	        // One density-independent pixel in real pixels, truncated by the cast (density 2.0
	        // gives 2, 1.5 gives 1); toonItems uses it as the divider height.
	        MainActivity.hoogte = (int)(getResources().getDisplayMetrics().density * 1);

			// knoppen instellen
			opslaan = (Button) findViewById(R.id.bSlOk);
			annuleer = (Button) findViewById(R.id.bSlAn);
			kopregel = (TextView) findViewById(R.id.tvslTitle);
			voorkeuren = getSharedPreferences(Constants.FILENAME, MODE_PRIVATE);
			// Must run before any colour sort; onRestart runs it again to pick up ranks saved in
			// SortListColorOrder.
			getKleurVolgorde();
			kopregel.setText(MainActivity.parentName);
			// initieel survives recreation, so a recreated screen reuses the static items list
			// instead of reloading it. Unsaved reordering is kept. After a process restart the
			// list is gone and is loaded again.
			if (initieel || items == null) {
	              initieel = false;
				getItems();
				// Sets each sortOrder to its list position; the tie-breaking comparators read
				// these values.
				volgordeVastleggen();
			    toonItems();
			} else {
				toonItems();
			}
			

			// annuleringsknop verwerken
			annuleer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {    
					// Discards the in-memory reordering without touching the database.
					items.clear();
					MainActivity.lijstKleur = Support.getLijstKleur(SortList.this, MainActivity.parent);  
					Intent terug = new Intent(SortList.this, MainActivity.class);
					terug.putExtra("sleutel1", MainActivity.parent);
					terug.putExtra("sleutel2", MainActivity.today);
					terug.putExtra("sleutel3", MainActivity.locaties);
					terug.putExtra("sleutel4", MainActivity.perloc);
					MainActivity.metIntentGestart = true; 
					startActivity(terug);
					finish();  
				}
			});
			
			
			/*********************************************************************************************************/
			//opslaaknop verwerken
			opslaan.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
			// Only writes when a sort command set changed; after the restore command it is false
			// again, so nothing is written.
			if (MainActivity.changed) {		
					Toast.makeText(SortList.this,getString(R.string.jma_0115), Toast.LENGTH_SHORT).show();  
					
					DataBase db1 = new DataBase(getApplicationContext());
					db1.open();
					// Passes the whole list with its renumbered sortOrder values plus the parent's
					// context so the database can store the new order.
					db1.update(items, MainActivity.parentIsPerloc, MainActivity.today,MainActivity.parent); 
					db1.close();
					MainActivity.changed = false;
				}
				items.clear();
				MainActivity.lijstKleur = Support.getLijstKleur(getApplicationContext(), MainActivity.parent); 
				Intent terug = new Intent(getApplicationContext(), MainActivity.class);
				terug.putExtra("sleutel1", MainActivity.parent);
				terug.putExtra("sleutel2", MainActivity.today);
				terug.putExtra("sleutel3", MainActivity.locaties);
				terug.putExtra("sleutel4", MainActivity.perloc);
				MainActivity.metIntentGestart = true;
				startActivity(terug);
				finish();
					
				}
			});
	    }
	
	/**************************************************************************/
	private void getKleurVolgorde() {
		
		// A fresh map on each call. The keys are the same twelve colours defined in
		// SortListColorOrder.readColors, and each default rank equals that colour's default
		// position there (blauw 0 … grijs 11).
		kleurSorteerTabel = new HashMap<Integer, Integer>();

		kleurSorteerTabel.put( 0xff0099cc, voorkeuren.getInt("blauw",0));
		kleurSorteerTabel.put( 0xffee1c24, voorkeuren.getInt("rood",1));
		kleurSorteerTabel.put( 0xffff8b02, voorkeuren.getInt("oranje",2));
		kleurSorteerTabel.put( 0xff00a651, voorkeuren.getInt("groen",3));
		kleurSorteerTabel.put( 0xff8c4013, voorkeuren.getInt("bruin",4));
		kleurSorteerTabel.put( 0xff044bfe, voorkeuren.getInt("donkerblauw",5));
		kleurSorteerTabel.put( 0xff00ff00, voorkeuren.getInt("lichtgroen",6));
		kleurSorteerTabel.put( 0xffff00ff, voorkeuren.getInt("magenta",7));
		kleurSorteerTabel.put( 0xff00ffff, voorkeuren.getInt("cyaan",8));
		kleurSorteerTabel.put( 0xfffff600, voorkeuren.getInt("geel",9));
		kleurSorteerTabel.put( 0xff000000, voorkeuren.getInt("normaal",10));
		kleurSorteerTabel.put( 0xffa1a1a1, voorkeuren.getInt("grijs",11));
		
	}  
	/**************************************************************************/
	private void getItems() {	
		DataBase info = new DataBase(getApplicationContext());
		info.open();
		// The item source depends on whether the parent is a perloc list.
		if (MainActivity.parentIsPerloc) {
			items = info.getItems2FromPrilo(MainActivity.parent);
		} else {
			items = info.getItems2(MainActivity.parent,false,false,MainActivity.today);
		}
		info.close();	
		// Items flagged as having a picture whose file no longer exists get the placeholder
		// thumbnail, so the row still shows an image.
		for (int i = 0; i < items.size(); i++) { 
	        if (items.get(i).getPicture()) {
	        	File checkFile = new File(items.get(i).getPath());
	        	if (!checkFile.exists()) {
	        		items.get(i).setThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.placeholder));	
	        	}	
	        } 
	 	}
		 
		  
	}
	/********************************************************************************************/
	
	private void toonItems() {
	    // A new adapter on each call also binds a list object that was replaced, as omkeren does.
	    adapterm = new StableArrayAdapter(this, R.layout.text_view, items); 
	    listView = (CustomListView) findViewById(R.id.Sl_Listview);
	    listView.setDivider( new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,StartActivity.dividerColors));
	    listView.setDividerHeight(MainActivity.hoogte);
	    listView.setAdapter(adapterm);   	
	}
		
	/********************************************************************************************/
	
	// Bewaar indien nodig de relevante instance variabelen.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_INITIEEL, initieel);
	  
	}
	
	/*
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sort_list, menu);
		return true;
	}
	
	/*
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) { 	
			case R.id.action_slkleurvolgorde: {
				// Rebinds the adapter before leaving; when SortListColorOrder closes, onRestart
				// reloads the colour ranks and refreshes the rows.
				toonItems();
				MainActivity.mItemSelected = -1;
				Intent i1 = new Intent(getApplicationContext(),SortListColorOrder.class);
				startActivity(i1);
				break;
			}
			case R.id.action_slopkleur: {
				// Sorts by colour rank and, for equal colours, by the previous sortOrder; e.g. a
				// red item (rank 1) with sortOrder 5 goes before an orange one (rank 2) with
				// sortOrder 0.
				Collections.sort(items, new SorteerItemOpKleur());
				volgordeVastleggen();  
		        MainActivity.changed = true;  
		        toonItems();	
		         break;	
			}
			 case R.id.action_slalfabetisch: {
				 Collections.sort(items, new SorteerItemOpNaam());
				 volgordeVastleggen(); 
		        MainActivity.changed = true;  
				 toonItems();
		         break;	
			 }
			 case R.id.action_sloudsteeerst: {
				 // Sorts by ascending record number, so older records come first.
				 Collections.sort(items, new SorteerItemOpDatum());  
				 volgordeVastleggen(); 
			     MainActivity.changed = true;  
				 toonItems();
		         break;	 
			 }
			 case R.id.action_slgroepeneeerst: {
				 Collections.sort(items, new SorteerItemsOpGroepSortActivity());    
				 volgordeVastleggen(); 
				 MainActivity.changed = true;  
				 toonItems();
		         break;	 
			 }
			 case R.id.action_sldoorgehaaldeerst: {
				 Collections.sort(items, new SorteerItemOpDoorgehaald());
				 volgordeVastleggen();
				 MainActivity.changed = true;  
				 toonItems();
				 break;
			 }
			 case R.id.action_slafbeeldingeneerst:  {
				 Collections.sort(items, new SorteerItemOpAfbeelding());
				 volgordeVastleggen(); 
				 MainActivity.changed = true;  
				 toonItems();
				 break;	 
			 }
			 case R.id.action_slomkeren: {
				 // Reverses, then renumbers: [A,B,C] becomes [C,B,A] with sortOrders 0, 1, 2.
				 omkeren();   
				 volgordeVastleggen(); 
				 MainActivity.changed = true;  
				 toonItems();
		         break;	  
			 }
			 case R.id.action_slherstel: {
					// Reloads the stored order from the database, dropping all reordering; changed
					// is reset so Opslaan will not write.
					getItems();
					volgordeVastleggen(); 
					
					MainActivity.changed = false;
			         toonItems();
			         break;	 
				 }
				case android.R.id.home:
						// Home behaves like back, which means cancel.
						onBackPressed();  
			         break;	
				default:
					return super.onOptionsItemSelected(item);
			}
		return true;
	}
	/**************************************************************************/
	private void volgordeVastleggen() {
		// Must follow every sort so the next tie-breaking comparator sees the current positions
		// rather than older ones.
		for (int i=0; i<items.size(); i++) {
			items.get(i).setSortOrder(i);
		}
	}	
	/**************************************************************************/
	private void omkeren() {
		
		// Builds a new reversed list and replaces the items reference, so the adapter has to be
		// rebuilt afterwards.
		ArrayList<Item> temp = new ArrayList<Item>();
		
		for (int i=0; i< items.size(); i++) {
			temp.add(i, items.get(items.size()-1-i));
		}
		items = temp;
	}
	/**************************************************************************/
	@Override
	public void onClick(View view) { 

	}
	/**************************************************************************/
	// Ga terug naar het hoofdscherm na herstel van de oorspronkelijke volgorde.
	@Override
	public void onBackPressed() {
		// Back runs the cancel handler, which already returns to MainActivity and finishes.
		annuleer.performClick();
        finish(); 
	}
	
	/**************************************************************************/
    /*
     * @see android.app.Activity#onRestart()
     */
	@Override
	protected void onRestart() {
		super.onRestart();
		getKleurVolgorde(); 
		// Runs when returning from the colour order screen; the rank table has just been rebuilt,
		// so the rows are refreshed.
		StableArrayAdapter.refresh(items);
		adapterm.notifyDataSetChanged(); 
	}

	/**************************************************************************/
	
}
