/*
 * Runs the app's main list screen. It shows one list at a time: the main list, the today list, a
 * group's children, or one of two negative-numbered roots (-2 and -3). It handles adding, editing,
 * moving, striking out, rescheduling and deleting rows. Most state is kept in public static fields
 * shared with DynamicListView, StableArrayAdapter, ChangeItem and other screens. To switch lists,
 * the code starts a fresh MainActivity whose extras sleutel1 to sleutel4 carry parent, today,
 * locaties and perloc, sets metIntentGestart so onCreate reads them, and finishes the current
 * instance. makeList fills DynamicListView.mItemList2 from DataBase; edits return through
 * onActivityResult, swipes through mMessageReceiver, and saveData writes rows back.
 */
package com.obvavik.obvavik;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements OnClickListener only through the empty onClick near the end; every button gets its
 * own anonymous listener in onCreate instead.
 */
public class MainActivity extends Activity implements OnClickListener {

	/**
	 * Matches an optional leading plus, then eight to fourteen digits each optionally followed by
	 * one dash or whitespace, then a final digit, so 9 to 15 digits in all; "+12 345 678 901"
	 * matches, a seven-digit number does not.
	 */
	public final static String TELEFOON_REGEX = "[+]?([0-9][-\\s]?){8,14}[0-9]";

	/**
	 * Bundle key under which onSaveInstanceState stores initieel, so a recreated instance (for
	 * example after rotation) skips the startInSetting defaults in onCreate.
	 */
	private static final String KEY_INITIEEL = "initieel";

	/**
	 * Request codes passed to requestPermissions; onRequestPermissionsResult resumes backup or
	 * export when the storage permission for BACKUP or EXPORT is granted, while CAMERA has no
	 * resume case there.
	 */
	public static final int BACKUP = 1;
	public static final int EXPORT = 2;
	public static final int CAMERA = 3;

	/**
	 * Tutorial step flags; toonParentName reads them in order to choose the next hint on bUitleg,
	 * and they are all set true together when the tutorial is skipped.
	 */
	public static boolean uitleg1, uitleg2, uitleg3, uitleg4, uitleg5, uitleg6, uitleg7, uitleg8, uitleg9, uitleg10;
	public static boolean isTablet, autoRemovePictures;

	/**
	 * When true, a bOrder click skips its sound and haptic feedback and ends with no row selected;
	 * wisItem, voltooien, export, backup and the mail button set it before calling performClick.
	 */
	public static boolean topFlag = false;
	/**
	 * Set just before starting a new MainActivity, so the next onCreate reads parent, today,
	 * locaties and perloc from the intent extras; makeList clears it again.
	 */
	public static boolean metIntentGestart = false;
	/**
	 * Direction of the last navigation: goBack sets it false before restarting, so makeList
	 * re-highlights the remembered row for that level even when DynamicListView.oranje is off.
	 */
	public static boolean forward = true;
	/**
	 * True once mItemList2 differs from the database; saveData clears it, and onPause, goBack, tab
	 * changes and exit write the list only while it is set.
	 */
	public static boolean changed = false;
	/**
	 * With parent 0, true shows the today list instead of the full main list; handleDelete
	 * reschedules repeating items only in that view.
	 */
	public static boolean today = false;
	/**
	 * True when parent is a group whose grandparent is negative; then rows come from the prilo
	 * table and new items are stored under groepItemsPerLoc with a linking prilo row.
	 */
	public static boolean parentIsPerloc = false;
	/**
	 * True for the -2 and -3 roots and the groups beneath them; locaties tells the -3 side (true)
	 * from the -2 side (false).
	 */
	public static boolean perloc = false;
	public static boolean locaties = false;
	public static boolean search = false;
	public static boolean uitleg = false;
	public static boolean extra = false;
	public static boolean alfabetisch = false;
	public static boolean beschermGroepen = false;
	public static boolean achtergrondKleur = false;
	/**
	 * One-time migration flags loaded from preferences; onCreate runs each migration until its
	 * flag is written back as true.
	 */
	private static boolean DeletedFieldChecked = false;
	private static boolean ZomertjdBugChecked = false;
	public static boolean siFrat = false;
	public static boolean justEdit = false;
	public static boolean widget = false;
	public static boolean locked = false;
	public static boolean boodschappenlijstAanwezig = false;
	/**
	 * When false, onPause writes synchronously; navigation that reopens the same list clears it so
	 * the new instance reads the finished write in makeList.
	 */
	private static boolean saveInBackground = true;
	public static boolean showLinks = true;
	public static boolean showCBox = false;
	public static boolean active = false;
	public static boolean includeCrossed = true;
	public static boolean includeSubLists = true;
	/**
	 * When true, makeList drops struck-out rows; lockButton sets it and unlocking clears it.
	 */
	public static boolean hideCrossed = false;
	public static boolean vinkje = false;
	public static boolean shopList = false;
	public static boolean rankingList = false;
	public static boolean is24 = true;
	public static boolean refreshNeeded = false;
	public static boolean tijdalarm = false;
	public static boolean allesUitgevinkt = false;
	public static boolean regelHoogte = false;

	/**
	 * Drawable resource ids picked from Constants arrays by the current theme index, used for the
	 * folder symbol and for selected and unselected tab backgrounds.
	 */
	public static int folder_symbool, tab_aan, tab_uit;
	/**
	 * Tab height in pixels, recomputed in onCreate as 48 dp; at density 2.0 that is 96 px.
	 */
	public static int tabHoogte = 144;
	public static int hoogte = 2;
	public static int dikte = 6;
	/**
	 * Index of the highlighted row in mItemList2, or -1 for none; new items are inserted at
	 * mItemSelected + 1, so -1 puts them at the top.
	 */
	public static int mItemSelected = -1;
	/**
	 * Current list key: 0 is the main or today list, -2 and -3 are the two perloc roots, and a
	 * positive value is the record number of a group.
	 */
	public static int parent = 0;
	/**
	 * Depth of nested group navigation, indexing positie and bovenste; goBack decrements it and
	 * clearPositie resets it to 0.
	 */
	public static int niveau = 0;
	/**
	 * Set outside this class; goBack returns to perlocComingFrom when leaving the group stored in
	 * perlocGroupGoingTo, and handleMoveUp uses perlocComingFrom for the prilo row it creates.
	 */
	public static int perlocComingFrom = 0;
	public static int perlocGroupGoingTo = 0;
	/**
	 * Count from DataBase.getAantal, shown in the title bar of the main list and used to pick
	 * tutorial hints; adds and deletes adjust it locally.
	 */
	public static int totaal = 0;
	public static int telSchuiven = 0;
	public static int defaultTextColor = 0;
	public static int achtergrond = 0;
	public static int tabTextColor = 0;
	public static int pressedColor = 0;
	public static int groupColor = 0;
	public static int orangeColor = 0;
	public static int groepItemsPerLoc = 0;
	/**
	 * Cap applied to getAantalPerloc before the group limit checks in bUpdate and
	 * onActivityResult; goodwill adds to that limit once extra is set.
	 */
	static int gratisPerloc = 10;
	static int goodwill = 0;
	public static int swipeLeft = 3;
	/**
	 * Bit mask for showing check boxes in the root lists: 1 today, 2 main list, 4 parent -2, 8
	 * parent -3; groups use bit 4 of their own group value instead.
	 */
	public static int cBoxSetting = 1;
	/**
	 * Start list for a fresh launch: 1 today, 2 main list, 3 the -2 root, 4 the -3 root;
	 * onBackPressed also uses it to decide where back leads from a root.
	 */
	public static int startInSetting = 2;
	/**
	 * Incremented each time verschuifDatum shows movedPopup; HideMovedPopupHandler ignores any
	 * delayed message whose what no longer equals it.
	 */
	public static int validDelayedMsgId = 0;
	public static int todayNumber = 0;
	public static int minimumRegelHoogte = 20;
	public static int rechterMarge = 10;
	/**
	 * Colour index for the next list, taken from bits 6 to 9 of the group value; onCreate uses it
	 * as the theme only when it lies from 1 to 7.
	 */
	public static int lijstKleur = 0;

	public static double density = 1.0;

	/**
	 * Per-level selected row (positie) and first visible row (bovenste), indexed by niveau; both
	 * start with a single 0 so index 0 is always readable.
	 */
	public static ArrayList<Integer> positie = new ArrayList<Integer>(Collections.nCopies(1, 0));
	public static ArrayList<Integer> bovenste = new ArrayList<Integer>(Collections.nCopies(1, 0));
	/**
	 * Filled by the daily-repeat branch of handleDelete with a group's child records and their
	 * previous strike state before they are unstruck; allesUitgevinkt marks that this happened.
	 */
	public static ArrayList<Integer> saveRecordnumbers;
	public static ArrayList<Boolean> saveStrike;
	/**
	 * Names of items with parent 0, loaded from getItemsAI(0); in the today view it backs
	 * duplicate checks, and renames and removals keep it in step.
	 */
	public static ArrayList<String> mainItems = new ArrayList<String>();

	public static String parentName = "";
	public static String tekstUitleg = "";
	/**
	 * Its length, replaced in onCreate by a string resource, is the base of agg, the group count
	 * limit checked in bUpdate and onActivityResult.
	 */
	public static String siFratTekst = "sifratsjes";

	public static TextView aantal;
	public static ImageButton bUpdate, bOrder;
	public static Button bUitleg;
	public static EditText sqlName;
	public static PopupWindow movedPopup;
	public static DynamicListView listView;
	public static StableArrayAdapter adapter;
	public static TabHost thost;
	public static Toast sToast = null;
	public static FindFileReplacePath mFindFileReplacePath;
	/**
	 * Swipe-left behaviour passed to DynamicListView, chosen in onCreate from the swipeleftoptie
	 * preference.
	 */
	public static DynamicListView.SwipeLeftOption swipeLeftOption = DynamicListView.SwipeLeftOption.SO_TODAY;

	/**
	 * Kept static so the capture file name, path and URI outlive the camera activity and are still
	 * set when onActivityResult receives request code 8.
	 */
	private static String imageName;
	private static File imagePath;
	private static Uri imageUri;
	private static long mImageTakenTime;

	/**
	 * Cleared while ChangeItem is open, so onPause does not save the list; onActivityResult sets
	 * it again before applying the returned edit to mItemList2.
	 */
	boolean doSave = true;
	private boolean daysHaveChanged = false;
	/**
	 * Orientation at creation; onPause compares it with the current one to detect rotation and
	 * save synchronously.
	 */
	private int orientatie = 1;
	/**
	 * True for three seconds after the first back press at a root; a second press inside that
	 * window exits the app.
	 */
	private boolean terug = false;
	private boolean restoreMeldingOK = false;
	/**
	 * True only until the startInSetting defaults have run once for this instance; it is persisted
	 * across recreation through KEY_INITIEEL.
	 */
	private boolean initieel = true;
	/**
	 * Record number passed by an alarm in the extra recordnummer; makeList highlights that row in
	 * the today list and resets it to 0.
	 */
	private int alarmRecordNummer = 0;
	/**
	 * True when all four tabs show; otherwise tabs 0 and 1 are relabelled according to perloc, and
	 * search and calendar move off the options menu.
	 */
	private boolean vierTabs = false;
	/**
	 * Tracks whether bUpdate currently shows the camera icon, so the text watcher swaps the image
	 * only when the state changes.
	 */
	boolean cameraIcon = true;
	boolean groepBestaatAl = false;

	ImageButton lockButton, archiveButton, mailButton;
	LinearLayout fabButtons;
	Button vraagUitlegJa, vraagUitlegNee, extraGroepen;
	TextView movedText;
	View iVraagUitleg, iLimietBereikt;
	TextView limietBereiktTekst;
	private ImageButton bLock;
	private View vLockLine, vNewLine;

	private List<RowItem> rowItems;
	TypedArray menuIcons;
	String[] menutitles;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private MenuArrayAdapter smAdapter;
	private ActionBarDrawerToggle mDrawerToggle;
	private Toast mToast = null;

	/**
	 * Tab index at creation; the tab touch listeners compare it with the touched tab to detect a
	 * second tap on the current tab.
	 */
	private int lastTab;

	SharedPreferences voorkeuren;

	private ArrayList<Item> items2;

	private ArrayList<String> alleItems;

	private ArrayList<String> thisList;

	private String melding = "";

	private int posMain = 0;

	/**
	 * Snapshots of parentIsPerloc and today taken in saveData for the background thread.
	 */
	Boolean pB, tB;

	/**
	 * Third argument of each drawer RowItem; the loop in onCreate indexes it with the menu title
	 * index, so R.array.titles must not have more than its 16 entries.
	 */
	Boolean [] isMenuOptie = { false, false, true, true, true, true, true, true, false, true, true, true, true, false, true, true};

	/**
	 * Dismisses movedPopup after a delay, but only for the latest popup: verschuifDatum bumps
	 * validDelayedMsgId before each post, so older pending messages find a mismatched what and
	 * return.
	 */
	private static class HideMovedPopupHandler extends Handler {

		@Override
		public void handleMessage (Message msg) {

			if (msg.what != validDelayedMsgId) {

				return;

			}

			if (movedPopup.isShowing()) {

				movedPopup.dismiss ();

			}

		}

	}

	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {		

		super.onCreate(savedInstanceState);		

		if (savedInstanceState != null) {
			initieel = savedInstanceState.getBoolean(KEY_INITIEEL);
		}
		
		active = true;

		voorkeuren = getSharedPreferences (Constants.FILENAME, Context.MODE_PRIVATE);

		// A list colour from 1 to 7 overrides the stored theme for this screen; 0, or any larger
		// value from the four group bits, falls back to the thema preference with default 3.
		if ((lijstKleur != 0) && (lijstKleur <= 7)) {
			themeUtils.sTheme = lijstKleur;
		} else {
			themeUtils.sTheme = voorkeuren.getInt ("thema", 3);		
		}

		alfabetisch = voorkeuren.getBoolean ("groepalfabetisch", false);
		uitleg = voorkeuren.getBoolean ("uitleg", false);
		extra = voorkeuren.getBoolean ("extra", false);
		groepItemsPerLoc = voorkeuren.getInt ("groepitemsperloc", 0);
		restoreMeldingOK = voorkeuren.getBoolean ("restoremeldingok", false);
		includeCrossed = voorkeuren.getBoolean ("includeCrossed", true);
		includeSubLists = voorkeuren.getBoolean ("includeSubLists", true);
		regelHoogte = voorkeuren.getBoolean ("rowminheight", false);
		density= getResources().getDisplayMetrics().density;
		
		// Converts dp to pixels with the display density; at density 2.0 this gives tabs of 96 px,
		// a divider height of 2 px and dikte of 4 px.
		tabHoogte = (int) (48*density);
		hoogte = (int) (1 * density);
		dikte = 2*hoogte; 
		
		// With the rowminheight preference on, rows get a minimum height of 36 dp and a right
		// margin of 5 dp; otherwise the static defaults stay.
		if (regelHoogte) {
			minimumRegelHoogte = (int) (36*density);
			rechterMarge = (int) (5*density);
		}		

		is24 = DateFormat.is24HourFormat(this);

		isTablet = voorkeuren.getBoolean ("isTablet", false);

		boodschappenlijstAanwezig = voorkeuren.getBoolean ("boodschappenlijstAanwezig", false);

		goodwill = voorkeuren.getInt ("goodwill", 0);

		showLinks = voorkeuren.getBoolean ("autolink", true);

		autoRemovePictures = voorkeuren.getBoolean ("autoRemovePictures", true);

		cBoxSetting = voorkeuren.getInt ("cBoxSetting", 1);
		startInSetting = voorkeuren.getInt ("startInSetting", 2);

		swipeLeft = voorkeuren.getInt ("swipeleftoptie", 3);
		
		// Maps the stored option 1 to strike out, 2 to move up and 3 to today; any other value
		// keeps the option already held in the static field.
		switch (swipeLeft) {
		case 1: swipeLeftOption = DynamicListView.SwipeLeftOption.STRIKE_OUT; break;
		case 2: swipeLeftOption = DynamicListView.SwipeLeftOption.MOVE_UP; break;
		case 3: swipeLeftOption = DynamicListView.SwipeLeftOption.SO_TODAY; break;
		}

		orientatie = getResources().getConfiguration().orientation;
		boolean multi = false;
		if (Build.VERSION.SDK_INT >= 24 ){
			multi = isInMultiWindowMode(); 
		}

		// Tablets show four tabs except in multi-window portrait; phones show four only in
		// landscape outside multi-window. For example, a phone in landscape split-screen gets two
		// tabs.
		vierTabs = false;
		if (isTablet) {
			if (!multi || orientatie != Configuration.ORIENTATION_PORTRAIT)
				vierTabs = true;
		} else {
			if (!multi && orientatie == Configuration.ORIENTATION_LANDSCAPE)
				vierTabs = true;
		}

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

		View movedView = inflater.inflate (R.layout.popup_moved, null);
		movedText = (TextView) movedView.findViewById (R.id.moved_text);

		// One PopupWindow for the "moved to date" message, reused by verschuifDatum; it is static
		// so HideMovedPopupHandler can reach it.
		movedPopup = new PopupWindow (movedView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

		// Each Constants array is indexed by themeUtils.sTheme, so the theme index chosen above
		// must be a valid index into all of them.
		folder_symbool = Constants.FOLDERSYMBOL[themeUtils.sTheme];
		tab_aan =  Constants.TABON [themeUtils.sTheme];
		tab_uit =  Constants.TABOFF [themeUtils.sTheme];


		DeletedFieldChecked = voorkeuren.getBoolean ("deletedfieldchecked", false);
		ZomertjdBugChecked = voorkeuren.getBoolean ("zomertjdbugchecked", false);

		defaultTextColor = Color.parseColor (Constants.TEKSTKLEUR [themeUtils.sTheme]);
		achtergrond = Color.parseColor (Constants.achtergrondkleur [themeUtils.sTheme]);
		tabTextColor = Color.parseColor (Constants.tabAppTekstkleur [themeUtils.sTheme]);
		pressedColor = Color.parseColor (Constants.pressed [themeUtils.sTheme]);
		groupColor = Color.parseColor (Constants.group [themeUtils.sTheme]);
		orangeColor = Color.parseColor (Constants.selected [themeUtils.sTheme]);

		themeUtils.onActivityCreateSetTheme(this);
		setContentView (R.layout.activity_mainactivity);

		getWindow ().getDecorView ().setBackgroundColor (Color.parseColor (Constants.backColor [themeUtils.sTheme]));
		siFratTekst = this.getString (R.string.jma_0210);

		// A pending edit request: prepareChangeItem loads the parent's rows and opens ChangeItem
		// at once with request code 2, and the activity finishes after the result is applied.
		if (justEdit ) {
			prepareChangeItem ();
		}

		// Started from the home-screen widget: the today list is loaded and ChangeItem opens with
		// request code 1 for the row position passed in the extra positie.
		if (widget) {
			prepareChangeItemWidget ();
		}
		
		// The custom action bar view holds aantal, the title with item counts; tapping it toggles
		// the drawer.
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.aantal_items_view);
		View view = actionBar.getCustomView();
		aantal = (TextView) view.findViewById(R.id.tvAantalItems);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		aantal.setTextColor (Color.parseColor ("#f5f5f5"));
		
		bUitleg = (Button) findViewById (R.id.bMAUitleg);

		menutitles =   this .getResources().getStringArray(R.array.titles);
		menuIcons =	this.getResources().obtainTypedArray(R.array.icons);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		mDrawerList = (ListView) findViewById (R.id.slider_list);

		rowItems = new ArrayList<RowItem>();

		for (int i = 0; i < menutitles.length; i++) {
			RowItem items = new RowItem (menutitles[i], menuIcons.getResourceId(i, -1), isMenuOptie[i]);
			rowItems.add (items);
		}

		// The icon resource ids have already been copied into the RowItems, so the TypedArray can
		// be released.
		menuIcons.recycle ();

		smAdapter = new MenuArrayAdapter (getApplicationContext(), rowItems);
		mDrawerList.setAdapter(smAdapter);

		mDrawerList.setOnItemClickListener (new SlideitemListener ());

		// Opening the drawer discards any pending swipe undo; both callbacks rebuild the options
		// menu.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name) {

			@Override
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {

				DynamicListView.discardUndo ();

				invalidateOptionsMenu();
			}
		};
		mDrawerLayout.addDrawerListener(mDrawerToggle);

		thost = (TabHost) findViewById(R.id.thMain);
		thost.setup();

		// Tab tags tag3 to tag6 are what onTabChanged matches in four-tab mode: tag3 today, tag4
		// main list, tag5 the -3 root, tag6 the -2 root.
		TabHost.TabSpec specs=thost.newTabSpec("tag3");
		specs.setContent(R.id.tToday);
		specs.setIndicator(getString (R.string.algemeen_0015));
		thost.addTab(specs);

		specs=thost.newTabSpec("tag4");
		specs.setContent(R.id.tAll);
		specs.setIndicator(getString (R.string.algemeen_0020));
		thost.addTab(specs);

