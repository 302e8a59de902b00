/*
 * Shows a list of stored items over a chosen period of day numbers. In day mode the list is flat,
 * with a date heading row inserted before each new day. In group mode it shows one level of the
 * group tree, and the user can move up and down through groups. onCreate picks the mode and the
 * group. toonLijst then maps the period code to a toonX method, which computes a begin/end day
 * range, loads rows through getItems and hands them to toonItemsDag or toonItemsGroep. Mode,
 * period and group are kept in static fields and in MainActivity statics, so that relaunching this
 * activity with a plain Intent keeps them.
 */
package com.obvavik.obvavik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

/**
 * The interface's onClick is empty; every button gets its own listener in onCreate.
 */
public class Archief extends Activity implements View.OnClickListener {
		
		Button done;
		Button groepen;
		Button dagen;
		Button header;
		private RelativeLayout groepRegel;
		TextView groepsnaam;
		TextView ondersteRegel;
		private ImageView groepTypeIcon;
		TextView lijn;
		View groepOpties;
		RadioGroup groep;
		RadioButton rb1;
		RadioButton rb2;
		private SharedPreferences.Editor editor;
		private static final String KEY_GROEPENAAN = "groepflag";
		private static final String KEY_PERIODE = "periodecode";
		 
		/**
		 * True for group mode, false for day mode. It is static so it survives the relaunches done
		 * by the dagen, groepen, back and restore-all paths, and it is also saved in the instance
		 * bundle.
		 */
		private static boolean groepenAan = false;
		/**
		 * Period code, chosen in onOptionsItemSelected: 0 for action_a_vandaag, 1 for gisteren, 2
		 * for dezeweek, 3 for vorigeweek, 4 for dezemaand, 5 for vorigemaand, 6 for alledagen.
		 * toonLijst and toonPeriode do nothing for other values.
		 */
		private static int periode = 0;
		SharedPreferences voorkeuren;
		/**
		 * When true, onCreate reads the group record number from extra "sleutel1" and filters the
		 * static groepItems instead of querying by period. It is set before a relaunch and reset
		 * to false by every other navigation path.
		 */
		public static boolean vanuitAdapterGestart = false;
		/**
		 * Record number of the group being shown. 0 is the top level and shows the algemeen_0020
		 * name. It is static and is reset to 0 when leaving through done or groepen.
		 */
		private static int aParent = 0;
		public static Item parentItem;
		String parentNaam;
		/**
		 * All rows of the last group-mode getItems call, ancestors included. A later launch with
		 * vanuitAdapterGestart reuses it, so it must be filled before such a launch.
		 */
		public static ArrayList<Item> groepItems;
		
		// Informatiescherm
		View iDetails;
		TextView idItem;
		TextView idGewist;
		TextView idGroep;
		TextView idVandaag;
		TextView idPersonen;
		TextView idLocaties;
		
		/**
		 * Day-number range passed to getItems. Both ends are inclusive, going by how each toonX
		 * method computes them.
		 */
		private int begin = 0;
		private int eind = 0;
		private int day = 0;
		private Calendar calendar;
		private int nu = 0;
		private ArchiefDagArrayAdapter adapterm;
		private ArchiefGroepArrayAdapter adapterg;
		private CustomListView listView;
		private ArrayList<Item> items;
		private int groepWaarde = 0;
		
		/**
		 * Record numbers of shopping-list groups. Day mode hides items whose parent is in this
		 * list.
		 */
		private ArrayList<Integer> shoppingLists;
		private boolean shoppingList = false;
		View lijn1;
		View lijn2;
		/**
		 * Day number saved in onPause. onRestart compares against it to notice that the date has
		 * changed.
		 */
		private int checkDagen;

		@SuppressLint("NewApi")
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A restored bundle overrides the static mode and period. A fresh start keeps whatever
			// the statics already hold.
			if (savedInstanceState != null) {
			    groepenAan = savedInstanceState.getBoolean(KEY_GROEPENAAN);
			    periode = savedInstanceState.getInt(KEY_PERIODE);
			}
			
			voorkeuren = getSharedPreferences(Constants.FILENAME, MODE_PRIVATE); 
			
	    	// Theme index, defaulting to 3. It indexes every Constants colour array below, so it
	    	// must be set before those lookups.
	    	themeUtils.sTheme = voorkeuren.getInt("thema", 3);
	    	themeUtils.onActivityCreateSetTheme(this);
		    
			setContentView(R.layout.activity_archief);
	    	
		    getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
	    	
	    	float scale = getResources().getDisplayMetrics().density;
			// Display density truncated to an int. The list divider height is twice this value.
			MainActivity.hoogte = (int) scale;
	    	MainActivity.defaultTextColor = Color.parseColor(Constants.TEKSTKLEUR[themeUtils.sTheme]);
			MainActivity.achtergrond = Color.parseColor(Constants.achtergrondkleur[themeUtils.sTheme]);
			MainActivity.pressedColor = Color.parseColor(Constants.pressed[themeUtils.sTheme]);
			MainActivity.groupColor = Color.parseColor(Constants.group[themeUtils.sTheme]);

	    	MainActivity.folder_symbool = Constants.FOLDERSYMBOL[themeUtils.sTheme];
	    			
