/*
 * Shows editable text in a scroll pane, tied to an MTextDocument and to a MainWindow that parents
 * its dialogs. It can start empty, or be filled from an XML node whose attributes MXMLUtils turns
 * into text and font. attachToDom writes the current text and font back as a "TextArea" child
 * element. A popup on the editor renames the owning document or changes the editor font.
 * initComponents must run before anything touches editorPane.
 */
package mpipeline;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import org.jdesktop.layout.GroupLayout;
import org.jfree.ui.FontChooserDialog;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class is used to display some text in an editable panel.
 */
public class MTextEditor extends JPanel {
	/**
	 * Parent window for the rename and font dialogs.
	 */
	private MainWindow mw = null;
	/**
	 * Source and target of the title edited through the popup menu.
	 */
	private MTextDocument myTextDocument = null;


    /** Creates new form MTextEditor */
    public MTextEditor(MainWindow mw, MTextDocument td) {
    	this.mw = mw;
    	this.myTextDocument = td;
        initComponents();
    }
    
	/**
	 * curVer and fileVer are only passed on to MXMLUtils for reading the node's attributes;
	 * initComponents comes first because editorPane does not exist before it.
	 */
	public MTextEditor(MainWindow mw, MTextDocument td, Node cn, float curVer, float fileVer) {
    	this.mw = mw;
    	this.myTextDocument = td;
    	initComponents();
    	
		// Get the node's attributes
		NamedNodeMap nm = cn.getAttributes();
		
		// get the font
		Font fnt = MXMLUtils.getFontFromNode(nm, curVer, fileVer);

		// get the text
		String noteTxt = MXMLUtils.getStringFromNode("text", nm, curVer, fileVer);
		
		// Update the text-area and font
		editorPane.setText(noteTxt);
		editorPane.setFont(fnt);
		
    	// Lays out and redraws the pane after its text and font were replaced.
    	revalidate();
    	repaint();
	}
    
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        jScrollPane2 = new JScrollPane();
        editorPane = new JEditorPane();

        // Each mouse press goes to editorPaneMousePressed, which decides whether to show the
        // popup.
        editorPane.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                editorPaneMousePressed(evt);
            }
        });

        jScrollPane2.setViewportView(editorPane);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The scroll pane stretches with the panel's width, keeping the default container gaps on
        // both sides.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane2, GroupLayout.DEFAULT_SIZE, 462, Short.MAX_VALUE)
                .addContainerGap())
        );
        // Vertically the scroll pane also stretches, but a fixed 63-pixel gap stays below it.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane2, GroupLayout.DEFAULT_SIZE, 425, Short.MAX_VALUE)
                .add(63, 63, 63))
        );
    }
    // </editor-fold>

    private void editorPaneMousePressed(MouseEvent evt) {
        // A new menu with fresh listeners is built for each popup-trigger press.
        if(evt.isPopupTrigger()) {
        	JPopupMenu jpm = new JPopupMenu();

        	// Set document name
        	JMenuItem mi = new JMenuItem("Set document name");
        	mi.addActionListener(new ActionListener() {
        		public void actionPerformed(ActionEvent e) {
        			String startTxt = myTextDocument.getTitle();
        			String response = JOptionPane.showInputDialog(mw, "Set document name", startTxt);
        			// Cancelling returns null, and an unchanged name would be a no-op, so setTitle
        			// runs only for a real change.
        			if (response==null || response.equals(startTxt)) {
        				// do nothing!
        			}
        			else {
        				myTextDocument.setTitle(response);
        			}
        		}
        	});
        	jpm.add(mi);
        	
        	// Set font
        	mi = new JMenuItem("Set Font");
        	mi.addActionListener(new ActionListener() {
        		public void actionPerformed(ActionEvent e) {
        			// The dialog is modal, so setVisible blocks until it closes; it opens on the
        			// editor's current font.
        			FontChooserDialog fcd = new FontChooserDialog(mw, "Choose font", true, editorPane.getFont());
    	    		fcd.setSize(400, 400);
    	    		fcd.setVisible(true);
        			
        			Font nf = fcd.getSelectedFont();
        			// The chosen font is applied only if the dialog was not cancelled.
        			if (!fcd.isCancelled()) {
        				Utils.dmsg("Got font: " + nf.toString());
        				editorPane.setFont(nf);
        			}
        		}
        	});
        	jpm.add(mi);
        	
        	// Show the menu
        	jpm.show(evt.getComponent(), evt.getX(), evt.getY());
        }
    }

    public void attachToDom(Document doc, Element node) {
		// Create a new node for the DOM
		Element docnode = doc.createElement("TextArea");
		
		// Set the text
		docnode.setAttribute("text", editorPane.getText());
		
		// Get the font and set this as an attribute
		Font fnt = editorPane.getFont();
		// Font is saved as family, integer style and integer point size; for example, a 12-point
		// bold italic font gives fontStyle "3" and fontSize "12".
		docnode.setAttribute("fontName", fnt.getFamily());
		docnode.setAttribute("fontStyle", "" + fnt.getStyle());
		docnode.setAttribute("fontSize", "" + fnt.getSize());
		
		// Add the child to the node
		node.appendChild(docnode);
	}

    private JEditorPane editorPane;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;

}
