/*
 * Builds a list of Model entries from the file names in the ObvaVik folder on external storage
 * that end with the extension passed as "extensie". It shows them through
 * InteractivePerLocArrayAdapter and deletes the selected ones. The list sits in a static field
 * while initieel and extension are saved across recreation, so a rotation shows the same list and
 * ticks instead of rescanning. Delete, cancel, back and home all end by clearing the static list
 * and finishing; two menu items tick or untick every entry.
 */
package com.obvavik.obvavik;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the files in the ObvaVik folder that end with the given extension and deletes the ones
 * the user ticks.
 */
public class WisFiles extends Activity implements View.OnClickListener{

	private final static String KEY_EXTENSION = "extension";
	private final static String KEY_INITIEEL = "initieel";
	private InteractivePerLocArrayAdapter adapterm;
	Button wissen;
	Button annuleer;
	private TextView empty;
	private CustomListView listView;

	private File[] listOfFiles;
	/**
	 * Static so it outlives recreation of the activity; each exit path clears it so the next
	 * opening rescans.
	 */
	private static ArrayList<Model> xFiles;

	private File path = null;
	private String extension = "";
	/**
	 * True until the folder has been scanned once; restored from the saved state.
	 */
	private boolean initieel = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			initieel = savedInstanceState.getBoolean(KEY_INITIEEL);
			extension = savedInstanceState.getString(KEY_EXTENSION);
		}

		themeUtils.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_wis_files);
		getWindow().getDecorView().setBackgroundColor(Color.parseColor((Constants.backColor[themeUtils.sTheme])));
		// Density is truncated, so 2.625 gives a 2-pixel divider and a density below 1 gives 0.
		MainActivity.hoogte = (int)(getResources().getDisplayMetrics().density); // determine height of devider	

		wissen = (Button) findViewById(R.id.bWfOk);
		annuleer = (Button) findViewById(R.id.bWfAn);
		empty = (TextView) findViewById(R.id.Wf_Empty_view);
		listView = (CustomListView) findViewById(R.id.Wf_Listview);	
		listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, StartActivity.dividerColors));
		listView.setDividerHeight(MainActivity.hoogte);
		path = new File(Constants.EXTERNAL_STORAGE_DIRECTORY,"ObvaVik");

		// After a process restart the static list is gone and is read again.
		if (initieel || xFiles == null) {
			Intent i1 = getIntent();		
			// Only file names are lower-cased in the filter, so an extension containing capitals
			// would match nothing.
			extension = i1.getExtras().getString("extensie");
			listOfFiles = path.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					// For example, "Lijst.CSV" matches ".csv".
					return name.toLowerCase().endsWith(extension);
				}
			}); 

			xFiles = new ArrayList<Model>();	
			// listFiles returns null when the folder is missing or unreadable
			if (listOfFiles != null) {
				for (int i = 0; i < listOfFiles.length; i++) {
					// Directories are skipped even when their name ends in the extension; names
					// are stored lower-cased.
					if (listOfFiles[i].isFile()) {
						String file= listOfFiles[i].getName().toLowerCase();
						Model temp = new Model (file);					
						xFiles.add(temp);
					}
				}
			}
			Collections.sort(xFiles, new SorteerModelOpNaam());
			initieel = false;
		}

		if (xFiles.size()==0)	{							
			// ".csv" gets its own empty message; every other extension shares the second one.
			if (extension.equals(".csv")) {
				empty.setText(getString(R.string.xbr_0045));
			} else {
				empty.setText(getString(R.string.xie_0070));
			}
			empty.setVisibility(View.VISIBLE);
		} else {
			empty.setVisibility(View.GONE);
		}	

		// The adapter works on the same list object, so ticks change the Model selection that the
		// delete button reads.
		adapterm = new InteractivePerLocArrayAdapter(this, xFiles ); 
		listView.setAdapter(adapterm);

		annuleer.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				xFiles.clear();
				finish();				
			}
		});

		wissen.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				for (int i = 0; i<xFiles.size(); i++) {
					if (xFiles.get(i).isSelected()) {
						// Each selected entry is deleted from path by its stored lower-case name.
						File filePathName = new File (path, xFiles.get(i).getName());
						filePathName.delete();
					}
				}
				xFiles.clear();
				finish();
			}
		});

	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Marks every entry selected in place and returns the same list; getFalse does the reverse.
	 */
	private ArrayList<Model> getTrue(ArrayList<Model> abc) {
		for (int i = 0; i< abc.size(); i++) {
			abc.get(i).setSelected(true);
		}
		return abc;   	
	}

	private ArrayList<Model> getFalse(ArrayList<Model> abc) {
		for (int i = 0; i< abc.size(); i++) {
			abc.get(i).setSelected(false);
		}
		return abc;   	
	}
	@Override
	public void onBackPressed() {
		// Back acts as cancel, which clears the list and finishes.
		annuleer.performClick();
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the flag and the extension are saved; the list itself survives in the static field.
		outState.putBoolean(KEY_INITIEEL, initieel);	
		outState.putString(KEY_EXTENSION, extension);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.select_to_delete, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue;
		switch(item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			returnValue = true;
			break;
			
		case R.id.action_stdalles:
			// A new adapter is set after changing the selection so every checkbox is redrawn.
			xFiles = getTrue(xFiles);
			ArrayAdapter<Model> tadapter = new InteractivePerLocArrayAdapter(this, xFiles);
			listView.setAdapter(tadapter);
			returnValue = true;
			break;
			
		case R.id.action_stdniets:
			xFiles = getFalse(xFiles);
			ArrayAdapter<Model> fadapter = new InteractivePerLocArrayAdapter(this, xFiles);
			listView.setAdapter(fadapter);
			returnValue = true;
			break;
			
		default:
			returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}
}
