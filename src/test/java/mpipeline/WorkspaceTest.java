/*
 * Drives a MainWindow that is never shown. Workspaces load from XML, components are found by
 * walking the Swing tree, and mouse events are dispatched straight to components. The tests then
 * check the model, the routes and the title's unsaved marker. The walk's order decides which
 * block, pipe or document each index picks.
 */
package mpipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JEditorPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.junit.Test;

/**
 * The main window on workspace files: opening, saving, the canvas mouse and the parameter table.
 */
public class WorkspaceTest {

    /**
     * Walks depth-first in child order, a parent before its children. A match is searched too, so
     * nested components of the same class are also found. The tests index into the result and rely
     * on this order.
     */
    static <T> List<T> all(Container c, Class<T> k) {
        List<T> found = new ArrayList<T>();
        for (Component x : c.getComponents()) {
            if (k.isInstance(x)) found.add(k.cast(x));
            if (x instanceof Container) found.addAll(all((Container) x, k));
        }
        return found;
    }

    static MainWindow open(File f) throws Exception {
        MainWindow mw = new MainWindow();
        mw.openWorkspace(f);
        return mw;
    }

    /**
     * dispatchEvent delivers synchronously, so the effect is visible on return. x and y are in c's
     * own coordinates, with no modifiers and one click of button 1.
     */
    static void press(Component c, int x, int y) {
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    public void opensTheExample() throws Exception {
        MainWindow mw = open(new File("examples/workspace.xml"));
        assertEquals(9, all(mw, MBlock.class).size());
        List<MPipe> pipes = all(mw, MPipe.class);
        assertEquals(4, pipes.size());
        // two pipes leave sig, through its output ports 0 and 1
        assertEquals(1, pipes.get(1).getSrcNode().getPort().getNumber());
        // Six points mean the backward branch: this pipe's destination port is not right of its
        // source.
        assertEquals(6, pipes.get(3).getCtrlpoints().size());
        assertFalse(pipes.get(2).isDrawBezier());
        MTextDocument td = all(mw, MTextDocument.class).get(0);
        assertEquals("Notes", td.getTitle());
        JEditorPane ep = all(td, JEditorPane.class).get(0);
        assertTrue(ep.getText().startsWith("A sine wave is low-pass filtered and saved;\n"));
        assertEquals(14, ep.getFont().getSize());
        // The table is empty on opening and fills once a block is pressed, as the last test shows.
        assertEquals(0, all(mw, JTable.class).get(0).getRowCount());
        // A copy must give the same route as the pipe it copies.
        assertEquals(pipes.get(3).getCtrlpoints(), MPipe.copy(pipes.get(3)).getCtrlpoints());
    }

    @Test
    public void savesAndReopensWhatWasChanged() throws Exception {
        MainWindow mw = open(new File("examples/workspace.xml"));
        MBlock flt = all(mw, MBlock.class).get(1);
        flt.setLocation(300, 60);
        List<MPipe> pipes = all(mw, MPipe.class);
        pipes.get(0).setColor(Color.green);
        pipes.get(0).setLineWidth(4.5f);
        // a selected pipe keeps its own color in the file
        pipes.get(0).setSelected(true);
        ((JCheckBoxMenuItem) pipes.get(1).getMyContextMenu().getComponent(2)).doClick();
        // fc is the third entry of this block's plist, hence getVal(2) after reopening.
        flt.getPlist().setValueForKey("fc", "0.2");
        MTextDocument td = all(mw, MTextDocument.class).get(0);
        td.setTitle("Plan");
        JEditorPane ep = all(td, JEditorPane.class).get(0);
        ep.setText("first\nsecond");
        ep.setFont(new Font("Monospaced", Font.BOLD, 17));
        mw.newTextDocument();
        File f = File.createTempFile("workspace", ".xml");
        f.deleteOnExit();
        mw.saveWorkspace(f);
        // Saving clears the trailing "*" that marks unsaved changes.
        assertFalse(mw.getTitle().endsWith("*"));

        mw = open(f);
        flt = all(mw, MBlock.class).get(1);
        assertEquals(300, flt.getX());
        assertEquals("0.2", flt.getPlist().getVal(2));
        pipes = all(mw, MPipe.class);
        assertEquals(Color.green, pipes.get(0).getNotSelectedColor());
        assertEquals(4.5f, pipes.get(0).getDefaultLineThickness(), 0);
        assertFalse(pipes.get(1).isDrawBezier());
        assertEquals(MPipe.RECT_TYPE, pipes.get(1).getType());
        List<MTextDocument> docs = all(mw, MTextDocument.class);
        assertEquals(2, docs.size());
        // The test does not rely on document order, so it picks the edited one by title.
        td = docs.get(0).getTitle().equals("Plan") ? docs.get(0) : docs.get(1);
        ep = all(td, JEditorPane.class).get(0);
        assertEquals("first\nsecond", ep.getText());
        assertEquals(new Font("Monospaced", Font.BOLD, 17), ep.getFont());
    }

    @Test
    public void pressOnALineSelectsThePipeAndShiftMovesIt() throws Exception {
        MainWindow mw = open(new File("src/test/resources/two-blocks.xml"));
        MPipe p = all(mw, MPipe.class).get(0);
        // a straight route: its vertical leg runs at x 149 from y 50 to 150
        press(p, 10, 190);
        assertFalse(p.isSelected());
        // on the first leg's line, beyond its end at the corner
        press(p, 250, 50);
        assertFalse(p.isSelected());
        // On the vertical leg, halfway down.
        press(p, 149, 100);
        assertTrue(p.isSelected());
        // key events reach the pipe only while it has the focus, which a window not shown never gives
        p.getKeyListeners()[0].keyPressed(new KeyEvent(p, KeyEvent.KEY_PRESSED, 0, KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
        // Shift with the right arrow moves the vertical leg 5 px right, from 149 to 154.
        assertEquals(154, p.getCtrlpoints().get(1).x);
        press(p, 10, 190);
        assertFalse(p.isSelected());
    }

    @Test
    public void draggingABlockReroutesItsPipes() throws Exception {
        MainWindow mw = open(new File("src/test/resources/two-blocks.xml"));
        MCanvas c = all(mw, MCanvas.class).get(0);
        MBlock dst = all(mw, MBlock.class).get(1);
        MPipe p = all(mw, MPipe.class).get(0);
        // The press lands on dst at (300,100), and the drag adds (40,30), moving it to (340,130).
        press(c, 320, 110);
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, 0, 360, 140, 1, false, MouseEvent.BUTTON1));
        assertEquals(340, dst.getX());
        assertEquals(130, dst.getY());
        // the route still ends at the centre of the input port
        assertEquals(344, p.getX() + p.getCtrlpoints().get(3).x);
        assertEquals(140, p.getY() + p.getCtrlpoints().get(3).y);
        assertTrue(mw.getTitle().endsWith("*"));
    }

    @Test
    public void tableEditsChangeThePlistAndMarkUnsaved() throws Exception {
        MainWindow mw = open(new File("src/test/resources/two-blocks.xml"));
        // Pressing dst selects it and fills the table from its plist. Row 0 is entry 0, column 1
        // its value and column 0 its key.
        press(all(mw, MCanvas.class).get(0), 320, 110);
        TableModel m = all(mw, JTable.class).get(0).getModel();
        Plist pl = all(mw, MBlock.class).get(1).getPlist();
        m.setValueAt("0.2", 0, 1);
        assertEquals("0.2", pl.getVal(0));
        assertTrue(mw.getTitle().endsWith("*"));
        m.setValueAt("cutoff", 0, 0);
        assertEquals("cutoff", pl.getKey(0));
    }
}
