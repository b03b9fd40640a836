/*
 * Wraps a text editor in an internal frame and picks either a fresh editor or one rebuilt from a
 * saved element.
 */
package mpipeline;

import javax.swing.JInternalFrame;

import org.w3c.dom.Node;

/**
 * A text document on the desktop, holding its MTextEditor. The frame's title is the document's
 * name.
 */
public class MTextDocument extends JInternalFrame {

    private MTextEditor editor;

    /**
     * With textArea null the editor starts empty; otherwise it is restored from that saved
     * TextArea element.
     */
    public MTextDocument(MainWindow mw, String title, Node textArea, float curVer, float fileVer) {
        // The frame can be resized, maximized and iconified but not closed, so the user cannot
        // close a document.
        super(title, true, false, true, true);
        if (textArea == null) {
            editor = new MTextEditor(mw, this);
        } else {
            editor = new MTextEditor(mw, this, textArea, curVer, fileVer);
        }
        setContentPane(editor);
        setSize(380, 320);
        // The frame is shown at once; the caller still has to add it to the desktop.
        setVisible(true);
    }

    public MTextEditor getEditor() {
        return editor;
    }
}
