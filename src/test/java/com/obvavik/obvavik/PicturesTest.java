/*
 * Exercises picture items under Robolectric: a camera capture turning into a new item with a
 * thumbnail, the full-screen viewer and its swipe to the next picture, a picture file moved to
 * another folder being found again, and a picture removed through the edit screen. setUp fixes the
 * external storage root and grants storage permissions. maakFotoItem writes a real JPEG into the
 * app's image folder and stores a matching item. Background work is awaited with wacht, which
 * polls a condition while running the main looper. Galerij is registered under the media store
 * authority and records the arguments of each delete.
 */
package com.obvavik.obvavik;

import static com.obvavik.obvavik.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Pictures taken as items, the viewer, a moved picture found again, a removed picture deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {

    private Application app;
    private File fotoMap;
    /**
     * Raised before each stored picture item, giving each one a distinct second createEntry
     * argument: 1, then 2, and so on.
     */
    private int volgorde = 0;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetAppState();
        app = RuntimeEnvironment.getApplication();
        pastTutorial();
        // The app keeps the storage root it saw first; the FileProvider must use the same one.
        ShadowEnvironment.setExternalStorageDirectory(Constants.EXTERNAL_STORAGE_DIRECTORY.toPath());
        // Read only after the storage root is set, so the folder lies under that root.
        fotoMap = Support.getImagePath();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void cameraPictureBecomesItemWithThumbnail() throws Exception {
        // The camera feature plus one activity that resolves the capture intent let the app's
        // camera button start a capture.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        MainActivity main = AppTestSupport.launch();

        main.findViewById(R.id.bUpdate3).performClick();
        Intent opname = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, opname.getAction());
        // The camera app writes its JPEG into the given Uri.
        Uri uit = opname.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picture is written through the content resolver into the Uri the app passed as
        // EXTRA_OUTPUT.
        try (OutputStream out = app.getContentResolver().openOutputStream(uit)) {
            beeld(Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries null data, since the picture is already at the Uri; idling then lets
        // the app handle it.
        shadowOf(main).receiveResult(opname, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        // The new item is taken from the static list at the selected position.
        Item nieuw = DynamicListView.mItemList2.get(MainActivity.mItemSelected);
        assertTrue(nieuw.getName(), nieuw.getName().startsWith("FAL-"));
        File bestand = new File(nieuw.getPath());
        assertEquals(fotoMap, bestand.getParentFile());
        assertTrue(bestand.exists());
        DataBase db = db();
        assertEquals(nieuw.getPath(), db.getSingleItem(nieuw.getRecordnr()).getPath());
        db.close();

        assertEquals(nieuw.getName(), ((TextView) rij(main, nieuw).findViewById(R.id.label)).getText().toString());
        ImageView duim = rij(main, nieuw).findViewById(R.id.ma_picture);
        // The thumbnail loads in the background, so the test waits until the row shows a bitmap
        // and is visible.
        wacht(() -> duim.getDrawable() instanceof BitmapDrawable && duim.getVisibility() == View.VISIBLE);
        assertNotNull(nieuw.getThumbnail());
    }

    @Test
    public void thumbnailOpensViewerAndSwipeShowsNext() throws Exception {
        maakFotoItem("Rood", new File(fotoMap, "rood.jpg"), Color.RED);
        maakFotoItem("Blauw", new File(fotoMap, "blauw.jpg"), Color.BLUE);
        MainActivity main = AppTestSupport.launch();

        rij(main, zoek("Rood")).findViewById(R.id.ma_picture).performClick();
        PictureViewer viewer = bouwViewer(shadowOf(main).getNextStartedActivity());
        // Tapping Rood's thumbnail opens the viewer on the first of the two pictures.
        assertEquals("1/2", ((TextView) viewer.findViewById(R.id.pv_picture_number)).getText().toString());
        assertEquals(Color.RED, kleurVan(viewer));
        AppTestSupport.screenshot(viewer, "picture-viewer");

        // A leftward swipe on the image makes the viewer start another viewer, which must show the
        // second picture in blue.
        veeg(viewer.findViewById(R.id.pv_IMAGEID));
        PictureViewer volgende = bouwViewer(shadowOf(viewer).getNextStartedActivity());
        assertEquals("2/2", ((TextView) volgende.findViewById(R.id.pv_picture_number)).getText().toString());
        assertEquals(Color.BLUE, kleurVan(volgende));
    }

    @Test
    public void movedPictureIsFoundWhenItsThumbnailIsTapped() throws Exception {
        File oud = new File(fotoMap, "verhuisd.jpg");
        int rec = maakFotoItem("Verhuisd", oud, Color.GREEN);
        File nieuweMap = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, "DCIM/Bewaard");
        nieuweMap.mkdirs();
        File nieuw = new File(nieuweMap, "verhuisd.jpg");
        // The file is moved before launch, so the stored path points to a file that no longer
        // exists.
        assertTrue(oud.renameTo(nieuw));
        MainActivity main = AppTestSupport.launch();

        Item item = zoek("Verhuisd");
        rij(main, item).findViewById(R.id.ma_picture).performClick();
        // Tapping the thumbnail makes the app look for the file in the background; the in-memory
        // path is awaited first, then the stored one is checked.
        wacht(() -> nieuw.getPath().equals(item.getPath()));
        DataBase db = db();
        assertEquals(nieuw.getPath(), db.getSingleItem(rec).getPath());
        db.close();
    }

    @Test
    public void removedPictureFileIsDeleted() throws Exception {
        File foto = new File(fotoMap, "weg.jpg");
        int rec = maakFotoItem("Weg", foto, Color.YELLOW);
        Robolectric.setupContentProvider(Galerij.class, MediaStore.AUTHORITY);
        // gewist is static, so it is cleared here to drop entries from earlier tests.
        Galerij.gewist.clear();
        MainActivity main = AppTestSupport.launch();

        Item item = zoek("Weg");
        ((ListView) main.findViewById(R.id.listview)).performItemClick(null, DynamicListView.mItemList2.indexOf(item), 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        ChangeItem editor = Robolectric.buildActivity(ChangeItem.class, open).setup().get();
        editor.findViewById(R.id.bCiFotoWeg).performClick();
        editor.findViewById(R.id.bCiOk).performClick();
        // The editor's result code and intent are handed back to the main screen by hand, as
        // Android would on return.
        shadowOf(main).receiveResult(open, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        assertFalse(foto.exists());
        // The media store delete has to name the file's path among its arguments.
        assertTrue(Galerij.gewist.contains(foto.getPath()));
        DataBase db = db();
        assertFalse(db.getSingleItem(rec).getPicture());
        db.close();
    }

    // ---------------------------------------------------------------------------------------

    /** The device's media store as far as the app uses it: removing a picture's gallery row. */
    public static class Galerij extends ContentProvider {
        /**
         * Shared by all instances and tests, so a test clears it before relying on it.
         */
        static final List<String> gewist = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        @Override public int delete(Uri u, String s, String[] a) {
            // Keeps each selection argument and reports one row deleted, whatever the Uri or
            // selection.
            gewist.addAll(Arrays.asList(a));
            return 1;
        }
    }

    private static Bitmap beeld(int kleur) {
        // A 160 by 120 bitmap filled with a single colour.
        Bitmap b = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        b.eraseColor(kleur);
        return b;
    }

    private int maakFotoItem(String naam, File bestand, int kleur) throws Exception {
        try (FileOutputStream out = new FileOutputStream(bestand)) {
            beeld(kleur).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        DataBase db = db();
        // The record number comes back as a long and is narrowed to int.
        int rec = (int) db.createEntry(naam, ++volgorde, 0, 0, 0, false, false, 0, 0);
        db.updateGroup(rec, -1);
        // The item is given group -1 and is then renamed with true and the file's path, which
        // getPath later reads back.
        db.updateName(rec, naam, true, bestand.getPath());
        db.close();
        return rec;
    }

    private static Item zoek(String naam) {
        for (Item i : DynamicListView.mItemList2) {
            if (i.getName().equals(naam)) return i;
        }
        // Fails the test with the name that was not found.
        throw new AssertionError(naam);
    }

    /** The list row that shows item. */
    private static View rij(MainActivity main, Item item) {
        ListView lijst = main.findViewById(R.id.listview);
        int pos = DynamicListView.mItemList2.indexOf(item);
        // The child index is the list position minus the first visible position; an item at
        // position 5 with 3 first visible is child 2.
        return lijst.getChildAt(pos - lijst.getFirstVisiblePosition());
    }

    private static PictureViewer bouwViewer(Intent intent) {
        assertEquals(PictureViewer.class.getName(), intent.getComponent().getClassName());
        PictureViewer viewer = Robolectric.buildActivity(PictureViewer.class, intent).setup().get();
        ImageView beeld = viewer.findViewById(R.id.pv_IMAGEID);
        wacht(() -> beeld.getDrawable() != null);
        return viewer;
    }

    /** Colour in the middle of the shown picture. */
    private static int kleurVan(PictureViewer viewer) {
        Bitmap b = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.pv_IMAGEID)).getDrawable()).getBitmap();
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // JPEG colours are close, not exact.
        return Color.rgb(Color.red(c) > 128 ? 255 : 0, Color.green(c) > 128 ? 255 : 0, Color.blue(c) > 128 ? 255 : 0);
    }

    /** A quick swipe from right to left. */
    private static void veeg(View v) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        // The swipe starts at 90% of the width and moves 15% per step, ending at 15%; on a
        // 400-pixel view it goes from 360 to 60 in 60 ms.
        float x = v.getWidth() * 0.9f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * v.getWidth() * 0.15f, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 5 * v.getWidth() * 0.15f, y, 0));
    }

    /** Background tasks (AsyncTask) finish on their own thread and report on the main looper. */
    private static void wacht(BooleanSupplier klaar) {
        // Up to 600 rounds of 50 ms, about 30 seconds: the sleep gives the background thread time,
        // and idling delivers what it posted to the main looper.
        for (int i = 0; i < 600 && !klaar.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper();
        }
        // Fails if the condition never became true within the rounds.
        assertTrue(klaar.getAsBoolean());
    }
}
