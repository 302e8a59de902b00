package com.obvavik.obvavik;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Static helpers shared by the screens, receivers and the widget: list colour, per-item alarms,
 * extra dates, list height, pictures.
 */
public class Support {

	/**
	 * Long side of a list thumbnail in dp.
	 */
	private static final int THUMBNAIL_DP = 100;

	/**
	 * List colour of group recordnr: bits 6-9 of its group value, 0 for the roots (use the thema
	 * preference).
	 */
	public static int getLijstKleur(Context context, int recordnr) {
		if (recordnr > 0) {
			DataBase db1 = new DataBase(context);
			db1.open();
			int groepWaarde = db1.getGroupValue(recordnr);
			db1.close();
			// Example: group value 452 gives (452 & 960) / 64 = 7.
			return (groepWaarde & 960) / 64;
		} else {
			return 0;
		}
	}

	//------------------------------------------------------------------------------------------
	// Herinneringen
	//------------------------------------------------------------------------------------------

	/**
	 * Cancels the alarm of the item and sets it again from the stored row. Several callers pass
	 * the item before its new today flag, strike or day is in memory, but every caller writes the
	 * database first, so the row is read again here.
	 */
	public static void setReminder(Context context, Item item, int nuDagen) {
		int recordnr = item.getRecordnr();
		removeReminder(context, recordnr);

		DataBase info = new DataBase(context);
		info.open();
		Item opgeslagen = info.getSingleItem(recordnr);
		info.close();

		zetHerinnering(context, opgeslagen, nuDagen);
	}

	/**
	 * Cancels the alarm with request code recordnr, if one is set.
	 */
	public static void removeReminder(Context context, int recordnr) {
		Intent intent = new Intent(context, AlarmPublisher.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, recordnr, intent, PendingIntent.FLAG_NO_CREATE);
		if (pi != null) {
			AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmMgr.cancel(pi);
			pi.cancel();
		}
	}

	/**
	 * Cancels the alarms of every scheduled row, the deleted rows included. Called before the
	 * database is wiped.
	 */
	public static void removeAllReminders(Context context) {
		DataBase info = new DataBase(context);
		info.open();
		// Vandaag en verlopen, dan later, dan gewist
		ArrayList<Item> lijst = info.getItems2(0, false, false, true);
		lijst.addAll(info.getItems2(0, true, false, false));
		lijst.addAll(info.getItemsDeleted(false, Integer.MIN_VALUE, Integer.MAX_VALUE, 0));
		info.close();

		for (int i = 0; i < lijst.size(); i++) {
			removeReminder(context, lijst.get(i).getRecordnr());
		}
	}

	/**
	 * Sets the alarms of all scheduled rows of today and later again. AlarmManager forgets them on
	 * a reboot, an update or a force stop, and a restore brings new rows.
	 */
	public static void reproduceReminders(Context context) {
		DataBase info = new DataBase(context);
		info.open();
		ArrayList<Item> lijst = info.getItems2(0, true, true, false);
		lijst.addAll(info.getItems2(0, true, false, false));
		info.close();

		int nuDagen = ChangeItem.aantalDagenTotNuLocal();
		for (int i = 0; i < lijst.size(); i++) {
			removeReminder(context, lijst.get(i).getRecordnr());
			zetHerinnering(context, lijst.get(i), nuDagen);
		}
	}

	/**
	 * Sets an alarm for AlarmPublisher at the item's day and time, unless the item has no time, is
	 * struck or deleted, or the moment has passed.
	 */
	private static void zetHerinnering(Context context, Item item, int nuDagen) {
		int recordnr = item.getRecordnr();
		// Record 0 is an item that is not in the database.
		if (recordnr == 0) return;
		if (item.getTime() < 500 || item.getStrike() || item.getDeleted()) return;
		if (item.getDays() < nuDagen) return;

		long tijdstip = alarmTijdstip(item.getDays(), item.getTime());
		if (tijdstip <= System.currentTimeMillis()) return;

		Intent intent = new Intent(context, AlarmPublisher.class);
		intent.putExtra("recordnummer", recordnr);
		// The record number as request code gives one alarm per item, which removeReminder finds
		// with the number alone.
		PendingIntent pi = PendingIntent.getBroadcast(context, recordnr, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// From API 19 set is inexact; from API 23 an exact alarm also has to pass Doze.
		if (Build.VERSION.SDK_INT >= 23) {
			alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, tijdstip, pi);
		} else if (Build.VERSION.SDK_INT >= 19) {
			alarmMgr.setExact(AlarmManager.RTC_WAKEUP, tijdstip, pi);
		} else {
			alarmMgr.set(AlarmManager.RTC_WAKEUP, tijdstip, pi);
		}
	}

	/**
	 * Local time in ms of day number dagen (days since 1 Jan 2015) at alarm time tijd
	 * ((hour*60+min)*1000+500).
	 */
	private static long alarmTijdstip(int dagen, int tijd) {
		int minuten = (tijd - 500) / 1000;
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(2015, 0, 1, 0, 0, 0);
		cal.add(Calendar.DAY_OF_MONTH, dagen);
		cal.set(Calendar.HOUR_OF_DAY, minuten / 60);
		cal.set(Calendar.MINUTE, minuten % 60);
		return cal.getTimeInMillis();
	}

	//------------------------------------------------------------------------------------------
	// Extra datums
	//------------------------------------------------------------------------------------------

