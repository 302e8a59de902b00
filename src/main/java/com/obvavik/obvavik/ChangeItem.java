package com.obvavik.obvavik;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Edit screen for one row of DynamicListView.mItemList2 (extra "key1"). It only reads that Item:
 * on OK it returns every value MainActivity reads, with the row index as result code, and
 * MainActivity compares them with the Item and writes the database. Delete returns the row index
 * with "key3". Cancel and Back return RESULT_OK, which MainActivity treats as "no change".
 * Persons/locations (SelectPerLoc) and extra dates (KiesDatum) are saved by those screens
 * themselves.
 */
public class ChangeItem extends Activity {

	// Request codes of the screens started from here
	private static final int KIES_DATUM = 1;
	private static final int KIES_GROEP = 2;
	private static final int KIES_PERSONEN = 3;
	private static final int KIES_LOCATIES = 4;
	private static final int FOTO = 8;
	// Permission request code, as in MainActivity
	private static final int CAMERA = MainActivity.CAMERA;

	private static final String KEY_KLEUR = "kleur";
	private static final String KEY_VANDAAG = "vandaag";
	private static final String KEY_DOORHALEN = "doorhalen";
	private static final String KEY_GROEP = "groep";
	private static final String KEY_BOODSCHAPPEN = "boodschappen";
	private static final String KEY_VINKJES = "vinkjes";
	private static final String KEY_RANKING = "ranking";
	private static final String KEY_GROEPNUMMER = "groepnummer";
	private static final String KEY_GROEPNAAM = "groepnaam";
	private static final String KEY_DAGEN = "dagen";
	private static final String KEY_HERHALING = "herhaling";
	private static final String KEY_TIJD = "tijd";
	private static final String KEY_FOTOGEZET = "fotogezet";
	private static final String KEY_FOTOPAD = "fotopad";
	private static final String KEY_NIEUWEFOTO = "nieuwefoto";
	private static final String KEY_PERSONEN = "personen";
	private static final String KEY_LOCATIES = "locaties";

	TextView kopregel, uitlegRegel;
	EditText tekst;
	LinearLayout kleurenBalk, groepOpties, datumVeld, inGroepVeld, perlocVeld;
	CheckBox doorhalen, vandaag, groep, boodschappen, vinkjes, ranking;
	Button datum, inGroep, personen, locatiesKnop, camera, fotoWeg, wis, opslaan, annuleer;
	ImageView foto;

	private ArrayList<View> kleurKnoppen;
	private int tekstKleur = Color.BLACK;

	Intent iin;
	private int position = 0;
	private Item item;

	private int kleur = Color.BLACK;
	private boolean bVandaag = false;
	private boolean bDoorhalen = false;
	private boolean bGroep = false;
	private boolean bBoodschappen = false;
	private boolean bVinkjes = false;
	private boolean bRanking = false;
	// -1 = the item stays in its group (key6)
	private int groepNummer = -1;
	private String groepNaam = "";
	private int dagen = 0;
	private int herhaling = 0;
	private int tijd = 0;
	private boolean fotoGezet = false;
	private String fotoPad = "";
	// A picture taken here that no row refers to yet
	private String nieuweFoto = "";
	private String personenTekst = "";
	private String locatiesTekst = "";

	private static File imagePath;
	private static Uri imageUri;
	private static long mImageTakenTime;