		specs=thost.newTabSpec("tag5");
		specs.setContent(R.id.tLocations);
		specs.setIndicator(getString (R.string.algemeen_0025));
		thost.addTab(specs);

		specs=thost.newTabSpec("tag6");
		specs.setContent(R.id.tPersons);
		specs.setIndicator(getString (R.string.algemeen_0030));
		thost.addTab(specs);		

		thost.getTabWidget().setDividerDrawable(null);

		// Every new instance starts with initieel true, so this switch runs on each intent-driven
		// restart too; the extras read further down then overwrite these defaults when
		// metIntentGestart is set.
		if (initieel && !justEdit && !widget) {

			// Eerste keer dat dit scherm wordt getoond na het starten van de app -> startInSetting bepaalt wat er wordt getoond

			DynamicListView.oranje = false;

			initieel = false;
			switch (startInSetting) {
			case 1:
				parent = 0;
				today = true;
				locaties = false;
				perloc = false;
				break;
			case 2:
				parent = 0;
				today = false;
				locaties = false;
				perloc = false;
				break;
			case 3:
				parent = -2;
				today = false;
				locaties = false;
				perloc = true;
				break;
			case 4:
				parent = -3;
				today = false;
				locaties = true;
				perloc = true;
				break;
			}

		} else {

			// Reached only on recreation or for widget and edit launches; forward true makes
			// makeList re-highlight the stored row only if DynamicListView.oranje is still on.
			forward = true;

		}

		// In two-tab mode tab 0 stands for the -3 root or today and tab 1 for the -2 root or the
		// main list; in four-tab mode each list has its own tab. Tab 0 stays selected when nothing
		// here changes it.
		if (!vierTabs) {

			if (perloc) {
				today = false;
				if (locaties) {
					thost.setCurrentTab(0);
				} else {
					thost.setCurrentTab(1);
				}
			} else {

				if (!today) {
					thost.setCurrentTab(1);
				}
			}

		} else {

			if (perloc) {
				today = false;
				if (locaties) {
					thost.setCurrentTab(2);
				} else {
					thost.setCurrentTab(3);
				}
			} else {

				if (!today) {
					thost.setCurrentTab(1);
				}
			}

		}

		// Restores the list state passed by the restarting instance; menuoptiecode 1 also opens
		// the group structure screen straight away.
		if (metIntentGestart) {

			DynamicListView.oranje = false;

			try {
				Intent iin = this .getIntent();
				
				// recordnummer is 0 indien op dit moment geen alarm wordt getoond
				alarmRecordNummer = iin.getIntExtra("recordnummer", 0);

				Bundle b = iin.getExtras();

				parent = b.getInt("sleutel1");
				today = b.getBoolean("sleutel2");
				locaties = b.getBoolean("sleutel3");
				perloc = b.getBoolean("sleutel4");

				int menuoptiecode = b.getInt("menuoptiecode", 0);

				if (menuoptiecode == 1) {
					folderStructure ();
				}
				
				if (!vierTabs) {

					if (perloc) {
						if (locaties) {
							thost.setCurrentTab(0);
						} else {
							thost.setCurrentTab(1);
						}
					} else {
						if (today) {
							thost.setCurrentTab(0);
						} else {
							thost.setCurrentTab(1);
						}
					}

				} else {

					if (perloc) {
						if (locaties) {
							thost.setCurrentTab(2);
						} else {
							thost.setCurrentTab(3);
						}
					} else {
						if (today) {
							thost.setCurrentTab(0);
						} else {
							thost.setCurrentTab(1);
						}
					}

				}

			}

			catch (Exception e1) {
				e1.printStackTrace();
			}

		}

		// Recorded after the final tab is chosen and before any listener is attached, so a later
		// tap equal to lastTab means the user tapped the tab that is already open.
		lastTab = thost.getCurrentTab();

		// Two-tab mode hides tabs 2 and 3 and relabels tabs 0 and 1 from perloc, so the same two
		// tabs switch between today and main list or between the two roots.
		if (!vierTabs) {

			thost.getTabWidget().getChildAt(0).setBackgroundResource (tab_uit);
			thost.getTabWidget().getChildAt(0).getLayoutParams().height = tabHoogte;

			thost.getTabWidget().getChildAt(1).setBackgroundResource (tab_uit);
			thost.getTabWidget().getChildAt(1).getLayoutParams().height = tabHoogte;

			thost.getTabWidget().getChildAt(2).setVisibility(View.GONE);
			thost.getTabWidget().getChildAt(3).setVisibility(View.GONE);

			TextView tvTab0 = (TextView) thost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
			tvTab0.setTextColor(tabTextColor);	
			tvTab0.setGravity (Gravity.CENTER);
			
			if (perloc) {
				tvTab0.setText (R.string.algemeen_0025);
			} else {
				tvTab0.setText (getString (R.string.algemeen_0015));
			}

			TextView tvTab1 = (TextView) thost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
			tvTab1.setTextColor(tabTextColor);
			tvTab1.setGravity (Gravity.CENTER);
			
			if (perloc) {
				tvTab1.setText (R.string.algemeen_0030);
			} else {
				tvTab1.setText (R.string.algemeen_0020);
			}

		} else {

			thost.getTabWidget().getChildAt(2).setVisibility(View.VISIBLE);
			thost.getTabWidget().getChildAt(3).setVisibility(View.VISIBLE);

			thost.getTabWidget().getChildAt(0).setBackgroundResource (tab_uit);
			thost.getTabWidget().getChildAt(0).getLayoutParams().height = tabHoogte;

			thost.getTabWidget().getChildAt(1).setBackgroundResource (tab_uit);
			thost.getTabWidget().getChildAt(1).getLayoutParams().height = tabHoogte;

			thost.getTabWidget().getChildAt(2).setBackgroundResource (tab_uit);
			thost.getTabWidget().getChildAt(2).getLayoutParams().height = tabHoogte;

			thost.getTabWidget().getChildAt(3).setBackgroundResource (tab_uit);
			thost.getTabWidget().getChildAt(3).getLayoutParams().height = tabHoogte;

			TextView tvTab0 = (TextView) thost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
			tvTab0.setTextColor(tabTextColor);
			tvTab0.setText (R.string.algemeen_0015);
			tvTab0.setGravity (Gravity.CENTER);

			TextView tvTab1 = (TextView) thost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
			tvTab1.setTextColor(tabTextColor);
			tvTab1.setGravity (Gravity.CENTER);
			tvTab1.setText (R.string.algemeen_0020);

			TextView tvTab2 = (TextView) thost.getTabWidget().getChildAt(2).findViewById(android.R.id.title);
			tvTab2.setText (R.string.algemeen_0025);
			tvTab2.setTextColor(tabTextColor);
			tvTab2.setGravity (Gravity.CENTER);

			TextView tvTab3 = (TextView) thost.getTabWidget().getChildAt(3).findViewById(android.R.id.title);
			tvTab3.setText (R.string.algemeen_0030);
			tvTab3.setTextColor(tabTextColor);
			tvTab3.setGravity (Gravity.CENTER);

		}

		// Only the current tab gets the selected background; all others were set to the unselected
		// one above.
		thost.getTabWidget().getChildAt(thost.getCurrentTab()).setBackgroundResource (tab_aan);

		sqlName = (EditText) findViewById (R.id.etItem3);		
		bUpdate = (ImageButton) findViewById (R.id.bUpdate3);		
		bOrder = (ImageButton) findViewById (R.id.border);	

		vLockLine = findViewById (R.id.vMALockLine);
		vNewLine =findViewById (R.id.NieuweRegel3);
		bLock = (ImageButton) findViewById (R.id.bMALock);

