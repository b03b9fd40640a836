/*
 * Shows the given models in a single-selection list and maps a selection to and from a model name.
 */
package mpipeline;

import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * Chooses one of a class's built-in models from a list.
 */
public class ModelSelectionDialog extends SimpleInputDialog {

    private ArrayList<LTPDAModel> models;

    public ModelSelectionDialog(Frame owner, boolean modal, ArrayList<LTPDAModel> models) {
        // The list is built from models in the same order, so list indexes match indexes into
        // models; the dialog is placed over owner.
        super(owner, modal, "Choose a model", "Built-in models", new JList(models.toArray()), owner);
        this.models = models;
        ((JList) input).setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * Selects the model of that name, if the list has one.
     */
    public void setCurrentModel(String name) {
        for (int kk = 0; kk < models.size(); kk++) {
            // Every match is selected in turn, so when names repeat the last match stays selected;
            // an unknown name leaves the selection as it was.
            if (models.get(kk).getName().equals(name)) ((JList) input).setSelectedIndex(kk);
        }
    }

    /**
     * The selected model's name, or null when none is selected.
     */
    public String getModelName() {
        Object m = ((JList) input).getSelectedValue();
        return m == null ? null : ((LTPDAModel) m).getName();
    }
}