	TimeZone tz = TimeZone.getDefault();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		themeUtils.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_change_item);

		getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
		findViewById(R.id.svCiScroll).setBackgroundColor(Color.parseColor(Constants.achtergrondkleur[themeUtils.sTheme]));
		tekstKleur = Color.parseColor(Constants.TEKSTKLEUR[themeUtils.sTheme]);

		iin = getIntent();
		Bundle b = iin.getExtras();
		position = b.getInt("key1");
		// Back and cancel give RESULT_OK: MainActivity then leaves the row as it is.
		setResult(RESULT_OK, iin);

		if (DynamicListView.mItemList2 == null || position < 0 || position >= DynamicListView.mItemList2.size()) {
			finish();
			return;
		}
		item = DynamicListView.mItemList2.get(position);

		kopregel = (TextView) findViewById(R.id.tvCiTitle);
		uitlegRegel = (TextView) findViewById(R.id.tvCiUitleg);
		tekst = (EditText) findViewById(R.id.etCiTekst);
		kleurenBalk = (LinearLayout) findViewById(R.id.llCiKleuren);
		doorhalen = (CheckBox) findViewById(R.id.cbCiDoorhalen);
		datumVeld = (LinearLayout) findViewById(R.id.llCiDatum);
		vandaag = (CheckBox) findViewById(R.id.cbCiVandaag);
		datum = (Button) findViewById(R.id.bCiDatum);
		groep = (CheckBox) findViewById(R.id.cbCiGroep);
		groepOpties = (LinearLayout) findViewById(R.id.llCiGroepOpties);
		boodschappen = (CheckBox) findViewById(R.id.cbCiBoodschappen);
		vinkjes = (CheckBox) findViewById(R.id.cbCiVinkjes);
		ranking = (CheckBox) findViewById(R.id.cbCiRanking);
		inGroepVeld = (LinearLayout) findViewById(R.id.llCiInGroep);
		inGroep = (Button) findViewById(R.id.bCiInGroep);
		perlocVeld = (LinearLayout) findViewById(R.id.llCiPerLoc);
		personen = (Button) findViewById(R.id.bCiPersonen);
		locatiesKnop = (Button) findViewById(R.id.bCiLocaties);
		foto = (ImageView) findViewById(R.id.ivCiFoto);
		camera = (Button) findViewById(R.id.bCiCamera);
		fotoWeg = (Button) findViewById(R.id.bCiFotoWeg);
		wis = (Button) findViewById(R.id.bCiWis);
		opslaan = (Button) findViewById(R.id.bCiOk);
		annuleer = (Button) findViewById(R.id.bCiAn);

		if (savedInstanceState != null) {//rotatie: gewijzigde waarden terugzetten
			kleur = savedInstanceState.getInt(KEY_KLEUR);
			bVandaag = savedInstanceState.getBoolean(KEY_VANDAAG);
			bDoorhalen = savedInstanceState.getBoolean(KEY_DOORHALEN);
			bGroep = savedInstanceState.getBoolean(KEY_GROEP);
			bBoodschappen = savedInstanceState.getBoolean(KEY_BOODSCHAPPEN);
			bVinkjes = savedInstanceState.getBoolean(KEY_VINKJES);
			bRanking = savedInstanceState.getBoolean(KEY_RANKING);
			groepNummer = savedInstanceState.getInt(KEY_GROEPNUMMER);
			groepNaam = savedInstanceState.getString(KEY_GROEPNAAM);
			dagen = savedInstanceState.getInt(KEY_DAGEN);
			herhaling = savedInstanceState.getInt(KEY_HERHALING);
			tijd = savedInstanceState.getInt(KEY_TIJD);
			fotoGezet = savedInstanceState.getBoolean(KEY_FOTOGEZET);
			fotoPad = savedInstanceState.getString(KEY_FOTOPAD);
			nieuweFoto = savedInstanceState.getString(KEY_NIEUWEFOTO);
			personenTekst = savedInstanceState.getString(KEY_PERSONEN);
			locatiesTekst = savedInstanceState.getString(KEY_LOCATIES);
		} else {
			kleur = item.getColor();
			bVandaag = item.getToday();
			bDoorhalen = item.getStrike();
			bGroep = item.getGroup();
			dagen = item.getDays();
			herhaling = item.getRepeat();
			tijd = item.getTime();
			fotoGezet = item.getPicture();
			fotoPad = item.getPath();
			if (fotoPad == null) fotoPad = "";

			DataBase info = new DataBase(this);
			info.open();
			if (bGroep) {
				// Group value bits: 4 check boxes, 8 ranking, 16 shopping list
				int groepWaarde = info.getGroupValue(item.getRecordnr());
				bVinkjes = (groepWaarde & 4) == 4;
				bRanking = (groepWaarde & 8) == 8;
				bBoodschappen = (groepWaarde & 16) == 16;
			}
			if (item.getParent() > 0) {
				groepNaam = info.getName(item.getParent());
			} else if (item.getParent() == -2) {
				groepNaam = getString(R.string.algemeen_0030);
			} else if (item.getParent() == -3) {
				groepNaam = getString(R.string.algemeen_0025);
			} else {
				groepNaam = getString(R.string.algemeen_0020);
			}
			personenTekst = info.priloGetPerLocKnopTekst(item.getRecordnr(), true);
			locatiesTekst = info.priloGetPerLocKnopTekst(item.getRecordnr(), false);
			info.close();

			tekst.setText(item.getName());
			tekst.setSelection(tekst.getText().length());
		}

		// Persons and locations (parent -2/-3) are always groups, belong to no other group and
		// have no links or dates of their own.
		if (item.getParent() < -1) {
			datumVeld.setVisibility(View.GONE);
			inGroepVeld.setVisibility(View.GONE);
			perlocVeld.setVisibility(View.GONE);
		}

		// During the tutorial the current step is shown here as well.
		if (!MainActivity.uitleg && MainActivity.bUitleg != null) {
			uitlegRegel.setText(MainActivity.bUitleg.getText());
			uitlegRegel.setVisibility(View.VISIBLE);
		}

		maakKleurKnoppen();
		toonKleur();
		toonDatum();
		toonGroep();
		toonPerLoc();
		toonFoto();

		doorhalen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bDoorhalen = doorhalen.isChecked();
				toonKleur();
			}
		});

		vandaag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bVandaag = vandaag.isChecked();
				// Without the today flag the item has no date, repeat or reminder.
				if (!bVandaag) {
					dagen = 0;
					herhaling = 0;
					tijd = 0;
				}
				toonDatum();
			}
		});

		datum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent kies = new Intent(ChangeItem.this, KiesDatum.class);
				// Day 0 opens the calendar on today.
				kies.putExtra("key92", bVandaag ? dagen : 0);
				kies.putExtra("key77", herhaling);
				kies.putExtra("key512", tijd);
				kies.putExtra("itemnummer", item.getRecordnr());
				startActivityForResult(kies, KIES_DATUM);
			}
		});

		groep.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bGroep = groep.isChecked();
				toonGroep();
			}
		});

		boodschappen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bBoodschappen = boodschappen.isChecked();
			}
		});

		vinkjes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bVinkjes = vinkjes.isChecked();
			}
		});

		ranking.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bRanking = ranking.isChecked();
			}
		});

		inGroep.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent kies = new Intent(ChangeItem.this, SelectGroup.class);
				kies.putExtra("key11", position);
				kies.putExtra("key12", groepNaam);
				startActivityForResult(kies, KIES_GROEP);
			}
		});

		personen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startSelectPerLoc(true);
			}
		});

		locatiesKnop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startSelectPerLoc(false);
			}
		});

		foto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				File imageFile = new File(fotoPad);
				if (imageFile.exists()) {
					// Only this picture: the new one is in no row yet.
					Item plaatje = new Item();
					plaatje.setName(tekst.getText().toString());
					plaatje.setPicture(true);
					plaatje.setPath(fotoPad);
					ArrayList<Item> plaatjes = new ArrayList<Item>();
					plaatjes.add(plaatje);
					Support.startViewer(ChangeItem.this, plaatjes, imageFile);
				} else {
					Toast.makeText(ChangeItem.this, getString(R.string.jsaa_0005), Toast.LENGTH_SHORT).show();
				}
			}
		});

		camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PackageManager pm = getPackageManager();
				if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
					if (ContextCompat.checkSelfPermission(ChangeItem.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(ChangeItem.this,
								new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA);
					} else {
						neemFoto();
					}
				} else {
					Toast.makeText(ChangeItem.this, getString(R.string.jma_0250), Toast.LENGTH_LONG).show();
				}
			}
		});

		fotoWeg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				wisNieuweFoto();
				fotoGezet = false;
				// MainActivity removes the old file by this path (picUri).
				fotoPad = item.getPath();
				if (fotoPad == null) fotoPad = "";
				toonFoto();
				toonGroep();
			}
		});

		wis.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				verwijder();
			}
		});

		annuleer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				wisNieuweFoto();
				setResult(RESULT_OK, iin);
				finish();
			}
		});

		opslaan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				opslaan();
			}
		});
	}
	// Einde onCreate

	/**
	 * Today's day number: whole local calendar days since 1 January 2015 (day 0). Computed the
	 * same way as the calendar pick in KiesDatum, with today taken at 12:00 so that a
	 * daylight-saving hour still rounds down to the right day.
	 */
	public static int aantalDagenTotNuLocal() {
		Calendar nu = Calendar.getInstance();
		Calendar toen = Calendar.getInstance();
		toen.set(2015, 0, 1, 0, 0, 0);
		toen.set(Calendar.MILLISECOND, 0);
		Calendar straks = Calendar.getInstance();
		straks.set(nu.get(Calendar.YEAR), nu.get(Calendar.MONTH), nu.get(Calendar.DAY_OF_MONTH), 12, 0, 0);
		straks.set(Calendar.MILLISECOND, 0);
		return (int) ((straks.getTimeInMillis() - toen.getTimeInMillis()) / 1000 / 60 / 60 / 24);
	}

	/**
	 * OK: every key MainActivity reads, each with the current value when nothing changed, and
	 * the row index as result code.
	 */
	private void opslaan() {
		String naam = tekst.getText().toString().replace("\r", "");
		if (item.getParent() < -1) naam = naam.replace("\n", " ");

		iin.putExtra("key2", naam);
		iin.putExtra("key4", bVandaag);
		iin.putExtra("key5", bGroep);
		iin.putExtra("key6", groepNummer);
		iin.putExtra("key7", kleur);
		iin.putExtra("key91", dagen);
		iin.putExtra("key88", herhaling);
		iin.putExtra("key511", tijd);
		iin.putExtra("key89", bBoodschappen);
		iin.putExtra("key136", bVinkjes);
		iin.putExtra("key137", bRanking);
		iin.putExtra("key96", bDoorhalen);
		// In a list of one person or location MainActivity looks for its name in this text.
		if (MainActivity.locaties) {
			iin.putExtra("key25", locatiesTekst);
		} else {
			iin.putExtra("key25", personenTekst);
		}
		iin.putExtra("picSet", fotoGezet);
		iin.putExtra("picUri", fotoPad);

		// Tutorial step 7 asks to move an item into the new group.
		if (!MainActivity.uitleg && MainActivity.uitleg6 && !MainActivity.uitleg7 && groepNummer != -1) {
			MainActivity.uitleg7 = true;
			if (MainActivity.bUitleg != null) MainActivity.bUitleg.setText(MainActivity.tekstUitleg);
		}

		// As in Archief: a new shopping list is noted in the preferences.
		if (bGroep && bBoodschappen && !MainActivity.boodschappenlijstAanwezig) {
			MainActivity.boodschappenlijstAanwezig = true;
			SharedPreferences.Editor editor = getSharedPreferences(Constants.FILENAME, MODE_PRIVATE).edit();
			editor.putBoolean("boodschappenlijstAanwezig", true);
			editor.commit();
		}

		setResult(position, iin);
		finish();
	}

	/**
	 * Delete: MainActivity removes the row (handleDelete) when key3 is present.
	 */
	private void verwijder() {
		wisNieuweFoto();
		iin.putExtra("key3", true);
		setResult(position, iin);
		finish();
	}

	private void startSelectPerLoc(boolean persoon) {
		Intent kies = new Intent(ChangeItem.this, SelectPerLoc.class);
		kies.putExtra("key15", persoon);
		kies.putExtra("key20", item.getRecordnr());
		kies.putExtra("key29", tekst.getText().toString().replace("\r", ""));
		if (persoon) {
			startActivityForResult(kies, KIES_PERSONEN);
		} else {
			startActivityForResult(kies, KIES_LOCATIES);
		}
	}

	/**
	 * The twelve text colours of SortListColorOrder as swatches; "normaal" (black) is shown in
	 * the theme's text colour, as in the lists.
	 */
	private void maakKleurKnoppen() {
		SortListColorOrder.readColors();
		kleurKnoppen = new ArrayList<View>();
		float dichtheid = getResources().getDisplayMetrics().density;
		int maat = (int) (40 * dichtheid);
		int marge = (int) (4 * dichtheid);
		for (int i = 0; i < SortListColorOrder.tKleuren.size(); i++) {
			final int k = SortListColorOrder.tKleuren.get(i).getColor();
			View knop = new View(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(maat, maat);
			lp.setMargins(marge, marge, marge, marge);
			knop.setLayoutParams(lp);
			knop.setTag(k);
			knop.setClickable(true);
			knop.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					kleur = k;
					toonKleur();
				}
			});
			kleurKnoppen.add(knop);
			kleurenBalk.addView(knop);
		}
	}

	private int zichtbareKleur(int k) {
		if (k == Color.BLACK) return tekstKleur;
		return k;
	}

	/**
	 * Marks the chosen swatch with a thick orange border and shows colour and strike in the text.
	 */
	private void toonKleur() {
		float dichtheid = getResources().getDisplayMetrics().density;
		for (int i = 0; i < kleurKnoppen.size(); i++) {
			int k = (Integer) kleurKnoppen.get(i).getTag();
			GradientDrawable vlak = new GradientDrawable();
			vlak.setShape(GradientDrawable.RECTANGLE);
			vlak.setCornerRadius(4 * dichtheid);
			vlak.setColor(zichtbareKleur(k));
			if (k == kleur) {
				vlak.setStroke((int) (4 * dichtheid), Color.parseColor(Constants.selected[themeUtils.sTheme]));
			} else {
				vlak.setStroke((int) (1 * dichtheid), Color.GRAY);
			}
			kleurKnoppen.get(i).setBackgroundDrawable(vlak);
		}
		tekst.setTextColor(zichtbareKleur(kleur));
		doorhalen.setChecked(bDoorhalen);
		if (bDoorhalen) {
			tekst.setPaintFlags(tekst.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			tekst.setPaintFlags(tekst.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		}
	}

	/**
	 * Date, repeat and reminder on the date button, or "no date" without the today flag.
	 */
	private void toonDatum() {
		vandaag.setChecked(bVandaag);
		if (!bVandaag) {
			datum.setText(getString(R.string.jci_0010));
			return;
		}
		int dag = dagen;
		if (dag == 0) dag = aantalDagenTotNuLocal();
		// Van dagnummer naar lokale tijd; 12 uur erbij zodat de datum ook in de zomertijd klopt
		long utcMsec = 1420066800000L + 86400000L * dag + 43200000L;
		long locMsec = utcMsec - tz.getOffset(utcMsec);
		String regels = DateUtils.formatDateTime(this, locMsec,
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR);
		regels = regels + "\n" + herhaalTekst(herhaling, locMsec);
		// Below 500 there is no reminder; otherwise (h*60+m)*1000+500.
		if (tijd < 500) {
			regels = regels + "\n" + getString(R.string.xkd_0125);
		} else {
			int minuten = tijd / 1000;
			regels = regels + "\n" + getString(R.string.xkd_0120) + ": " + getTime(minuten / 60, minuten % 60);
		}
		datum.setText(regels);
	}

	/**
	 * Short text for the repeat codes of KiesDatum, worded as there; the rules by week of the
	 * month and by weekdays only say that the item repeats (KiesDatum shows them in full).
	 */
	private String herhaalTekst(int optie, long locMsec) {
		if (optie == 0) return getString(R.string.xkd_0012);
		if (optie == 1) return getString(R.string.xkd_0020);
		if (optie == 3) return getString(R.string.xkd_0025);
		if (optie == 4) return getString(R.string.xkd_0030) + " " + DateUtils.formatDateTime(this, locMsec, DateUtils.FORMAT_SHOW_WEEKDAY);
		if (optie == 9) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(locMsec);
			int dagNr = cal.get(Calendar.DAY_OF_MONTH);
			return getString(R.string.xkd_0045) + " " + dagNr + getResources().getStringArray(R.array.ordinal)[dagNr - 1];
		}
		if (optie == 13) return getString(R.string.xkd_0075) + " " + DateUtils.formatDateTime(this, locMsec, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
		if (optie == 8) return getString(R.string.xkd_0055);
		if (optie == 16) return getString(R.string.xkd_0085);
		if (optie == 20) return getString(R.string.xkd_0100);
		if (optie > 99 && optie < 199) return getString(R.string.xkd_0050) + " " + (optie - 98) + " " + getString(R.string.jkd_0050);
		if (optie > 199 && optie < 259) return getString(R.string.xkd_0050) + " " + (optie - 198) + " " + getString(R.string.jkd_0055);
		if (optie > 259 && optie < 289) return getString(R.string.xkd_0050) + " " + (optie - 258) + " " + getString(R.string.jkd_0060);
		if (optie > 289 && optie < 299) return getString(R.string.xkd_0050) + " " + (optie - 288) + " " + getString(R.string.jkd_0065);
		return getString(R.string.xkd_0010);
	}

	private String getTime(int hr, int min) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hr);
		calendar.set(Calendar.MINUTE, min);
		calendar.clear(Calendar.SECOND);
		Format formatter;
		if (MainActivity.is24) {
			formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
		} else {
			formatter = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
		}
		return formatter.format(calendar.getTime());
	}

	/**
	 * Group check box with its list options. Outside the perloc roots a row holds either a
	 * picture or a group (both use the group value), so each one blocks the other.
	 */
	private void toonGroep() {
		groep.setChecked(bGroep);
		boodschappen.setChecked(bBoodschappen);
		vinkjes.setChecked(bVinkjes);
		ranking.setChecked(bRanking);
		if (bGroep) {
			groepOpties.setVisibility(View.VISIBLE);
		} else {
			groepOpties.setVisibility(View.GONE);
		}
		groep.setEnabled(item.getParent() > -1 && !fotoGezet);
		camera.setEnabled(item.getParent() < -1 || !bGroep);
		inGroep.setText(groepNaam);
	}

	private void toonPerLoc() {
		personen.setText(personenTekst);
		locatiesKnop.setText(locatiesTekst);
	}

	private void toonFoto() {
		if (fotoGezet) {
			Bitmap plaatje = Support.loadBitmap(this, fotoPad);
			if (plaatje != null) {
				foto.setImageBitmap(plaatje);
			} else {
				foto.setImageResource(R.drawable.placeholder);
			}
			foto.setVisibility(View.VISIBLE);
			fotoWeg.setVisibility(View.VISIBLE);
		} else {
			foto.setImageDrawable(null);
			foto.setVisibility(View.GONE);
			fotoWeg.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts the camera the way MainActivity does: file FAL-yyyyMMdd_HHmmss.jpg in the app's
	 * picture folder, handed over by FileProvider from API 24.
	 */
	private void neemFoto() {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		File currentImagePath = Support.getImagePath();
		imagePath = new File(currentImagePath, "FAL-" + timeStamp + ".jpg");
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (Build.VERSION.SDK_INT >= 24) {
			imageUri = FileProvider.getUriForFile(ChangeItem.this, getApplicationContext().getPackageName() + ".fileprovider", imagePath);
		} else {
			imageUri = Uri.fromFile(imagePath);
		}
		mImageTakenTime = System.currentTimeMillis();
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(takePictureIntent, FOTO);
		}
	}

	/**
	 * As MainActivity after its camera: drop the camera's own gallery row, then store the
	 * picture turned upright at half size (JPEG 88) in the file and announce it.
	 */
	private void verwerkFoto() {
		String[] projection = {"_size", "_display_name", "_data", "_id", "date_added"};
		String selection = "datetaken > ?";
		Uri u = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Cursor c = getContentResolver().query(u, projection, selection, new String[] {Long.toString(mImageTakenTime)}, "_id DESC");
		if (c != null) {
			if (c.moveToFirst()) {
				ContentResolver cr = getContentResolver();
				cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[] {c.getString(3)});
			}
			c.close();
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath.toString(), options);
		if (bitmap != null) {
			bitmap = Support.rotate(bitmap, imagePath.toString());
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 88, bytes);
			FileOutputStream fo = null;
			try {
				fo = new FileOutputStream(imagePath);
				fo.write(bytes.toByteArray());
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				if (fo != null) {
					try {
						fo.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
			bitmap.recycle();
		}
	}

	/**
	 * A picture taken here and not kept (replaced, removed, cancel, delete) is removed again
	 * when pictures are removed automatically.
	 */
	private void wisNieuweFoto() {
		if (nieuweFoto == null || nieuweFoto.equals("")) return;
		if (MainActivity.autoRemovePictures) {
			File imageFile = new File(nieuweFoto);
			if (imageFile.exists()) {
				imageFile.delete();
				Support.removePictureFromGallary(this, nieuweFoto);
			}
		}
		nieuweFoto = "";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case KIES_DATUM:
			// Saved: result code is today's day number and key94 is present; cancel gives RESULT_OK.
			if (resultCode != RESULT_OK && data != null && data.hasExtra("key94")) {
				dagen = data.getIntExtra("key93", dagen);
				herhaling = data.getIntExtra("key94", herhaling);
				tijd = data.getIntExtra("keytimeinmmin", tijd);
				bVandaag = true;
				toonDatum();
			}
			break;
		case KIES_GROEP:
			// Result code is the row chosen (0 possible); -1 (RESULT_OK) is no choice.
			if (resultCode > -1 && data != null) {
				int nummer = data.getIntExtra("key13", -1);
				if (nummer == item.getParent()) {
					groepNummer = -1;
				} else {
					groepNummer = nummer;
				}
				groepNaam = data.getStringExtra("key14");
				toonGroep();
			}
			break;
		case KIES_PERSONEN:
		case KIES_LOCATIES:
			// Result code is the number chosen (0 possible); the links are already saved.
			if (resultCode >= 0 && data != null) {
				if (requestCode == KIES_PERSONEN) {
					personenTekst = data.getStringExtra("key16");
				} else {
					locatiesTekst = data.getStringExtra("key16");
				}
				toonPerLoc();
			}
			break;
		case FOTO:
			if (resultCode == RESULT_OK && imagePath != null) {
				verwerkFoto();
				wisNieuweFoto();
				nieuweFoto = imagePath.toString();
				fotoPad = nieuweFoto;
				fotoGezet = true;
				toonFoto();
				toonGroep();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		if (requestCode == CAMERA) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				neemFoto();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.change_item, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem keuze) {
		boolean result;
		switch (keuze.getItemId()) {
		case android.R.id.home:// klik op het pijltje van de actionbar
			onBackPressed();
			result = true;
			break;
		case R.id.action_ciwis:
			verwijder();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(keuze);
			break;
		}
		return result;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(KEY_KLEUR, kleur);
		outState.putBoolean(KEY_VANDAAG, bVandaag);
		outState.putBoolean(KEY_DOORHALEN, bDoorhalen);
		outState.putBoolean(KEY_GROEP, bGroep);
		outState.putBoolean(KEY_BOODSCHAPPEN, bBoodschappen);
		outState.putBoolean(KEY_VINKJES, bVinkjes);
		outState.putBoolean(KEY_RANKING, bRanking);
		outState.putInt(KEY_GROEPNUMMER, groepNummer);
		outState.putString(KEY_GROEPNAAM, groepNaam);
		outState.putInt(KEY_DAGEN, dagen);
		outState.putInt(KEY_HERHALING, herhaling);
		outState.putInt(KEY_TIJD, tijd);
		outState.putBoolean(KEY_FOTOGEZET, fotoGezet);
		outState.putString(KEY_FOTOPAD, fotoPad);
		outState.putString(KEY_NIEUWEFOTO, nieuweFoto);
		outState.putString(KEY_PERSONEN, personenTekst);
		outState.putString(KEY_LOCATIES, locatiesTekst);
	}

	@Override
	public void onBackPressed() {//back button works same as cancel
		if (annuleer != null) {
			annuleer.performClick();
		} else {
			finish();
		}
	}
}
