/*
 * Holds one clipboard history entry's text and an edit-mode flag.
 */
package software.calnotra.notework.info;

public class ClipboardInfo {

    public String content;
    public boolean bEditMode;
}
