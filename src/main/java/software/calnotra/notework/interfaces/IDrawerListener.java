/*
 * Callbacks for expanding and collapsing the sidebar overlay.
 */
package software.calnotra.notework.interfaces;

public interface IDrawerListener {

    public void onOpenSideBar();

    public void onCloseSideBar();
}
