/*
 * One serializable chooser row: its text, whether it is a header, and an optional id.
 */
package net.cyratro.android.recastes.dialogs.chooser;

import java.io.Serializable;

public final class ChooserItem implements Serializable {

    public boolean header = false;
    public String text;
    public Integer id = null;

    public ChooserItem(String text) {
        this.text = text;
    }

}
