/*
 * Offers the known window types in an editable combo box set to the current value, and returns
 * whatever text it holds.
 */
package mpipeline;

import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JComboBox;

/**
 * Chooses a spectral window: an editable choice of the known window types holding the current
 * value.
 */
public class SpecwinEditDialog extends SimpleInputDialog {

    public SpecwinEditDialog(Frame owner, boolean modal, ArrayList<String> windowTypes, String current, MBlock blk) {
        super(owner, modal, "Spectral window", "Window of '" + blk.getName() + "'", new JComboBox(windowTypes.toArray()), blk);
        ((JComboBox) input).setEditable(true);
        ((JComboBox) input).setSelectedItem(current);
    }

    /**
     * The text in the choice's editor, typed or picked.
     */
    public String getWinString() {
        // Reads the editor rather than the selected item, so text that was typed but not yet
        // committed with Enter is still returned.
        return ((JComboBox) input).getEditor().getItem().toString();
    }
}
