/*
 * Builds a labelled input with OK and Cancel buttons and records whether OK ended the dialog.
 * Subclasses hand their own component to the protected constructor and read it back through the
 * input field, while the public constructor uses a text field that getInput reads.
 */
package mpipeline;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for one value: a label above an input field, with OK and Cancel. Cancel or closing the
 * dialog counts as cancelled. The other value dialogs reuse it with their own input component.
 */
public class SimpleInputDialog extends JDialog {

    /**
     * Starts true and only OK clears it, so Cancel, the close button or any other way of closing
     * counts as cancelled.
     */
    private boolean cancelled = true;
    protected JComponent input;

    public SimpleInputDialog(Frame owner, boolean modal, String title, String label, String current, MBlock blk) {
        // A 30-column field holding current; the dialog is centred over the block.
        this(owner, modal, title, label, new JTextField(current, 30), blk);
    }

    /**
     * Lays out label and input and places the dialog over near.
     */
    protected SimpleInputDialog(Frame owner, boolean modal, String title, String label, JComponent input, Component near) {
        super(owner, title, modal);
        this.input = input;
        JPanel panel = new JPanel(new BorderLayout(6, 6));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(new JLabel(label), BorderLayout.NORTH);
        panel.add(input, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Set before dispose, so a caller waiting on a modal dialog sees the result once
                // the dialog returns.
                cancelled = false;
                dispose();
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        buttons.add(ok);
        buttons.add(cancel);
        panel.add(buttons, BorderLayout.SOUTH);
        setContentPane(panel);
        // With OK as the default button, Enter in the field confirms the dialog.
        getRootPane().setDefaultButton(ok);
        pack();
        // Centred over near; a null near centres the dialog on the screen.
        setLocationRelativeTo(near);
    }

    public boolean wasCancelled() {
        return cancelled;
    }

    /**
     * The same as wasCancelled, the name the value dialogs are asked by.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    public String getInput() {
        // Works only while input is the text field of the public constructor; the other dialogs
        // read their own component.
        return ((JTextField) input).getText();
    }
}
