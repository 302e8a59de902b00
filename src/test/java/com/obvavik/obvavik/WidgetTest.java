/*
 * Tests the home-screen widget: its frame view, the rows its RemoteViewsService factory builds,
 * and what tapping those rows does. item writes records with a day value, widget creates an
 * instance through ShadowAppWidgetManager, and factory loads the service's row data. rij and rows
 * apply each row's RemoteViews as a launcher list would, toon places them in a host window, and
 * tik follows a row tap through TodayWidgetHandleRowClicks. Records must exist before factory is
 * called, because the rows are only loaded in onDataSetChanged.
 */
package com.obvavik.obvavik;

import static com.obvavik.obvavik.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {

    private Application app;
    /**
     * Today's day value from ChangeItem.aantalDagenTotNuLocal; passing it to item makes a record
     * count as due today.
     */
    private int vandaag;

    @Before
    public void freshApp() throws Exception {
        AppTestSupport.resetAppState();
        app = RuntimeEnvironment.getApplication();
        pastTutorial();
        // Theme 2 is stored before any widget is made; the frame background the first test expects
        // is checked against it.
        prefs().edit().putInt("thema", 2).commit();
        vandaag = ChangeItem.aantalDagenTotNuLocal();
    }

    /** A today item; aTime is minutes*1000+500 for an alarm, 0 for none. */
    private int item(String naam, int kleur, int parent, boolean groep, int aTime, int dag) {
        DataBase db = db();
        // Top-level records (parent 0) get true for the sixth argument, and records with a parent
        // get false.
        int rec = (int) db.createEntry(naam, 1, 1, kleur, parent, parent == 0, groep, 0, aTime);
        // The day is set after creation, so item always makes one write and one update per record.
        db.updateDays(rec, dag);
        db.close();
        return rec;
    }

    private View widget() {
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
        int id = manager.createWidget(TodayWidgetProvider.class, R.layout.todaywidget_layout_white);
        return manager.getViewFor(id);
    }

    /** The factory the launcher gets from the service, with its data loaded. */
    private RemoteViewsService.RemoteViewsFactory factory() {
        // onCreate and then onDataSetChanged run in the order a launcher uses. getCount and
        // getViewAt are only read after onDataSetChanged.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(TodayWidgetService.class)
                .onGetViewFactory(new Intent(app, TodayWidgetService.class));
        factory.onCreate();
        factory.onDataSetChanged();
        return factory;
    }

    /**
     * Row i's RemoteViews applied as the launcher's list adapter does: marked as a collection child
     * (hidden flag 2, FLAG_WIDGET_IS_COLLECTION_CHILD), so its fill-in intents become clicks.
     */
    private View rij(RemoteViewsService.RemoteViewsFactory factory, int i, View widget) {
        RemoteViews rv = factory.getViewAt(i);
        // addFlags is not public, so it is called through reflection with an explicit int
        // parameter type.
        ReflectionHelpers.callInstanceMethod(rv, "addFlags", ReflectionHelpers.ClassParameter.from(int.class, 2));
        // The row is applied with the widget's ListView as parent, so its layout parameters come
        // from that list.
        return rv.apply(app, (ViewGroup) widget.findViewById(R.id.listViewWidget));
    }

    private List<View> rows(RemoteViewsService.RemoteViewsFactory factory, View widget) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            rows.add(rij(factory, i, widget));
        }
        return rows;
    }

    /** Shows the rows in the widget's own list inside a window, as a launcher does. */
    private static Activity toon(View widget, final List<View> rows) {
        ((ListView) widget.findViewById(R.id.listViewWidget)).setAdapter(new BaseAdapter() {
            public int getCount() { return rows.size(); }
            public Object getItem(int i) { return rows.get(i); }
            public long getItemId(int i) { return i; }
            public View getView(int i, View old, ViewGroup parent) { return rows.get(i); }
        });
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.setContentView(widget);
        // Runs the layout and draw work posted by setContentView before the window is captured or
        // tapped.
        ShadowLooper.idleMainLooper();
        return host;
    }

    /** Taps view id of a shown row and runs TodayWidgetHandleRowClicks with the intent it sends. */
    private TodayWidgetHandleRowClicks tik(View row, int id) {
        row.findViewById(id).performClick();
        // Widget fill-in intents are started from the application, so the intent is read from the
        // app's shadow, not from an activity.
        Intent naar = shadowOf(app).getNextStartedActivity();
        assertEquals(TodayWidgetHandleRowClicks.class.getName(), naar.getComponent().getClassName());
        // Only create() is run; the handler is expected to do its work in onCreate and start its
        // next activity there.
        return Robolectric.buildActivity(TodayWidgetHandleRowClicks.class, naar).create().get();
    }

    private static String tekst(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetShowsTodayInThemeLayout() throws Exception {
        AppTestSupport.launch();
        File foto = new File(Environment.getExternalStorageDirectory(), "foto.png");
        try (FileOutputStream out = new FileOutputStream(foto)) {
            Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.rgb(40, 120, 200));
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // (23 * 60 + 59) * 1000 + 500 = 1439500, an alarm at 23:59, shown below as "11:59\nPM".
        item("Bellen", Color.RED, 0, false, (23 * 60 + 59) * 1000 + 500, vandaag);
        int gedaan = item("Gedaan", Color.BLACK, 0, false, 0, 0);
        // Oud is due 400 days ago, so its time field ends with a year and not today's time.
        item("Oud", Color.BLACK, 0, false, 0, vandaag - 400);
        Calendar toen = Calendar.getInstance();
        toen.add(Calendar.DAY_OF_YEAR, -400);
        // The year 400 days back, taken from Calendar, is compared with the end of Oud's time
        // text.
        int jaar = toen.get(Calendar.YEAR);
        int map = item("Map", Color.BLACK, 0, true, 0, 0);
        // The two children of Map get no rows of their own; Map's row shows the count "2" instead.
        item("Kind1", Color.BLACK, map, false, 0, 0);
        item("Kind2", Color.BLACK, map, false, 0, 0);
        int pic = item("Foto\u001e" + foto.getPath(), Color.BLACK, 0, false, 0, 0);
        DataBase db = db();
        db.updateStrike(gedaan, true);
        db.updateGroup(pic, -1);
        db.close();

        View widget = widget();
        assertEquals(Color.parseColor("#ffffd8"), ((ColorDrawable) widget.getBackground()).getColor());
        List<View> rows = rows(factory(), widget);
        // Five rows: Bellen, Gedaan, Oud, Map and Foto, in creation order.
        assertEquals(5, rows.size());
        View bellen = rows.get(0);
        assertEquals("Bellen", tekst(bellen, R.id.textofnote));
        assertEquals(Color.RED, ((TextView) bellen.findViewById(R.id.textofnote)).getCurrentTextColor());
        assertEquals("11:59\nPM", tekst(bellen, R.id.widget_alarm_time));
        View struck = rows.get(1);
        assertTrue((((TextView) struck.findViewById(R.id.textofnote)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(View.GONE, struck.findViewById(R.id.widget_alarm_time).getVisibility());
        // The text itself is the assertion message, so a failure shows what the field held.
        assertTrue(tekst(rows.get(2), R.id.widget_alarm_time), tekst(rows.get(2), R.id.widget_alarm_time).endsWith("\n" + jaar));
        assertEquals(Color.RED, ((TextView) rows.get(2).findViewById(R.id.widget_alarm_time)).getCurrentTextColor());
        assertEquals(View.VISIBLE, rows.get(3).findViewById(R.id.twgroep).getVisibility());
        assertEquals("2", tekst(rows.get(3), R.id.twgetal));
        Bitmap duim = ((BitmapDrawable) ((ImageView) rows.get(4).findViewById(R.id.widget_picture)).getDrawable()).getBitmap();
        // The thumbnail's top-left pixel must be the colour the test bitmap was filled with.
        assertEquals(Color.rgb(40, 120, 200), duim.getPixel(0, 0));

        AppTestSupport.screenshot(toon(widget, rows), "widget");

        widget.findViewById(R.id.twtoday).performClick();
        // The today header sets MainActivity.today to true and the all-items header sets it back
        // to false; each intent is followed through startVia.
        AppTestSupport.startVia(shadowOf(app).getNextStartedActivity());
        assertTrue(MainActivity.today);
        widget.findViewById(R.id.twallitems).performClick();
        AppTestSupport.startVia(shadowOf(app).getNextStartedActivity());
        assertFalse(MainActivity.today);
    }

    @Test
    public void rowTapsEditStrikeOpenGroupAndShowPicture() throws Exception {
        AppTestSupport.launch();
        File foto = new File(Environment.getExternalStorageDirectory(), "foto.png");
        try (FileOutputStream out = new FileOutputStream(foto)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        item("Bellen", Color.BLACK, 0, false, 0, 0);
        int doen = item("Doen", Color.BLACK, 0, false, 0, 0);
        int map = item("Map", Color.BLACK, 0, true, 0, 0);
        int pic = item("Foto\u001e" + foto.getPath(), Color.BLACK, 0, false, 0, 0);
        DataBase db = db();
        db.updateGroup(pic, -1);
        db.close();
        View widget = widget();
        RemoteViewsService.RemoteViewsFactory factory = factory();
        List<View> rows = rows(factory, widget);
        toon(widget, rows);

        TodayWidgetHandleRowClicks klik = tik(rows.get(0), R.id.textofnote);
        // A text tap goes through the handler to MainActivity, which starts ChangeItem for the
        // tapped record, Bellen.
        MainActivity main = AppTestSupport.startVia(shadowOf(klik).getNextStartedActivity());
        Intent edit = shadowOf(main).getNextStartedActivity();
        ChangeItem editor = Robolectric.buildActivity(ChangeItem.class, edit).setup().get();
        assertEquals("Bellen", ((TextView) editor.findViewById(R.id.etCiTekst)).getText().toString());

        klik = tik(rows.get(1), R.id.checkboxImageView);
        // The local db was closed after setup, so it is opened again to read the strike flag the
        // checkbox tap wrote.
        db.open();
        assertTrue(db.getStrike(doen));
        db.close();
        // After striking, the handler starts an intent whose first category is CATEGORY_HOME.
        assertEquals(Intent.CATEGORY_HOME, shadowOf(klik).getNextStartedActivity().getCategories().iterator().next());
        // The rows built earlier do not change by themselves, so the factory reloads and row 1 is
        // built again to see the strike.
        factory.onDataSetChanged();
        View gestreept = rij(factory, 1, widget);
        assertTrue((((TextView) gestreept.findViewById(R.id.textofnote)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        klik = tik(rows.get(2), R.id.twgroep);
        AppTestSupport.startVia(shadowOf(klik).getNextStartedActivity());
        // Tapping the group marker opens the list of Map, seen in the static MainActivity.parent.
        assertEquals(map, MainActivity.parent);

        klik = tik(rows.get(3), R.id.widget_picture);
        Intent viewer = shadowOf(klik).getNextStartedActivity();
        assertEquals(PictureViewer.class.getName(), viewer.getComponent().getClassName());
        // The viewer's start position indexes PictureViewer.pictures; the entry at that index must
        // be the written file's path.
        assertEquals(foto.getPath(), PictureViewer.pictures.get(viewer.getIntExtra("positionDefaultPicture", -1)));
    }
}
