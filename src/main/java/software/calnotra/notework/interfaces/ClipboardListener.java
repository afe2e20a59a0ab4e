/*
 * Watches the system clipboard and records new text clips both at the front of the shared
 * ClipboardDataList and in ContentDatabase. register must run first: it stores the context and the
 * event listener and subscribes to clip changes. After a change is read without error, the event
 * listener is told to refresh, even when the text was already in the list.
 */
package software.calnotra.notework.interfaces;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;

import software.calnotra.notework.db.ContentDatabase;
import software.calnotra.notework.info.ClipboardDataList;
import software.calnotra.notework.info.ClipboardInfo;

public class ClipboardListener implements ClipboardManager.OnPrimaryClipChangedListener {
    ClipboardManager mClipboard;
    Context mContext;
    IEventListener mEventListener;

    public void register(Context ctx, IEventListener listener) {
        mContext = ctx;
        mClipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        mClipboard.addPrimaryClipChangedListener(this);
        mEventListener = listener;
    }

    void serializeContent(Context ctx, String content) {
        ContentDatabase db = new ContentDatabase(ctx);
        db.insert(content);
        db.close();
    }

    @Override
    public void onPrimaryClipChanged() {
        // Any failure while reading or storing the clip, such as a clip item without text, is
        // logged and dropped, and the listener is not notified.
        try {
            if (mClipboard != null) {
                if (mClipboard.hasPrimaryClip()) {
                    ClipData data = mClipboard.getPrimaryClip();
                    String sContent = data.getItemAt(0).getText().toString();
                    if (sContent != null) {
                        ClipboardInfo tempItem = new ClipboardInfo();
                        // Duplicates are checked against the in-memory list only; repeated text is
                        // neither re-added nor stored again, and new entries go at index 0.
                        if (!ClipboardDataList.isContentInList(sContent)) {
                            ClipboardDataList.getList().add(0, tempItem);
                            tempItem.content = sContent;
                            serializeContent(mContext, tempItem.content);
                        }
                        mEventListener.onChangeClipboardData();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", "doPaste");
        }
    }
}
