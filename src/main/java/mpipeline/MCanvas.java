/*
 * Draws blocks and pipes as positioned children and turns mouse input into selection, block
 * dragging and hover highlighting. A press picks a block first and only then a pipe, updates every
 * pipe's selected state and shows the chosen block's parameters in the main window. A drag then
 * moves that block, redraws the pipes on its ports and reports the workspace as unsaved.
 */
package mpipeline;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.HashSet;

import javax.swing.JPanel;

/**
 * The pipeline canvas. Blocks and pipes are its direct children, placed by their own bounds.
 * It handles the mouse for both: pipes forward their events here.
 */
public class MCanvas extends JPanel {

    private MainWindow mainWindow;
    private MBlock selectedBlock = null;
    private Point dragStart = null;
    /**
     * The unselected pipes drawn highlighted, so that only those that change are repainted.
     */
    private HashSet<MPipe> highlighted = new HashSet<MPipe>();

    public MCanvas(MainWindow mw) {
        // A null layout keeps each child at the bounds it sets itself.
        super(null);
        mainWindow = mw;
        setBackground(Color.white);
        setPreferredSize(new Dimension(1400, 1000));
        MCanvasMouseEvents me = new MCanvasMouseEvents();
        addMouseListener(me);
        addMouseMotionListener(me);
    }

    public MainWindow getMainWindow() {
        return mainWindow;
    }

    /**
     * Marks the workspace unsaved and shows what changed on the status line.
     */
    public void setNotSaved(String what) {
        mainWindow.setSaved(false);
        mainWindow.stateChanged(what);
    }

    private static boolean isOnPipe(MPipe p, Point pt) {
        // The cheap bounds test runs first, then the point is moved into the pipe's own
        // coordinates: for a pipe at (100, 50), the point (130, 60) becomes (30, 10).
        return p.getBounds().contains(pt) && p.isOnPipe(new Point(pt.x - p.getX(), pt.y - p.getY()));
    }

    private class MCanvasMouseEvents extends MouseAdapter implements Serializable {

        /**
         * Selects the block under the point, else the pipe whose line is under it, else nothing.
         */
        public void mousePressed(MouseEvent e) {
            Point pt = e.getPoint();
            Component[] cs = getComponents();
            selectedBlock = null;
            MPipe hit = null;
            // Blocks are searched before pipes, so a block lying over a pipe wins, and among
            // overlapping blocks the first child in component order is taken.
            for (Component c : cs) {
                if (selectedBlock == null && c instanceof MBlock && c.getBounds().contains(pt)) selectedBlock = (MBlock) c;
            }
            for (Component c : cs) {
                if (selectedBlock == null && hit == null && c instanceof MPipe && isOnPipe((MPipe) c, pt)) hit = (MPipe) c;
            }
            for (Component c : cs) {
                // Every pipe is told its state, so a pipe selected earlier is deselected even when
                // a block, or nothing, is hit.
                if (c instanceof MPipe) ((MPipe) c).setSelected(c == hit);
            }
            // Deselecting restored every other pipe's color, so none is highlighted now.
            highlighted.clear();
            if (hit != null) hit.requestFocusInWindow();
            // Null, when no block was hit, empties the parameter table.
            mainWindow.showPlist(selectedBlock);
            dragStart = pt;
        }

        /**
         * Moves the selected block with the mouse; the pipes on its ports follow.
         */
        public void mouseDragged(MouseEvent e) {
            if (selectedBlock == null) return;
            Point pt = e.getPoint();
            // Moves the block by the change since the last event and then resets the origin: going
            // from (10, 10) to (15, 12) shifts it by (5, 2).
            selectedBlock.setLocation(selectedBlock.getX() + pt.x - dragStart.x, selectedBlock.getY() + pt.y - dragStart.y);
            dragStart = pt;
            for (Component c : selectedBlock.getComponents()) {
                // Every child of a block is an MPort added by addPort, so the cast holds; pipes on
                // input ports and on output ports are both redrawn.
                for (MPipe p : ((MPort) c).getNode().getPipes()) {
                    p.updatePipe();
                }
            }
            setNotSaved("Block moved");
        }

        public void mouseMoved(MouseEvent e) {
            for (Component c : getComponents()) {
                // A selected pipe is left alone; only unselected pipes take part in hovering.
                if (!(c instanceof MPipe) || ((MPipe) c).isSelected()) continue;
                MPipe p = (MPipe) c;
                boolean on = isOnPipe(p, e.getPoint());
                // Only pipes whose hover state flips are changed and repainted.
                if (on != highlighted.contains(p)) {
                    if (on) highlighted.add(p); else highlighted.remove(p);
                    p.setHighlight(on);
                    p.repaint();
                }
            }
        }
    }
}
