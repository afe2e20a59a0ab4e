/*
 * Callbacks for clipboard history changes, item selection and deletion, and refreshing the list's
 * visibility.
 */
package software.calnotra.notework.interfaces;

import android.content.Context;

import software.calnotra.notework.info.ClipboardInfo;

public interface IEventListener {

    public void onChangeClipboardData();

    public void onClickItemClipboard(String content);

    public void onDeleteItem(Context ctx, ClipboardInfo item);

    public void onUpdateVisibility();

}