	/**
	 * The extra dates of item itemnr from today on, earliest first (day, then time).
	 */
	public static ArrayList<Dates> nietVerlopenPriloDates(Context context, int itemnr) {
		DataBase info = new DataBase(context);
		info.open();
		ArrayList<Dates> alle = info.getPriloDates(itemnr);
		info.close();

		int dagenNu = ChangeItem.aantalDagenTotNuLocal();
		ArrayList<Dates> datums = new ArrayList<Dates>();
		for (int i = 0; i < alle.size(); i++) {
			if (alle.get(i).getDays() >= dagenNu) {
				datums.add(alle.get(i));
			}
		}
		Collections.sort(datums, new SorteerDatesOpTijd());
		return datums;
	}

	/**
	 * Gives a list inside a ScrollView the height of all its rows, so it does not scroll itself.
	 * The list may be null: KiesDatum clears it while a delayed call can still come.
	 */
	public static void setListViewHeightBasedOnChildren(Context context, ListView listView) {
		if (listView == null) return;
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) return;

		int breedte;
		if (listView.getWidth() > 0) {
			breedte = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
		} else {
			breedte = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}

		int hoogte = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View regel = listAdapter.getView(i, null, listView);
			if (regel.getLayoutParams() == null) {
				regel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			regel.measure(breedte, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			hoogte += regel.getMeasuredHeight();
		}
		if (listAdapter.getCount() > 1) {
			hoogte += listView.getDividerHeight() * (listAdapter.getCount() - 1);
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) return;
		params.height = hoogte + listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	//------------------------------------------------------------------------------------------
	// Afbeeldingen
	//------------------------------------------------------------------------------------------

	/**
	 * A small upright thumbnail of the picture at path, or null when it can't be read.
	 */
	public static Bitmap loadBitmap(Context context, String path) {
		if (path == null || path.equals("")) return null;
		if (!new File(path).exists()) return null;

		int doel = (int) (THUMBNAIL_DP * context.getResources().getDisplayMetrics().density);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) return null;

		options.inSampleSize = berekenSampleSize(options.outWidth, options.outHeight, doel, doel);
		options.inJustDecodeBounds = false;
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null) return null;
			return rotate(bitmap, path);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Largest power of 2 that keeps both sides of the picture at least the asked size. The sides
	 * are compared long to long and short to short, so a turned picture gets the same result.
	 */
	static int berekenSampleSize(int breedte, int hoogte, int reqBreedte, int reqHoogte) {
		int lang = Math.max(breedte, hoogte);
		int kort = Math.min(breedte, hoogte);
		int reqLang = Math.max(reqBreedte, reqHoogte);
		int reqKort = Math.min(reqBreedte, reqHoogte);
		int sample = 1;
		while ((lang / (sample * 2)) >= reqLang && (kort / (sample * 2)) >= reqKort) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * Turns the bitmap upright by the EXIF orientation of the file at path. Without a rotation
	 * (or readable EXIF data) the bitmap comes back unchanged; otherwise the old one is recycled.
	 */
	public static Bitmap rotate(Bitmap bitmap, String path) {
		int graden = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientatie = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientatie) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				graden = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				graden = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				graden = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (graden == 0) return bitmap;

		Matrix matrix = new Matrix();
		matrix.postRotate(graden);
		try {
			Bitmap gedraaid = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			if (gedraaid != bitmap) {
				bitmap.recycle();
			}
			return gedraaid;
		} catch (OutOfMemoryError e) {
			return bitmap;
		}
	}

	/**
	 * The folder for the app's own camera pictures, made when it is missing.
	 */
	public static File getImagePath() {
		File map = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, Constants.OBVAVIK_IMAGE_FOLDER);
		if (!map.exists()) {
			map.mkdirs();
		}
		return map;
	}

	/**
	 * Looks on external storage for a file with the name of oldPath: first in the app's picture
	 * folder, then in every folder below the storage root. Returns its path, or null.
	 */
	public static String findFile(String oldPath) {
		if (oldPath == null) return null;
		String naam = oldPath.substring(oldPath.lastIndexOf('/') + 1);
		if (naam.equals("")) return null;

		File inMap = new File(new File(Constants.EXTERNAL_STORAGE_DIRECTORY, Constants.OBVAVIK_IMAGE_FOLDER), naam);
		if (inMap.isFile()) return inMap.getAbsolutePath();

		ArrayList<File> mappen = new ArrayList<File>();
		mappen.add(Constants.EXTERNAL_STORAGE_DIRECTORY);
		while (!mappen.isEmpty()) {
			File map = mappen.remove(0);
			File[] bestanden = map.listFiles();
			if (bestanden == null) continue;
			for (File bestand : bestanden) {
				if (bestand.isDirectory()) {
					mappen.add(bestand);
				} else if (bestand.getName().equals(naam)) {
					return bestand.getAbsolutePath();
				}
			}
		}
		return null;
	}

	/**
	 * Removes the media store row of a picture file that was deleted, so the gallery no longer
	 * shows it.
	 */
	public static void removePictureFromGallary(Context context, String path) {
		if (path == null) return;
		context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Images.Media.DATA + "=?", new String[] {path});
	}

	/**
	 * Opens PictureViewer on all existing pictures of items, starting at image.
	 */
	public static void startViewer(Context context, ArrayList<Item> items, File image) {
		PictureViewer.pictures = new ArrayList<String>();
		int positie = 0;
		for (int i = 0; i < items.size(); i++) {
			Item item = items.get(i);
			if (!item.getPicture()) continue;
			String path = item.getPath();
			if (path == null || path.equals("")) continue;
			File bestand = new File(path);
			if (!bestand.exists()) continue;
			if (bestand.equals(image)) {
				positie = PictureViewer.pictures.size();
			}
			PictureViewer.pictures.add(path);
		}

		Intent intent = new Intent(context, PictureViewer.class);
		intent.putExtra("positionDefaultPicture", positie);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