			groepen = (Button) findViewById(R.id.bScGroep);
			groepen.setText(getString(R.string.jsc_0010));
			groepen.setVisibility(View.VISIBLE);
			dagen = (Button) findViewById(R.id.bScDag);
			dagen.setText(getString(R.string.jsc_0020));
			dagen.setVisibility(View.VISIBLE);
			done = (Button) findViewById(R.id.bScDone);
			header = (Button) findViewById(R.id.tvscTitle);
			
			groepRegel = (RelativeLayout) findViewById(R.id.tvscGroepRegel);
			groepsnaam = (TextView) findViewById(R.id.tvscGroep);
			groepTypeIcon = (ImageView) findViewById(R.id.ivscPrullebak);
			groepsnaam.setBackgroundColor(MainActivity.pressedColor);
			groepsnaam.setTextColor(MainActivity.defaultTextColor);
			lijn = (TextView) findViewById(R.id.tvscLine);
			lijn.setBackground( new ColorDrawable(MainActivity.pressedColor));
			
			ondersteRegel = (TextView) findViewById(R.id.scTekstRegel);
			ondersteRegel.setText(getString(R.string.jsc_0110));
			
			lijn1 = (View) findViewById(R.id.ScvLijn1);
			lijn1.setVisibility(View.VISIBLE);
			lijn2= (View) findViewById(R.id.ScvLijn2);
			lijn2.setVisibility(View.VISIBLE);

			
			parentItem = new Item();
			shoppingLists = new ArrayList<Integer>();
			
			// Launched normally. If the current main-screen parent is a shopping-list group (bit
			// 0x10 of its group value), open straight into group mode on that group, over all
			// days, and hide the mode buttons.
			if (!vanuitAdapterGestart) {
				DataBase info = new DataBase(this);
				info.open();
				if (MainActivity.parent > 0) {
					groepWaarde = info.getGroupValue(MainActivity.parent);
					if ((groepWaarde & 0x10) == 0x10) {
						shoppingList = true;
						invalidateOptionsMenu();
						groepenAan = true;
						periode = 6;
						groepen.setVisibility(View.GONE);
						dagen.setVisibility(View.GONE);
						lijn1.setVisibility(View.GONE);
						lijn2.setVisibility(View.GONE);
						aParent = MainActivity.parent;
						// aParent and parentItem must be set before getItems, which filters by
						// aParent and writes parentItem's name into the group line.
						parentItem = info.getSingleItem(aParent);
						// A range of 0 up to today matches period 6, which is set just above.
						items = getItems(0, getDays());
					} else {
						shoppingList = false;
						invalidateOptionsMenu();
					}
				} else {
					shoppingList = false;
					invalidateOptionsMenu();
				}
				info.close();
			}
			
			// In day mode the shopping-list ids are loaded here, before toonLijst below calls
			// getItems, which filters with them.
			if (groepenAan) {
				groepsnaam.setVisibility(View.VISIBLE);
				if (aParent > 0) {
					groepTypeIcon.setVisibility(View.VISIBLE);
				} else {
					groepTypeIcon.setVisibility(View.GONE);
				}
				lijn.setVisibility(View.VISIBLE);
				dagen.setTypeface(null, Typeface.NORMAL);
				groepen.setTypeface(null, Typeface.BOLD);
			} else {
				groepsnaam.setVisibility(View.GONE);
				groepTypeIcon.setVisibility(View.GONE);
				lijn.setVisibility(View.GONE);
				dagen.setTypeface(null, Typeface.BOLD);
				groepen.setTypeface(null, Typeface.NORMAL);
				
				DataBase info = new DataBase(this);
				info.open();
				shoppingLists = info.getShoppingLists();
				info.close();
						
			}
			
