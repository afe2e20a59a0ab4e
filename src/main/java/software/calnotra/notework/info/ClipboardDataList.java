/*
 * Keeps the clipboard history as one static in-memory list, created lazily by getList, and mirrors
 * it in ContentDatabase. initialize appends the stored rows to the list, reset empties both the
 * list and the database, and deleteContent removes matching database rows without touching the
 * list. Every method that uses the database opens its own ContentDatabase.
 */
package software.calnotra.notework.info;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import software.calnotra.notework.db.ContentDatabase;

public class ClipboardDataList {

    /**
     * Shared static state: created by getList, handed by reference to the adapter built in
     * MainView, and read directly by isContentInList and isListEmpty.
     */
    static List<ClipboardInfo> mClipboardList = null;

    public static List<ClipboardInfo>  getList(){
        if (mClipboardList!=null)
            return mClipboardList;
        mClipboardList = new ArrayList<>();
        return mClipboardList;
    }

    public static void reset(Context ctx) {
        getList().clear();
        ContentDatabase sqlDB = new ContentDatabase(ctx);
        sqlDB.purge();
        sqlDB.close();
    }

    public static boolean deleteContent(Context ctx, ClipboardInfo item)
    {
        ContentDatabase sqlDB = new ContentDatabase(ctx);
        Cursor c = sqlDB.getAllContents();
        if (c == null)
            return false;
        // Every row whose text equals the item's is deleted, so duplicates all go; bRet keeps only
        // the result of the last delete.
        boolean bRet=false;
        c.moveToFirst();
        while ( c.isAfterLast() == false) {
            String content = c.getString(c.getColumnIndex(ContentDatabase.CONTENT_KEY));
            if (content.equals(item.content)) {
                    long id = c.getLong(c.getColumnIndex(ContentDatabase.KEY_ROWID));
                    bRet = sqlDB.delete((int) id);
            }
            c.moveToNext();
        }
        c.close();
        sqlDB.close();
        return bRet;
    }

    public static void initialize(Context ctx) {
        ContentDatabase sqlDB = new ContentDatabase(ctx);
        Cursor c = sqlDB.getAllContents();
        if (c == null)
            return;
        c.moveToFirst();
        // Only appends and never clears, so a second call without clearing first would duplicate
        // every entry.
        while ( c.isAfterLast() == false) {
            ClipboardInfo tempItem = new ClipboardInfo();
            tempItem.content = c.getString(c.getColumnIndex(ContentDatabase.CONTENT_KEY));
            tempItem.bEditMode = false;
            getList().add(tempItem);
            c.moveToNext();
        }
        c.close();
        sqlDB.close();
    }

    public static boolean isContentInList(String sInput) {
        for (ClipboardInfo item : mClipboardList) {
            if (item.content.equals(sInput)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A list that getList has not yet created counts as empty.
     */
    public static boolean isListEmpty() {
        if (mClipboardList == null)
            return true;
        return mClipboardList.isEmpty();
    }
}
