/*
 * Shows a text field holding the current model text, placed over the block, and returns the typed
 * text.
 */
package mpipeline;

import java.awt.Frame;

/**
 * Edits the text of a pole/zero model parameter.
 */
public class PzmodelEditDialog extends SimpleInputDialog {

    public PzmodelEditDialog(Frame owner, boolean modal, String current, MBlock blk) {
        super(owner, modal, "Edit pole/zero model", "Pole/zero model of '" + blk.getName() + "'", current, blk);
    }

    public String getPzmodelString() {
        return getInput();
    }
}
