/*
 * Repairs stored file paths after a file has turned up in another folder. doInBackground keeps the
 * old path and runs Support.findFile on it off the UI thread; onPostExecute, back on the UI
 * thread, takes the folders of the old and found paths and, for each missing file under the old
 * folder, points it at a file of the same name in the new folder when one exists. The database
 * records are updated first, then the matching picture items in DynamicListView.mItemList2, and
 * MainActivity.adapter is refreshed last.
 */
package com.obvavik.obvavik;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

public class FindFileReplacePath extends AsyncTask<String, Integer, String> {

    private final Context context;
    /**
     * Set in doInBackground and read again in onPostExecute, so it ties the result to the path
     * that was searched.
     */
    private String oldPath;

    public FindFileReplacePath(Context ctx) {
        context =  ctx;
        oldPath = "";
    }

    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... strings) {
        // Only the first argument is used.
        oldPath = strings[0];
        return Support.findFile(oldPath);
    }

    @Override
    protected void onPostExecute(String newPath) {
        // A null result means nothing was found, and the list is only refreshed.
        if (newPath != null && oldPath != null) {

            String pOld = null;
            String pNew = null;
            // Cuts off the file names to get the folders, e.g. /a/b/x.jpg and /c/d/x.jpg give /a/b
            // and /c/d; a path without a slash leaves its folder null and skips the repair.
            int cut = oldPath.lastIndexOf('/');
            if (cut != -1) {
                pOld = oldPath.substring(0, cut);
            }
            cut = newPath.lastIndexOf('/');
            if (cut != -1) {
                pNew = newPath.substring(0, cut);
            }
            if (pOld != null && pNew != null) {

                DataBase info3 = new DataBase(context);
                info3.open();
                ArrayList<Integer> recordNummers = new ArrayList<>();
                // Record numbers of the notes the database returns for the old folder.
                recordNummers = info3.getNotesWithPath(pOld);
                for (int n=0; n<recordNummers.size();n++) {
                    Item item = info3.getSingleItem(recordNummers.get(n));
                    File checkFile = new File(item.getPath());
                    // A record is moved only when its file is missing and a file with the same
                    // name exists in the new folder, e.g. /a/b/y.jpg becomes /c/d/y.jpg when that
                    // file is present.
                    if (!checkFile.exists()) {
                        String path = item.getPath();
                        if (path != null && path != "") {
                            cut = path.lastIndexOf('/');
                            if (cut != -1) {
                                String fileName = path.substring(cut +1);
                                File checkFile2 = new File(pNew + "/" + fileName);
                                if (checkFile2.exists()) {
                                    // The name is passed back unchanged; only the path is
                                    // replaced.
                                    info3.updateName(recordNummers.get(n), item.getName(), true, pNew + "/" + fileName);
                                }

                            }
                        }
                    }
                }
                info3.close();

                // The same repair for the pictures of the old folder in the list in memory, so
                // they match the database without reloading.
                for (int i=0; i<DynamicListView.mItemList2.size();i++) {
                    // Only picture items whose file is missing and whose path contains the old
                    // folder are changed here.
                    if (DynamicListView.mItemList2.get(i).getPicture()) {
                        File checkFile = new File(DynamicListView.mItemList2.get(i).getPath());
                        if (!checkFile.exists()) {
                            String path = DynamicListView.mItemList2.get(i).getPath();
                            if (path != null && path != "" && path.contains(pOld)) {
                                cut = path.lastIndexOf('/');
                                if (cut != -1) {
                                    String fileName = path.substring(cut +1);
                                    File checkFile2 = new File(pNew + "/" + fileName);
                                    if (checkFile2.exists()) {
                                        DynamicListView.mItemList2.get(i).setPath(pNew + "/" + fileName);
                                    }

                                }
                            }
                        }
                    }
                }
                // Redraws the main list so the repaired paths show.
                MainActivity.adapter.notifyDataSetChanged();
                }
            } else {
            MainActivity.adapter.notifyDataSetChanged();
        }
    }
}
