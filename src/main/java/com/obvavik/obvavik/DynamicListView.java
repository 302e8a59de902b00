package com.obvavik.obvavik;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The main list and the colour ranking list. A long press lifts a row, which then follows the
 * finger; the list given to setItemList2 is reordered in place and MainActivity.changed is set,
 * so saveData writes the new order. After setSwipingLayout a row can also be swiped: to the right
 * it is deleted, to the left it does what MainActivity.swipeLeftOption says. A swipe only sets the
 * static e-flags and sends the "remove item" broadcast; MainActivity does the work, removes the
 * row and then calls undo(), which offers to take the swipe back.
 */
public class DynamicListView extends ListView {

	public enum SwipeLeftOption { STRIKE_OUT, MOVE_UP, SO_TODAY }

	/**
	 * The list on screen. setItemList2 makes it the very list the adapter shows, so changes made
	 * through this field are what the adapter draws.
	 */
	public static ArrayList<Item> mItemList2;
	public static boolean oranje = false;
	/**
	 * Set for every swipe before the broadcast: −2 to today, −1 toggle the strike, 0 delete,
	 * 1 move to the grandparent, 2 move from a today group to the today root, 3 move from a group
	 * opened in a person/location back into that person/location.
	 */
	public static int eMoveSituatie = 0;
	public static boolean eNotUpwards = false;
	public static boolean eBestaatAl = false;
	public static boolean skipUndo = false;
	/**
	 * Raised for every undo bar. A hide message carrying an older id is ignored.
	 */
	public static int eValidDelayedMsgId = 0;

	/**
	 * The prilo record MainActivity.handleMoveUp made for a situation 3 move; undo deletes it.
	 */
	public int keepPriloRownr = 0;

	private static final String ACTIE = "remove item";
	private static final int UNDO_DELAY = 5000;

	private ArrayList<Item> lijst;
	private int swipingLayoutId, stickyPartId, deleteIconId, moveUpIconId, streepId;

	private final int touchSlop;
	private final float dichtheid;
	private float downX, downY, laatsteY;

	private boolean swipeKandidaat = false;
	private boolean swiping = false;
	private int swipePositie = INVALID_POSITION;
	private View swipeDeel;
	private View[] swipeViews;
	private int[] oudeZichtbaarheid;

	private boolean dragging = false;
	private boolean autoScrollBezig = false;
	private int mobielePositie = INVALID_POSITION;
	private int startPositie = INVALID_POSITION;
	private final Paint randVerf = new Paint();
	private final Paint vulVerf = new Paint();

	/**
	 * What a swipe needs to be taken back. nieuweUndo is filled at the swipe, before the
	 * broadcast; undo() turns it into aangebodenUndo. MainActivity calls discardUndo between its
	 * action and undo() (wisItem and voltooien click bOrder), so discardUndo only drops the offered
	 * one.
	 */
	private static Undo nieuweUndo = null;
	private static Undo aangebodenUndo = null;
	static PopupWindow undoPopup = null;
	static Button undoKnop = null;
	private static Handler verbergHandler = null;

	private static class Undo {
		DynamicListView lijstView;
		ArrayList<Item> lijst;
		Item item;
		int positie;
		int situatie;
		boolean verschoven;
		int ouder;
		int volgorde;
		int volgordeToday;
		int days;
		int time;
		int repeat;
		int quantity;
		boolean strike;
		boolean today;
		int priloRownr;
		boolean allesUitgevinkt;
		ArrayList<Integer> recordnummers;
		ArrayList<Boolean> strikes;
	}

	/**
	 * Hides the undo bar, and drops its undo, only when the message id is still current.
	 */
	private static class VerbergUndoHandler extends Handler {

		VerbergUndoHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what != eValidDelayedMsgId) {
				return;
			}
			discardUndo();
		}
	}

	public DynamicListView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		dichtheid = context.getResources().getDisplayMetrics().density;
		init();
	}

	public DynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		dichtheid = context.getResources().getDisplayMetrics().density;
		init();
	}

	public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		dichtheid = context.getResources().getDisplayMetrics().density;
		init();
	}

	private void init() {
		randVerf.setStyle(Paint.Style.STROKE);
		vulVerf.setStyle(Paint.Style.FILL);
		setOnItemLongClickListener(sleepStarter);
	}

	/**
	 * The list the adapter shows. It becomes mItemList2, and drags reorder it in place.
	 */
	public void setItemList2(ArrayList<Item> itemList) {
		lijst = itemList;
		mItemList2 = itemList;
	}

	/**
	 * Turns swiping on. The ids are looked up in each row: swipingLayout follows the finger,
	 * stickyPart stays behind it, ikoon_delete shows for a delete, ikoon_moveup for a move up and
	 * streep for a strike. A missing view is skipped; without swipingLayout the whole row moves.
	 */
	public void setSwipingLayout(int swipingLayout, int stickyPart, int deleteIcon, int moveUpIcon, int streep) {
		swipingLayoutId = swipingLayout;
		stickyPartId = stickyPart;
		deleteIconId = deleteIcon;
		moveUpIconId = moveUpIcon;
		streepId = streep;
	}

	/*************************************************************************/
	// Aanraking

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			beginAanraking(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			laatsteY = ev.getY();
			if (dragging) return true;
			if (beslisSwipe(ev)) {
				annuleerSuper(ev);
				volgSwipe(ev.getX() - downX);
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			beginAanraking(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			laatsteY = ev.getY();
			if (dragging) {
				verplaatsSleep();
				return true;
			}
			if (swiping) {
				volgSwipe(ev.getX() - downX);
				return true;
			}
			if (beslisSwipe(ev)) {
				// ListView got the down, so its tap, long press and scroll are stopped here.
				annuleerSuper(ev);
				volgSwipe(ev.getX() - downX);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				stopSleep();
				annuleerSuper(ev);
				return true;
			}
			if (swiping) {
				eindeSwipe(ev.getX() - downX, true);
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) stopSleep();
			if (swiping) eindeSwipe(0, false);
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void beginAanraking(MotionEvent ev) {
		if (dragging) stopSleep();
		if (swiping) eindeSwipe(0, false);
		downX = ev.getX();
		downY = ev.getY();
		laatsteY = downY;
		swipePositie = pointToPosition((int) downX, (int) downY);
		swipeKandidaat = swipingLayoutId != 0 && !MainActivity.locked && lijst != null
				&& swipePositie != INVALID_POSITION && swipePositie < lijst.size();
	}

	/**
	 * True once the finger has gone further sideways than the touch slop and further sideways than
	 * up or down. A vertical move first leaves the gesture to the list's scrolling.
	 */
	private boolean beslisSwipe(MotionEvent ev) {
		if (swiping) return true;
		if (!swipeKandidaat || dragging) return false;
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		if (dy > touchSlop && dy >= dx) {
			swipeKandidaat = false;
			return false;
		}
		if (dx > touchSlop && dx > dy) {
			return startSwipe();
		}
		return false;
	}

	private void annuleerSuper(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	/*************************************************************************/
	// Vegen

	private boolean startSwipe() {
		View rij = getChildAt(swipePositie - getFirstVisiblePosition());
		if (rij == null) {
			swipeKandidaat = false;
			return false;
		}
		swipeDeel = rij.findViewById(swipingLayoutId);
		if (swipeDeel == null) swipeDeel = rij;
		swipeViews = new View[] { rij.findViewById(stickyPartId), rij.findViewById(deleteIconId),
				rij.findViewById(moveUpIconId), rij.findViewById(streepId) };
		oudeZichtbaarheid = new int[swipeViews.length];
		for (int i = 0; i < swipeViews.length; i++) {
			if (swipeViews[i] != null) oudeZichtbaarheid[i] = swipeViews[i].getVisibility();
		}
		swiping = true;
		swipeKandidaat = false;
		setPressed(false);
		rij.setPressed(false);
		if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
		return true;
	}

	/**
	 * Moves the row with the finger. To the right the delete icon shows; to the left the move up
	 * icon or the strike line, as the swipe-left setting says.
	 */
	private void volgSwipe(float dx) {
		if (swipeDeel == null) return;
		swipeDeel.setTranslationX(dx);
		boolean links = dx < 0;
		zet(swipeViews[0], true);
		zet(swipeViews[1], !links);
		zet(swipeViews[2], links && MainActivity.swipeLeftOption == SwipeLeftOption.MOVE_UP);
		zet(swipeViews[3], links && MainActivity.swipeLeftOption == SwipeLeftOption.STRIKE_OUT);
	}

	private static void zet(View v, boolean zichtbaar) {
		if (v != null) v.setVisibility(zichtbaar ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Puts the row back as it was and, when the finger went a third of the width, hands the swipe
	 * to MainActivity.
	 */
	private void eindeSwipe(float dx, boolean uitvoeren) {
		if (swipeDeel != null) swipeDeel.setTranslationX(0);
		if (swipeViews != null) {
			for (int i = 0; i < swipeViews.length; i++) {
				if (swipeViews[i] != null) swipeViews[i].setVisibility(oudeZichtbaarheid[i]);
			}
		}
		swipeDeel = null;
		swipeViews = null;
		swiping = false;
		int positie = swipePositie;
		swipePositie = INVALID_POSITION;
		if (uitvoeren && Math.abs(dx) > getWidth() / 3f && lijst != null && positie >= 0 && positie < lijst.size()) {
			voerSwipeUit(positie, dx > 0);
		}
	}

	/**
	 * Sets the flags for this swipe, keeps what undo needs and sends the broadcast. The row stays
	 * in the list; MainActivity removes it.
	 */
	private void voerSwipeUit(int positie, boolean naarRechts) {

		discardUndo();
		nieuweUndo = null;

		eMoveSituatie = 0;
		eNotUpwards = false;
		eBestaatAl = false;
		skipUndo = false;
		keepPriloRownr = 0;

		Item item = lijst.get(positie);
		int newParent = 0;

		if (!naarRechts) {
			switch (MainActivity.swipeLeftOption) {
			case STRIKE_OUT:
				eMoveSituatie = -1;
				break;
			case SO_TODAY:
				eMoveSituatie = -2;
				break;
			case MOVE_UP:
				newParent = bepaalMoveUp(item);
				break;
			}
		}

		if (eBestaatAl) {
			if (MainActivity.sToast != null) MainActivity.sToast.cancel();
			MainActivity.sToast = Toast.makeText(getContext(), getContext().getString(R.string.jdl_0025), Toast.LENGTH_LONG);
			MainActivity.sToast.show();
		}

		if (eMoveSituatie >= 0 && !eNotUpwards && !eBestaatAl) {
			nieuweUndo = bewaar(positie, item);
		}

		Intent intent = new Intent(ACTIE);
		intent.putExtra("position", positie);
		intent.putExtra("newParent", newParent);
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
	}

	/**
	 * One level up, the way MainActivity.goBack goes. Returns the new parent and sets
	 * eMoveSituatie, eNotUpwards (no level above, or only a person/location root) and eBestaatAl
	 * (that level already holds the name).
	 */
	private int bepaalMoveUp(Item item) {

		int ouder = MainActivity.parent;
		int newParent = 0;
		ArrayList<String> namen = null;

		eMoveSituatie = 1;

		DataBase info = new DataBase(getContext());
		info.open();

		if (ouder <= 0) {

			eNotUpwards = true;

		} else if (MainActivity.perloc) {

			if (ouder == MainActivity.perlocGroupGoingTo) {
				// Terug naar de persoon/locatie: opslaan in de groep voor perloc items en koppelen
				eMoveSituatie = 3;
				newParent = MainActivity.groepItemsPerLoc;
				namen = info.getItemsFromPrilo(MainActivity.perlocComingFrom);
			} else {
				newParent = info.getGrandParent(ouder);
				if (newParent < 0) {
					eNotUpwards = true;
				} else {
					namen = info.getItemsOfGroup(newParent);
				}
			}

		} else if (MainActivity.today && MainActivity.niveau == 1 && info.getParentToday(ouder)) {

			// Van een groep in Vandaag naar Vandaag zelf
			eMoveSituatie = 2;
			newParent = 0;
			namen = info.getTodayItems();

		} else {

			newParent = info.getGrandParent(ouder);
			namen = info.getItemsOfGroup(newParent);

		}

		info.close();

		if (namen != null && namen.contains(item.getName())) eBestaatAl = true;

		return newParent;
	}

	private Undo bewaar(int positie, Item item) {
		Undo u = new Undo();
		u.lijstView = this;
		u.lijst = lijst;
		u.item = item;
		u.positie = positie;
		u.situatie = eMoveSituatie;
		u.verschoven = eMoveSituatie == 0 && MainActivity.today && MainActivity.parent == 0 && item.getRepeat() > 0;
		u.days = item.getDays();
		u.time = item.getTime();
		u.repeat = item.getRepeat();
		u.quantity = item.getQuantity();
		u.strike = item.getStrike();
		u.today = item.getToday();
		DataBase info = new DataBase(getContext());
		info.open();
		u.ouder = info.getGrandParent(item.getRecordnr());
		u.volgorde = info.getVolgorde(item.getRecordnr());
		u.volgordeToday = info.getVolgordeToday(item.getRecordnr());
		info.close();
		return u;
	}

	/*************************************************************************/
	// Ongedaan maken

	/**
	 * Offers to take back the swipe MainActivity has just handled: a bar at the bottom with an
	 * undo button, hidden again after five seconds. Nothing is offered when the row is still in
	 * the list, since then nothing was done.
	 */
	public void undo() {

		Undo u = nieuweUndo;
		nieuweUndo = null;

		if (u == null || u.lijst != mItemList2 || bevat(u.lijst, u.item)) return;

		if (u.situatie > 0) u.priloRownr = keepPriloRownr;

		if (u.verschoven) {
			u.allesUitgevinkt = MainActivity.allesUitgevinkt;
			if (u.allesUitgevinkt && MainActivity.saveRecordnumbers != null && MainActivity.saveStrike != null) {
				u.recordnummers = new ArrayList<Integer>(MainActivity.saveRecordnumbers);
				u.strikes = new ArrayList<Boolean>(MainActivity.saveStrike);
			} else {
				u.allesUitgevinkt = false;
			}
		}

		discardUndo();
		aangebodenUndo = u;

		Context context = getContext();

		int tekstId = R.string.jdl_0005;
		if (u.situatie > 0) tekstId = R.string.jdl_0010;
		if (u.verschoven) tekstId = R.string.jdl_0015;

		int marge = (int) (8 * dichtheid);

		LinearLayout balk = new LinearLayout(context);
		balk.setOrientation(LinearLayout.HORIZONTAL);
		balk.setGravity(Gravity.CENTER_VERTICAL);
		balk.setPadding(2 * marge, marge / 2, marge, marge / 2);
		GradientDrawable achtergrond = new GradientDrawable();
		achtergrond.setColor(Color.parseColor("#323232"));
		achtergrond.setCornerRadius(marge / 2f);
		balk.setBackground(achtergrond);

		TextView tekst = new TextView(context);
		tekst.setText(context.getString(tekstId));
		tekst.setTextColor(Color.parseColor("#f5f5f5"));
		tekst.setTextSize(15);
		balk.addView(tekst, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		Button knop = new Button(context, null, android.R.attr.borderlessButtonStyle);
		knop.setText(context.getString(R.string.jdl_0020));
		knop.setTextColor(Color.parseColor("#ffbb33"));
		knop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Undo terug = aangebodenUndo;
				discardUndo();
				if (terug != null) terug.lijstView.voerUndoUit(terug);
			}
		});
		balk.addView(knop, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// As wide as the "moved to" popup, which sits higher up (moved_bottom_offset), so both fit.
		int breedte = (int) Math.min(400 * dichtheid, getWidth() * 0.9f);
		if (breedte <= 0) breedte = ViewGroup.LayoutParams.WRAP_CONTENT;

		undoKnop = knop;
		undoPopup = new PopupWindow(balk, breedte, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		undoPopup.setAnimationStyle(R.style.fade_animation);
		if (getWindowToken() != null) {
			undoPopup.showAtLocation(this, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 2 * marge);
		}

		eValidDelayedMsgId++;
		verbergHandler = new VerbergUndoHandler();
		verbergHandler.sendMessageDelayed(verbergHandler.obtainMessage(eValidDelayedMsgId), UNDO_DELAY);
	}

	/**
	 * Drops the undo on offer and hides its bar. A swipe still being handled keeps its own data.
	 */
	static void discardUndo() {
		aangebodenUndo = null;
		if (verbergHandler != null) {
			verbergHandler.removeCallbacksAndMessages(null);
			verbergHandler = null;
		}
		if (undoPopup != null) {
			try {
				if (undoPopup.isShowing()) undoPopup.dismiss();
			} catch (IllegalArgumentException e) {
				// Het venster bestaat niet meer
			}
			undoPopup = null;
		}
		undoKnop = null;
	}

	private static boolean bevat(ArrayList<Item> l, Item item) {
		for (int i = 0; i < l.size(); i++) {
			if (l.get(i) == item) return true;
		}
		return false;
	}

	/**
	 * Puts the item back in the database and in the list as it was before the swipe.
	 */
	private void voerUndoUit(Undo u) {

		Context context = getContext();
		int rec = u.item.getRecordnr();
		int dagenNu = ChangeItem.aantalDagenTotNuLocal();

		DataBase info = new DataBase(context);
		info.open();

		if (u.situatie == 0) {

			if (u.verschoven) {

				// Herhalend item in Vandaag: datum, tijd en doorhaling terug
				u.item.setDays(u.days);
				u.item.setStrike(u.strike);
				u.item.setTime(u.time);
				info.updateDays(rec, u.days);
				info.updateVolgordeToday(rec, u.volgordeToday);
				info.updateQuantity(rec, u.quantity, u.strike);
				if (u.repeat == 20) info.updateToday(rec, true, u.repeat, u.time);

				if (u.allesUitgevinkt) {
					for (int j = 0; j < u.recordnummers.size() && j < u.strikes.size(); j++) {
						info.updateStrike(u.recordnummers.get(j), u.strikes.get(j));
						Support.setReminder(context, info.getSingleItem(u.recordnummers.get(j)), dagenNu);
					}
				}

				Support.setReminder(context, u.item, dagenNu);

			} else {

				info.setDeleteFieldUndo(rec);
				info.updateDays(rec, u.days);
				info.updateVolgorde(rec, u.volgorde);
				info.updateVolgordeToday(rec, u.volgordeToday);
				info.updateQuantity(rec, u.quantity, u.strike);

			}

		} else {

			info.updateParent(rec, u.ouder);
			info.updateVolgorde(rec, u.volgorde);
			if (u.situatie == 2) {
				info.updateVolgordeToday(rec, u.volgordeToday);
				info.updateToday(rec, u.today, u.repeat, u.time);
			}
			if (u.situatie == 3) info.deleteEntryPrilo(u.priloRownr);

		}

		info.close();

		if (u.verschoven && MainActivity.movedPopup != null && MainActivity.movedPopup.isShowing()) {
			MainActivity.movedPopup.dismiss();
		}

		if (u.lijst != mItemList2) return;

		u.item.setSelected(false);
		mItemList2.add(Math.min(u.positie, mItemList2.size()), u.item);
		StableArrayAdapter.refresh(mItemList2);

		if (!u.verschoven) {
			MainActivity.totaal++;
			if (MainActivity.today) MainActivity.mainItems.add(u.item.getName());
		}

		verversAdapter();

		if (context instanceof MainActivity) ((MainActivity) context).toonParentName();
	}

	/*************************************************************************/
	// Slepen

	private final AdapterView.OnItemLongClickListener sleepStarter = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if (lijst == null || position < 0 || position >= lijst.size() || swiping) return false;
			if (swipingLayoutId != 0 && MainActivity.locked) return false;
			discardUndo();
			dragging = true;
			startPositie = position;
			mobielePositie = position;
			invalidate();
			return true;
		}
	};

	/**
	 * Moves the lifted item to the row under the finger.
	 */
	private void verplaatsSleep() {

		if (getChildCount() == 0) return;

		int doel = pointToPosition(getWidth() / 2, (int) laatsteY);
		if (doel == INVALID_POSITION) {
			if (laatsteY >= getChildAt(getChildCount() - 1).getBottom()) {
				doel = getLastVisiblePosition();
			} else if (laatsteY < getChildAt(0).getTop()) {
				doel = getFirstVisiblePosition();
			}
		}

		if (doel != INVALID_POSITION && doel != mobielePositie && doel < lijst.size()
				&& mobielePositie >= 0 && mobielePositie < lijst.size()) {
			Item item = lijst.remove(mobielePositie);
			lijst.add(doel, item);
			mobielePositie = doel;
			StableArrayAdapter.refresh(lijst);
			verversAdapter();
		}

		if (!autoScrollBezig && scrollRichting() != 0) {
			autoScrollBezig = true;
			post(autoScroll);
		}

		invalidate();
	}

	/**
	 * −1 or 1 while the finger is in the top or bottom eighth and the list can scroll that way.
	 */
	private int scrollRichting() {
		int rand = getHeight() / 8;
		if (laatsteY < rand && canScrollList(-1)) return -1;
		if (laatsteY > getHeight() - rand && canScrollList(1)) return 1;
		return 0;
	}

	private final Runnable autoScroll = new Runnable() {
		@Override
		public void run() {
			int richting = scrollRichting();
			if (!dragging || richting == 0) {
				autoScrollBezig = false;
				return;
			}
			scrollListBy(richting * (int) (8 * dichtheid));
			autoScrollBezig = true;
			verplaatsSleep();
			postDelayed(this, 25);
		}
	};

	private void stopSleep() {
		dragging = false;
		removeCallbacks(autoScroll);
		autoScrollBezig = false;

		if (mobielePositie != startPositie && mobielePositie != INVALID_POSITION) {

			MainActivity.changed = true;

			// Slepen is stap 4 van de uitleg: daarna mag een item geopend worden
			if (this == MainActivity.listView && MainActivity.uitleg3 && !MainActivity.uitleg4) {
				MainActivity.uitleg4 = true;
				MainActivity.bUitleg.setText(MainActivity.tekstUitleg);
			}

			// Het oranje item kan verschoven zijn: de selectie volgt het item
			if (this == MainActivity.listView && oranje) {
				for (int i = 0; i < lijst.size(); i++) {
					if (lijst.get(i).getSelected()) {
						if (i != MainActivity.mItemSelected) MainActivity.maakOranje(i);
						break;
					}
				}
			}

		}

		mobielePositie = INVALID_POSITION;
		startPositie = INVALID_POSITION;
		verversAdapter();
		invalidate();
	}

	private void verversAdapter() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof BaseAdapter) ((BaseAdapter) adapter).notifyDataSetChanged();
	}

	/**
	 * While dragging, the lifted row gets a frame of MainActivity.dikte in the selection colour.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!dragging) return;
		View rij = getChildAt(mobielePositie - getFirstVisiblePosition());
		if (rij == null) return;
		int kleur = MainActivity.orangeColor != 0 ? MainActivity.orangeColor : Color.parseColor("#ffbb33");
		int dikte = MainActivity.dikte > 0 ? MainActivity.dikte : 4;
		vulVerf.setColor((kleur & 0x00ffffff) | 0x33000000);
		canvas.drawRect(rij.getLeft(), rij.getTop(), rij.getRight(), rij.getBottom(), vulVerf);
		randVerf.setColor(kleur);
		randVerf.setStrokeWidth(dikte);
		canvas.drawRect(rij.getLeft() + dikte / 2f, rij.getTop() + dikte / 2f,
				rij.getRight() - dikte / 2f, rij.getBottom() - dikte / 2f, randVerf);
	}

	/**
	 * True while a row is lifted by a long press.
	 */
	boolean isDragging() {
		return dragging;
	}
}