		// Locked mode hides the new-item row, shows the lock bar, keeps the drawer closed and the
		// screen on, and pins the orientation to the current rotation so the activity is not
		// recreated by turning the device.
		if (locked) {

			vNewLine.setVisibility (View.GONE);

			vLockLine.setVisibility (View.VISIBLE);

			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

			this.getWindow ().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			int rotation = getWindowManager().getDefaultDisplay().getRotation();

			switch (rotation) {
			case Surface.ROTATION_0: setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); break;
			case Surface.ROTATION_90: setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); break;
			case Surface.ROTATION_180: setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); break;
			case Surface.ROTATION_270: setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); break;
			}

		} else {		

			getActionBar().setDisplayHomeAsUpEnabled (true);
			getActionBar().setDisplayShowHomeEnabled (true);

		}

		// Until the tutorial is done (uitleg false) the button shows plus; afterwards an empty
		// input shows the camera icon.
		if (!uitleg) {

			bUpdate.setImageResource (R.drawable.plus);
			cameraIcon = false;

		} else {

			bUpdate.setImageResource (R.drawable.camera);
			cameraIcon = true;

		}

		bUpdate.isSoundEffectsEnabled();
		bUpdate.isHapticFeedbackEnabled();			

		bOrder.setImageResource (R.drawable.top);
		bOrder.isSoundEffectsEnabled();
		bOrder.isHapticFeedbackEnabled();

		topFlag = false;
		mItemSelected = -1;
		
		// The input hint depends on the list: any parent from 0 up gets one hint, the -3 root
		// another and the -2 root a third.
		if (parent > -1) {

			sqlName.setHint (R.string.jma_0025);

		} else {

			if (locaties) {						

				sqlName.setHint (R.string.jma_0030);

			} else {

				sqlName.setHint (R.string.jma_0035);

			}

		}

		fabButtons = (LinearLayout) findViewById (R.id.fab_buttons);
		archiveButton = (ImageButton) findViewById (R.id.fab_archive);
		lockButton = (ImageButton) findViewById (R.id.fab_lock);
		mailButton = (ImageButton) findViewById (R.id.fab_mail);

		// Places the floating buttons by margins measured from the screen size in dp: left = width
		// - 285, top = height - 190, right 80, bottom 50. On a 360 x 640 dp screen that is left 75
		// dp and top 450 dp, each then converted to pixels.
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
		float dpWidth = displayMetrics.widthPixels / displayMetrics.density;

		Resources r = this.getResources();
		float dpLeftMargin = 225 + 60;
		float pxLeftMargin = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dpWidth -dpLeftMargin, r.getDisplayMetrics());

		float dpTopMargin = 190;
		float pxTopMargin = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dpHeight - dpTopMargin, r.getDisplayMetrics());

		float dpRightMargin = 80;
		float pxRightMargin = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dpRightMargin, r.getDisplayMetrics());

		float dpBottomMargin = 50;
		float pxBottomMargin = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dpBottomMargin, r.getDisplayMetrics());

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		params.setMargins ( Math.round (pxLeftMargin), Math.round (pxTopMargin), Math.round (pxRightMargin), Math.round (pxBottomMargin) );

		fabButtons.setLayoutParams (params);

		// Runs DataBase.initDeletedField once; the preference flag is stored only when it reports
		// success, so a failed attempt is repeated on the next creation.
		if (!DeletedFieldChecked) {		

			DataBase db1 = new DataBase (this);
			db1.open ();
			boolean gelukt = db1.initDeletedField ();
			db1.close ();

			if (gelukt) {

				Editor editor = voorkeuren.edit ();
				DeletedFieldChecked = true;
				editor.putBoolean ("deletedfieldchecked", DeletedFieldChecked);
				editor.commit ();		

			}

		}

		// One-time pass over scheduled items: each item with repeat 17 has its day number moved
		// forward in whole weeks until it falls in the last seven days of its month, then the flag
		// is stored.
		if (!ZomertjdBugChecked) {		

			ArrayList<Item> scheduled = new ArrayList<Item>();
			DataBase info = new DataBase (getApplicationContext());
			info.open();
			scheduled = info.getItems2 (0, true, false, today);

			for (int i = 0; i < scheduled.size(); i++) {

				if (scheduled.get(i).getRepeat() == 17) {	

					// Datum doorschuiven tot in de laatste week van de maand

					Calendar c = Calendar.getInstance();

					int itemDagen = scheduled.get(i).getDays();
					// Day numbers become milliseconds as a fixed base plus days × 86400000 (one
					// day in milliseconds).
					c.setTimeInMillis(1420066800000L + itemDagen * 86400000L);

					int dag = c.get(Calendar.DAY_OF_MONTH);
					int monthMaxDays17 = c.getActualMaximum(Calendar.DAY_OF_MONTH);

					// For a 31-day month the loop stops once the day of month is 25 or more, so a
					// day 18 item moves one week to day 25.
					while (dag <= (monthMaxDays17 - 7)) {

						itemDagen = itemDagen + 7;
						c.setTimeInMillis(1420066800000L + itemDagen * 86400000L);

						dag = c.get(Calendar.DAY_OF_MONTH);
						monthMaxDays17 = c.getActualMaximum(Calendar.DAY_OF_MONTH);

					}

					info.updateDays (scheduled.get(i).getRecordnr(), itemDagen);

				}

			}

			info.close();		

			Editor editor = voorkeuren.edit ();
			ZomertjdBugChecked = true;
			editor.putBoolean ("zomertjdbugchecked", ZomertjdBugChecked);
			editor.commit ();		

		}

		// Alles is gesetup -> toon de lijst
		
		makeList(parent);
		
		// Resets DynamicListView's delayed-message id for the new list.
		DynamicListView.eValidDelayedMsgId = 0;

		// Once the tutorial is done, a tab change saves pending edits, maps the chosen tab to
		// parent, today, locaties and perloc, picks the list colour and restarts the activity;
		// before that it only shows a hint toast.
		thost.setOnTabChangedListener (new OnTabChangeListener () {

			@Override
			public void onTabChanged (String tabId) {

				if (!locked) {	

					if (!uitleg) {

						if (mToast != null) {

							mToast.cancel();

						}

						mToast = Toast.makeText (MainActivity.this, getString (R.string.jma_0088), Toast.LENGTH_SHORT);
						mToast.show();

					} else {

						// Bepaal welke tab er is aangetikt
						// Bereken de instellingen voor parent, today, locaties en perloc
						// Start MainActivity met deze instellingen
						
						DynamicListView.discardUndo ();

						if (changed) {

							saveData (true);

						}

						clearPositie ();						

						if (!vierTabs) {

							if (perloc) {
								locaties = false;
								if (thost.getCurrentTab() == 0) {
									locaties = true;
								}
								if (locaties) {
									parent = -3;								 
								} else {
									parent = -2;
								}
							} else {
								parent = 0;
								today = false;
								if (thost.getCurrentTab() == 0) {
									today = true;
								}
							}							

						} else {

							if (tabId.equals ("tag6")) {
								parent = -2;
								today = false;
								locaties = false;
								perloc = true;
							}

							if (tabId.equals ("tag5")) {
								parent = -3;
								today = false;
								locaties = true;
								perloc = true;
							}

							if (tabId.equals ("tag4")) {
								parent = 0;
								today = false;
								locaties = false;
								perloc = false;
							}

							if (tabId.equals ("tag3")) {
								parent = 0;
								today = true;
								locaties = false;
								perloc = false;
							}												

						}						

						// Opening today by tab cancels all notifications of the app, except when
						// the screen was opened from a time alarm.
						if (today && tijdalarm == false) {						

							clearNotifications ();						

						}

						if (parent > 0) {							

							DataBase db1 = new DataBase (MainActivity.this);

							db1.open ();
							int groepWaarde = db1.getGroupValue (parent);
							db1.close ();

							// Bits 6 to 9 of the group value give the colour index; for a value of
							// 341, 341 & 960 = 320 and 320 / 64 = 5.
							lijstKleur = (groepWaarde & 960) /64;

						} else {

							lijstKleur = 0;

						}

						// The usual list switch: extras carry the state, metIntentGestart tells
						// onCreate to read them, and finish removes the old instance.
						Intent newList = new Intent(MainActivity.this, MainActivity.class);
						newList.putExtra ("sleutel1", parent);
						newList.putExtra ("sleutel2", today);
						newList.putExtra ("sleutel3", locaties);
						newList.putExtra ("sleutel4", perloc);

						metIntentGestart = true;

						startActivity(newList);

						finish();

					}

				}

			}

		});

		// A second tap on the already open tab 0 goes to the -3 root in perloc mode or to the
		// scheduled list otherwise; returning true consumes the ACTION_UP so TabHost does not also
		// process it.
		thost.getTabWidget().getChildAt (0).setOnTouchListener (new View.OnTouchListener() {			

			@Override
			public boolean onTouch (View v, MotionEvent event) {

				boolean isDown = false;

				if (!locked) {

					DynamicListView.discardUndo ();

					if (!uitleg) {

						if (mToast != null) {

							mToast.cancel();

						}

						mToast = Toast.makeText (MainActivity.this, getString (R.string.jma_0088), Toast.LENGTH_SHORT);
						mToast.show();

					} else {

						if (event.getAction() == MotionEvent.ACTION_UP) {

							if (lastTab == 0) {

								isDown = true;

								if (perloc) {						
									naarRootLocaties();									
								} else {					
									ingepland();	
								}				

							}

						}

					}

				}

				// isDown is true only when the tap was handled above, so touches on any other tab
				// still reach TabHost and trigger onTabChanged.
				return (isDown);

			}

		});

		// A second tap on the open tab 1 goes to the -2 root in perloc mode, otherwise to search.
		thost.getTabWidget().getChildAt (1).setOnTouchListener (new View.OnTouchListener() {			

			@Override
			public boolean onTouch (View v, MotionEvent event) {

				boolean isDown = false;

				if (!locked) {	

					DynamicListView.discardUndo ();

					if (!uitleg) {

						if (mToast != null) {

							mToast.cancel();

						}

						mToast = Toast.makeText (MainActivity.this, getString (R.string.jma_0088), Toast.LENGTH_SHORT);
						mToast.show();

					} else {

						if (event.getAction() == MotionEvent.ACTION_UP) {

							if (lastTab == 1) {

								isDown = true;

								if (perloc) {
									naarRootPersonen ();
								} else {
									search ();
								}

							}

						}

					}

				}

				return (isDown);

			}

		});

		// Tabs 2 and 3 exist only in four-tab mode; a second tap returns to the root of that tab,
		// which also resets positie through naarRootLocaties and naarRootPersonen.
		thost.getTabWidget().getChildAt (2).setOnTouchListener (new View.OnTouchListener() {			

			@Override
			public boolean onTouch (View v, MotionEvent event) {

				boolean isDown = false;

				if (!locked) {	

					DynamicListView.discardUndo ();

					if (event.getAction() == MotionEvent.ACTION_UP) {

						if (lastTab == 2) {

							isDown = true;

							naarRootLocaties();

						}

					}

				}

				return (isDown);

			}

		});

		thost.getTabWidget().getChildAt (3).setOnTouchListener (new View.OnTouchListener() {			

			@Override
			public boolean onTouch (View v, MotionEvent event) {

				boolean isDown = false;

				if (!locked) {	

					DynamicListView.discardUndo ();

					if (event.getAction() == MotionEvent.ACTION_UP) {

						if (lastTab == 3) {

							isDown = true;

							naarRootPersonen();

						}

					}

				}

				return (isDown);

			}

		});

		// Focusing the input field drops any pending swipe undo, as do most other interactions on
		// this screen.
		sqlName.setOnFocusChangeListener (new OnFocusChangeListener () {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {

				DynamicListView.discardUndo ();

			}

		});

		// After the tutorial, an empty field shows the camera icon and any text shows plus;
		// bUpdate's click handler uses the same distinction to choose between taking a photo and
		// adding an item.
		sqlName.addTextChangedListener (new TextWatcher () {

			@Override
			public void  onTextChanged (CharSequence s, int start, int before, int count) {

			}

			@Override
			public void  beforeTextChanged (CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged (Editable s) {

				if (uitleg) {

					if (s.length () == 0) {

						bUpdate.setImageResource (R.drawable.camera);
						cameraIcon = true;

					} else {

						if (cameraIcon) {
							bUpdate.setImageResource (R.drawable.plus);
							cameraIcon = false;
						}

					}

				}

			}

		});

		// Bij aantikken van een lijstregel naar detailscherm

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

				// Rows open ChangeItem only after the tutorial (or from its fourth step) and when
				// unlocked; the list's own checked state is always cleared because selection is
				// shown by maakOranje instead.
				if (uitleg || uitleg4) { 

					listView.setItemChecked (position, false);

					if (!locked) {	

						DynamicListView.discardUndo ();
						maakOranje (position);

						Intent appInfo = new Intent (MainActivity.this, ChangeItem.class);
						// key1 is the row index in mItemList2; the result code of ChangeItem
						// carries that index back, and doSave false stops onPause from saving
						// while ChangeItem is open.
						appInfo.putExtra ("key1" , position);						

						doSave = false;

						startActivityForResult (appInfo, 1);

					}

				} else {

					listView.setItemChecked (position, false);

				}

			}

		});

		// Ontgrendelen scherm

		bLock.setOnClickListener (new OnClickListener() {

			// Unlocking clears locked and hideCrossed and restarts the same list, so struck rows
			// return and the orientation pin and kept-on screen end with the old instance.
			@Override
			public void onClick(View v) {

				locked = false;
				hideCrossed = false;
				lijstKleur = Support.getLijstKleur (MainActivity.this, parent);

				Intent newList = new Intent (MainActivity.this, MainActivity.class);
				newList.putExtra ("sleutel1", parent);
				newList.putExtra ("sleutel2", today);
				newList.putExtra ("sleutel3", locaties);
				newList.putExtra ("sleutel4", perloc);

				metIntentGestart = true;

				startActivity(newList);

				finish();

			}

		});

		// Opens the archive screen for shopping lists and finishes; onPause then saves any changes
		// in the background.
		archiveButton.setOnClickListener (new OnClickListener() {

			@Override
			public void onClick(View view) {

				doSave = true;
				saveInBackground = true;

				Archief.vanuitAdapterGestart = false;

				Intent i100 = new Intent (MainActivity.this, ArchiefShop.class);			

				MainActivity.this.startActivity (i100);

				finish();

			}

		});

		lockButton.setOnClickListener (new OnClickListener() {

			@Override
			public void onClick(View view) {

				lock ();
				hideCrossed = true;

			}

		});

		mailButton.setOnClickListener (new OnClickListener() {

			@Override
			public void onClick(View view) {

				// Needs write access to external storage first; without it only the permission
				// request runs, and a granted EXPORT result then calls export rather than the mail
				// variant.
				if (ContextCompat.checkSelfPermission (MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

					ActivityCompat.requestPermissions (MainActivity.this,
							new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXPORT);
				}

				else {
					
					doSave = true;
					saveInBackground = true;

					topFlag = true;
					bOrder.performClick ();
					StableArrayAdapter.refresh (DynamicListView.mItemList2);

					Intent i7 = new Intent(MainActivity.this, ImportExport.class);		
					i7.putExtra("mail", true);	

					MainActivity.this.startActivity (i7);

				}

			}

		});

		// Tapping the title toggles the drawer unless the list is locked.
		aantal.setOnClickListener (new OnClickListener() {

			@Override
			public void onClick (View view) {

				if (!locked) {

					DynamicListView.discardUndo ();

					if(mDrawerLayout.isDrawerOpen(mDrawerList)) {
						mDrawerLayout.closeDrawer(mDrawerList);
					} else {
						mDrawerLayout.openDrawer(mDrawerList);
					}

				}

			}

		});

		// Bij aantikken van order/top knop

		bOrder.setOnClickListener (new OnClickListener() {

			// Cycles the selection: with none selected it selects the last row and shows the
			// bottom icon; with one selected it clears it and shows the top icon. With topFlag
			// set, e.g. row 3 selected, it deselects 3, sets 0, then the else branch clears 0 and
			// ends at -1.
			@Override
			public void onClick (View view) {

				DynamicListView.discardUndo ();

				if (!topFlag ) {				

					bOrder.performHapticFeedback (HapticFeedbackConstants.KEYBOARD_TAP);		

				}				

				if (!topFlag ) {

					bOrder.playSoundEffect (SoundEffectConstants.CLICK);

				}			

				if (topFlag) {		

					if (mItemSelected > -1 && mItemSelected < DynamicListView.mItemList2.size ()) {

						DynamicListView.mItemList2.get (mItemSelected).setSelected (false);

					}

					adapter.notifyDataSetChanged();
					DynamicListView.oranje = false;
					mItemSelected = 0;

				}

				if (mItemSelected == -1) { 

					mItemSelected = DynamicListView.mItemList2.size() - 1;
					bOrder.setImageResource (R.drawable.bottom);

					if (mItemSelected > -1 && mItemSelected < DynamicListView.mItemList2.size ()) {

						DynamicListView.mItemList2.get (mItemSelected).setSelected (true);

					}

					adapter.notifyDataSetChanged();
					DynamicListView.oranje = true;

				} else {

					if (mItemSelected > -1) {								

						if (mItemSelected > -1 && mItemSelected < DynamicListView.mItemList2.size ()) {

							DynamicListView.mItemList2.get (mItemSelected).setSelected (false);	

						}

						adapter.notifyDataSetChanged();
						DynamicListView.oranje = false;

					}

					bOrder.setImageResource (R.drawable.top);
					mItemSelected = -1;

				}				

			}

		});

		// Bij aantikken van Plus knop

		bUpdate.setOnClickListener (new OnClickListener () {

			// Adds the typed text as a new item after running the duplicate and limit checks for
			// the current view, or, with an empty field after the tutorial, starts the camera to
			// add a picture item.
			@Override
			public void onClick (View view) {			

				bUpdate.performHapticFeedback (HapticFeedbackConstants.KEYBOARD_TAP);
				bUpdate.playSoundEffect (SoundEffectConstants.CLICK);		

				DynamicListView.discardUndo ();

				try {

					String name = sqlName.getText().toString();
					// Carriage returns are stripped so pasted text cannot create names that differ
					// only by them.
					name = name.replace ("\r", "");

					if (!name.equals ("")) {
						
						// Niet toevoegen indien 
						//
						// - de limiet van gratis groepen in perlocaties is bereikt OF
						// - het item al bestaat

						if (perloc) {

							// Aanmaken groep voor items in perlocaties als die nog niet bestaat

							if (parentIsPerloc && groepItemsPerLoc == 0) {

								// The group that holds items added directly under perloc groups is
								// created on first need and its record number stored in
								// groepitemsperloc, so later adds reuse it.
								DataBase info3 = new DataBase (MainActivity.this);
								info3.open();
								groepItemsPerLoc = (int) info3.createEntry (MainActivity.this.getString (R.string.jma_0040), 10000, 0, Color.BLACK, 0, false, true, 0, 0);
								info3.close();

								Editor editor = voorkeuren.edit ();
								editor.putInt ("groepitemsperloc", groepItemsPerLoc);
								editor.commit ();

							}

							// In the two roots, if siFrat is set, new groups are refused once the
							// count of group names minus one minus aftrek reaches agg and aftrek
							// has reached gratisPerloc; with extra set agg is the text length plus
							// 5 plus goodwill.
							if (siFrat && parent < -1) {

								DataBase info = new DataBase (MainActivity.this);
								info.open ();					
								ArrayList<String> lijst = info.getAllGroupNames ();
								int aftrek = info.getAantalPerloc ();

								if (aftrek > gratisPerloc) {
									aftrek = gratisPerloc;
								}

								info.close ();

								int agg;

								if (extra) {
									agg = siFratTekst.length () + 5 + goodwill;
								} else {
									agg = siFratTekst.length ();
								}

								if ((lijst.size () - 1 - aftrek) >= agg && aftrek >= gratisPerloc) {

									koopMelding ();
									return;

								}

							} 

							// StableArrayAdapter.mIdMap is keyed by item name, so this rejects a
							// name already shown in the current list, with a message chosen by
							// parent.
							if (StableArrayAdapter.mIdMap.containsKey (name)) {

								if (parent == -2) {
									melding = MainActivity.this.getString (R.string.jma_0045);
								}

								if (parent == -3) {
									melding = MainActivity.this.getString (R.string.jma_0050);
								}

								if (parent>-1) {
									melding = MainActivity.this.getString (R.string.jma_0055);
								}

								Toast.makeText (MainActivity.this, melding, Toast.LENGTH_LONG).show ();
								return;

							} else {

								// Under a perloc group the name must also be new within the
								// groepItemsPerLoc group, because that is where the record is
								// stored.
								if (parentIsPerloc) {

									DataBase info3 = new DataBase (MainActivity.this);
									info3.open ();
									ArrayList<String> alleItems = info3.getItems (groepItemsPerLoc);
									String naam = info3.getName (groepItemsPerLoc);
									info3.close ();

									if (alleItems.contains (name)) {

										Toast.makeText (MainActivity.this, MainActivity.this.getString (R.string.jma_0060) + " \"" + naam.replace("\n", " ") + "\"", Toast.LENGTH_LONG).show ();
										return;

									}

								}

							}

						} else {

							// Outside perloc the current list must not hold the name; the today
							// root additionally checks the main list and all today items, since
							// today rows with parent 0 belong to the main list as well.
							if (!today) {								

								if (StableArrayAdapter.mIdMap.containsKey (name)) {									

									if (parent == 0) {

										melding = MainActivity.this.getString (R.string.jma_0065);

									} else {

										melding = MainActivity.this.getString (R.string.jma_0070) + " \"" + getGroepNaam (parent) + "\"";

									}

									Toast.makeText (MainActivity.this, melding, Toast.LENGTH_LONG).show ();
									return;

								}

							} else {

								if (StableArrayAdapter.mIdMap.containsKey (name)) {

									if (parent == 0) {

										melding =MainActivity.this.getString (R.string.jma_0075);

									} else {

										melding = MainActivity.this.getString (R.string.jma_0070) + " \"" + getGroepNaam (parent) + "\"";

									}

									Toast.makeText (MainActivity.this, melding, Toast.LENGTH_LONG).show ();
									return;

								} else {

									if (parent == 0) {

										DataBase db1 = new DataBase (MainActivity.this);
										db1.open ();
										mainItems = db1.getItemsAI (0);
										db1.close ();

										if (mainItems.contains (name)) {

											Toast.makeText (MainActivity.this, MainActivity.this.getString (R.string.jma_0065), Toast.LENGTH_LONG).show ();
											return;

										}

										DataBase info3 = new DataBase (MainActivity.this);
										info3.open ();
										ArrayList<String>itemsToday = info3.getTodayItems ();
										info3.close ();

										if (itemsToday.contains (name)) {

											Toast.makeText (MainActivity.this, MainActivity.this.getString (R.string.jma_0077), Toast.LENGTH_LONG).show ();
											return;

										}

									}

								}

							}

						}

						if (mItemSelected > -1 && mItemSelected < DynamicListView.mItemList2.size ()) {

							DynamicListView.mItemList2.get (mItemSelected).setSelected (false);

						}					


						// The item gets the current parent, or groepItemsPerLoc under a perloc
						// group; only the today root marks it as today, and only the two roots
						// (parent below -1) create it as a group.
						Item newItem = new Item();
						newItem.setName (name);

						// Groep ID (zo nodig) van groep in perlocaties

						newItem.setParent (parent);
						if (parentIsPerloc) newItem.setParent (groepItemsPerLoc);

						// Vandaag gedefinieerd

						if (parent == 0 & today) newItem.setToday (true);

						// Dit item is geen groep

						newItem.setGroup (false);

						// Dit item is een groep (als toegevoegd in groepenscherm)

						if (parent < -1) newItem.setGroup (true);

						DataBase info3 = new DataBase (MainActivity.this);
						info3.open ();
						// The database record number becomes the item's recordnr; under a perloc
						// group a prilo row then links it to parent and locaties, and its number
						// is kept as prilonr.
						long rnummer = info3.createEntry (name, 10000, 0, Color.BLACK, 
								newItem.getParent (), newItem.getToday (), newItem.getGroup (), newItem.getRepeat (), newItem.getTime ()); 
						newItem.setRecordnr ((int) rnummer);

						if (parentIsPerloc) {

							rnummer = info3.createEntryPrilo ( (int) rnummer, parent, locaties, 0);
							newItem.setPrilonr ( (int) rnummer);

						}

						info3.close();

						// Inserted just below the selected row, or at the top when none is
						// selected (-1 + 1 = 0); mItemSelected is then advanced so the new row
						// becomes the selection.
						DynamicListView.mItemList2.add (mItemSelected + 1, newItem);

						totaal++;
						toonParentName ();

						sqlName.setText (null);

						mItemSelected++;
						positie.add (niveau, positie.get (niveau) + 1);
						changed = true;

						// The order icon shows bottom when the new row is last and middle
						// otherwise.
						if (mItemSelected == DynamicListView.mItemList2.size() - 1) { 	
							bOrder.setImageResource (R.drawable.bottom);	
						} else {
							bOrder.setImageResource (R.drawable.middle);
						}

						InputMethodManager imm = (InputMethodManager) getSystemService (INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow (sqlName.getWindowToken (), 0);

						if (!uitleg) {

							bUpdate.setImageResource (R.drawable.plus);							
							cameraIcon = false;

						} else {

							bUpdate.setImageResource (R.drawable.camera);							
							cameraIcon = true;

						}

						// Keeps StableArrayAdapter in step with the edited list before the new row
						// is highlighted and the adapter redraws.
						StableArrayAdapter.refresh (DynamicListView.mItemList2);

						if (mItemSelected > -1 && mItemSelected < DynamicListView.mItemList2.size () ) {

							DynamicListView.mItemList2.get (mItemSelected).setSelected (true);

						}

						DynamicListView.oranje = true;
						adapter.notifyDataSetChanged();

						// The list scrolls only when the new row is first or last; rows in between
						// are assumed to be visible near the previous selection.
						if (mItemSelected == DynamicListView.mItemList2.size() - 1 || mItemSelected == 0) {

							listView.setSelection (mItemSelected);

						}

					} else {

						if (uitleg) {

							PackageManager pm = MainActivity.this.getPackageManager ();

							if (pm.hasSystemFeature (PackageManager.FEATURE_CAMERA)) {

								if (ContextCompat.checkSelfPermission (MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

									ActivityCompat.requestPermissions (MainActivity.this,
											new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA);
									
								}

								else {

									// The picture file is named with a timestamp and stored in the
									// folder from Support.getImagePath.
									String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault ()).format(new Date ());
									File currentImagePath = Support.getImagePath ();

									imageName = "FAL-"+ timeStamp;

									imagePath = new File (currentImagePath, imageName + ".jpg");
									Intent takePictureIntent = new Intent (MediaStore.ACTION_IMAGE_CAPTURE);

									// From API 24 a file URI may not be handed to another app, so
									// the camera gets a FileProvider content URI; older versions
									// use Uri.fromFile.
									if (Build.VERSION.SDK_INT >= 24){

										imageUri = FileProvider.getUriForFile (MainActivity.this, MainActivity.this.getApplicationContext().getPackageName() + ".fileprovider", imagePath);

									} else {

										imageUri = Uri.fromFile(imagePath);

									}

									// Start time of the capture; onActivityResult uses it to find
									// the gallery entry created after this moment.
									mImageTakenTime = System.currentTimeMillis();										

									takePictureIntent.putExtra (MediaStore.EXTRA_OUTPUT, imageUri);
									takePictureIntent.addFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION);
									takePictureIntent.addFlags (Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

									// The camera intent is sent only when some app can handle it;
									// otherwise nothing happens.
									if (takePictureIntent.resolveActivity (getPackageManager()) != null) {

										startActivityForResult(takePictureIntent, 8);

									}

								}

							} else {

								Toast.makeText (MainActivity.this, MainActivity.this.getString (R.string.jma_0250), Toast.LENGTH_LONG).show ();

							}

						}

					}

				}

				catch (Exception e) { 

					// Any exception from the add flow is shown as its text in a plain dialog
					// instead of ending the activity.
					String error = e.toString ();						

					Dialog d = new Dialog (MainActivity.this);
					d.setTitle (MainActivity.this.getString (R.string.jma_0080));

					TextView tv = new TextView (MainActivity.this);
					tv.setText (error);
					d.setContentView (tv);

					d.show ();

				}

			}

		});

	}	

	/**
	 * Switching to the -2 root when already there must save synchronously, because the new
	 * instance reads the same rows from the database in makeList.
	 */
	protected void naarRootPersonen () {

		if (parent == -2) {

			saveInBackground = false;

		} else {

			saveInBackground = true;

		}

		lijstKleur = 0;

		Intent i10 = new Intent (MainActivity.this, MainActivity.class);
		i10.putExtra ("sleutel1", -2);
		i10.putExtra ("sleutel2", false);
		i10.putExtra ("sleutel3", false);
		i10.putExtra ("sleutel4", true);			

		metIntentGestart = true;

		MainActivity.clearPositie ();

		startActivity (i10);

		finish();

	}

	/**
	 * Same as naarRootPersonen for the -3 root, with locaties true.
	 */
	protected void naarRootLocaties () {

		if (parent == -3) {

			saveInBackground = false;

		} else {

			saveInBackground = true;

		}

		lijstKleur = 0;

		Intent i10 = new Intent (MainActivity.this, MainActivity.class);
		i10.putExtra ("sleutel1", -3);
		i10.putExtra ("sleutel2", false);
		i10.putExtra ("sleutel3", true);
		i10.putExtra ("sleutel4", true);			

		metIntentGestart = true;

		MainActivity.clearPositie ();

		startActivity (i10);

		finish();

	}

	/**
	 * Loads the rows of the parent passed in the intent and opens ChangeItem for the row whose
	 * record number matches recordnr; without a match row 0 is opened.
	 */
	private void prepareChangeItem () {

		int record = 0;

		today = false;
		locaties = false;
		perloc = false;
		parentIsPerloc = false;

		try {

			Intent iin = this .getIntent ();

			Bundle b = iin .getExtras ();

			parent = b.getInt ("parent");
			record = b.getInt ("recordnr");

		}

		catch (Exception e1) {

			e1.printStackTrace ();

		}

		DataBase info = new DataBase (this);
		info.open ();
		DynamicListView.mItemList2 = info.getItems2 (parent, false, false, today);
		info.close ();

		int position = 0;

		for (int i=0; i<DynamicListView.mItemList2.size(); i++) {

			if (DynamicListView.mItemList2.get(i).getRecordnr() == record) {

				position = i;
				break;

			}

		}

		Intent appInfo = new Intent (MainActivity.this, ChangeItem.class);
		appInfo.putExtra ("key1" , position);

		doSave = false;

		startActivityForResult (appInfo, 2);

	}

	/**
	 * For a widget tap: loads the today list of the main list and opens ChangeItem at the index
	 * given by the widget, with request code 1 so the activity stays open afterwards.
	 */
	private void prepareChangeItemWidget () {

		int positie = 0;

		today = true;
		locaties = false;
		perloc = false;
		parentIsPerloc = false;
		parent = 0;

		try {

			Intent iin = this .getIntent ();

			Bundle b = iin .getExtras ();

			positie = b.getInt ("positie");			

		}

		catch (Exception e1) {

			e1.printStackTrace ();

		}

		DataBase info = new DataBase (this);
		info.open ();
		DynamicListView.mItemList2 = info.getItems2 (0, false, false, true);
		info.close ();		

		Intent appInfo = new Intent (MainActivity.this, ChangeItem.class);
		appInfo.putExtra ("key1" , positie);

		doSave = false;

		startActivityForResult (appInfo, 1);

	}

	/**
	 * Shows the limit dialog with a store link in its text; the extra button is hidden once extra
	 * is set.
	 */
	private void koopMelding () {

		iLimietBereikt = View.inflate (this, R.layout.limiet_bereikt, null);
		extraGroepen = (Button) iLimietBereikt.findViewById (R.id.blb_extra);
		limietBereiktTekst = (TextView) iLimietBereikt.findViewById (R.id.tvlb_tekst);
		limietBereiktTekst.setMovementMethod (LinkMovementMethod.getInstance());

		limietBereiktTekst.setText (Html.fromHtml (getString (R.string.jma_0020) + " "
				+ "<a href=\"market://details?id=com.obvavik.obvavik\">Google Play</a>. " 
				+ getString (R.string.jma_0021)));

		if (extra) {

			extraGroepen.setVisibility (View.GONE);	

		} else {

			extraGroepen.setVisibility (View.VISIBLE);	

		}

		final Dialog dialog = new Dialog (MainActivity.this);
		dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside (true);

		dialog.getWindow().setBackgroundDrawableResource (android.R.color.transparent);
		dialog.setContentView (iLimietBereikt);

		dialog.show ();

		extraGroepen.setOnClickListener (new View.OnClickListener() {

			@Override
			public void onClick (View v) {

				Uri uri = Uri.parse ("market://details?id=com.obvavik.foranylistfree");
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

				try {

					MainActivity.this.startActivity (goToMarket);

				} catch (ActivityNotFoundException e) {

					MainActivity.this.startActivity (new Intent (Intent.ACTION_VIEW,
							Uri.parse ("http://play.google.com/store/apps/details?id=com.obvavik.foranylistfree")));

				}

				// Tapping the extra button opens the store (falling back to the web page when no
				// market app resolves) and sets extra, which raises the group limit by 5 plus
				// goodwill from then on.
				extra = true;

				Editor editor = voorkeuren.edit ();
				editor.putBoolean ("extra", extra);
				editor.commit ();

				dialog.dismiss ();

			}

		});

	}

	/**
	 * Shown when the tutorial is skipped; confirming stores restoremeldingok and the current
	 * uitleg so the notice does not return.
	 */
	private void restoreMelding () {

		AlertDialog.Builder dlgAlert  = new AlertDialog.Builder (this);				

		dlgAlert.setMessage (getString (R.string.jma_0015));
		dlgAlert.setTitle (getString (R.string.title_activity_mainactivity));

		dlgAlert.setPositiveButton (getString (R.string.algemeen_0050), new DialogInterface.OnClickListener() {

			@Override
			public void onClick (DialogInterface dialog, int id) {				

				Editor editor = voorkeuren.edit ();
				editor.putBoolean ("restoremeldingok", true);
				editor.putBoolean ("uitleg", uitleg);
				editor.commit ();

			}

		});	  

		dlgAlert.setCancelable (false);
		dlgAlert. create ().show ();

	}

	/**
	 * Reloads the list for parent from the database, sets the group flags, title, check boxes and
	 * floating buttons, creates a new adapter, and restores the remembered selection and scroll
	 * position for this level.
	 */
	private void makeList(int ouder) {	

		if (today) {

			// Today's day number, kept for other code that compares item days with the current
			// day.
			todayNumber = ChangeItem.aantalDagenTotNuLocal ();

		}

		DataBase info = new DataBase (this);
		info.open ();
		int groepWaarde = info.getGroupValue (parent);

		// Group value bits: 16 marks a shopping list, 8 a ranking list and 4 check boxes; other
		// code uses 32 and the colour bits 6 to 9.
		if ( (groepWaarde & 16) == 16) {

			shopList = true;

		} else {

			shopList = false;

		}

		if ( (groepWaarde & 8) == 8) {

			rankingList = true;

		} else {

			rankingList = false;

		}		

		if (perloc) {
			
			// In perloc mode wordt in de titel aangegeven in welke perloc groep je bent

			if (parent == -2) {

				parentName = getString (R.string.algemeen_0030);

			}

			if (parent == -3) {

				parentName = getString (R.string.algemeen_0025);

			}

			if (parent > 0) {

				parentName = info.getName (parent);

			}

		} else {

			parentName = getString (R.string.algemeen_0020);
			
			if (today) {
				parentName = getString (R.string.algemeen_0015);
			}

			if (parent > 0) {

				parentName = info.getName (parent);

			}

		}

		// Is de parent een groep direct onder perlocaties?

		parentIsPerloc = false;		

		// A group directly below a perloc root has a negative grandparent; its rows are then read
		// from the prilo table.
		if (parent > 0) {			
			
			int grandparent = info.getGrandParent (parent);
			
			if (grandparent < 0) {				
				
				parentIsPerloc = true;	
				
			}

		}

		changed = false;

		// changed is cleared before loading, as the list now matches the database.
		if (parentIsPerloc) {

			items2 = info.getItems2FromPrilo (parent);				

		} else {

			items2 = info.getItems2 (parent, false, false, today);
			
		}

		// Removes struck rows from the end backwards so earlier indices stay valid while rows are
		// removed.
		if (hideCrossed) {

			for (int i = items2.size () - 1; i>=0; i--) {

				if (items2.get (i).getStrike ()) {

					items2.remove (i);

				}

			}

		}

		totaal = info.getAantal ();

		// The archive, lock and mail buttons appear only for unlocked shopping lists.
		if (shopList && !locked) {
			
			fabButtons.setVisibility (View.VISIBLE);
			
		} else {
			
			fabButtons.setVisibility (View.GONE);
			
		}

		// Roots use the cBoxSetting bits; for example a value of 5 shows check boxes in the today
		// list and the -2 root. Groups use bit 4 of their own group value.
		showCBox = false;

		if (parent < 1) {
			
			if (parent == 0) {
				
				if (today) {
					
					if ( (cBoxSetting & 1) == 1) {
						showCBox = true;
					}
					
				} else {
					
					if ( (cBoxSetting & 2) == 2) {
						showCBox = true;
					}
					
				}
				
			}
			
			if (parent == -2) {
			
				if ( (cBoxSetting & 4) == 4) {
					showCBox = true;
				}
				
			}
			
			if (parent == -3) {
				
				if ( (cBoxSetting & 8) == 8) {
					showCBox = true;
				}
				
			}

		} else {

			if ( (groepWaarde & 4) == 4) {

				showCBox = true;

			} 

		}

		info.close ();

		toonParentName ();

		bOrder.setImageResource (R.drawable.top);
		topFlag = false;
		mItemSelected = -1;

		// A new adapter and the list view share items2, which DynamicListView keeps as mItemList2
		// for the static code here.
		adapter = new StableArrayAdapter (this, R.layout.text_view, items2);
		listView = (DynamicListView) findViewById (R.id.listview);
		listView.setItemList2 (items2);

		// The divider is a gradient from StartActivity.dividerColors with the height computed in
		// onCreate.
		listView.setDivider (new GradientDrawable (GradientDrawable.Orientation.RIGHT_LEFT, StartActivity.dividerColors));
		listView.setDividerHeight (hoogte);

		listView. setAdapter (adapter);
		listView.setChoiceMode (AbsListView.CHOICE_MODE_SINGLE);
		listView.setSwipingLayout (R.id.swiping_layout, R.id.stickyPart, R.id.ikoon_delete, R.id.ikoon_moveup, R.id.streep);
		// Cleared so a later recreation without an intent does not reread stale extras.
		metIntentGestart = false;
		
		int itemBoven = 0;

		// Scrolls to the remembered top row for this level; going back always re-highlights the
		// remembered row, going forward only if a highlight was active.
		if (niveau > -1 && niveau < bovenste.size()) {

			itemBoven = bovenste.get (niveau);
			int selecteer = positie.get (niveau);

			if (forward) {

				if (DynamicListView.oranje) {
					maakOranje (selecteer);
				}

			} else {

				maakOranje (selecteer);

			}	

		}

		listView.setSelection (itemBoven);
		
		// When an alarm opened the today list, its row is highlighted and scrolled so two rows
		// show above it (row 5 scrolls to 3); then the alarm state is cleared.
		if (today) {

			if (alarmRecordNummer != 0) {

				// Het item van het alarm selecteren
				
				int regel = -1;
				
				for (int i = 0; i < DynamicListView.mItemList2.size(); i++) {					
					if (DynamicListView.mItemList2.get (i).getRecordnr() == alarmRecordNummer) {
						regel = i;
						break;
					}					
				}
				
				if (regel > -1) {

					MainActivity.maakOranje (regel);

					if (regel > 2) {
						listView.setSelection (regel -2);						
					}
				}

				alarmRecordNummer = 0;
				tijdalarm = false;			

			}

		}

	}

	/**
	 * Writes the title: the main list shows " label (rows jma_0085 totaal)", for example 5 rows of
	 * 20 in all; every other list shows the parent name with its row count. It also drives the
	 * tutorial hints.
	 */
	void toonParentName () {		

		if (!today && parent == 0) {			

			String all;

			if (!vierTabs) {
				all = getString (R.string.algemeen_0022);
			} else {
				all = getString (R.string.algemeen_0020);				
			}

			aantal.setText (" " + all + " (" + Integer.toString (items2.size()) + " " + getString (R.string.jma_0085) + " " + Integer.toString (totaal) + ")");

		} else {

			aantal.setText (" " + parentName + " (" + Integer.toString (items2.size()) + ")");

		}	

		if (!uitleg) {

			// Indien de gratis versie is geïnstalleerd wordt de uitleg overgeslagen
			
			if (!siFrat && !restoreMeldingOK && isAppInstalled (getApplicationContext (), "com.obvavik.foranylistfree")) {

				// When the other package checked by isAppInstalled is present and siFrat is off,
				// the tutorial is skipped entirely and the restore notice is shown.
				uitleg = true;
				uitleg10 = true;
				uitleg9 = true;
				uitleg8 = true;
				uitleg7 = true;
				uitleg6 = true;
				uitleg5 = true;
				uitleg4 = true;
				uitleg3 = true;
				uitleg2 = true;
				uitleg1 = true;

				bUitleg.setVisibility (View.GONE);

				restoreMelding ();

				bUpdate.setImageResource (R.drawable.camera);
				cameraIcon = true;

			} else {

				bUitleg.setVisibility (View.VISIBLE);

				// With no items yet and the tutorial not started, a dialog asks whether to follow
				// it; back is blocked so the user must choose.
				if (totaal == 0 && !uitleg1) {

					bUitleg.setVisibility (View.GONE);

					if (!siFrat && isAppInstalled (getApplicationContext (), "com.obvavik.foranylistfree")) {

						uitleg = true;
						uitleg10 = true;
						uitleg9 = true;
						uitleg8 = true;
						uitleg7 = true;
						uitleg6 = true;
						uitleg5 = true;
						uitleg4 = true;
						uitleg3 = true;
						uitleg2 = true;
						uitleg1 = true;

						bUitleg.setVisibility (View.GONE);

						Editor editor = voorkeuren.edit ();
						editor.putBoolean ("uitleg", uitleg);
						editor.commit ();

						bUpdate.setImageResource (R.drawable.camera);
						cameraIcon = true;

						restoreMelding ();

						bUpdate.setImageResource (R.drawable.camera);
						cameraIcon = true;

					} else {

						iVraagUitleg = View.inflate (this, R.layout.uitleg_nodig, null);
						vraagUitlegNee = (Button) iVraagUitleg.findViewById (R.id.bvu_uitleg_nee);
						vraagUitlegJa = (Button) iVraagUitleg.findViewById (R.id.bvu_uitleg_ja);

						final Dialog dialog = new Dialog (MainActivity.this);
						dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
						dialog.setCanceledOnTouchOutside (false);

						dialog.getWindow().setBackgroundDrawableResource (android.R.color.transparent);
						dialog.setContentView (iVraagUitleg);

						dialog.setOnKeyListener (new Dialog.OnKeyListener() {

							@Override
							public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

								if (keyCode == KeyEvent.KEYCODE_BACK) {

									// Consuming the back key keeps the dialog open, since it
									// cannot be cancelled by touch outside either.
									return true; // pretend we've processed it

								} else {

									return false; // pass on to be processed as normal

								}

							}

						});

						dialog.show ();

						vraagUitlegNee.setOnClickListener (new View.OnClickListener() {
							@Override
							public void onClick (View v) {							

								// Declining marks every step done and stores uitleg, switching the
								// add button to its camera mode.
								uitleg = true;
								uitleg10 = true;
								uitleg9 = true;
								uitleg8 = true;
								uitleg7 = true;
								uitleg6 = true;
								uitleg5 = true;
								uitleg4 = true;
								uitleg3 = true;
								uitleg2 = true;
								uitleg1 = true;

								bUitleg.setVisibility (View.GONE);

								Editor editor = voorkeuren.edit ();
								editor.putBoolean ("uitleg", uitleg);
								editor.commit ();

								bUpdate.setImageResource (R.drawable.camera);
								cameraIcon = true;

								dialog.dismiss ();

							}
						});

						vraagUitlegJa.setOnClickListener (new View.OnClickListener() {
							@Override
							public void onClick (View v) {

								bUitleg.setVisibility (View.VISIBLE);
								bUitleg.setText (MainActivity.this.getString (R.string.jma_0090));
								dialog.dismiss ();

							}
						});

					}

				} else {

					// Hints advance with the item count and then with steps set elsewhere (uitleg4
					// by opening a row, uitleg5 by a colour change, uitleg6 by making a group);
					// steps 8 to 10 only apply inside a group (parent not 0).
					if (totaal == 1 && !uitleg2) {

						uitleg1 = true;
						bUitleg.setText (this .getString (R.string.jma_0095));		

					} else {

						if (totaal == 2 && !uitleg3) {

							uitleg2 = true;
							bUitleg.setText (this .getString (R.string.jma_0097));	

						} else {

							if (totaal >= 3 && !uitleg4) {

								uitleg3 = true;
								bUitleg.setText (this .getString (R.string.jma_0100));	
								tekstUitleg = this .getString (R.string.jma_0102);				

							} else {

								if (uitleg4 && !uitleg5) {

									bUitleg.setText (this .getString (R.string.jma_0102));		

								} else {

									if (uitleg5 && !uitleg6) {

										bUitleg.setText (this .getString (R.string.jma_0105));

									} else {

										if (uitleg6 && !uitleg7) {

											bUitleg.setText (this .getString (R.string.jma_0110));	
											tekstUitleg = this .getString (R.string.jma_0111);		

										} else {

											if (uitleg7 && !uitleg8) {

												bUitleg.setText (this .getString (R.string.jma_0111));

											} else {

												if (uitleg8 && parent != 0 && !uitleg9) {

													bUitleg.setText (this .getString (R.string.jma_0112));		

												} else {

													if (parent != 0 && uitleg9 && !uitleg10) {

														bUitleg.setText (this .getString (R.string.jma_0113));		

													} else {

														// After the last step the final hint fades out after
														// 6 seconds over 1.5 seconds, and uitleg is stored
														// so none of this runs again.
														if (uitleg1 && uitleg2 && uitleg3 && uitleg4 && uitleg5 
																&& uitleg6 && uitleg7 && uitleg8 && uitleg10) {

															bUitleg.setText (this .getString (R.string.jma_0114));

															Handler handler = new Handler();
															handler.postDelayed(new Runnable() {
																@Override
																public void run() {
																	AlphaAnimation anim = new AlphaAnimation (1.0f, 0.0f );
																	anim.setDuration (1500);
																	bUitleg.startAnimation (anim);
																	bUitleg.setVisibility (View.INVISIBLE);
																}
															}, 6000);

															uitleg = true;

															Editor editor = voorkeuren.edit ();
															editor.putBoolean ("uitleg", uitleg);
															editor.commit ();

															bUpdate.setImageResource (R.drawable.camera);
															cameraIcon = true;

														}

													}

												}

											}

										}

									}

								}

							}

						}

					}

				}

			}

		}

	}

	/**
	 * Writes mItemList2 back through DataBase.update with the list's parent, perloc and today
	 * state, then notifies the today widget; in the background case the write happens on a new
	 * thread.
	 */
	public void saveData (boolean backGround) {		

		changed = false;

		if (backGround) {	

			final ArrayList<Item> buffer = new ArrayList<Item>();

			// The thread gets its own list of the same Item objects, so later adds or removes in
			// mItemList2 do not change what is written.
			for (int i = 0; i < DynamicListView.mItemList2.size (); i++) {

				buffer.add (i, DynamicListView.mItemList2.get(i));

			}

			tB = false;
			pB = false;
			if (today) {
				tB = true;
			}

			if (parentIsPerloc) {
				pB = true;
			}

			// parent is copied into a final local so the thread writes under the list that was
			// current when saving started.
			final int p = parent + 0;				

			new Thread (new Runnable() {

				@Override
				public void run() {

					try {
						// The write on the background thread starts after a 300 ms pause.
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					DataBase db1 = new DataBase (MainActivity.this);
					db1.open ();
					db1.update (buffer, pB, tB, p);
					db1.close ();

					updateWidgetJustNotify ();

				}

			}).start();

		} else {

			DataBase db1 = new DataBase (MainActivity.this);
			db1.open ();
			db1.update (DynamicListView.mItemList2, parentIsPerloc, today, parent);
			db1.close ();

			updateWidgetJustNotify ();

		}	

	}

	/**
	 * Asks the today widget to reload its list data; nothing happens when no widget instance
	 * exists.
	 */
	private void updateWidgetJustNotify() {
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance (this);

		if (appWidgetManager != null) {

			int [] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName (this, TodayWidgetProvider.class));

			if (appWidgetIds.length > 0) {

				appWidgetManager.notifyAppWidgetViewDataChanged (appWidgetIds, R.id.listViewWidget);

			}

		}

	}

	/**
	 * The second parameter is the result code, but ChangeItem returns the edited row index through
	 * it; RESULT_OK (-1) with request code 8 means a photo was taken, and a cancelled edit also
	 * comes back as RESULT_OK.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int position, Intent informatie) {

		super.onActivityResult (requestCode, position, informatie);

		doSave = true;
		justEdit = false;

		// Camera result: removes the newest gallery entry added after the capture start, shrinks
		// and rotates the photo into imagePath, then adds it as a picture item in the same way
		// bUpdate adds a text item.
		if (requestCode == 8) {

			if (position == RESULT_OK) {

				String[] projection = {
						"_size",
						"_display_name",
						"_data",
						"_id",
						"date_added" 
				};

				// Selects gallery images whose datetaken is later than mImageTakenTime, newest id
				// first; only the first match is deleted.
				String selection = "datetaken > " + mImageTakenTime;
				Uri u = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

				Cursor c = getContentResolver().query (u, projection, selection, null, "_id DESC");

				if (c != null) {

					if (c.moveToFirst()) {

						ContentResolver cr = getContentResolver();			
						cr.delete (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=" + c.getString (3), null);

					}

					c.close();

				}

				BitmapFactory.Options options = new BitmapFactory.Options();				
				// inSampleSize 2 halves width and height, so a 4000 x 3000 photo decodes to 2000 x
				// 1500.
				options.inSampleSize = 2;
				options.inJustDecodeBounds = false;

				Bitmap bitmap = BitmapFactory.decodeFile (imagePath.toString(), options);

				if (bitmap != null) {

					bitmap = Support.rotate (bitmap, imagePath.toString());

					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					bitmap.compress (Bitmap.CompressFormat.JPEG, 88, bytes);				

					// The original file is replaced by the rotated, re-encoded JPEG at quality 88
					// under the same path.
					if (imagePath.exists ()) imagePath.delete ();

					try {

				        imagePath .createNewFile();

				    } catch (IOException e1) {

				        e1.printStackTrace();

				    }

					FileOutputStream fo = null;

				    try {

				        fo = new FileOutputStream (imagePath);

				    } catch (FileNotFoundException e1) {

				        e1.printStackTrace();

				    }
				    
					try {
						
						fo.write( bytes.toByteArray() );
						
					} catch (IOException e1) {
						
						e1.printStackTrace();
						
					}
					
					try {

				        fo.close();

				    } catch (IOException e1) {

				        e1.printStackTrace();

				    }
				    
				    // Asks the media scanner to index the rewritten file.
				    sendBroadcast (new Intent ( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));

					bitmap.recycle();

				}

				if (mItemSelected > -1 && mItemSelected < DynamicListView.mItemList2.size ()) {

					DynamicListView.mItemList2.get (mItemSelected).setSelected (false);

				}					


				Item newItem = new Item();
				newItem.setName (imageName);

				// Groep ID (zo nodig) van groep in perlocaties

				newItem.setParent (parent);
				if (parentIsPerloc) newItem.setParent (groepItemsPerLoc);

				// Vandaag gedefinieerd

				if (parent == 0 & today) newItem.setToday (true);

				// Dit item is geen groep

				newItem.setGroup (false);

				// Dit item is een groep (als toegevoegd in groepenscherm)

				if (parent < -1) newItem.setGroup (true);

				DataBase info3 = new DataBase (MainActivity.this);
				info3.open ();
				long rnummer = info3.createEntry (imageName, 10000, 0, Color.BLACK, 
						newItem.getParent (), newItem.getToday (), newItem.getGroup (), newItem.getRepeat (), newItem.getTime ()); 
				newItem.setRecordnr ((int) rnummer);				

				newItem.setPicture (true);

				// For parent 0 or above the record gets group value -1 together with its picture
				// path; removing the picture later sets the value back to 0.
				if (parent > -1) {

					info3.updateGroup ((int) rnummer, -1);

				}

				info3.updateName ((int) rnummer, imageName, true, imagePath.toString ());

				newItem.setPath (imagePath.toString ());

				if (parentIsPerloc) {

					rnummer = info3.createEntryPrilo ( (int) rnummer, parent, locaties, 0);
					newItem.setPrilonr ( (int) rnummer);

				}

				info3.close();

				DynamicListView.mItemList2.add (mItemSelected + 1, newItem);
				positie.add (niveau, positie.get (niveau) + 1);

				totaal++;
				toonParentName ();

				sqlName.setText (null);

				mItemSelected++;

				changed = true;

				if (mItemSelected == DynamicListView.mItemList2.size() - 1) { 	
					bOrder.setImageResource (R.drawable.bottom);	
				} else {
					bOrder.setImageResource (R.drawable.middle);
				}

				InputMethodManager imm = (InputMethodManager) getSystemService (INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow (sqlName.getWindowToken (), 0);

				StableArrayAdapter.refresh (DynamicListView.mItemList2);

				if (mItemSelected > -1 && mItemSelected < DynamicListView.mItemList2.size () ) {

					DynamicListView.mItemList2.get (mItemSelected).setSelected (true);

				}

				DynamicListView.oranje = true;
				adapter.notifyDataSetChanged();

				if (mItemSelected == DynamicListView.mItemList2.size() - 1 || mItemSelected == 0) {

					listView.requestFocusFromTouch();
					listView.setSelection (mItemSelected);

				}

			}

		} else {

			// A real row index between 0 and the last row means an edit or delete; anything else,
			// including RESULT_OK, is treated as cancel.
			if (position != RESULT_OK && position >= 0 && position <= DynamicListView.mItemList2.size () - 1) {

				if (widget) {

					widget = false;

					maakOranje (position);
					int eerst = position -2;
					if (eerst < 0) eerst = 0;
					listView.setSelection (eerst);

				}

				// key3 means ChangeItem asked to delete: its reminder is removed and handleDelete
				// runs with the request code, so a delete from prepareChangeItem finishes the
				// activity.
				if (informatie.hasExtra ("key3") == true) {					

					Support.removeReminder (this, DynamicListView.mItemList2.get (position).getRecordnr ());
					handleDelete (position, requestCode);

				} else {

					String itemText = informatie.getExtras().getString("key2");
					Boolean bToday = informatie.getExtras().getBoolean("key4");
					Boolean bGroep = informatie.getExtras().getBoolean("key5");
					int bGroepNummer = informatie.getExtras().getInt("key6");
					int bKleur = informatie.getExtras().getInt("key7");
					int bDays = informatie.getExtras().getInt("key91");
					String perlocKnopTekst = informatie.getExtras().getString("key25");
					int bRepeat = informatie.getExtras().getInt("key88");
					int bTime = informatie.getExtras().getInt("key511");					
					Boolean bBoodschappen = informatie.getExtras().getBoolean("key89");
					Boolean bCheck = informatie.getExtras().getBoolean("key136");
					Boolean bRanking = informatie.getExtras().getBoolean("key137");
					Boolean bDoorhalen = informatie.getExtras().getBoolean("key96");
					Boolean pictureIsSet = informatie.getExtras ().getBoolean ("picSet");
					String pathPicture = informatie.getExtras ().getString ("picUri");

					// Under a perloc group the returned button text lists the groups the item
					// belongs to; if it no longer contains this group's name the row just leaves
					// the list.
					if (parentIsPerloc && !perlocKnopTekst.contains (parentName)) {

						// Item hoort niet langer bij deze perloc -> uit de lijst halen
						wisItem (position);

					} else {

						// An empty name is refused with a toast; for request code 2 the activity
						// still finishes.
						if (itemText.equals ("")) {

							Toast.makeText (this, getString (R.string.jma_0150), Toast.LENGTH_SHORT).show();

							if (requestCode != 1) {

								finish();

							}

						} else {

							// A picture added or removed: adding stores the path, removing may
							// delete the file and resets the path, and the thumbnail is cleared so
							// it is loaded again.
							if (pictureIsSet != DynamicListView.mItemList2.get (position).getPicture ()) {

								// Foto toegevoegd of verwijderd

								DataBase info3 = new DataBase (this);
								info3.open ();

								if (pictureIsSet) {

									if (DynamicListView.mItemList2.get (position).getParent() > -1) {

										info3.updateGroup (DynamicListView.mItemList2.get (position).getRecordnr(), -1);

									}				                    

									DynamicListView.mItemList2.get (position).setPicture (true);

									info3.updateName (DynamicListView.mItemList2.get (position).getRecordnr(), 
											DynamicListView.mItemList2.get (position).getName(), true, pathPicture);

									DynamicListView.mItemList2.get (position).setPath (pathPicture);

								} else {

									if (autoRemovePictures) {

										// Files are deleted only with autoRemovePictures on, when
										// they lie in the app's image folder and fotoMagWeg allows
										// it for the path.
										if (pathPicture.contains (Constants.OBVAVIK_IMAGE_FOLDER)) {

											if (info3.fotoMagWeg (pathPicture, 1)) {				                    				                    	

												File imageFile = new File (pathPicture);

												if (imageFile.exists ()) {

													imageFile.delete ();
													Support.removePictureFromGallary (this, pathPicture);	

												}

											}

										}

									}

									if (DynamicListView.mItemList2.get (position).getParent() > -1) {

										info3.updateGroup (DynamicListView.mItemList2.get (position).getRecordnr(), 0);

									}				                    

									DynamicListView.mItemList2.get (position).setPicture (false);
									info3.updateName (DynamicListView.mItemList2.get (position).getRecordnr(), DynamicListView.mItemList2.get (position).getName(), false, "");

									DynamicListView.mItemList2.get (position).setPath ("");

								}								

								DynamicListView.mItemList2.get (position).setThumbnail (null);

								info3.close ();

							} else {

								if (pictureIsSet) {

									// Same picture flag but another path: the old file is deleted
									// under the same rules, and the new path is stored.
									if (!DynamicListView.mItemList2.get (position).getPath().equals (pathPicture)) {

										// Andere foto gekozen

										DataBase info3 = new DataBase (this);
										info3.open ();

										if (autoRemovePictures && DynamicListView.mItemList2.get (position).getPath().contains (Constants.OBVAVIK_IMAGE_FOLDER)) {

											if (info3.fotoMagWeg (DynamicListView.mItemList2.get (position).getPath (), 1)) {				                    				                    	

												File imageFile = new File (DynamicListView.mItemList2.get (position).getPath ());

												if (imageFile.exists ()) {

													imageFile.delete ();
													Support.removePictureFromGallary (this, DynamicListView.mItemList2.get (position).getPath ());	

												}

											}

										}


										info3.updateName (DynamicListView.mItemList2.get (position).getRecordnr(), 
												DynamicListView.mItemList2.get (position).getName(), true, pathPicture);

										DynamicListView.mItemList2.get (position).setPath (pathPicture);

										DynamicListView.mItemList2.get (position).setThumbnail (null);

										info3.close ();

									}

								}

							}

							// A change of strike state is stored and the reminder recalculated.
							if (bDoorhalen != DynamicListView.mItemList2.get (position).getStrike ()) {

								DynamicListView.mItemList2.get (position).setStrike (bDoorhalen);

								DataBase info4 = new DataBase (this);
								info4.open();
								info4.updateStrike (DynamicListView.mItemList2.get (position).getRecordnr(), bDoorhalen);
								info4.close();

								Support.setReminder (this, DynamicListView.mItemList2.get (position), ChangeItem.aantalDagenTotNuLocal ());

							}

							// A returned colour of 0 means unchanged; a new colour also counts as
							// tutorial step 5.
							if (bKleur != 0 && bKleur != DynamicListView.mItemList2.get (position).getColor()) {

								DynamicListView.mItemList2.get (position).setColor (bKleur);

								// Aanpassen kleur in database

								DataBase info4 = new DataBase (this);
								info4.open();
								info4.updateColor (DynamicListView.mItemList2.get (position).getRecordnr(), bKleur);
								info4.close();

								if (!uitleg && !uitleg5) {
									uitleg5 = true;
								}

							}

							// Rebuilds the group value from the returned switches and keeps bit 32
							// and the colour bits; check and shopping list with an old value of
							// 321 gives 1|4|16|32|320 = 373.
							if (DynamicListView.mItemList2.get (position).getGroup() && bGroep) {

								DataBase info2 = new DataBase (this);
								info2.open ();
								int oldGroupValue = info2.getGroupValue (DynamicListView.mItemList2.get (position).getRecordnr());

								int groupValue = 1;
								if (bCheck) { groupValue = groupValue | 4;}
								if (bRanking) { groupValue = groupValue | 8;}
								if (bBoodschappen) { groupValue = groupValue | 16;}

								if ( (oldGroupValue & 32) == 32) { groupValue = groupValue | 32;	}								

								groupValue = groupValue | (oldGroupValue & 960); // achtergrondkleur meenemen

								info2.updateGroup ( (DynamicListView.mItemList2.get (position).getRecordnr()), groupValue);
								info2.close();

							}							

							// Repeat and time changes are both written with updateToday; only a
							// time change recalculates the reminder here.
							if (bRepeat != DynamicListView.mItemList2.get (position).getRepeat()) {								

								DynamicListView.mItemList2.get (position).setRepeat (bRepeat);

								DataBase info4 = new DataBase (this);
								info4.open();
								info4.updateToday (DynamicListView.mItemList2.get (position).getRecordnr(), DynamicListView.mItemList2.get
										(position).getToday(), bRepeat, bTime);
								info4.close();

							}

							if (bTime != DynamicListView.mItemList2.get (position).getTime()) {								

								DynamicListView.mItemList2.get (position).setTime (bTime);

								DataBase info4 = new DataBase (this);
								info4.open();
								info4.updateToday (DynamicListView.mItemList2.get (position).getRecordnr(), DynamicListView.mItemList2.get
										(position).getToday(), bRepeat, bTime);
								info4.close();

								Support.setReminder (this, DynamicListView.mItemList2.get (position), ChangeItem.aantalDagenTotNuLocal ());

							}							

							// A new date is stored, the item's today order reset to 0 and the
							// reminder recalculated; daysHaveChanged lets the today branch below
							// remove rows that now lie in the future.
							if (bDays != DynamicListView.mItemList2.get (position).getDays()) { 

								daysHaveChanged = true;

								DynamicListView.mItemList2.get (position).setDays (bDays);

								DataBase info4 = new DataBase (this);
								info4.open();
								info4.updateDays (DynamicListView.mItemList2.get (position).getRecordnr(), bDays);
								info4.updateVolgordeToday (DynamicListView.mItemList2.get (position).getRecordnr(), 0);
								info4.close();			

								Support.setReminder (this, DynamicListView.mItemList2.get (position), ChangeItem.aantalDagenTotNuLocal ());

								if (requestCode != 1 && !search) {

									positie.set (niveau, 0);

								}	

							} else {

								daysHaveChanged = false;		

							}

							// In the today view rows come from several groups, so the item's own
							// parent is the group it currently belongs to.
							int dad = parent;
							if (MainActivity.today) {
								dad = DynamicListView.mItemList2.get (position).getParent();
							}

							// -1 from ChangeItem means "no group change", mapped to the current
							// group so the move branch is skipped.
							if (bGroepNummer == -1) {

								bGroepNummer = dad;

							}

							// Moving into another group is allowed only when that group has no
							// item of the same name; the target group's row count in this list, if
							// shown, goes up by one.
							if (bGroepNummer > -1 && dad != bGroepNummer) {							

								// Naar bestaande groep verplaatsen
								// Controleren of deze groep dit item nog niet bevat

								DataBase info4 = new DataBase (this);
								info4.open();
								ArrayList<String> lijst = info4.getItemsOfGroup (bGroepNummer);
								info4.close();

								if (!lijst.contains( itemText)) {

									// Aantal items van de doelgroep in de lijst ophogen

									for (int i = 0; i < DynamicListView.mItemList2.size (); i++) {

										if (DynamicListView.mItemList2.get (i).getGroup() && 
												DynamicListView.mItemList2.get (i).getRecordnr() == bGroepNummer) {

											DynamicListView.mItemList2.get (i).setAantal (DynamicListView.mItemList2.get (i).getAantal () + 1);															

										}

									}

									DataBase info3 = new DataBase (this);
									info3.open ();

									info3.updateParent (DynamicListView.mItemList2.get (position).getRecordnr(), bGroepNummer);
									info3.updateEntry (DynamicListView.mItemList2.get (position).getRecordnr(), itemText, 
											DynamicListView.mItemList2.get (position).getPicture (), DynamicListView.mItemList2.get (position).getPath (),
											bToday, DynamicListView.mItemList2.get (position).getColor (), bRepeat, bTime);
									info3.updateVolgorde(DynamicListView.mItemList2.get (position).getRecordnr(), 0);

									info3.close();

									DynamicListView.mItemList2.get(position).setParent (bGroepNummer);									

									// The row leaves this list unless it still belongs here: in
									// the today root an item that stays today remains visible
									// after its group changes.
									if (!parentIsPerloc && (MainActivity.today == false || (MainActivity.today && parent>0) || (MainActivity.today && bToday == false))) {

										wisItem (position);

									}

									// For request code 2 the activity finishes; in search mode
									// positie is set to -1 so no row is highlighted when
									// returning.
									if (requestCode !=1) {

										if (search) {

											positie.set (niveau, -1);

										}									

										finish();

									}

								} else {

									Toast.makeText (this, getString (R.string.jma_0155), Toast.LENGTH_SHORT).show ();

									if (requestCode != 1) {

										finish();

									}

								}

							} else {

								// In the today root the main list names are reloaded before the
								// duplicate checks below.
								if (MainActivity.today) {

									if (parent == 0) {

										DataBase db1 = new DataBase (MainActivity.this);
										db1.open ();
										mainItems = db1.getItemsAI (0);
										db1.close ();

									}

								}

								// Same name but group flag flipped: the item becomes a group or
								// stops being one; a rename together with a flip is handled by the
								// later steps instead.
								if (itemText.equals (DynamicListView.mItemList2.get (position).getName()) && 
										bGroep != DynamicListView.mItemList2.get (position).getGroup()) {

									if (bGroep) {

										// Het item wordt een groep
										if (!uitleg && !uitleg6) {
											uitleg6 = true;
										}										

										// A new group inherits the colour bits of its parent
										// group.
										int parentGroepWaarde = 0;

										DataBase info = new DataBase (this);
										info.open ();

										if (parent > 0) {									

											parentGroepWaarde = info.getGroupValue (parent);

										}

										ArrayList<String> lijst = info.getAllGroupNames ();
										int aftrek = info.getAantalPerloc ();

										if (aftrek > gratisPerloc) {
											aftrek = gratisPerloc;
										}

										info.close ();

										if (siFrat) {

											int agg;

											if (extra) {
												agg = siFratTekst.length () + 5 + goodwill;
											} else {
												agg = siFratTekst.length ();
											}

											// The same group limit as in bUpdate, without the
											// aftrek condition; when reached the buy dialog shows
											// and nothing changes.
											if ( (lijst.size () - 1 - aftrek) >= agg ){

												koopMelding ();

												if (requestCode != 1) {

													finish();

												}

												return;

											}									

										}

										// Group names must be unique across all groups.
										if (lijst.contains ( itemText )) {

											Toast.makeText (this, getString (R.string.jma_0160), Toast.LENGTH_LONG).show ();

											if (requestCode != 1) {

												finish();

											}

											return;

										}

										DynamicListView.mItemList2.get (position).setGroup (bGroep);									

										int groupValue = 1;
										if (bCheck) { groupValue = groupValue | 4;}
										if (bRanking) { groupValue = groupValue | 8;}
										if (bBoodschappen) { groupValue = groupValue | 16;}
										groupValue = groupValue | (parentGroepWaarde & 960);

										DataBase info2 = new DataBase (this);
										info2.open ();
										info2.updateGroup ( DynamicListView.mItemList2.get (position).getRecordnr(), groupValue);
										info2.close();

									} else {

										// Het item is geen groep meer:
										// de items van de groep worden naar dit niveau verplaatst, voor zover ze hier nog niet bestaan

										DataBase info = new DataBase (this);
										info.open();

										if (parentIsPerloc) {

											// Under a perloc group a group with more than one
											// prilo entry cannot be dissolved.
											if (info.getPriloItems (DynamicListView.mItemList2.get (position).getRecordnr(), 0, true, true).size() > 1 ) {

												Toast.makeText (this, getString (R.string.jma_0165), Toast.LENGTH_LONG).show ();

												if (requestCode != 1) {

													finish();

												}

												return;

											}

											// For the perloc check, names in the main list and in
											// this list are collected once so each child can be
											// tested below.
											alleItems = info.getItems (0);

											thisList = new ArrayList<String>();

											for (int i=0; i<DynamicListView.mItemList2.size (); i++) {

												thisList.add (i, DynamicListView.mItemList2.get (i).getName ());

											}

										}

										// The three lists are read together for the group's
										// children, so index i refers to the same child in each.
										final ArrayList<Integer> lijstNummers = info .getRecordnummers (DynamicListView.mItemList2.get (position).getRecordnr());
										final ArrayList<String> lijstItems = info .getItems (DynamicListView.mItemList2.get (position).getRecordnr());
										final ArrayList<Item>groepItems =  info.getItems2 (DynamicListView.mItemList2.get (position).getRecordnr(), false, false, MainActivity.today );
										info .close ();										

										// A group with children needs confirmation; children whose
										// name already exists here stay in the group, and the
										// group keeps its flag when any child is left behind.
										if (lijstNummers.size () > 0) {

											AlertDialog .Builder alertDialog = new AlertDialog. Builder (MainActivity.this);

											alertDialog.setTitle(getString (R.string.algemeen_0040) + ": " + DynamicListView.mItemList2.get (position).getName ());

											alertDialog.setMessage(getString (R.string.jma_0175));

											alertDialog.setPositiveButton(getString (R.string.algemeen_0005), new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {

													// In the today view the children are placed in
													// today's order right after the group's place in
													// mainItems.
													if (today) {

														posMain = mainItems.indexOf (DynamicListView.mItemList2.get (position).getName());

													}

													boolean groepMagWeg = true;

													DataBase info = new DataBase (MainActivity.this);
													info.open();

													int j = 0;

													for (int i = 0; i < lijstNummers.size(); i++) {

														boolean itemBestaatAl = false;

														if (parentIsPerloc) {

															if (alleItems.contains (lijstItems.get (i))) {

																itemBestaatAl = true;

															}

															if (thisList.contains (lijstItems.get(i))) {

																itemBestaatAl = true;

															}

														} else {

															if (!today) {

																if (StableArrayAdapter.mIdMap.containsKey (lijstItems.get (i))) {

																	itemBestaatAl = true;															

																}																

															} else {

																if (StableArrayAdapter.mIdMap.containsKey (lijstItems.get (i))|| mainItems.contains (lijstItems.get (i))) {

																	// Het item bestaat al in deze lijst of in de hoofdlijst

																	itemBestaatAl = true;

																}

															}

														}

														if (itemBestaatAl) {

															groepMagWeg = false;

														} else {

															// k places the j-th moved child directly below the
															// former group row; for example with position 4 the
															// first two moved children go to rows 5 and 6.
															int k = position + 1 + j;
															int v = posMain + 1 + j;

															DynamicListView.mItemList2.add (k, groepItems.get (i)); 

															if (parentIsPerloc) {

																DynamicListView.mItemList2.get (k).setParent (0);
																info.updateParent (DynamicListView.mItemList2.get (k).getRecordnr(), 0);
																// Children moved to a perloc list get parent 0, an
																// order of i + 5000 and a prilo row linking them to
																// this list.
																info.updateVolgorde ( DynamicListView.mItemList2.get (k).getRecordnr(), i + 5000);
																info.createEntryPrilo ( (DynamicListView.mItemList2.get (k).getRecordnr()), 
																		parent, locaties, k);

															} else {

																DynamicListView.mItemList2.get (k).setParent (parent);																
																info.updateParent (DynamicListView.mItemList2.get (k).getRecordnr(), parent);

															}

															if (MainActivity.today && !parentIsPerloc) {

																DynamicListView.mItemList2.get (k).setToday (true);
																info.updateToday(DynamicListView.mItemList2.get (k).getRecordnr(), true, 
																		DynamicListView.mItemList2.get (k).getRepeat(), DynamicListView.mItemList2.get (k).getTime());
																info.updateVolgorde(DynamicListView.mItemList2.get (k).getRecordnr(), v);

															}

															j++;

															int m = DynamicListView.mItemList2.get (position).getAantal();
															DynamicListView.mItemList2.get (position).setAantal (m-1);

															changed = true;
														}

													}

													// The group flag is dropped only when every child
													// could move; otherwise a toast explains which list
													// already had names.
													if (groepMagWeg == true) {

														DynamicListView.mItemList2.get (position).setGroup (false);
														info.updateGroup (DynamicListView.mItemList2.get (position).getRecordnr(), 0);

													} else {

														if (parentIsPerloc == false && today == false) {

															Toast.makeText(MainActivity.this, getString (R.string.jma_0185), Toast.LENGTH_LONG).show();	

														} else {

															Toast.makeText(MainActivity.this, getString (R.string.jma_0180), Toast.LENGTH_LONG).show();	

														}

													}

													info.close ();

													toonParentName ();

													StableArrayAdapter.refresh (DynamicListView.mItemList2);
													adapter.notifyDataSetChanged();													

												}

											});

											alertDialog.setNegativeButton( getString (R.string.algemeen_0010), new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {

													dialog.cancel();														

													if (requestCode != 1) {
														finish();
													}

												}

											});

											alertDialog.show();

										} else {															

											DynamicListView.mItemList2.get (position).setGroup (bGroep);		

											DataBase info2 = new DataBase (this);
											info2.open ();											

											info2.updateGroup ( DynamicListView.mItemList2.get (position).getRecordnr(), 0);
											info2.close();

										}

										// After starting the dialog the handler returns; for
										// request code 2 the activity finishes while the dialog's
										// own buttons still apply their changes.
										if (requestCode != 1) {
											finish();
										}

										return;

									}									

								}

								// A group may be renamed only to a name no other group uses.
								if (DynamicListView.mItemList2.get (position).getGroup() && !itemText.equals (DynamicListView.mItemList2.get (position).getName())) {

									// De naam van een groep wordt gewijzigd

									DataBase info = new DataBase (this);
									info.open ();		
									ArrayList<String> lijst = info.getAllGroupNames ();
									info.close ();

									if (lijst.contains ( itemText)) {

										Toast.makeText (this, getString (R.string.jma_0190), Toast.LENGTH_LONG).show ();

										if (requestCode != 1) {

											finish();

										}

										return;

									}

								}

								// Marking an item as today fails when the today list already holds
								// an item with that name.
								if (bToday != false) {

									if (bToday != DynamicListView.mItemList2.get (position).getToday()) {

										DataBase info = new DataBase (this);
										info.open ();

										ArrayList<String>lijst = info.getTodayItems ();

										info.close ();

										if (lijst.contains(itemText)) {

											Toast.makeText (this, getString (R.string.jma_0075), Toast.LENGTH_LONG).show ();

											if (requestCode != 1) {

												finish();

											}

											return;

										}

									}

								}

								// A new name must not collide with a row in this list, and in the
								// today view also not with the main list or other today items when
								// parent is 0.
								if (!itemText.equals (DynamicListView.mItemList2.get (position).getName())) {

									if (!today) {

										if (StableArrayAdapter.mIdMap.containsKey (itemText)) {

											if (parent == 0) {

												melding = getString (R.string.jma_0065);

											} else {

												melding =  getString (R.string.jma_0070)+ " " + getGroepNaam (parent);

											}

											Toast.makeText (this, melding, Toast.LENGTH_LONG).show ();

											if (requestCode != 1) {
												finish();
											}

											return;

										}

									} else {

										if (StableArrayAdapter.mIdMap.containsKey (itemText)) {

											if (parent == 0) {

												melding =  getString (R.string.jma_0075);

											} else {

												melding =  getString (R.string.jma_0070)+ " " + getGroepNaam (parent);

											}

											Toast.makeText (this, melding.replace("\n", " "), Toast.LENGTH_LONG).show ();

											if (requestCode != 1) {
												finish();
											}

											return;

										}	

										if (mainItems.contains (itemText)) {

											if (parent == 0) {

												Toast.makeText (this, getString (R.string.jma_0065), Toast.LENGTH_LONG).show ();

												if (requestCode != 1) {
													finish();
												}

												return;

											}

										} else {

											if (parent == 0) {

												DataBase info3 = new DataBase (this);
												info3.open ();
												ArrayList<String>itemsToday = info3.getTodayItems ();
												info3.close ();

												if (itemsToday.contains (itemText)) {

													Toast.makeText (this, getString (R.string.jma_0077), Toast.LENGTH_LONG).show ();
													return;

												}

											}

										}

									}

								}	

								// A change of the today flag recalculates the reminder.
								if (bToday != DynamicListView.mItemList2.get (position).getToday()) {	
									Support.setReminder (this, DynamicListView.mItemList2.get (position), ChangeItem.aantalDagenTotNuLocal ());
								}

								// Outside the today root, the today flag, name and reminder are
								// stored and the row stays in the list.
								if (!MainActivity.today || (MainActivity.today && parent > 0)) {

									if (bToday != DynamicListView.mItemList2.get (position).getToday()) {
									}

									DynamicListView.mItemList2.get (position).setToday(bToday);

									DataBase info2 = new DataBase (this);
									info2.open();
									info2.updateToday (DynamicListView.mItemList2.get (position).getRecordnr(), bToday, 
											DynamicListView.mItemList2.get (position).getRepeat(), DynamicListView.mItemList2.get (position).getTime());
									info2.close();
									Support.setReminder (this, DynamicListView.mItemList2.get (position), ChangeItem.aantalDagenTotNuLocal ());

									if (!itemText.equals (DynamicListView.mItemList2.get (position).getName())) {

										DynamicListView.mItemList2.get (position).setName ( itemText);

										DataBase info = new DataBase (this);
										info.open();
										info.updateName(DynamicListView.mItemList2.get (position).getRecordnr(), itemText, 
												DynamicListView.mItemList2.get (position).getPicture (), DynamicListView.mItemList2.get (position).getPath ());
										info.close();

										StableArrayAdapter.refresh (DynamicListView.mItemList2);
										adapter.notifyDataSetChanged();

									}

								} else {	

									// In the today root an item that stays today keeps its row
									// with the new name, unless its new date lies after today, in
									// which case voltooien removes it.
									if (bToday) {	

										// Het item blijft vandaag: naam bijwerken in de database en in de hoofdlijst

										DataBase info2 = new DataBase (this);
										info2.open();
										info2.updateName(DynamicListView.mItemList2.get (position).getRecordnr(), itemText,
												DynamicListView.mItemList2.get (position).getPicture (), DynamicListView.mItemList2.get (position).getPath());

										if (DynamicListView.mItemList2.get (position).getParent () == 0) {

											int temp = mainItems.indexOf (DynamicListView.mItemList2.get (position).getName());

											if (temp > -1) {

												mainItems.remove (temp);
												mainItems.add (temp, itemText);

											}

										}

										info2.close();

										DynamicListView.mItemList2.get (position).setName ( itemText);

										if (daysHaveChanged) {

											int dagenNu = ChangeItem.aantalDagenTotNuLocal ();

											if (bDays > dagenNu) {

												voltooien (position);

											} else {

												StableArrayAdapter.refresh (DynamicListView.mItemList2);
												adapter.notifyDataSetChanged();

											}

										} else {

											StableArrayAdapter.refresh (DynamicListView.mItemList2);
											adapter.notifyDataSetChanged();

										}

									} else {

										// Het item is niet langer vandaag -> datum wissen en item uit de lijst halen

										DataBase info3 = new DataBase (this);
										// An item leaving today loses its date, repeat and time;
										// the main list name is updated and the row is removed
										// from the list.
										info3.open ();
										info3.updateDays (DynamicListView.mItemList2.get (position).getRecordnr(), 0);

										if (DynamicListView.mItemList2.get (position).getParent () == 0) {

											int temp = mainItems.indexOf (DynamicListView.mItemList2.get (position).getName ());

											if (temp > -1) {

												mainItems.remove (temp);
												mainItems.add (temp, itemText);

											}

										}							                    

										DynamicListView.mItemList2.get (position).setName ( itemText);

										info3.updateEntry (DynamicListView.mItemList2.get (position).getRecordnr(), DynamicListView.mItemList2.get (position).getName (),
												DynamicListView.mItemList2.get (position).getPicture (), DynamicListView.mItemList2.get (position).getPath (),
												false, DynamicListView.mItemList2.get (position).getColor (),
												0, 0);
										info3.close ();

										Support.setReminder (this, DynamicListView.mItemList2.get (position), ChangeItem.aantalDagenTotNuLocal ());

										voltooien (position);										

									}

								}

								if (requestCode != 1) {

									finish();

								}

							}

						}

					}

				}

			} else { // Cancel

				// Cancel from a widget-started edit returns to the home screen; a cancelled edit
				// from prepareChangeItem (request code 2) just finishes.
				if (requestCode == 1) {

					if (widget) {

						widget = false;								

						Intent startMain = new Intent (Intent.ACTION_MAIN);
						startMain.addCategory (Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);								

					}

				} else {

					finish ();

				}
			}

		}

	}

	/**
	 * Stores the new day number, clears strike and resets the today order, removes the row from
	 * today with voltooien, then shows movedPopup with the new date for 3.5 seconds.
	 */
	private void verschuifDatum (int itemDagen, int position, int requestCode) {		

		DynamicListView.mItemList2.get (position).setDays (itemDagen);
		DynamicListView.mItemList2.get (position).setStrike (false);

		DataBase info4 = new DataBase (this);
		info4.open();

		info4. updateDays (DynamicListView.mItemList2.get (position).getRecordnr(), itemDagen);

		info4.updateVolgordeToday (DynamicListView.mItemList2.get (position).getRecordnr(), 0);
		info4.updateStrike (DynamicListView.mItemList2.get (position).getRecordnr(), false);
		info4.close();

		if (requestCode != 1 && !search) {

			positie.set (niveau, 0);

		}

		// Van dagnummer naar lokale tijd en vervolgens datum; 12 uur erbij zodat de datum ook in de zomertijd klopt

		TimeZone tz = TimeZone.getDefault ();
		// Twelve hours are added before the offset, so a zone offset of a few hours keeps the
		// result on the same calendar day.
		long utcMsec = 1420066800000L + (itemDagen * 86400000L) + 43200000L;
		long lokMsec = utcMsec - tz.getOffset (utcMsec);
		String newDate = DateUtils.formatDateTime (this, lokMsec, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);

		Support.setReminder (this, DynamicListView.mItemList2.get (position), ChangeItem.aantalDagenTotNuLocal ());

		voltooien (position);

		if (sToast != null) {
			sToast.cancel ();
		}

		if (movedPopup.isShowing ()) {
			movedPopup.dismiss();
		}

		movedText.setText (getString (R.string.xkd_0017) + " " + newDate);
		int movedHideDelay = 3500;
		float yLocatieOffset = getResources().getDimension(R.dimen.moved_bottom_offset);

		movedPopup.setAnimationStyle (R.style.fade_animation);
		float screenDensity = getResources().getDisplayMetrics().density;
		// The popup is 400 dp wide, or 90 % of the list width if that is smaller.
		movedPopup.setWidth ( (int) Math.min(400 * screenDensity, listView.getWidth() * 0.9f));

		movedPopup.showAtLocation (listView, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, (int) yLocatieOffset);

		// Bumping the id before posting makes any older hide message for an earlier popup a no-op.
		validDelayedMsgId++;
		final Handler hideMovedHandler = new HideMovedPopupHandler();
		hideMovedHandler.sendMessageDelayed (hideMovedHandler.obtainMessage(validDelayedMsgId), movedHideDelay);

	}

	/**
	 * Opens the database only to read one group's name for messages.
	 */
	private String getGroepNaam (int parent2) {		

		DataBase info3 = new DataBase (this);
		info3.open ();
		String grpNaam = info3.getName (parent2);
		info3.close ();

		return grpNaam;

	}

	/**
	 * Deletes a row or group, or for a repeating item in the today root moves it to its next date.
	 * Request code 1 means the list stays open; other codes finish the activity after the action.
	 */
	private void handleDelete (final int position, final int requestCode) {			

		allesUitgevinkt = false;
		saveStrike = new ArrayList<Boolean> ();
		saveRecordnumbers = new ArrayList<Integer> ();

		// The perloc holder group cannot be deleted at all.
		if (DynamicListView.mItemList2.get (position).getRecordnr() == groepItemsPerLoc) {

			Toast.makeText (this, this.getString (R.string.jci_0080), Toast.LENGTH_SHORT).show ();
			adapter.notifyDataSetChanged();

			if (requestCode != 1) finish ();

		} else if (DynamicListView.mItemList2.get (position).getGroup() 
				&& (today == false || parent != 0 || DynamicListView.mItemList2.get (position).getRepeat() == 0)) {

			DataBase info = new DataBase (this);
			info .open();
			final ArrayList<Integer> lijst = info.getGroupItemRecords ( DynamicListView.mItemList2.get (position).getRecordnr());
			info.close();

			// Deleting a group is refused when the perloc holder group lies inside it.
			if (lijst.contains (groepItemsPerLoc)) {

				DataBase info4 = new DataBase (this);
				info4.open ();
				String naamGroepItemsPerloc = info4.getName (groepItemsPerLoc);
				info4.close ();

				String melding = getString (R.string.jma_0220) +" \"" + naamGroepItemsPerloc.replace("\n", " ") + "\" " + getString (R.string.jma_0225);
				Toast.makeText (this, melding, (Toast.LENGTH_LONG)).show();
				adapter.notifyDataSetChanged();

				if (requestCode != 1) {								
					finish ();
				}

			} else if (lijst.size() > 1 || parent <-1) {

				// getGroupItemRecords includes the group's own record, so j = size - 1 is the
				// number of descendants; one descendant gets its own message and more get a
				// counted one.
				AlertDialog .Builder alertDialog = new AlertDialog. Builder (MainActivity.this);

				alertDialog.setTitle(getString (R.string.algemeen_0040) + ": " + DynamicListView.mItemList2.get (position).getName ());

				int j = lijst.size() -1;

				if (j > 1) {
					if (!perloc || parent > -1) {	
						alertDialog.setMessage(getString (R.string.jma_0120) + " " + j + " " + getString (R.string.jma_0121));
					}				

				}

				if (j == 0) {
					if (perloc) {
						if (parent == -2) {
							alertDialog.setMessage(getString (R.string.jma_0125));
						}

						if (parent == -3) {
							
							alertDialog.setMessage(getString (R.string.jma_0130));
						}
					}

				}

				if (lijst.size() == 2) {

					if (!perloc || parent > -1) {
						alertDialog.setMessage(getString (R.string.jma_0135));
					}				
				}

				// Confirming deletes every record in the list, including the group itself, and
				// lowers totaal for each.
				alertDialog.setPositiveButton(getString (R.string.algemeen_0005), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						DataBase info = new DataBase (MainActivity.this);
						info.open();

						for (int i = 0; i < lijst.size(); i++) {							

							Item check2 = new Item();
							check2 = info.getSingleItem (lijst.get (i));		

							info.deleteEntry (check2);

							totaal--;

						}

						info.close ();

						wisItem (position);

						if (requestCode != 1) {

							positie.set (niveau, -1);
							MainActivity.this.finish();

						}

					}

				});

				alertDialog.setNegativeButton( R.string.algemeen_0010, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						MainActivity.adapter.notifyDataSetChanged();
						dialog.cancel();

						if (requestCode != 1) finish ();

					}

				});

				alertDialog. setCancelable (false);
				alertDialog.show();

			} else {

				// A group with no children in the main or today lists is deleted without asking.
				DataBase info2 = new DataBase (this);
				info2.open();

				Item check2 = new Item ();
				check2 = info2.getSingleItem ( lijst.get (0));
				info2.deleteEntry (check2);

				info2.close();

				wisItem (position);					

				totaal--;

				if (requestCode != 1) {

					positie.set (niveau, -1);
					finish ();

				}

			}

		} else if (today && parent == 0 && DynamicListView.mItemList2.get (position).getRepeat() > 0) {

			// Herhalend item in vandaag: naar de volgende datum verschuiven

			Calendar c = Calendar.getInstance();

			// Every branch below advances the stored day number past today, then calls
			// verschuifDatum, which stores it and removes the row from today.
			int nuDagen = ChangeItem.aantalDagenTotNuLocal ();
			int itemDagen = DynamicListView.mItemList2.get (position).getDays();				

			// Van dagnummer naar lokale tijd en vervolgens datum; 12 uur erbij zodat de datum ook in de zomertijd klopt

			TimeZone tz = TimeZone.getDefault ();
			int repeatOption = DynamicListView.mItemList2.get (position).getRepeat();
			long utcMsec;
			long locMsec;
			int dag;
			int newday;
			int factor;
			int weekInMaandOud;
			int weekInMaandNew;

			switch (repeatOption) {							

			case 1: // Dagelijks

				// Daily: one day at a time until after today; an item due today moves to tomorrow.
				while (itemDagen <= nuDagen) {

					itemDagen++;

				}

				// A daily group also unstrikes all its children, keeping their earlier strike
				// states in saveStrike so they can be restored.
				if (DynamicListView.mItemList2.get (position).getGroup ()) {

					// Zet strike uit van alle items van deze groep

					allesUitgevinkt = true;

					DataBase info8 = new DataBase (this);
					info8.open();

					saveRecordnumbers = info8.getGroupItemRecords (DynamicListView.mItemList2.get (position).getRecordnr());

					for (int j=0; j<saveRecordnumbers.size(); j++) {

						saveStrike.add (j, info8.getStrike (saveRecordnumbers.get (j)));
						info8.updateStrike (saveRecordnumbers.get (j), false);
						Support.setReminder (this, info8.getSingleItem (saveRecordnumbers.get (j)), nuDagen);

					}

					info8.close();

				}

				verschuifDatum (itemDagen, position, requestCode);

				break;

			case 3: // Werkdagen

				dag = 0;

				// Workdays: moves at least one day, then skips Saturday and Sunday; an item due on
				// Friday moves to Monday.
				while (itemDagen <= nuDagen || dag == Calendar.SUNDAY || dag == Calendar.SATURDAY) {

					itemDagen++;
					utcMsec = 1420066800000L + (itemDagen * 86400000L) + 43200000L;
					locMsec = utcMsec - tz.getOffset (utcMsec);
					c.setTimeInMillis(locMsec);
					dag = c.get (Calendar.DAY_OF_WEEK);

				}

				verschuifDatum (itemDagen, position, requestCode);

				break;

			case 4: // Wekelijks

				// Weekly: adds seven days until the date lies after today.
				while (itemDagen <= nuDagen) {

					itemDagen = itemDagen + 7;

				}

				verschuifDatum (itemDagen, position, requestCode);

				break;						

			case 7: { // Maandelijks op dezelfde weekdag in dezelfde week van de maand

				utcMsec = 1420066800000L + (itemDagen * 86400000L) + 43200000L;
				locMsec = utcMsec - tz.getOffset (utcMsec);
				c.setTimeInMillis(locMsec);

				// Week of the month as (day - 1) / 7 + 1, so days 1 to 7 are week 1 and day 15 is
				// week 3.
				weekInMaandOud = (c.get(Calendar.DAY_OF_MONTH) - 1) / 7 + 1;
				weekInMaandNew = 0;

				// Starts three weeks ahead, then steps weekly until the weekday falls in the same
				// week of the month and after today.
				itemDagen = itemDagen + 21;

				while (itemDagen <= nuDagen || weekInMaandNew != weekInMaandOud) {
					itemDagen = itemDagen + 7;
					utcMsec = 1420066800000L + (itemDagen * 86400000L) + 43200000L;
					locMsec = utcMsec - tz.getOffset (utcMsec);
					c.setTimeInMillis(locMsec);						
					weekInMaandNew = (c.get(Calendar.DAY_OF_MONTH) - 1) / 7 + 1;
				}

				verschuifDatum (itemDagen, position, requestCode);

				break;
			}

			case 8: // Maandelijks op de laatste dag van de maand

				dag = 0;

				// Last day of the month: the loop tests the day after itemDagen and stops when
				// that is day 1, so itemDagen is the month's last day.
				while (itemDagen <= nuDagen || dag != 1) {
					itemDagen++;
					utcMsec = 1420066800000L + ((itemDagen + 1) * 86400000L) + 43200000L;
					locMsec = utcMsec - tz.getOffset (utcMsec);
					c.setTimeInMillis(locMsec);
					dag = c.get (Calendar.DAY_OF_MONTH);
				}

				verschuifDatum (itemDagen, position, requestCode);

				break;

			case 9: { // Maandelijks op dezelfde dag van de maand

				utcMsec = 1420066800000L + (itemDagen * 86400000L) + 43200000L;
				locMsec = utcMsec - tz.getOffset (utcMsec);
				c.setTimeInMillis(locMsec);
				dag = c.get (Calendar.DAY_OF_MONTH);

				newday = 0;

				// Same day of month: steps daily until the day matches; an item on day 31 only
				// lands in a month that has a 31st.
				while (itemDagen <= nuDagen || dag != newday) {

					itemDagen++;
					utcMsec = 1420066800000L + (itemDagen * 86400000L) + 43200000L;
					locMsec = utcMsec - tz.getOffset (utcMsec);
					c.setTimeInMillis(locMsec);
					newday = c.get (Calendar.DAY_OF_MONTH);

				}

				verschuifDatum (itemDagen, position, requestCode);

				break;
			}

			case 13: { // Jaarlijks op dezelfde datum

				utcMsec = 1420066800000L + (itemDagen * 86400000L) + 43200000L;
				locMsec = utcMsec - tz.getOffset (utcMsec);
				c.setTimeInMillis(locMsec);
				dag = c.get (Calendar.DAY_OF_MONTH);

				newday = 0;
				// Yearly: whole 366-day spans missed are skipped first, then 337 days are added
				// before daily steps look for the same day of month.
				factor = (nuDagen - itemDagen) / 366;
				itemDagen = itemDagen + 337 + factor * 366;

				while (itemDagen <= nuDagen || dag != newday) {

					itemDagen++;
					utcMsec = 1420066800000L + (itemDagen * 86400000L) + 43200000L;
					locMsec = utcMsec - tz.getOffset (utcMsec);
					c.setTimeInMillis(locMsec);
					newday = c.get (Calendar.DAY_OF_MONTH);

				}

				verschuifDatum (itemDagen, position, requestCode);

				break;
			}

			case 14: { // Jaarlijks op dezelfde weekdag in dezelfde week van dezelfde maand

				utcMsec = 1420066800000L + (itemDagen * 86400000L) + 43200000L;
				locMsec = utcMsec - tz.getOffset (utcMsec);
				c.setTimeInMillis(locMsec);

				dag = c.get (Calendar.DAY_OF_MONTH);

				int maandOud = c.get (Calendar.MONTH);
				weekInMaandOud = (dag - 1) / 7 + 1;

				weekInMaandNew = 0;
				int maandNew = 0;

				// Yearly by weekday: jumps 336 days ahead, then steps weekly until month and week
				// of the month both match.
				itemDagen = itemDagen + 12 * 28;

				while (itemDagen <= nuDagen
						|| weekInMaandNew != weekInMaandOud
						|| maandNew != maandOud) {

					itemDagen = itemDagen + 7;
					utcMsec = 1420066800000L + (itemDagen * 86400000L) + 43200000L;
					locMsec = utcMsec - tz.getOffset (utcMsec);
					c.setTimeInMillis(locMsec);						
					weekInMaandNew = (c.get(Calendar.DAY_OF_MONTH) - 1) / 7 + 1;						
					maandNew = c.get (Calendar.MONTH);

				} 

				verschuifDatum (itemDagen, position, requestCode);

				break;
			}

			case 15: { // Maandelijks op dezelfde weekdag in de laatste week van de maand

				// Last-week weekday: steps weekly until the date is after today and within the
				// month's last seven days, for example day 24 or later in a 30-day month.
				itemDagen = itemDagen + 7;
				utcMsec = 1420066800000L + (itemDagen * 86400000L) + 43200000L;
				locMsec = utcMsec - tz.getOffset (utcMsec);
				c.setTimeInMillis(locMsec);	
				int monthMaxDays = c.getActualMaximum (Calendar.DAY_OF_MONTH);
				dag = c.get (Calendar.DAY_OF_MONTH);

				while (itemDagen <= nuDagen || (dag <= monthMaxDays - 7)) { 
					itemDagen = itemDagen + 7;
					utcMsec = 1420066800000L + (itemDagen * 86400000L) + 43200000L;
					locMsec = utcMsec - tz.getOffset (utcMsec);
					c.setTimeInMillis(locMsec);	
					monthMaxDays = c.getActualMaximum (Calendar.DAY_OF_MONTH);
					dag = c.get (Calendar.DAY_OF_MONTH);

				}

				verschuifDatum (itemDagen, position, requestCode);

				break;
			}

			case 16: // Maandelijks op de eerste dag van de maand

				dag = 0;

				// First of the month: steps daily until day 1 after today.
				while (itemDagen <= nuDagen || dag != 1) {
					itemDagen++;
					utcMsec = 1420066800000L + (itemDagen * 86400000L) + 43200000L;
					locMsec = utcMsec - tz.getOffset (utcMsec);
					c.setTimeInMillis(locMsec);
					dag = c.get (Calendar.DAY_OF_MONTH);
				}					

				verschuifDatum (itemDagen, position, requestCode);

				break;

			case 17: { // Jaarlijks op dezelfde weekdag in de laatste week van de maand

				// Yearly in the last week: jumps 350 days, then steps weekly until the
				// last-seven-days rule of option 15 holds.
				itemDagen = itemDagen + 350;
				utcMsec = 1420066800000L + (itemDagen * 86400000L) + 43200000L;
				locMsec = utcMsec - tz.getOffset (utcMsec);
				c.setTimeInMillis(locMsec);	
				dag = c.get (Calendar.DAY_OF_MONTH);
				int monthMaxDays17 = c.getActualMaximum (Calendar.DAY_OF_MONTH);

				while (itemDagen <= nuDagen || (dag <= monthMaxDays17 - 7)) { 
					itemDagen = itemDagen + 7;
					utcMsec = 1420066800000L + (itemDagen * 86400000L) + 43200000L;
					locMsec = utcMsec - tz.getOffset (utcMsec);
					c.setTimeInMillis(locMsec);	
					dag = c.get (Calendar.DAY_OF_MONTH);
					monthMaxDays17 = c.getActualMaximum (Calendar.DAY_OF_MONTH);

				}

				verschuifDatum (itemDagen, position, requestCode);

				break;
			}

			case 20: { // Volgende van de geplande datums

				ArrayList<Dates> tempDagen = new ArrayList<Dates> ();
				tempDagen = Support.nietVerlopenPriloDates (this, DynamicListView.mItemList2.get (position).getRecordnr());

				int nieuweDatum = -1;
				int nieuweTijd = -1;

				// Next planned date: takes the first entry from nietVerlopenPriloDates whose day
				// number is after the current one, with its alarm time.
				for (int i = 0; i < tempDagen.size (); i++) {
					if (tempDagen.get (i).getDays () > itemDagen) {
						nieuweDatum = tempDagen.get (i).getDays ();
						nieuweTijd = tempDagen.get (i).getAlarmTime ();
						break;
					}
				}

				// When no planned date is left, a toast explains it and the item stays unchanged.
				if (nieuweDatum == -1) {

					Toast.makeText (this, getString (R.string.xkd_0118), Toast.LENGTH_LONG).show ();
					adapter.notifyDataSetChanged();							
					break;

				}

				DynamicListView.mItemList2.get (position).setTime (nieuweTijd);

				DataBase info4 = new DataBase (this);
				info4.open();
				info4.updateToday (DynamicListView.mItemList2.get (position).getRecordnr(), true, 20, nieuweTijd);
				info4.close();							

				itemDagen = nieuweDatum;
				verschuifDatum (itemDagen, position, requestCode);

				break;
			}

			default:

				// Ranges encode intervals: 100 to 198 every repeat - 98 days (100 is every 2
				// days), 200 to 258 every repeat - 198 weeks, 260 to 288 months, 290 to 298 years,
				// 300 to 427 chosen weekdays.
				if (repeatOption > 99 && repeatOption < 199) {

					// Elke x dagen

					int addDays = repeatOption - 98;

					while (itemDagen <= nuDagen) {

						itemDagen = itemDagen + addDays;

					}

					verschuifDatum (itemDagen, position, requestCode);
					break;

				}

				if (repeatOption > 199 && repeatOption < 259) {

					// Elke x weken

					int addWeeks = repeatOption - 198;

					while (itemDagen <= nuDagen) {

						itemDagen = itemDagen + (addWeeks * 7);

					}

					verschuifDatum (itemDagen, position, requestCode);
					break;

				}

				if (repeatOption > 259 && repeatOption < 289) {

					// Elke x maanden op dezelfde dag van de maand

					int addMonths = repeatOption - 258;

					// Months: the period is 30 days per month plus half a day per month; two
					// months give 61 days. The jump lands five days short of one period ahead,
					// then daily steps find the same day of month.
					int dagenInPeriode = (addMonths * 30) + addMonths / 2;

					utcMsec = 1420066800000L + (itemDagen * 86400000L) + 43200000L;
					locMsec = utcMsec - tz.getOffset (utcMsec);
					c.setTimeInMillis(locMsec);

					dag = c.get (Calendar.DAY_OF_MONTH);							

					newday = 0;
					factor = (nuDagen - itemDagen) / dagenInPeriode;
					itemDagen = dagenInPeriode - 30 + itemDagen + 25 + factor * dagenInPeriode;

					while (itemDagen <= nuDagen || dag != newday) {

						itemDagen = itemDagen + 1;
						utcMsec = 1420066800000L + (itemDagen * 86400000L) + 43200000L;
						locMsec = utcMsec - tz.getOffset (utcMsec);
						c.setTimeInMillis(locMsec);
						newday = c.get (Calendar.DAY_OF_MONTH);

					} 

					verschuifDatum (itemDagen, position, requestCode);
					break;

				}

				if (repeatOption > 289 && repeatOption < 299) {

					// Elke x jaren op dezelfde datum

					int addYears = repeatOption - 288;									

					// Years: the period adds a day per four years; two years give 730 days, and
					// the jump lands 28 days short before daily steps find the same day of month.
					int dagenInPeriode = (addYears * 365) + addYears / 4;

					utcMsec = 1420066800000L + (itemDagen * 86400000L) + 43200000L;
					locMsec = utcMsec - tz.getOffset (utcMsec);
					c.setTimeInMillis(locMsec);

					dag = c.get (Calendar.DAY_OF_MONTH);									

					newday = 0;
					factor = (nuDagen - itemDagen) / dagenInPeriode;
					itemDagen = dagenInPeriode - 28 + itemDagen + factor * dagenInPeriode;

					while (itemDagen <= nuDagen || dag != newday) {

						itemDagen = itemDagen + 1;
						utcMsec = 1420066800000L + (itemDagen * 86400000L) + 43200000L;
						locMsec = utcMsec - tz.getOffset (utcMsec);
						c.setTimeInMillis(locMsec);
						newday = c.get (Calendar.DAY_OF_MONTH);

					} 

					verschuifDatum (itemDagen, position, requestCode);
					break;

				}

				if (repeatOption > 299 && repeatOption < 428) {

					// Op gekozen weekdagen; een gezet bit betekent dat die dag is gekozen

					int weekDagen = repeatOption - 300;

					// weekDagen = repeat - 300; days whose bit is not set go into wkDagen, and the
					// loop skips them. For 368 (Monday and Friday set) the item moves to the next
					// Monday or Friday after today.
					ArrayList<Integer>wkDagen = new ArrayList<Integer>();

					if ( (weekDagen & 64) != 64) { // Ma
						wkDagen.add (2);
					}
					if ( (weekDagen & 32) != 32) { // Di
						wkDagen.add (3);
					}
					if ( (weekDagen & 16) != 16) { // Wo
						wkDagen.add (4);
					}
					if ( (weekDagen & 8) != 8) { // Do
						wkDagen.add (5);
					}
					if ( (weekDagen & 4) != 4) { // Vr
						wkDagen.add (6);
					}
					if ( (weekDagen & 2) != 2) { // Za
						wkDagen.add (7);
					}
					if ( (weekDagen & 1) != 1) { // Zo
						wkDagen.add (1);
					}

					dag = 0;

					while (itemDagen <= nuDagen || wkDagen.contains (dag)) {

						itemDagen++;
						utcMsec = 1420066800000L + (itemDagen * 86400000L) + 43200000L;
						locMsec = utcMsec - tz.getOffset (utcMsec);
						c.setTimeInMillis(locMsec);
						dag = c.get (Calendar.DAY_OF_WEEK);

					}

					verschuifDatum (itemDagen, position, requestCode);

				}

				break;

			}

		} else { // Te wissen item is een item (geen groep)

			// Volgorde zonodig herstellen

			DataBase info3 = new DataBase (this);
			info3.open ();
			// Before deleting, the record is written with the current row values and an order
			// above the row before it.
			info3.updateEntry (DynamicListView.mItemList2.get (position).getRecordnr(), DynamicListView.mItemList2.get (position).getName (), 
					DynamicListView.mItemList2.get (position).getPicture (), DynamicListView.mItemList2.get (position).getPath (), DynamicListView.mItemList2.get (position).getToday (), 
					DynamicListView.mItemList2.get (position).getColor (), DynamicListView.mItemList2.get (position).getRepeat (), DynamicListView.mItemList2.get (position).getTime ());

			// Order must exceed the previous row's; a row with order 5 below one with order 7 is
			// stored with 8.
			int vorige = 0;
			int volgorde = DynamicListView.mItemList2.get (position).getVolgorde();
			if (position > 0) vorige = DynamicListView.mItemList2.get (position -1).getVolgorde();
			if (volgorde <= vorige) {

				volgorde = vorige + 1;			

			}

			info3.updateVolgorde ( DynamicListView.mItemList2.get (position).getRecordnr(), volgorde);

			info3.deleteEntry ( DynamicListView.mItemList2.get (position));
			info3.close ();

			Support.removeReminder (this, DynamicListView.mItemList2.get (position).getRecordnr());

			totaal--;

			wisItem (position);

			if (requestCode != 1) {

				positie.set (niveau, -1);

				finish ();

			}

		}

	}

	/**
	 * Removes the row from the list, the name map and, in the today view, from mainItems, then
	 * clears the selection through bOrder and refreshes the title counts.
	 */
	private void wisItem (int position) {

		StableArrayAdapter.mIdMap.remove (DynamicListView.mItemList2.get (position).getName ());

		if (today) {

			mainItems.remove (DynamicListView.mItemList2.get (position).getName ());

		}

		DynamicListView.mItemList2.remove (position);
		StableArrayAdapter.refresh (DynamicListView.mItemList2);
		adapter.notifyDataSetChanged();

		// topFlag makes the programmatic click silent and clears the selection, since the selected
		// index may point past the shortened list.
		topFlag = true;
		bOrder.performClick ();
		topFlag = false;

		toonParentName ();

	}

	/**
	 * Like wisItem but mainItems is kept, since the item still exists in the main list.
	 */
	private void voltooien (int position) {

		StableArrayAdapter.mIdMap.remove (DynamicListView.mItemList2.get (position).getName ());
		DynamicListView.mItemList2.remove (position);
		StableArrayAdapter.refresh (DynamicListView.mItemList2);
		adapter.notifyDataSetChanged();

		topFlag = true;				

		bOrder.performClick ();
		topFlag = false;

		toonParentName ();

	}	 

	/**
	 * Returns whether the given package is installed, using the NameNotFoundException from the
	 * package manager as the "no" answer.
	 */
	public static boolean isAppInstalled (Context context, String packageName) {

		try {
			context.getPackageManager ().getApplicationInfo (packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

	}

	/**
	 * Saves before leaving when doSave allows it: synchronously after rotation or when
	 * saveInBackground is off, otherwise on a thread. With nothing changed only the widget is
	 * notified, on a new thread.
	 */
	@Override
	protected void onPause () {

		LocalBroadcastManager.getInstance (this).unregisterReceiver (mMessageReceiver);

		super.onPause ();

		boolean toestelGedraaid = false;
		// A different orientation means the activity is being recreated, and the new instance
		// reads the database in onCreate, so the write must finish first.
		if (orientatie != getResources ().getConfiguration ().orientation) toestelGedraaid = true;		

		DynamicListView.discardUndo ();		

		if (doSave) {

			if (changed) {

				if (toestelGedraaid || !saveInBackground) {

					saveData (false);

				} else {

					saveData (true);

				}

				// Restored to true so the synchronous save applies only to the pause after it was
				// requested.
				saveInBackground = true;

			} else {

				new Thread (new Runnable() { 

					@Override
					public void run() {	

						updateWidgetJustNotify ();

					}

				}).start();

			}

		}

	}

	/**
	 * Back closes the drawer, climbs one group level, or at a root either goes to the start list
	 * from startInSetting or, at that root or in four-tab mode, asks for a second press to exit.
	 */
	@Override
	public void onBackPressed() {

		if (!uitleg) {

			// During tutorial step 8 back does nothing; at step 9 it completes step 10.
			if (uitleg8 && !uitleg9) {
				return;
			} else if (uitleg9 && !uitleg10) {
				uitleg10 = true;
			}

		}

		if(mDrawerLayout.isDrawerOpen(mDrawerList)) {

			mDrawerLayout.closeDrawer(mDrawerList);

		} else {

			// A locked list allows back only from a shopping list whose grandparent group is also
			// a shopping list.
			if (locked) {

				if (!shopList) {

					return;

				} else {

					// Alleen terug indien de bovenliggende groep ook een boodschappenlijst is

					DataBase info5 = new DataBase (this);
					info5.open ();
					int gParent =  info5.getGrandParent (parent);
					int gValue = info5.getGroupValue (gParent);
					info5.close ();

					if ( (gValue &16) != 16) {

						return;

					}

				}

			}

			DynamicListView.discardUndo ();		

			if (parent > 0) {

				goBack ();

			}

			else {

				// Exits at the start root: at -2 or -3 when startInSetting is 3 or 4, at the main
				// or today list when it is 1 or 2. Otherwise, for example at parent 0 with setting
				// 3, back opens the -2 root.
				if (parent < -1 && startInSetting > 2 || parent == 0 && startInSetting < 3 ||vierTabs) {	

					backButtonHandler ();

				} else {

					Intent newList = new Intent (MainActivity.this, MainActivity.class);	

					if (parent == 0) {

						if (startInSetting == 3) {

							newList.putExtra ("sleutel1", -2);
							newList.putExtra ("sleutel2", false);
							newList.putExtra ("sleutel3", false);
							newList.putExtra ("sleutel4", true);	

						} else {

							newList.putExtra ("sleutel1", -3);
							newList.putExtra ("sleutel2", false);
							newList.putExtra ("sleutel3", true);
							newList.putExtra ("sleutel4", true);	

						}			

					} else {

						if (startInSetting == 1) {

							newList.putExtra ("sleutel1", 0);
							newList.putExtra ("sleutel2", true);
							newList.putExtra ("sleutel3", false);
							newList.putExtra ("sleutel4", false);

						} else {

							newList.putExtra ("sleutel1", 0);
							newList.putExtra ("sleutel2", false);
							newList.putExtra ("sleutel3", false);
							newList.putExtra ("sleutel4", false);

						}

					}

					metIntentGestart = true;
					clearPositie ();

					lijstKleur = 0;

					startActivity(newList);

					finish();

				}

			}

		}

	}

	/**
	 * Moves to the parent of the current group and restarts there; in search mode returning to
	 * level 0 reopens the search screen instead.
	 */
	private void goBack () {

		saveInBackground = true;

		if (changed) {

			saveData (true);

		}

		DataBase db1 = new DataBase (MainActivity.this);
		db1.open ();

		if (perloc) {

			// A perloc group entered from elsewhere returns to where it was entered from; any
			// other group goes to its grandparent.
			if (parent == perlocGroupGoingTo) {

				parent = perlocComingFrom;

			} else {

				parent = db1.getGrandParent (parent);

			}

			if (parent > -1) {

				sqlName.setHint (getString (R.string.jma_0025));

			} else {

				if (locaties == true) {						

					sqlName.setHint (getString (R.string.jma_0030));

				} else {

					sqlName.setHint (getString (R.string.jma_0035));

				}

			}

		} else {	

			boolean parentStaatInToday = false;

			// At the first level of the today list a group shown in today returns straight to the
			// today root.
			if (parent != 0 && niveau == 1) {
				parentStaatInToday = db1.getParentToday (parent);
			}

			if (today && parentStaatInToday) {

				parent = 0;

			}

			if (parent != 0) {

				parent = db1.getGrandParent (parent);

			}

		}

		// The colour index comes from the new parent's group value bits 6 to 9.
		if (parent > 0) {

			int groepWaarde = db1.getGroupValue (parent);
			lijstKleur =  (groepWaarde & 960) /64;

		} else {

			lijstKleur =  0;

		}

		db1.close();

		// niveau drops before restarting, so positie and bovenste point at the level being
		// returned to.
		niveau--;

		if (niveau == 0) {

			if (search) {

				doSave = true;

				Intent i105 = new Intent (this, Zoeken.class);
				startActivity (i105);

				finish();

			} else {

				forward = false;
				lijstKleur = Support.getLijstKleur (MainActivity.this, parent);

				Intent newList = new Intent (MainActivity.this, MainActivity.class);
				newList.putExtra ("sleutel1", parent);
				newList.putExtra ("sleutel2", today);
				newList.putExtra ("sleutel3", locaties);
				newList.putExtra ("sleutel4", perloc);

				metIntentGestart = true;

				startActivity(newList);

				finish();

			}			

		} else {

			forward = false;
			lijstKleur = Support.getLijstKleur (MainActivity.this, parent);

			Intent newList = new Intent (MainActivity.this, MainActivity.class);
			newList.putExtra ("sleutel1", parent);
			newList.putExtra ("sleutel2", today);
			newList.putExtra ("sleutel3", locaties);
			newList.putExtra ("sleutel4", perloc);

			metIntentGestart = true;

			startActivity(newList);

			finish();

		}		

	}

	/**
	 * First press shows a toast and opens a three-second window on a thread; a second press inside
	 * it saves pending changes, resets the shared state and exits the app.
	 */
	public void backButtonHandler() {

		if (terug) {

			if (mToast != null) {

				mToast.cancel();

			}

			if (changed) {

				saveData (true);

			}

			terug = false;
			clearPositie ();				

			parent = 0;				
			today= false;
			metIntentGestart = false;
			perloc = false;
			active = false;

			ExitActivity.exitApplication (this);

			finish();

		} else {

			if (mToast != null) {

				mToast.cancel();

			}

			mToast = Toast.makeText (this, getString (R.string.jma_0202), Toast.LENGTH_SHORT);
			mToast.show();

			new Thread (new Runnable() { 
				@Override
				public void run() {					
					terug = true;

					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					terug = false;
				}
			}).start();				

		}

	}

	/**
	 * Highlights the row at position, clears an earlier highlight, stores the index in positie for
	 * this level, and sets the order icon to bottom for the last row and middle otherwise.
	 */
	public static void maakOranje (int position) {	

		if (position != mItemSelected) {

			if (DynamicListView.oranje && mItemSelected > -1 && mItemSelected < DynamicListView.mItemList2.size ()) {	

				DynamicListView.mItemList2.get (mItemSelected).setSelected (false);
				DynamicListView.oranje = false;

			}

		}

		mItemSelected = position;

		if (mItemSelected > -1 && mItemSelected < DynamicListView.mItemList2.size ()) {

			DynamicListView.mItemList2.get (mItemSelected).setSelected (true);
			DynamicListView.oranje = true;

		}

		if (niveau > -1 && niveau < positie.size()) {

			positie.set (niveau, position);

		}

		if (mItemSelected == DynamicListView.mItemList2.size() - 1) {
			bOrder.setImageResource (R.drawable.bottom);
		}

		else {
			bOrder.setImageResource (R.drawable.middle);
		}

	}

	@Override
	public void onClick(View v) {			

	}

	/**
	 * Any drawer choice also ends the tutorial, stores uitleg and switches the add button to
	 * camera mode before running the chosen action.
	 */
	class SlideitemListener implements android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			if (!uitleg) {

				if (mToast != null) {

					mToast.cancel();

				}

				mToast = Toast.makeText (MainActivity.this, getString (R.string.jma_0089), Toast.LENGTH_LONG);
				mToast.show();

				uitleg = true;

				Editor editor = voorkeuren.edit ();
				editor.putBoolean ("uitleg", uitleg);
				editor.commit ();

				bUpdate.setImageResource (R.drawable.camera);
				cameraIcon = true;

			}

			updateDisplay_2(position);
		}

	}

	/**
	 * Runs the drawer entry at position; positions without a case (0, 1, 8 and 13) do nothing,
	 * matching the entries marked false in isMenuOptie.
	 */
	private void updateDisplay_2(int position) {	

		switch (position) {	 		

		case 2:

			doSave = true;
			saveInBackground = true;

			// Theme reset to the stored preference before the theme picker opens; the previous
			// value stays in KiesThema.oldTheme.
			KiesThema.oldTheme = themeUtils.sTheme;
			themeUtils.sTheme = voorkeuren.getInt ("thema", 3);		

			Intent i5 = new Intent (this, KiesThema.class);			
			startActivity(i5);

			break;

		case 3:

			if (ContextCompat.checkSelfPermission (this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

				ActivityCompat.requestPermissions (MainActivity.this,
						new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, BACKUP);				

			} 

			else {				

				backup ();

			}

			break;

		case 4:

			archive ();

			break;

		case 5:

			search ();

			break;

		case 6:

			ingepland ();

			break;		

		case 7:

			folderStructure ();

			break;

		case 9:

			doSave = true;
			saveInBackground = false;

			Intent i9 = new Intent (this, SortList.class);			
			startActivity(i9);

			finish();

			break;

		case 10:

			if (ContextCompat.checkSelfPermission (this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

				ActivityCompat.requestPermissions (MainActivity.this,
						new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXPORT);				

			} else {				
				export ();
			}

			break;		

		case 11:

			// The select-today screen cannot be opened from the -2 or -3 root; a toast names the
			// root instead.
			String melding;

			melding = getString (R.string.jma_0205) + " ";

			if (parent == -2) {

				Toast.makeText (this, melding + "\"" + getString (R.string.algemeen_0030) + "\"", Toast.LENGTH_SHORT).show();

			} else {             

				if (parent == -3) {

					Toast.makeText (this, melding + "\"" + getString (R.string.algemeen_0025) + "\"", Toast.LENGTH_SHORT).show();

				} else {			

					beschermGroepen = false;

					doSave = true;
					saveInBackground = false;

					Intent i11 = new Intent (this, SelectToday.class);

					startActivity(i11);

				}

			}

			break;

		case 12:

			doSave = true;
			saveInBackground = true;

			Intent i12 = new Intent (this, ListOptions.class);			

			// CLEAR_TOP brings back an existing ListOptions above this screen instead of adding
			// another.
			i12.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);		

			startActivity(i12);

			break;

		case 14:

			doSave = true;
			saveInBackground = true;

			Intent i14 = new Intent (this, HelpActivity.class);	

			startActivity(i14);

			break;

		// Exit: saves pending changes, resets the shared navigation state so the next launch
		// starts fresh, and closes the app through ExitActivity.
		case 15:

			doSave = true;
			saveInBackground = true;

			if (changed) {

				saveData (true);

			}

			clearPositie ();				

			parent = 0;				
			today= false;
			metIntentGestart = false;
			perloc = false;
			active = false;

			ExitActivity.exitApplication (this);

			finish();

			break;

		}		

	}

	/**
	 * Opens SelectGroup in menu mode with a synchronous save on pause, since the chosen group may
	 * reopen this list.
	 */
	private void folderStructure () {

		doSave = true;
		saveInBackground = false;

		themeUtils.sTheme = voorkeuren.getInt ("thema", 3);		

		Intent i106= new Intent (this, SelectGroup.class);
		i106.putExtra ("menu", true);

		startActivity(i106); 

	}

	/**
	 * Search replaces this screen; positie is cleared so returning starts at the top.
	 */
	private void search () {

		doSave = true;
		saveInBackground = true;
		search = true;			
		clearPositie ();

		Zoeken.vanuitZoekAdapterGestart = false;

		Intent i105 = new Intent (this, Zoeken.class);		
		startActivity(i105); 
		finish();

	}

	private void ingepland () {

		doSave = true;
		saveInBackground = true;

		clearPositie ();
		Intent i106= new Intent (this, Scheduled.class);		
		startActivity(i106); 

		finish();

	}

	/**
	 * Locking restarts the same list in locked mode with a synchronous save; onCreate then hides
	 * editing controls and pins the orientation.
	 */
	private void lock () {

		locked = true;
		doSave = true;
		saveInBackground = false;

		lijstKleur = Support.getLijstKleur (MainActivity.this, parent);

		Intent newList = new Intent (MainActivity.this, MainActivity.class);
		newList.putExtra ("sleutel1", parent);
		newList.putExtra ("sleutel2", today);
		newList.putExtra ("sleutel3", locaties);
		newList.putExtra ("sleutel4", perloc);

		metIntentGestart = true;

		startActivity(newList);

		finish();

	}

	private void archive () {

		doSave = true;
		saveInBackground = true;

		Archief.vanuitAdapterGestart = false;

		Intent i100 = new Intent (this, Archief.class);		
		startActivity(i100); 
		finish();

	}

	/**
	 * Clears the selection through a silent bOrder click and refreshes the adapter before
	 * ImportExport opens.
	 */
	private void export () {

		doSave = true;
		saveInBackground = true;

		topFlag = true;
		bOrder.performClick ();
		StableArrayAdapter.refresh (DynamicListView.mItemList2);

		Intent i7= new Intent(this, ImportExport.class);		
		startActivity(i7); 

	}

	/**
	 * Like export, but the save on pause runs synchronously before BackupRestore reads the
	 * database.
	 */
	private void backup () {

		doSave = true;
		saveInBackground = false;

		topFlag = true;
		bOrder.performClick ();
		StableArrayAdapter.refresh (DynamicListView.mItemList2);

		Intent i9 = new Intent (this, BackupRestore.class);

		startActivity(i9);

	}

	/**
	 * Resumes backup or export after the user grants storage access; a denied request does
	 * nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

		switch (requestCode) {

		case BACKUP: {			

			if (grantResults.length > 0 && grantResults[0] == PackageManager. PERMISSION_GRANTED) {

				backup ();				

			} 

		}

		break;

		case EXPORT: {

			if (grantResults.length > 0 && grantResults[0] == PackageManager. PERMISSION_GRANTED) {

				export ();				

			} 

		}

		break;

		}
	}

	/**
	 * Empty so the platform title never replaces the custom title view with counts.
	 */
	@Override
	public void setTitle (CharSequence title) {

	}	

	/**
	 * Resets navigation to level 0 with one zero entry in positie and bovenste, so reads at niveau
	 * 0 stay in range.
	 */
	public static void clearPositie () {

		forward = true;
		niveau = 0;

		positie.clear ();
		positie.add (niveau, 0);

		bovenste.clear ();
		bovenste.add (niveau, 0);		

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);
		// Syncs the drawer indicator with the drawer state after the activity restores it.
		mDrawerToggle.syncState();

	}

	/**
	 * When another screen asked for a refresh, the list is restarted: the today root as today, any
	 * other list with its parent and perloc and locaties cleared. Afterwards the drawer is closed
	 * and counts are redrawn.
	 */
	@Override
	protected void onRestart() {

		super.onRestart();

		if (refreshNeeded) {

			refreshNeeded = false;

			if (today) {

				lijstKleur = 0;
				Intent newList = new Intent(MainActivity.this, MainActivity.class);
				newList.putExtra ("sleutel1", 0);
				newList.putExtra ("sleutel2", true);
				newList.putExtra ("sleutel3", false);
				newList.putExtra ("sleutel4", false);			

				metIntentGestart = true;
				clearPositie ();

				startActivity(newList);						

				finish();

			} else {

				lijstKleur = Support.getLijstKleur (MainActivity.this, parent);

				Intent newList = new Intent(MainActivity.this, MainActivity.class);
				newList.putExtra ("sleutel1", parent);
				newList.putExtra ("sleutel2", today);
				newList.putExtra ("sleutel3", false);
				newList.putExtra ("sleutel4", false);

				metIntentGestart = true;				

				startActivity(newList);

				finish();

			}

		}

		mDrawerLayout.closeDrawer(mDrawerList);

		doSave = true;

		adapter.notifyDataSetChanged();		

		toonParentName ();

	}	
	
	/**
	 * Cancels every notification of the app.
	 */
	private void clearNotifications() {
		NotificationManager notifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notifManager.cancelAll();		
	}	

	/**
	 * The hardware menu key toggles the drawer, except in locked mode where it is swallowed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {

		if (keyCode == KeyEvent.KEYCODE_MENU) {

			if (!locked) {

				DynamicListView.discardUndo (); 

				if ( !mDrawerLayout.isDrawerOpen (mDrawerList)) {
					mDrawerLayout.openDrawer (mDrawerList);
				} else {
					mDrawerLayout.closeDrawer (mDrawerList);
				}

			}

			return true;

		}

		return super.onKeyDown(keyCode, e);

	}	
	
	/**
	 * Receives swipe results from DynamicListView as the local broadcast "remove item":
	 * eMoveSituatie -2 moves to today, -1 toggles strike, 0 deletes, any other value moves the row
	 * up to newParent.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

		// Het verwijderen, doorhalen of verplaatsen van een item door vegen wordt hier verwerkt

		@Override
		public void onReceive(Context context, Intent intent) {

			int po = intent.getIntExtra ("position", 0);				
			int newParent = intent.getIntExtra ("newParent", 0);	

			boolean showUndoPopup = true;

			// No undo for deleting a non-repeating group with children, for anything in the two
			// roots, for refused moves or strikes, or when DynamicListView asks to skip it.
			if (DynamicListView.mItemList2.get (po).getGroup() == true && DynamicListView.mItemList2.get (po).getAantal() != 0 
					&& DynamicListView.mItemList2.get (po).getRepeat() == 0 && DynamicListView.eMoveSituatie == 0) {

				showUndoPopup = false;

			} else {

				if (parent < -1) {
					showUndoPopup = false;
				} else {
					if (DynamicListView.eBestaatAl || DynamicListView.eNotUpwards ||
							DynamicListView.eMoveSituatie < 0) {
						showUndoPopup = false;
					} else {
						if (DynamicListView.skipUndo) showUndoPopup = false;
					}
				}

			}

			if (DynamicListView.eMoveSituatie == -2) {

				handleMoveToVandaag (po);

			} else {

				if (DynamicListView.eMoveSituatie == -1) {

					// Uitstrepen

					handleStrikeOut(po);

				} else {

					if (DynamicListView.eMoveSituatie == 0) {

						// Delete

						handleDelete (po, 1);

					} else {

						handleMoveUp (po, newParent);

					}

				}

			}			

			if (showUndoPopup) {
				MainActivity.listView.undo ();
			}

		}

	};

	/**
	 * Moves the row to today: clears strike, sets the day to today, stores the flags and reminder,
	 * and for a group with every child struck unstrikes all children again.
	 */
	private void handleMoveToVandaag(int po) {

		if (mToast != null) {

			mToast.cancel();

		}

		mToast = Toast.makeText (MainActivity.this, getString (R.string.xkd_0018), Toast.LENGTH_LONG);
		mToast.show();

		// updateToday is called only when the row was not yet in today, so repeat and time are not
		// rewritten needlessly.
		boolean wordtToday = !DynamicListView.mItemList2.get (po).getToday ();
		DynamicListView.mItemList2.get (po).setStrike (false);
		DynamicListView.mItemList2.get (po).setDays (ChangeItem.aantalDagenTotNuLocal ());
		DynamicListView.mItemList2.get (po).setToday (true);

		adapter.notifyDataSetChanged();

		DataBase info4 = new DataBase (this);
		info4.open();

		if (wordtToday) info4.updateToday (DynamicListView.mItemList2.get (po).getRecordnr(), true,
				DynamicListView.mItemList2.get (po).getRepeat(), DynamicListView.mItemList2.get (po).getTime());
		info4.updateStrike (DynamicListView.mItemList2.get (po).getRecordnr(), DynamicListView.mItemList2.get (po).getStrike());					
		info4.updateDays (DynamicListView.mItemList2.get (po).getRecordnr(), DynamicListView.mItemList2.get (po).getDays() );
		info4.close();

		Support.setReminder (this, DynamicListView.mItemList2.get (po), ChangeItem.aantalDagenTotNuLocal ());

		if (DynamicListView.mItemList2.get (po).getGroup ()) {

			// Als alle items van deze groep zijn doorgehaald, de doorhaling opheffen

			DataBase info8 = new DataBase (this);
			info8.open();

			ArrayList<Item> groupItems = new ArrayList<Item> ();

			groupItems = info8.getItems2(DynamicListView.mItemList2.get (po).getRecordnr (), false, false, false);

			boolean updateItems = true;

			for (int j=0; j<groupItems.size(); j++) {

				if (groupItems.get (j).getStrike () == false) {
					updateItems = false;
					break;
				}

			}

			if (updateItems) {

				int dagenNu = ChangeItem.aantalDagenTotNuLocal ();

				for (int j=0; j<groupItems.size(); j++) {

					info8.updateStrike (groupItems.get (j).getRecordnr(), false);		
					Support.setReminder (this, info8.getSingleItem (groupItems.get (j).getRecordnr()), dagenNu);

				}

			}

			info8.close();

		}

		maakOranje (po);

	}

	/**
	 * Flips the strike state, stores it and recalculates the reminder.
	 */
	protected void handleStrikeOut (int po) {

		DynamicListView.mItemList2.get (po).setStrike (!DynamicListView.mItemList2.get (po).getStrike ());
		adapter.notifyDataSetChanged();

		DataBase info4 = new DataBase (this);
		info4.open();

		info4.updateStrike (DynamicListView.mItemList2.get (po).getRecordnr(), DynamicListView.mItemList2.get (po).getStrike());
		info4.close();

		Support.setReminder (this, DynamicListView.mItemList2.get (po), ChangeItem.aantalDagenTotNuLocal ());

	}

	/**
	 * Moves the row into newParent, placed at the order of the row remembered for the level above;
	 * refused moves only redraw the list, and a move upward beyond the top shows a toast.
	 */
	protected void handleMoveUp (int po, int newParent) {

		if (DynamicListView.eNotUpwards) {

			adapter.notifyDataSetChanged();

			if (sToast != null) {

				sToast.cancel ();

			}

			String melding = getString (R.string.jci_0045);
			sToast = Toast.makeText (this, melding, Toast.LENGTH_LONG);
			sToast.show ();			

		} else {

			if (DynamicListView.eBestaatAl) {

				adapter.notifyDataSetChanged();

			} else { 

				// postieVN is the selected index one level up; when it lies within newParent's
				// records, that record's order becomes the new order, otherwise 0.
				int vn = niveau - 1;
				int onder = 0;
				int postieVN = 0;

				if (vn >= 0 && vn < positie.size()) {

					postieVN = positie.get (vn);

				}

				DataBase info = new DataBase (this);
				info.open();
				ArrayList<Integer> temp = new ArrayList<Integer> ();

				temp = info.getRecordnummers (newParent);
				int recNummer = 0;

				if (postieVN >= 0 && postieVN < temp.size() ) {

					recNummer = temp.get (postieVN);								
					onder = info.getVolgorde (recNummer);

				}

				// Situation 3 targets a perloc list, so a prilo row is created and its number kept
				// on the list view; situation 2 also puts the item in today.
				if (DynamicListView.eMoveSituatie == 3) {								

					info .updateParent (DynamicListView.mItemList2.get (po).getRecordnr (), newParent);
					listView.keepPriloRownr = (int) info .createEntryPrilo ( (DynamicListView.mItemList2.get (po).getRecordnr()), 
							perlocComingFrom, locaties, onder);

				} else {

					info .updateParent (DynamicListView.mItemList2.get (po).getRecordnr (), newParent);
					info .updateVolgorde (DynamicListView.mItemList2.get (po).getRecordnr (), onder);

					if (DynamicListView.eMoveSituatie == 2) { // verplaatsen naar Vandaag

						info.updateVolgordeToday (DynamicListView.mItemList2.get (po).getRecordnr (), onder);
						info .updateToday (DynamicListView.mItemList2.get (po).getRecordnr (), true, 0, 0);

					}

				}

				info .close();			


				// The moved row leaves this list, so totaal and the list shrink together.
				totaal--;	
				wisItem (po);				

			}

		}

	}


	/**
	 * The swipe receiver is registered here and unregistered in onPause, so swipes are handled
	 * only while this screen is in the foreground.
	 */
	@Override
	public void onResume() {

		super.onResume();

		// Local broadcast, werkt niet tussen processen
		LocalBroadcastManager.getInstance (this) .registerReceiver (mMessageReceiver, new IntentFilter ("remove item"));

	}

	/**
	 * Keeps initieel across recreation so the startInSetting defaults apply only to the first
	 * creation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_INITIEEL, initieel);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.mainactivity, menu);
		return true;
	}

	/**
	 * Search and calendar show only in four-tab mode; with two tabs they are reached by tapping
	 * the open tab again.
	 */
	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {

		MenuItem search = menu.findItem (R.id.action_search);
		MenuItem calendar = menu.findItem (R.id.action_calendar);

		search.setVisible(vierTabs);
		calendar.setVisible(vierTabs);

		return true;

	}

	/**
	 * Before the tutorial ends only home at step 9 inside a group is allowed; locked lists ignore
	 * every menu item after the drawer toggle.
	 */
	@SuppressLint("NewApi") @Override
	public boolean onOptionsItemSelected (MenuItem item) {

		if (mDrawerToggle.onOptionsItemSelected(item)) {

			return true;

		}

		if (!uitleg) {

			if (!(parent != 0 && uitleg9 && !uitleg10 && item.getItemId() == R.id.action_home)) {

				if (mToast != null) {

					mToast.cancel();

				}

				mToast = Toast.makeText (MainActivity.this, getString (R.string.jma_0088), Toast.LENGTH_SHORT);
				mToast.show();

				return true;
			}
		}

		if (locked) {

			return true;

		} else {

			DynamicListView.discardUndo ();

			switch (item.getItemId()) {

			case android.R.id.home:
				onBackPressed();
				break;		

			// Opens the -2 root, with a slide animation when coming from the main side and API 16
			// or later; the save on pause is synchronous when it reopens the same root.
			case R.id.action_perloc:

				if (parent == -2) {

					saveInBackground = false;

				} else {

					saveInBackground = true;

				}

				lijstKleur = 0;

				Intent i10 = new Intent (MainActivity.this, MainActivity.class);
				i10.putExtra ("sleutel1", -2);
				i10.putExtra ("sleutel2", false);
				i10.putExtra ("sleutel3", false);
				i10.putExtra ("sleutel4", true);			

				metIntentGestart = true;
				clearPositie ();

				if (perloc) {

					startActivity (i10);
					finish();

				} else {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

						Bundle bndlanimationl = ActivityOptions.makeCustomAnimation (getApplicationContext(), R.anim.animation1left, R.anim.animation2left).toBundle();
						startActivity(i10, bndlanimationl);
						finish();

					} else {

						startActivity (i10);
						finish();

					}

				}

				finish();

				break;

			// Home always goes to the main list (parent 0, not today), clearing lock and
			// hideCrossed, with a synchronous save when already there.
			case R.id.action_home:

				locked = false;
				hideCrossed = false;

				if (!uitleg && uitleg9 && !uitleg10) uitleg10 = true;

				doSave = true;

				if (parent == 0 && !today) {

					saveInBackground = false;

				} else {

					saveInBackground = true;

				}

				lijstKleur = 0;

				Intent newList = new Intent(MainActivity.this, MainActivity.class);
				newList.putExtra ("sleutel1", 0);
				newList.putExtra ("sleutel2", false);
				newList.putExtra ("sleutel3", false);
				newList.putExtra ("sleutel4", false);

				metIntentGestart = true;

				clearPositie ();

				if (perloc) {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

						Bundle bndlanimationr = ActivityOptions.makeCustomAnimation (getApplicationContext(), R.anim.animation1left, R.anim.animation2left).toBundle();
						startActivity(newList, bndlanimationr);
						finish();

					} else {

						startActivity(newList);
						finish();

					}

				} else {

					startActivity(newList);
					finish();

				}

				finish();

				break;									

			// Deleting through SelectToDelete is not offered in the two roots; beschermGroepen is
			// set and the first visible row is passed so that screen can open at the same place.
			case R.id.action_delete:

				// In de hoofdgroepen van perlocaties kan niet worden verwijderd

				melding = getString (R.string.jma_0205) + " ";
				if (parent == -2) {

					Toast.makeText (this, melding + "\"" + getString (R.string.algemeen_0030) + "\"", Toast.LENGTH_SHORT).show();

				} else {	            

					if (parent == -3) {

						Toast.makeText (this, melding + "\"" + getString (R.string.algemeen_0025) + "\"", Toast.LENGTH_SHORT).show();

					} else {			

						doSave = true;
						saveInBackground = false;
						beschermGroepen = true;

						Intent i4 = new Intent (this, SelectToDelete.class);
						i4.putExtra ("sleutel50", listView.getFirstVisiblePosition ());
						startActivity (i4);

					}

				}

				break;            

			case R.id.action_search:

				doSave = true;
				saveInBackground = true;
				search = true;	
				clearPositie();

				Intent i105 = new Intent (this, Zoeken.class);		
				startActivity(i105); 

				finish();

				break;

			case R.id.action_calendar:

				doSave = true;
				saveInBackground = true;

				clearPositie();
				Intent i106= new Intent (this, Scheduled.class);		
				startActivity(i106); 

				finish();				

				break;

			default:            
				return super.onOptionsItemSelected(item);

			}

			return true;

		}

	}	

}