			// Group view of one group. It is reached either from an intent key or from the
			// shopping-list branch above, which already loaded items.
			if (vanuitAdapterGestart || shoppingList) {
				try {
					if (!shoppingList) {
				    	Intent iin = getIntent(); 
						 aParent = iin.getExtras().getInt("sleutel1");
						 // getParentItem searches groepItems. An unknown number yields an empty
						 // Item.
						 parentItem = getParentItem(aParent);
					     items = bepaalGroepsRecords(groepItems, aParent);
					} else {
						aParent = MainActivity.parent;
					}
					// The group's value picks the icon and the bottom text. 0x10 means shopping
					// list; any other positive value gets the delete icon; 0 shows no icon. A
					// deleted group always shows no icon.
					if (aParent != 0) {
						if(!parentItem.getDeleted()) {
							DataBase info = new DataBase(this);
							info.open();
							groepWaarde = info.getGroupValue(aParent);
							info.close();							
							if ((groepWaarde & 0x10) == 0x10) {
								groepTypeIcon.setImageResource(R.drawable.ic_menu_shopping_cart);
								groepTypeIcon.setVisibility(View.VISIBLE);
								ondersteRegel.setText(getString(R.string.xha_0010));
								shoppingList = true;
								invalidateOptionsMenu();
							} else if (groepWaarde > 0) {
								groepTypeIcon.setImageResource(R.drawable.ic_menu_delete_92);
								groepTypeIcon.setVisibility(View.VISIBLE);
								ondersteRegel.setText(getString(R.string.jsc_0110));
								shoppingList = false;
								invalidateOptionsMenu();
							} else {
								groepTypeIcon.setVisibility(View.GONE);
								ondersteRegel.setText(getString(R.string.jsc_0110));
								shoppingList = false;
								invalidateOptionsMenu();
							}
						} else {
							groepTypeIcon.setVisibility(View.GONE);
							ondersteRegel.setText(getString(R.string.jsc_0110));
							shoppingList = false;
							invalidateOptionsMenu();
						}
						groepsnaam.setText(parentItem.getName());
						// Color.BLACK counts as "no own colour", so the theme text colour is used
						// instead.
						if (parentItem.getColor() == Color.BLACK) {
							groepsnaam.setTextColor(MainActivity.defaultTextColor);
						} else {
							groepsnaam.setTextColor(parentItem.getColor());
						}
					} else {
						groepsnaam.setText(getString(R.string.algemeen_0020));
						groepsnaam.setTextColor(MainActivity.defaultTextColor);
						groepTypeIcon.setVisibility(View.GONE);
					}
				    // Exceptions anywhere in this block, for example from an intent without
				    // extras, are only printed, and the list is not filled.
				    toonItemsGroep(items);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				toonLijst();
			}
			
			// listView is assigned inside toonItemsDag or toonItemsGroep, so this must run after
			// one of them.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position,
						long id) {
					// Details open only for deleted items outside shopping-list mode. Date heading
					// rows from getItems have deleted set to false, so tapping them does nothing.
					if (!shoppingList && items.get(position).getDeleted()) {
					    iDetails = View.inflate(Archief.this, R.layout.item_details, null);
					    idItem = (TextView) iDetails.findViewById(R.id.tvid_item);
					    idGewist = (TextView) iDetails.findViewById(R.id.tvid_gewist);
					    idGroep = (TextView) iDetails.findViewById(R.id.tvid_groep);
					    idVandaag = (TextView) iDetails.findViewById(R.id.tvid_today);
					    idPersonen = (TextView) iDetails.findViewById(R.id.tvid_personen);
					    idLocaties = (TextView) iDetails.findViewById(R.id.tvid_locaties);
					    
					    idItem.setText(items.get(position).getName());
					    if (items.get(position).getColor() == Color.BLACK) {
							idItem.setTextColor(MainActivity.defaultTextColor);
						} else {
							idItem.setTextColor(items.get(position).getColor());
						}
					    // Converts a day number to milliseconds: a fixed base, plus (days − 1) ×
					    // 86400000 (one day each), plus 43200000 (half a day). For example, day 3
					    // gives base + 2 days + 12 hours.
					    long utcMsec =  1420066800000L + 86400000L * (items.get(position).getDays() - 1) + 43200000L;
					    TimeZone tz = TimeZone.getDefault();
					    // The default zone's offset at that instant is subtracted before
					    // formatting.
					    long locMsec =  utcMsec - tz.getOffset(utcMsec);
					    String dag = DateUtils.formatDateTime(getApplicationContext(), locMsec, DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_YEAR|DateUtils.FORMAT_SHOW_WEEKDAY);
					    idGewist.setText(dag);
					    String vandaag;
					    if (items.get(position).getToday()) {
					    	vandaag = getString(R.string.algemeen_0005);
					    } else {
					    	vandaag = getString(R.string.algemeen_0010);
					    }
					    idVandaag.setText(vandaag);
						DataBase info = new DataBase(Archief.this);
						info.open();
						parentNaam = "";
						if (items.get(position).getParent() == 0) {
							parentNaam = getString(R.string.algemeen_0020);
						} else {
							parentNaam = info.getName(items.get(position).getParent());
						}
						idGroep.setText(parentNaam);
						// The same database call with true fills the persons line, and with false
						// fills the locations line.
						idPersonen.setText(info.priloGetPerLocKnopTekst(items.get(position).getRecordnr(), true));
						idLocaties.setText(info.priloGetPerLocKnopTekst(items.get(position).getRecordnr(), false));
						
						info.close();

					    final Dialog dialog = new Dialog(Archief.this);
				
					    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); // clear background frame
					    
					    dialog.setContentView(iDetails);				
					    dialog.show();
					    
					}
				}});

			// Show options for group to be deleted or a shopping cart
			groepRegel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The top level and the MainActivity.groepItemsPerLoc group get only a toast,
					// with no options.
					if (aParent == 0 || aParent == MainActivity.groepItemsPerLoc) {
						Toast.makeText(Archief.this, getString(R.string.jsc_0135), Toast.LENGTH_SHORT).show();
					} else {
						if(parentItem.getDeleted()) {
							Toast.makeText(Archief.this, getString(R.string.jsc_0140), Toast.LENGTH_SHORT).show();
						} else {
							// The editor is kept in a field so the radio listener below can commit
							// the shopping-list flag.
							editor = voorkeuren.edit();
							groepOpties = View.inflate(Archief.this, R.layout.group_options, null);
						    rb1 = (RadioButton) groepOpties.findViewById(R.id.rb_a1);
						    rb2 = (RadioButton) groepOpties.findViewById(R.id.rb_a2);
						    groep = (RadioGroup) groepOpties.findViewById(R.id.rba_groep);
						    final Dialog dialog = new Dialog(Archief.this);
					
						    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
						    
						    dialog.setContentView(groepOpties);
						    rb1.setText(getString(R.string.jsc_0125));
						    rb2.setText(getString(R.string.jsc_0120));
							// Preselect the current type. A listener is attached only after this,
							// so the preselection does not fire it.
							if ((groepWaarde & 0x10) == 0x10) {
								rb2.setChecked(true);
							} else {
								rb1.setChecked(true);
							}
							
						    dialog.show();
						    
						    groep.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						          @Override
								public void onCheckedChanged(RadioGroup group, int checkedId) {
						        	  // Any choice closes the dialog and rewrites the group value.
						        	  dialog.dismiss();
						        	  int gWaarde;
						        	  switch(checkedId) {
						        	  case R.id.rb_a1:
						        		  		DataBase info = new DataBase(Archief.this);
						     					info.open();
						     					gWaarde = info.getGroupValue(aParent);
						     					groepWaarde = 1; //Bit group
						     					// Keep bits 4, 8, 0x20 and the 0x3c0 range of the old value
						     					if ((gWaarde & 4) == 4)
						     						groepWaarde |= 4;
						     					if ((gWaarde & 8) == 8)
						     						groepWaarde |= 8;
						     					if ((gWaarde & 0x20) == 0x20)
						     						groepWaarde |= 0x20;
						     					// Example: an old value of 0x5D (0x40, 0x10, 8, 4,
						     					// 1) becomes 0x4D here. The 0x10 bit is dropped, and
						     					// any bit such as 2 is dropped as well.
						     					groepWaarde |= gWaarde & 0x3c0;
						     					info.updateGroup(aParent, groepWaarde);
						     					info.close();
						     					groepTypeIcon.setImageResource(R.drawable.ic_menu_delete_92);
						     					ondersteRegel.setText(getString(R.string.jsc_0110));
						     					shoppingList = false;
						     					invalidateOptionsMenu();
						     					DataBase db = new DataBase(Archief.this);
						        	  			db.open();
						        	  			// A shopping list may have just been removed, so
						        	  			// presence is recomputed from the database and
						        	  			// stored in preferences.
						        	  			MainActivity.boodschappenlijstAanwezig = db.checkForShoppingLists();
						        	  			editor.putBoolean("boodschappenlijstAanwezig", MainActivity.boodschappenlijstAanwezig);
						     					editor.commit();
						     					db.close();
						     					break;
						        	  case R.id.rb_a2:
						        		  		info = new DataBase(Archief.this);
						     					info.open();
						     					gWaarde = info.getGroupValue(aParent);
						     					groepWaarde = 1 | 0x10; //Bit group and shopping list
						     					if ((gWaarde & 4) == 4)
						     						groepWaarde |= 4;
						     					if ((gWaarde & 8) == 8)
						     						groepWaarde |= 8;
						     					if ((gWaarde & 0x20) == 0x20)
						     						groepWaarde |= 0x20;
						     					groepWaarde |= gWaarde & 0x3c0;
						     					info.updateGroup(aParent, groepWaarde);
						     					info.close();
						     					groepTypeIcon.setImageResource(R.drawable.ic_menu_shopping_cart);
						     					ondersteRegel.setText(getString(R.string.xha_0010));
						     					shoppingList = true;
						     					invalidateOptionsMenu();
						     					// Adding a list can only make the flag true, so no
						     					// database check is needed.
						     					if (!MainActivity.boodschappenlijstAanwezig) {
						     						MainActivity.boodschappenlijstAanwezig = true;
						     						editor.putBoolean("boodschappenlijstAanwezig", MainActivity.boodschappenlijstAanwezig);
						     						editor.commit();
						     					}
						     					break;
						        	  default: break;
						        	  }
							        }
						        });				
						}
					}
				}});
			
			// Tapping the heading opens the options menu
			header.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// In shopping-list mode the menu offers only restore-all, so the header does
					// not open it.
					if (!shoppingList) {
						openOptionsMenu();
					}
				}
			});
			
			// Return to the main screen
			done.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Leaving from a shopping-list group other than the main screen's parent
					// rebuilds MainActivity's navigation so that it opens inside that group.
					if (groepenAan && shoppingList && MainActivity.parent != aParent) {
						// Go directly to the shopping list
						MainActivity.today = false;
						MainActivity.perloc = false;
						MainActivity.locaties = false;
						MainActivity.parent = aParent;
						ArrayList<Item> boom = new ArrayList<Item>();							
						boom.add(parentItem);
						int ouder = parentItem.getParent();
						Item temp = new Item();
						// Open database
						DataBase info = new DataBase(getApplicationContext());
						info.open();
						// Walks parent links up to parent 0. boom ends up holding the group first
						// and its top-level ancestor last.
						while (ouder > 0) {
							temp = info.getSingleItem(ouder);
							boom.add(temp);
							ouder = temp.getParent();
						}
						
						// Fill position-arrays
						MainActivity.clearPositie();
						ArrayList<String> namen = new ArrayList<String>();
						int plaats;
						// Goes from the top level down. Each level stores the row index of the
						// ancestor's name among its parent's items, plus a first visible row two
						// above it, clamped at 0. For example, index 5 gives 3, and index 1 gives
						// 0. Each pass then advances niveau and seeds the next level with 0s.
						for (int i = boom.size() - 1; i > -1; i--) {
							namen = info.getItems(boom.get(i).getParent());
							plaats = namen.indexOf(boom.get(i).getName());
							MainActivity.positie.add(MainActivity.niveau, plaats);
							int eerste = plaats - 2;
							if (eerste < 0) eerste = 0;
							MainActivity.bovenste.add(MainActivity.niveau, eerste);
							MainActivity.niveau += 1;
							MainActivity.positie.add(MainActivity.niveau, 0);
							MainActivity.bovenste.add(MainActivity.niveau, 0);
						}
						info.close();

					}
					// Reset so the next launch of this activity does not enter a group from an
					// intent.
					vanuitAdapterGestart = false;
					aParent = 0;
					MainActivity.lijstKleur = Support.getLijstKleur(Archief.this, MainActivity.parent);
					Intent terug = new Intent(Archief.this, MainActivity.class);
					terug.putExtra("sleutel1", MainActivity.parent);
					terug.putExtra("sleutel2", MainActivity.today);
					terug.putExtra("sleutel3", MainActivity.locaties);
					terug.putExtra("sleutel4", MainActivity.perloc);
					MainActivity.metIntentGestart = true;
					startActivity(terug);
					finish();
				}
			});
			
			// Organize data per day
			dagen.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Relaunch in day mode with period 0, the today range.
					shoppingList = false;
					groepenAan = false;
					periode = 0;
					vanuitAdapterGestart = false;
					Intent nieuw = new Intent(Archief.this, Archief.class);
					startActivity(nieuw);
					finish();
				}
			});
			
			// Organize data per group
			groepen.setOnClickListener(new View.OnClickListener() {
				
				// Relaunch in group mode at the top level over all days.
				public void onClick(View v) {
					shoppingList = false;
					vanuitAdapterGestart = false;
					aParent = 0;

					groepenAan = true;
					periode = 6;
					vanuitAdapterGestart = false;
					Intent nieuw2 = new Intent(Archief.this, Archief.class);
					startActivity(nieuw2);
					finish();		
				}
			});
						
		} // Einde OnCreate

	    @Override
		public void onClick(View v) {
	        // Do nothing
		}
	    
	    /**
	     * Linear search of groepItems by record number. It returns a new empty Item when nothing
	     * matches.
	     */
	    private Item getParentItem(int recordnr) {
	    	Item pItem = new Item();
	    	for (int i = 0; i < groepItems.size(); i++) {
	    		if (groepItems.get(i).getRecordnr() == recordnr) {
	    			pItem = groepItems.get(i);
	    			break;
	    		}
	    	}
	    	return pItem;
	    }
	    
	    /**
	     * Loads rows for days van to tm. Group mode returns the rows of aParent's level and
	     * refreshes groepItems. Day mode returns every row, with date headings added.
	     */
	    private ArrayList<Item> getItems(int van, int tm) {
			ArrayList<Item> temps;
			if (groepenAan) {
				// Haal alle items op met dagnummer
				ArrayList<Item> temp = new ArrayList<Item>();
				DataBase info = new DataBase(getApplicationContext());
				info.open();
				// Group mode queries with false and day mode with true; the database method
				// decides what the flag selects.
				temp = info.getItemsDeleted(false, van, tm, 0);
				info.close();

				// Halen items groepen garanderen geheel
				ArrayList<Integer> parents = new ArrayList<Integer>();
				int pa;
				DataBase infoParents = new DataBase(getApplicationContext());
				infoParents.open();
				for (int i = 0; i < temp.size(); i++) {
					pa = temp.get(i).getParent();
					// Climbs each item's ancestor chain, adding non-deleted ancestors once. A
					// chain stops at 0 or at an ancestor already listed, so shared branches are
					// walked only once.
					while (!parents.contains(pa) && pa > 0) {
						if (!infoParents.checkDeleted(pa)) parents.add(pa);
						pa = infoParents.getGrandParent(pa);
					}
				}
				// Ancestors are appended so that groups appear as rows even when only their
				// descendants fall in the day range.
				for (int i = 0; i < parents.size(); i++) {
					temp.add(infoParents.getSingleItem(parents.get(i)));
				}
				infoParents.close();
				
				groepItems = new ArrayList<Item>();
				groepItems = temp;
				if (aParent == 0) {
					groepsnaam.setText(getString(R.string.algemeen_0020));
				} else {
					groepsnaam.setText(parentItem.getName());
				}
				
				temps = bepaalGroepsRecords(groepItems, aParent);
			} else {
				// Haal alle items op met dagnummer
				ArrayList<Item> tempAll = new ArrayList<Item>();
				DataBase info = new DataBase(getApplicationContext());
				info.open();
				tempAll = info.getItemsDeleted(true, van, tm, 0);
				info.close();
				
				// Bepaal verborgen dagitems
				ArrayList<Item> temp = new ArrayList<Item>();
				// Items whose parent is a shopping-list group are left out of day mode.
				for (int i = 0; i < tempAll.size(); i++) {
					if (!shoppingLists.contains(tempAll.get(i).getParent())) {
						temp.add(tempAll.get(i));
					}
				}
			
				// Zorg voor tekstregel met dag
				temps = new ArrayList<Item>();
				int vergelijker = 1; // Niet nul.
				long utcMsec;
				long locMsec;
				TimeZone tz = TimeZone.getDefault();
				String datum;
				
				// A heading row is inserted whenever the day number differs from the previous
				// item's, so items on one day share a heading only when they are adjacent.
				for (int i = 0; i<temp.size(); i++) {
					if (temp.get(i).getDays() != vergelijker) {
						vergelijker = temp.get(i).getDays();
						
						// UTC naar locale tijd
						utcMsec =  1420066800000L + 86400000L * (vergelijker - 1) + 43200000L;
					    long dstOffset = tz.getOffset(utcMsec) ;
					    locMsec = utcMsec - dstOffset;    
					    
						datum = DateUtils.formatDateTime(this, locMsec, DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_YEAR|DateUtils.FORMAT_SHOW_WEEKDAY);
						
						// The heading is a bare Item carrying only the formatted date as its name.
						Item dagRegel = new Item();
						dagRegel.setName(datum);
						dagRegel.setDeleted(false);
						temps.add(dagRegel);
					}
					temps.add(temp.get(i));
				}
			}
			return temps;
		}
	    
	    // Die records vinden welke bij de aParent correspondeert
	  	private ArrayList<Item> bepaalGroepsRecords(ArrayList<Item> temp, int aParent) {
	  		ArrayList<Item> temps = new ArrayList<Item>();
	  		
	  		for (int i = 0; i < temp.size(); i++) {
	  			if (temp.get(i).getParent() == aParent) temps.add(temp.get(i));
	  		}
		    
	  		boolean bLijst = false;
	  		if (aParent > 0) { //Geen algemeen
		    	DataBase info = new DataBase(this);
		    	info.open();
		    	// Also overwrites the groepWaarde field, which the group-options dialog reads
		    	// later.
		    	groepWaarde = info.getGroupValue(aParent);
		    	info.close();
		    	if ((groepWaarde & 0x10) == 0x10) {
		    		bLijst = true;
		    	}
		    }
	  		
	  		
		    try {
		    	if (bLijst) {
			    	// Sort failures are only printed, leaving the rows in their current order.
			    	Collections.sort(temps, new SorteerShoppingItems());
				} else {
					Collections.sort(temps, new SorteerItemOpGroep());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		    
		    // Bepaal het aantal items per groep
		    int rnummer;
			int teller = 0;
			for (int i = 0; i < temps.size(); i++) {
				if (temps.get(i).getGroup()) {
					rnummer = temps.get(i).getRecordnr();
					teller = 0;
					for (int j = 0; j < temp.size(); j++) {
						if (temp.get(j).getParent() == rnummer) {
							teller++;
						}
					}
					temps.get(i).setAantal(teller);
				}
			}
	  		return temps;
	  	}
	    
		/**
		 * Today's day number is ChangeItem's count plus 1. Every period range and the day-change
		 * check use this value.
		 */
		private int getDays() {
			int dagen = ChangeItem.aantalDagenTotNuLocal();
			dagen = dagen + 1;
		return dagen;
		}
		
	    // Lijst met items per dag, geen groepering
		private void toonItemsDag() {
			
			// Shows the items field as it stands, so items must be loaded first.
			adapterm = new ArchiefDagArrayAdapter(this, R.layout.text_view, items);
		    listView = (CustomListView) findViewById(R.id.Sc_Listview);
		    listView.setDivider(new ColorDrawable(MainActivity.pressedColor));
			listView.setDividerHeight(MainActivity.hoogte * 2);
			listView.setAdapter(adapterm);
		}
		
		  
		    
		    // Lijst met items per groep
		    
		    private void toonItemsGroep(ArrayList<Item> lijst) {
		    	
		    	// The header is set here as well, because the group paths in onCreate reach this
		    	// without going through a toonX method.
		    	toonPeriode();
		    	
				adapterg = new ArchiefGroepArrayAdapter(this, R.layout.text_view, lijst);
			    listView = (CustomListView) findViewById(R.id.Sc_Listview);
			    listView.setDivider(new ColorDrawable(MainActivity.pressedColor));
				listView.setDividerHeight(MainActivity.hoogte * 2);
				listView.setAdapter(adapterg);
			}
			
			/*
		             * If shoppinglist, only show restore-all-option
		             */
			@Override
			public boolean onPrepareOptionsMenu(Menu menu) {
			    MenuItem item0 = menu.findItem(R.id.action_a_vandaag);
			    MenuItem item1 = menu.findItem(R.id.action_a_gisteren);
			    MenuItem item2 = menu.findItem(R.id.action_a_dezeweek);
			    MenuItem item3 = menu.findItem(R.id.action_a_vorigeweek);
			    MenuItem item4 = menu.findItem(R.id.action_a_dezemaand);
			    MenuItem item5 = menu.findItem(R.id.action_a_vorigemaand);
			    MenuItem item6 = menu.findItem(R.id.action_a_alledagen);
			    MenuItem itemRAll = menu.findItem(R.id.action_a_restore_all);
			    
			    // Shopping-list mode shows only restore-all. Every other mode shows only the seven
			    // period entries.
			    if (shoppingList) {
			        item0.setVisible(false);
				    item1.setVisible(false);
				    item2.setVisible(false);
				    item3.setVisible(false);
				    item4.setVisible(false);
				    item5.setVisible(false);
				    item6.setVisible(false);
				    itemRAll.setVisible(true);
			    } else {
				    item0.setVisible(true);
				    item1.setVisible(true);
				    item2.setVisible(true);
				    item3.setVisible(true);
				    item4.setVisible(true);
				    item5.setVisible(true);
				    item6.setVisible(true);
				    itemRAll.setVisible(false);			    		
			    }
			    return true;
			}

			
			@Override
			public boolean onCreateOptionsMenu(Menu menu) {
				getMenuInflater().inflate(R.menu.archief, menu);
				return true;
			}
			
			 @Override
			    public boolean onOptionsItemSelected(MenuItem item) {
			        boolean result = true;
			        switch (item.getItemId()) {
			        case android.R.id.home:
			            onBackPressed();
			            break;
			            
			        // Each period entry sets its code and reloads the list in the current mode.
			        case R.id.action_a_alledagen:
			        	periode = 6;
			        	toonLijst();
			            break;
			            
			        case R.id.action_a_vorigemaand:
			        	periode = 5;
			        	toonLijst();
			            break;
			        case R.id.action_a_dezemaand:
			        	periode = 4;
			        	toonLijst();
			            break;
			        case R.id.action_a_vorigeweek:
			        	periode = 3;
			        	toonLijst();
			            break;
			        case R.id.action_a_dezeweek:
			        	periode = 2;
			        	toonLijst();
			            break;
			        case R.id.action_a_gisteren:
			        	periode = 1;
			        	toonLijst();
			            break;
			        case R.id.action_a_vandaag:
			        	periode = 0;
			        	toonLijst();
			            break;
			        case R.id.action_a_restore_all:
			        	restoreAll();
			            break;
			        default:
			            result = super.onOptionsItemSelected(item);
			            break;
			        }
			        return result;
			    }
			 
			 /**
			  * Restores the listed items by record number. An item is skipped when its name
			  * already exists in the group. Items marked today are checked against the today list
			  * instead. Both lists grow as items are restored, so a repeated name is restored
			  * once.
			  */
			 private void restoreAll() {
				 ArrayList<String> itemText = new ArrayList<String>();
				 ArrayList<String> lijstToday = new ArrayList<String>();
				 DataBase info = new DataBase(this);
				 info.open();
				 itemText = info.getItemsOfGroup(aParent);
				 lijstToday = info.getTodayItems();
				 for (int i = 0; i < items.size(); i++) {
					 if (!itemText.contains(items.get(i).getName())) {
					 	// Eerst kijken of vandaag
						 if (items.get(i).getToday()) {
						 	if (!lijstToday.contains(items.get(i).getName())) {
							 	lijstToday.add(items.get(i).getName());
							 	info.setDeleteFieldUndo(items.get(i).getRecordnr());
						 	}
						 } else {
							 itemText.add(items.get(i).getName());
							 info.setDeleteFieldUndo(items.get(i).getRecordnr());
						 }
					 }
				 }
				 info.close();
				 // Relaunch so the list is rebuilt from the database.
				 vanuitAdapterGestart = false;
				 Intent nieuw = new Intent(this, Archief.class);
				 startActivity(nieuw);
				 finish();
			 }
			 
			 private void toonLijst() {
				 if (periode == 0) {
				        toonVandaag();
				    }
				    if (periode == 1) {
				        toonGisteren();
				    }
				    if (periode == 2) {
				        toonDezeWeek();
				    }
				    if (periode == 3) {
				    	toonVorigeWeek();
				    }
				    if (periode == 4) {
				        toonDezeMaand();
				    }
				    if (periode == 5) {
				        toonVorigeMaand();
				    }
				    if (periode == 6) {
				        toonAlleDagen();
				    }
			 }
			 
			 
			 private void toonPeriode() {
				 if (periode == 0) {
				     header.setText(getString(R.string.jsc_0115) + " " + getString(R.string.action_0100));
				    }
				    if (periode == 1) {
				     header.setText(getString(R.string.jsc_0115) + " " + getString(R.string.action_0105));
				    }
				    if (periode == 2) {
				     header.setText(getString(R.string.jsc_0115) + " " + getString(R.string.action_0110));
				    }
				    if (periode == 3) {
				    	header.setText(getString(R.string.jsc_0115) + " " + getString(R.string.action_0115));
				    }
				    if (periode == 4) {
				     header.setText(getString(R.string.jsc_0115) + " " + getString(R.string.action_0120));
				    }
				    if (periode == 5) {
				     header.setText(getString(R.string.jsc_0115) + " " + getString(R.string.action_0125));
				    }
				    if (periode == 6) {
				     header.setText(getString(R.string.jsc_0115) + " " + getString(R.string.action_0130));
				    }
			 }
			 
			 /**
			  * Range of a single day: today only.
			  */
			 private void toonVandaag() { 
				 header.setText(getString(R.string.jsc_0115) + " " + getString(R.string.action_0100));
			     begin = getDays();
			     eind = begin;
			     items = getItems(begin, eind);
			     if (groepenAan) { 
			            toonItemsGroep(items);
			     } else { 
			            toonItemsDag();
			     }
			 }

			 private void toonGisteren() {
				 header.setText(getString(R.string.jsc_0115) + " " + getString(R.string.action_0105));
				 begin = (getDays() - 1);
			     eind = begin;
			     items = getItems(begin, eind);
			     if (groepenAan) { 
			            toonItemsGroep(items);
			     } else { 
			            toonItemsDag();
			     }
			 }

			 private void toonDezeWeek() {
				 header.setText(getString(R.string.jsc_0115) + " " + getString(R.string.action_0110));
			        // Calendar's DAY_OF_WEEK is 1 for Sunday, so the week runs Monday to Sunday.
			        // On a Wednesday (4), with today at 100, the range begins at 98. On a Sunday
			        // it begins at 94.
			        day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			        eind = getDays();
			        if (day == 1) begin = eind - 6; else begin = (eind + 2 - day);
			     items = getItems(begin, eind);
			     if (groepenAan) { 
			            toonItemsGroep(items);
			     } else { 
			            toonItemsDag();
			     }
			 }

			 private void toonVorigeWeek() {  
			     header.setText(getString(R.string.jsc_0115) + " " + getString(R.string.action_0115));
			     calendar = Calendar.getInstance();
			     day = calendar.get(Calendar.DAY_OF_WEEK);
			     nu = getDays();
			     // On a Wednesday (4), with today at 100, last week ends at 97 and begins at 91.
			     // On a Sunday (1), with today at 100, it ends at 93.
			     if (day == 1) eind = nu - 7; else eind = (nu + 1 - day);
				 begin = eind - 6;
				 items = getItems(begin, eind);
			     if (groepenAan) { 
			            toonItemsGroep(items);
			     } else { 
			            toonItemsDag();
			     }
			 }

			 private void toonDezeMaand() {
				 header.setText(getString(R.string.jsc_0115) + " " + getString(R.string.action_0120));
				 calendar = Calendar.getInstance();
			     day = calendar.get(Calendar.DAY_OF_MONTH);
			     eind = getDays();
			     // On the 15th, with today at 100, the month begins at day 86.
			     begin = (eind + 1 - day);
			     items = getItems(begin, eind);
			     if (groepenAan) { 
			            toonItemsGroep(items);
			     } else { 
			            toonItemsDag();
			     }
			 }

			 private void toonVorigeMaand() {
				 header.setText(getString(R.string.jsc_0115) + " " + getString(R.string.action_0125));
				 calendar = Calendar.getInstance();
			     day = calendar.get(Calendar.DAY_OF_MONTH);
			     nu = getDays();
			     // Subtracting the day of the month gives the previous month's last day. For
			     // example, on the 10th, with today at 100, the end is 90.
			     eind = nu - day;
			    int maand = calendar.get(Calendar.MONTH) +1;
			    int jaar = calendar.get(Calendar.YEAR);
			    int vMaand;
			    if (maand == 1){
			    	vMaand = 12;
			    } else {
			    	vMaand = maand - 1;
			    }
				int dagenInMaand = 31;
				if (vMaand == 4) dagenInMaand = 30;
				if (vMaand == 6) dagenInMaand = 30;
				if (vMaand == 9) dagenInMaand = 30;
				if (vMaand == 11) dagenInMaand = 30;
				// February counts 29 days in years divisible by 4 and 28 otherwise. In that
				// example for March, the begin would be 90 − 29 + 1 = 62.
				if (vMaand == 2) {
					if ((jaar % 4) != 0) {
						dagenInMaand = 28;
					} else {
						dagenInMaand = 29;
					}
				}
				begin = (eind - dagenInMaand + 1);
				items = getItems(begin, eind);
			     if (groepenAan) { 
			            toonItemsGroep(items);
			     } else { 
			            toonItemsDag();
			     }
			 }
			 
			 private void toonAlleDagen() { 
				 header.setText(getString(R.string.jsc_0115) + " " + getString(R.string.action_0130));
				eind = getDays();
				// A begin of 0 takes every day up to today.
				begin = 0;
				items = getItems(begin, eind);
				if (groepenAan) { 
			            toonItemsGroep(items);
			     } else { 
			            toonItemsDag();
			     }
			 }

			@Override
			protected void onSaveInstanceState(Bundle outState) {
				super.onSaveInstanceState(outState);
				
				// Only the period and mode go into the bundle. The group and list come back
				// through the statics.
				outState.putInt(KEY_PERIODE, periode);
				outState.putBoolean(KEY_GROEPENAAN, groepenAan);
			}
			
			@Override
			protected void onRestart()
			{
			 super.onRestart();
			  // Check if a day has passed.
			  int dagen = getDays();
			  // Reloads only when the day number has moved since onPause, so the ranges follow the
			  // new date.
			  if (dagen != checkDagen ) {
				  toonLijst();
			  }
			}
			
			@Override
			protected void onPause()
			{
			 super.onPause();
			  // Save current day number
			  checkDagen = getDays();
			}

			@Override
		    public void onBackPressed() {
		        // Inside a group that is not the main screen's own shopping list, back goes up a
		        // level. An empty list first widens to all days. Otherwise the activity relaunches
		        // on the parent group, which is read from the still-filled groepItems. All other
		        // cases leave as done does.
		        if (groepenAan && aParent != 0 && (!shoppingList || aParent != MainActivity.parent)) {
		        	if (items.size() == 0 && periode != 6) {
		        		periode = 6;
		    			toonLijst();
		        	} else {
		        		Intent newList = new Intent(this, Archief.class);
		        		newList.putExtra("sleutel1", parentItem.getParent());
		        		vanuitAdapterGestart = true;
		        		startActivity(newList);
		        		finish();
		        	}
		        } else {
		        	// Act as pressing done
		        	done.performClick();
		        }
		       
		    }
	}
