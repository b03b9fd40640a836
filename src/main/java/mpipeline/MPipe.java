/*
 * Draws and hit-tests one connection between two MNode endpoints on a transparent Swing component
 * whose bounds setupBounds recomputes from the nodes, the static offset and portStep, and the
 * per-pipe midoffset. Both constructors that take nodes end in setupMPipe, which wires the mouse
 * and key listeners, builds the context menu, and lays out bounds and control points. Painting and
 * isOnPipe read the same ctrlpoints list and rebuild the same cubic curves from it. Mouse events
 * received by the pipe are shifted into parent coordinates and re-dispatched to the enclosing
 * MCanvas, which handles selection and dragging. attachToDom writes the pipe as a "pipe" XML
 * element naming both blocks.
 */
package mpipeline;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A connection drawn from srcNode to dstNode on a transparent component whose bounds cover both
 * nodes plus the offset margin. Painting picks its shape from type, hit testing from drawBezier;
 * setupMPipe and the curve-type menu set both together.
 */
public class MPipe extends MElement {

    /**
     * Read by isOnPipe to choose between curve and straight-segment hit testing; it is kept equal
     * to type == BEZIER_TYPE by setupMPipe and the curve menu.
     */
    private boolean drawBezier = true;
    private boolean highlight = false;

    private JPopupMenu myContextMenu = new JPopupMenu();
    private boolean selected = false;

    private MNode dstNode = null;

    /**
     * Filled by setupBounds from the nodes; paint and hit testing need 4 points for a single
     * curve, at least 6 for the two-curve case, and at least 1 in straight mode.
     */
    private ArrayList<Point> ctrlpoints = new ArrayList<Point>();

    private Color selectedColor = Color.ORANGE;
    private Color highlightColor = Color.yellow;

    /**
     * Static, so paintComponent's rewrite of shadowOffX from one pipe's thickness and scale
     * applies to every pipe painted afterwards.
     */
    private static int shadowOffX = 2;
    private static int shadowOffY = 3;
    private static Color shadowColor = Color.lightGray;

    /**
     * Static and overwritten by each paintComponent call, so it holds the Graphics of whichever
     * pipe painted last.
     */
    private static Graphics2D g2d = null;
    /**
     * Shared by all pipes; the preference constructor and the "Set Color" menu both overwrite it,
     * which changes the starting notSelectedColor and color of pipes constructed later.
     */
    public static Color defaultColor = new Color(200, 50, 50);

    /**
     * Static margin added around the nodes' bounds and passed to the control-point builder;
     * changing it affects a pipe only after its bounds are recomputed.
     */
    public static int offset = 50;
    /**
     * Static spacing per source port number, used in setupBounds to shift the middle of a pipe
     * further for each higher port.
     */
    public static int portStep = 10;

    /**
     * Plain static ints, not constants, compared against type in paintComponent and setupMPipe.
     */
    public static int BEZIER_TYPE = 0;
    public static int RECT_TYPE = 1;

    private int type = BEZIER_TYPE;

    private boolean shadow = false;

    /**
     * Field initialisers run per instance, so this takes whatever defaultColor holds when the pipe
     * is constructed.
     */
    private Color notSelectedColor = defaultColor;

    private Color color = defaultColor;

    /**
     * User adjustment added to the port-based shift in setupBounds; changed by Shift+Left/Right
     * and setMidOffset.
     */
    private int midoffset = 0;

    private float defaultLineThickness = 2.0f;
    private MNode srcNode = null;

    // Mouse events
    private MouseListener myMouseEvents = new MPipeMouseEvents();
    /**
     * Only cleared here, in mouseReleased; other code sets it through setDragStart.
     */
    private Point dragStart = null;

    // //////////////////////////////////////////
    // Context menu stuff
    // //////////////////////////////////////////
    private JCheckBoxMenuItem curveTypeMenu = new JCheckBoxMenuItem("Bezier curve");

    /**
     * Builds the copy around fresh MNode copies of the original's endpoints rather than the
     * original nodes, then runs the full setupMPipe so the copy has its own listeners and menu.
     */
    public MPipe(MPipe mPipe) {
        super(mPipe);
        Utils.dmsg("Copying MPipe");
        // Unlike the preference constructor, no addPipe call is made on these node copies.
        this.dstNode = new MNode(mPipe.dstNode);
        this.srcNode = new MNode(mPipe.srcNode);
        setupMPipe();
    }

    /**
     * Deep copy by Java serialization: the pipe and everything reachable from it is written to a
     * byte buffer and read back, so each reachable field must be serializable or writeObject
     * throws.
     */
    public static MPipe copy(MPipe b) throws IOException, ClassNotFoundException {

        // The output stream is flushed and closed before toByteArray so all buffered object data
        // is in the byte array that is read back.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bos);
        out.writeObject(b);
        out.flush();
        out.close();

        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
        return (MPipe) in.readObject();
    }

    /**
     * Returns the live list, not a copy; getCtrlPoints returns the same object.
     */
    public ArrayList<Point> getCtrlpoints() {
        return ctrlpoints;
    }

    /**
     * Replaces the list without recomputing bounds; the next setupBounds call overwrites it.
     */
    public void setCtrlpoints(ArrayList<Point> ctrlpoints) {
        this.ctrlpoints = ctrlpoints;
    }

    public int getMidoffset() {
        return midoffset;
    }

    /**
     * Stores the value only; setMidOffset also recomputes bounds and repaints.
     */
    public void setMidoffset(int midoffset) {
        this.midoffset = midoffset;
    }

    public Color getNotSelectedColor() {
        return notSelectedColor;
    }

    public void setNotSelectedColor(Color notSelectedColor) {
        this.notSelectedColor = notSelectedColor;
    }

    public static int getOffset() {
        return offset;
    }

    public static void setOffset(int offset) {
        MPipe.offset = offset;
    }

    public static int getPortStep() {
        return portStep;
    }

    public static void setPortStep(int portStep) {
        MPipe.portStep = portStep;
    }

    public Color getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(Color selectedColor) {
        this.selectedColor = selectedColor;
    }

    /**
     * Takes type, colour, thickness and shadow from the preferences, registers the pipe with both
     * nodes, and only then runs setupMPipe, which needs srcNode and dstNode set.
     */
    public MPipe(MNode sn, MNode dn, MPipePreferences prefs) {
        type = prefs.getType();
        // Writes the shared static default, not just this pipe's colour.
        defaultColor = prefs.getColor();
        color = prefs.getColor();
        notSelectedColor = prefs.getColor();
        defaultLineThickness = prefs.getThickness();
        shadow = prefs.isShadow();
        sn.addPipe(this);
        dn.addPipe(this);
        srcNode = sn;
        dstNode = dn;
        setupMPipe();
    }

    /**
     * Leaves both nodes null and installs no listeners or menu; setupBounds, scaleElement and
     * attachToDom dereference the nodes, so they must not be called on a pipe built this way until
     * the nodes are set.
     */
    public MPipe() {
    }

    /**
     * Sets both the resting and the current colour, so a selected or highlighted pipe loses that
     * colour until setSelected or setHighlight runs again.
     */
    public void setColor(Color newColor) {
        notSelectedColor = newColor;
        color = newColor;
        repaint();
        MCanvas c = (MCanvas) this.getParent();
        // The parent is null while the pipe is not added to a canvas, in which case the
        // unsaved-change mark is skipped.
        if (c != null) c.setNotSaved("Set pipe color");
    }

    // ////////////////////////////////////////////////////////////////
    // XML save/load support
    // ////////////////////////////////////////////////////////////////

    public void attachToDom(Document doc, Element node) {
        // Only the destination records a port number; the source is identified by its block name
        // alone.
        Element pipenode = doc.createElement("pipe");
        // The source port of the pipe is the src block
        pipenode.setAttribute("srcblock", srcNode.getPort().getParent().getName());
        // The destination port of the pipe is its destination block and port #
        pipenode.setAttribute("dstblock", dstNode.getPort().getParent().getName());
        // Add other custom metadata
        pipenode.setAttribute("color", notSelectedColor.getRGB() + "");
        pipenode.setAttribute("thickness", defaultLineThickness + "");
        pipenode.setAttribute("bezier", drawBezier + "");
        // The colour attribute above is the packed ARGB int from getRGB in decimal, the thickness
        // the float's string form, and bezier "true" or "false".
        pipenode.setAttribute("dstport", dstNode.getPort().getNumber() + "");
        node.appendChild(pipenode);
    }

    /**
     * Does not mark the canvas unsaved, unlike setColor.
     */
    public void setLineWidth(float lineThickness) {
        defaultLineThickness = lineThickness;
        repaint();
    }

    /**
     * Only swaps the current colour and never repaints, so the change shows at the next paint;
     * because setSelected writes the same field, whichever of the two runs last decides the
     * colour.
     */
    public void setHighlight(boolean b) {
        if (b) {
            highlight = true;
            color = highlightColor;
        } else {
            highlight = false;
            color = notSelectedColor;
        }
    }

    private float getLineThickness() {
        return defaultLineThickness;
    }

    /**
     * Called once per instance from the constructors; calling it again would add a second set of
     * listeners and duplicate menu items.
     */
    private void setupMPipe() {
        setVisible(true);
        addMouseListener(myMouseEvents);
        // The same listener object serves both interfaces, so the cast always succeeds for the
        // MPipeMouseEvents default.
        addMouseMotionListener((MouseMotionListener) myMouseEvents);

        addKeyListener(new MPipeKeyEvents());

        setOpaque(false);

        JMenuItem setColorMenuItem = new JMenuItem("Set Color");
        setColorMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // showDialog returns null when the user cancels, which leaves all colours
                // unchanged.
                Color newColor = JColorChooser.showDialog(null, "Choose Color", null);
                if (newColor != null) {
                    notSelectedColor = newColor;
                    color = newColor;
                    // Also updates the static default shared by all pipes, unlike setColor.
                    defaultColor = newColor;
                    updatePipe();
                }
            }
        });
        myContextMenu.add(setColorMenuItem);
        JMenuItem setThicknessMenuItem = new JMenuItem("Set Linewidth");
        setThicknessMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The dialog returns null on cancel; the current thickness is shown as the
                // starting text.
                String response = JOptionPane.showInputDialog(myContextMenu, "Set line thickness (0-10)", "" + defaultLineThickness);
                Utils.dmsg("got response: " + response);
                if (response != null) {
                    try {
                        float lt = Float.parseFloat(response);
                        // Accepts values in the half-open range (0, 10]: for example "0" and "12"
                        // are rejected with a message, "2.5" is stored.
                        if (lt > 0 && lt <= 10) defaultLineThickness = lt; else JOptionPane.showMessageDialog(myContextMenu, "Line thickness must be: 0 < thickness <= 10", "Line thickness error", JOptionPane.ERROR_MESSAGE);
                        // Repaints after a rejected value as well, which leaves the old thickness
                        // visible.
                        MPipe.this.repaint();
                    } catch (NumberFormatException e) {
                        JOptionPane.showMessageDialog(myContextMenu, "Line thickness must be a number", "Line thickness error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        myContextMenu.add(setThicknessMenuItem);
        curveTypeMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Keeps drawBezier and type in step.
                drawBezier = curveTypeMenu.getState();
                if (drawBezier) {
                    type = BEZIER_TYPE;
                } else {
                    type = RECT_TYPE;
                }
                MPipe.this.repaint();
            }
        });
        // The checkbox and drawBezier mirror type from the preferences.
        drawBezier = type == BEZIER_TYPE;
        // The checkbox starts ticked only for BEZIER_TYPE, so any other type value shows as
        // straight lines in the menu.
        if (type == BEZIER_TYPE) {
            curveTypeMenu.setState(true);
        } else {
            curveTypeMenu.setState(false);
        }
        myContextMenu.add(curveTypeMenu);
        // Bounds and control points must exist before the first repaint, since paintComponent
        // indexes into ctrlpoints.
        setupBounds();
        scaleElement();
        repaint();
    }

    /**
     * Unlike setMidoffset, this recomputes the control points so the new offset shows immediately.
     */
    public void setMidOffset(int m) {
        midoffset = m;
        setupBounds();
        repaint();
    }

    public ArrayList<Point> getCtrlPoints() {
        return ctrlpoints;
    }

    public MNode getSrcNode() {
        return srcNode;
    }

    public MNode getDstNode() {
        return dstNode;
    }

    /**
     * Selecting uses selectedColor and deselecting restores notSelectedColor, which also drops any
     * highlight colour.
     */
    public void setSelected(boolean state) {
        if (state) {
            selected = true;
            color = selectedColor;
        } else {
            selected = false;
            color = notSelectedColor;
        }
        repaint();
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Recomputes the component's bounds and control points from the current node positions; the
     * inherited mySize and position fields are kept equal to those bounds.
     */
    private void setupBounds() {
        Rectangle r = Utils.getBoundsFromNodes(srcNode, dstNode, offset);
        // The middle shift is -(source port number × portStep) + midoffset: for port 2, portStep
        // 10 and midoffset 5 it is -20 + 5 = -15.
        ctrlpoints = Utils.getControlPointsFromNodes(srcNode, dstNode, -(srcNode.getPort().getNumber() * portStep) + midoffset, offset);

        // ctrlpoints are expected in this component's own coordinates, since paint and isOnPipe
        // use them directly.
        setBounds(r);

        mySize = new Dimension(r.width, r.height);
        position = new Point(r.x, r.y);
    }

    /**
     * Bounds are recomputed before the nodes receive the scale factor, so the layout uses the
     * nodes' positions from before this rescale.
     */
    public void scaleElement() {
        setupBounds();
        srcNode.setScaleFactor(scaleFactor);
        dstNode.setScaleFactor(scaleFactor);
        repaint();
    }

    /**
     * Called after either node moves, or after midoffset changes, so the pipe's extent and shape
     * follow the nodes.
     */
    public void updatePipe() {
        setupBounds();
        repaint();
    }

    /**
     * Copies only the shadow flag; colour, thickness and type from the preferences are applied
     * only in the constructor.
     */
    public void applyPreferences(MPipePreferences prefs) {
        shadow = prefs.isShadow();
    }

    /**
     * Picks the shape from type: with exactly 4 control points one cubic curve, otherwise two
     * cubic curves joined at a computed midpoint, and in straight mode a polyline; each shape is
     * optionally drawn twice, shadow first, then the line in the current colour.
     */
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        g2d = (Graphics2D) g;
        // Stroke width scales with the view: a thickness of 2 at scale 1.5 draws 3 pixels wide.
        g2d.setStroke(new BasicStroke(scaleFactor * defaultLineThickness, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
        if (antialiasRendering) {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        // Horizontal shadow shift is half the scaled stroke width, rounded: thickness 2 at scale 1
        // gives 1, at scale 2.5 gives round(2.5) = 3.
        shadowOffX = Math.round(scaleFactor * defaultLineThickness / 2);

        if (type == BEZIER_TYPE) {
            // The single curve runs from point 0 to point 3; its first control point is at twice
            // point 1's x on point 0's row, its second at point 0's x on point 3's row, and point
            // 2 is not used.
            if (ctrlpoints.size() == 4) {
                // Start point
                if (shadow) {
                    g2d.setColor(shadowColor);
                    Point2D.Double P1 = new Point2D.Double(ctrlpoints.get(0).x + shadowOffX, ctrlpoints.get(0).y + shadowOffY);
                    // End Point
                    Point2D.Double P2 = new Point2D.Double(ctrlpoints.get(3).x + shadowOffX, ctrlpoints.get(3).y + shadowOffY);
                    // The shadow copy uses the same construction, with every coordinate moved by
                    // shadowOffX and shadowOffY.
                    Point2D.Double ctrl1 = new Point2D.Double(2 * ctrlpoints.get(1).x + shadowOffX, ctrlpoints.get(0).y + shadowOffY);
                    Point2D.Double ctrl2 = new Point2D.Double(ctrlpoints.get(0).x + shadowOffX, ctrlpoints.get(3).y + shadowOffY);

                    CubicCurve2D.Double cubicCurve = new CubicCurve2D.Double(P1.x, P1.y, ctrl1.x, ctrl1.y, ctrl2.x, ctrl2.y, P2.x, P2.y);
                    g2d.draw(cubicCurve);
                }
                g2d.setColor(color);
                // Start point
                Point2D.Double P1 = new Point2D.Double(ctrlpoints.get(0).x, ctrlpoints.get(0).y);
                // End Point
                Point2D.Double P2 = new Point2D.Double(ctrlpoints.get(3).x, ctrlpoints.get(3).y);
                Point2D.Double ctrl1 = new Point2D.Double(2 * ctrlpoints.get(1).x, ctrlpoints.get(0).y);
                Point2D.Double ctrl2 = new Point2D.Double(ctrlpoints.get(0).x, ctrlpoints.get(3).y);

                CubicCurve2D.Double cubicCurve = new CubicCurve2D.Double(P1.x, P1.y, ctrl1.x, ctrl1.y, ctrl2.x, ctrl2.y, P2.x, P2.y);
                g2d.draw(cubicCurve);
            } else {
                // The join point's x is the rounded mean of points 2 and 3: x values 100 and 141
                // give round(120.5) = 121; its y is point 3's y.
                int mx = (int) Math.round(Math.abs(ctrlpoints.get(2).getX() + ctrlpoints.get(3).getX()) / 2.0);

                // The first curve runs from point 0 to this midpoint with points 1 and 2 as
                // controls; the second from the midpoint to point 5 with points 3 and 4 as
                // controls.
                Point mp = new Point(mx, ctrlpoints.get(3).y);
                if (shadow) {
                    g2d.setColor(shadowColor);
                    Point2D.Double P1 = new Point2D.Double(ctrlpoints.get(0).x + shadowOffX, ctrlpoints.get(0).y + shadowOffY);
                    Point2D.Double P2 = new Point2D.Double(mp.x + shadowOffX, mp.y + shadowOffY);
                    Point2D.Double ctrl1 = new Point2D.Double(ctrlpoints.get(1).x + shadowOffX, ctrlpoints.get(1).y + shadowOffY);
                    Point2D.Double ctrl2 = new Point2D.Double(ctrlpoints.get(2).x + shadowOffX, ctrlpoints.get(2).y + shadowOffY);
                    CubicCurve2D.Double cubicCurve = new CubicCurve2D.Double(P1.x, P1.y, ctrl1.x, ctrl1.y, ctrl2.x, ctrl2.y, P2.x, P2.y);
                    g2d.draw(cubicCurve);
                }
                g2d.setColor(color);
                // Start point
                Point2D.Double P1 = new Point2D.Double(ctrlpoints.get(0).x, ctrlpoints.get(0).y);
                Point2D.Double P2 = new Point2D.Double(mp.x, mp.y);
                Point2D.Double ctrl1 = new Point2D.Double(ctrlpoints.get(1).x, ctrlpoints.get(1).y);
                Point2D.Double ctrl2 = new Point2D.Double(ctrlpoints.get(2).x, ctrlpoints.get(2).y);

                CubicCurve2D.Double cubicCurve = new CubicCurve2D.Double(P1.x, P1.y, ctrl1.x, ctrl1.y, ctrl2.x, ctrl2.y, P2.x, P2.y);
                g2d.draw(cubicCurve);

                // The second shadow is drawn after the first visible curve, so it can overlap that
                // curve where the two meet.
                if (shadow) {
                    g2d.setColor(shadowColor);
                    P1 = new Point2D.Double(mp.x + shadowOffX, mp.y + shadowOffY);
                    P2 = new Point2D.Double(ctrlpoints.get(5).x + shadowOffX, ctrlpoints.get(5).y + shadowOffY);
                    ctrl1 = new Point2D.Double(ctrlpoints.get(3).x + shadowOffX, ctrlpoints.get(3).y + shadowOffY);
                    ctrl2 = new Point2D.Double(ctrlpoints.get(4).x + shadowOffX, ctrlpoints.get(4).y + shadowOffY);
                    cubicCurve = new CubicCurve2D.Double(P1.x, P1.y, ctrl1.x, ctrl1.y, ctrl2.x, ctrl2.y, P2.x, P2.y);
                    g2d.draw(cubicCurve);
                }
                g2d.setColor(color);
                P1 = new Point2D.Double(mp.x, mp.y);
                P2 = new Point2D.Double(ctrlpoints.get(5).x, ctrlpoints.get(5).y);

                ctrl1 = new Point2D.Double(ctrlpoints.get(3).x, ctrlpoints.get(3).y);
                ctrl2 = new Point2D.Double(ctrlpoints.get(4).x, ctrlpoints.get(4).y);

                cubicCurve = new CubicCurve2D.Double(P1.x, P1.y, ctrl1.x, ctrl1.y, ctrl2.x, ctrl2.y, P2.x, P2.y);
                g2d.draw(cubicCurve);
            }
        } else {
            // Draw plain straight line segments
            Iterator<Point> it = ctrlpoints.iterator();
            // Throws NoSuchElementException if ctrlpoints is empty; with one point the loop draws
            // nothing.
            Point p1 = it.next();
            Point p2 = null;
            while (it.hasNext()) {
                p2 = it.next();
                if (shadow) {
                    g2d.setColor(shadowColor);
                    g2d.drawLine(p1.x + shadowOffX, p1.y + shadowOffY, p2.x + shadowOffX, p2.y + shadowOffY);
                }
                g2d.setColor(color);
                g2d.drawLine(p1.x, p1.y, p2.x, p2.y);
                p1 = p2;
            }
        }
    }

    /**
     * Measures how close a point is to a curve by flattening it into a polyline and returning the
     * distance to the nearest polyline vertex, not to the segments between vertices.
     */
    private double getDistanceToCurve(Point point, CubicCurve2D curve) {
        double flatness = 0.01;
        // A flattening iterator yields only move, line and close segments, each with its end point
        // in coords[0] and coords[1].
        PathIterator pit = curve.getPathIterator(null, flatness);

        double coords[] = new double[6];
        Point2D.Double p = new Point2D.Double();
        double minDist = Double.MAX_VALUE;

        // Every segment, whatever its type, is scored by coords[0] and coords[1]; for a close
        // segment these still hold the previous segment's values.
        while (!pit.isDone()) {
            int segmentType = pit.currentSegment(coords);
            switch (segmentType) {
            case PathIterator.SEG_LINETO:
            case PathIterator.SEG_CLOSE:
                break;

            case PathIterator.SEG_CUBICTO:
            case PathIterator.SEG_MOVETO:
            case PathIterator.SEG_QUADTO:
                break;

            default:
                System.err.println("unexpected segment type: " + segmentType);
            }

            // Keeps the nearest vertex found so far; the final distance is recomputed from it.
            double distance = Point2D.distance(coords[0], coords[1], point.x, point.y);
            if (distance < minDist) {
                minDist = distance;
                p.x = coords[0];
                p.y = coords[1];
            }
            pit.next();
        }

        // Equals minDist; on an iterator with no segments it would measure from (0,0).
        return Point2D.distance(p.x, p.y, point.x, point.y);
    }

    /**
     * Returns true when pt lies within 15 pixels of any drawn piece, checking pieces in the same
     * order and with the same control-point construction as paintComponent, and returns at the
     * first hit.
     */
    public boolean isOnPipe(Point pt) {
        // Threshold in this component's pixels; it is not multiplied by scaleFactor.
        double hit = 15;

        // Chooses the test from drawBezier rather than from type, so setType alone leaves hit
        // testing on the previous shape.
        if (drawBezier) {
            if (ctrlpoints.size() == 4) {
                // Start point
                Point2D.Double P1 = new Point2D.Double(ctrlpoints.get(0).x, ctrlpoints.get(0).y);
                // End Point
                Point2D.Double P2 = new Point2D.Double(ctrlpoints.get(3).x, ctrlpoints.get(3).y);
                Point2D.Double ctrl1 = new Point2D.Double(2 * ctrlpoints.get(1).x, ctrlpoints.get(0).y);
                Point2D.Double ctrl2 = new Point2D.Double(ctrlpoints.get(0).x, ctrlpoints.get(3).y);

                CubicCurve2D.Double cubicCurve = new CubicCurve2D.Double(P1.x, P1.y, ctrl1.x, ctrl1.y, ctrl2.x, ctrl2.y, P2.x, P2.y);
                double dist = getDistanceToCurve(pt, cubicCurve);
                if (dist < hit) return true;
            } else {
                // Same midpoint as in paintComponent, so both halves of the two-curve pipe are
                // tested where they are painted.
                int mx = (int) Math.round(Math.abs(ctrlpoints.get(2).getX() + ctrlpoints.get(3).getX()) / 2.0);

                Point mp = new Point(mx, ctrlpoints.get(3).y);
                Point2D.Double P1 = new Point2D.Double(ctrlpoints.get(0).x, ctrlpoints.get(0).y);
                Point2D.Double P2 = new Point2D.Double(mp.x, mp.y);
                Point2D.Double ctrl1 = new Point2D.Double(ctrlpoints.get(1).x, ctrlpoints.get(1).y);
                Point2D.Double ctrl2 = new Point2D.Double(ctrlpoints.get(2).x, ctrlpoints.get(2).y);

                CubicCurve2D.Double cubicCurve = new CubicCurve2D.Double(P1.x, P1.y, ctrl1.x, ctrl1.y, ctrl2.x, ctrl2.y, P2.x, P2.y);
                double dist = getDistanceToCurve(pt, cubicCurve);
                if (dist < hit) return true;

                P1 = new Point2D.Double(mp.x, mp.y);
                P2 = new Point2D.Double(ctrlpoints.get(5).x, ctrlpoints.get(5).y);

                ctrl1 = new Point2D.Double(ctrlpoints.get(3).x, ctrlpoints.get(3).y);
                ctrl2 = new Point2D.Double(ctrlpoints.get(4).x, ctrlpoints.get(4).y);

                cubicCurve = new CubicCurve2D.Double(P1.x, P1.y, ctrl1.x, ctrl1.y, ctrl2.x, ctrl2.y, P2.x, P2.y);
                dist = getDistanceToCurve(pt, cubicCurve);
                if (dist < hit) return true;
            }
        } else {
            // Test against the plain straight line segments
            Iterator<Point> it = ctrlpoints.iterator();
            // Like painting, this needs at least one control point and tests each consecutive
            // pair.
            Point p1 = it.next();
            Point p2 = null;
            while (it.hasNext()) {
                p2 = it.next();
                Line2D.Double line = new Line2D.Double(p1.x, p1.y, p2.x, p2.y);
                p1 = p2;
                // Distance to the segment itself, not to the infinite line through it.
                double dist = line.ptSegDist(pt);
                if (dist < hit) return true;
            }
        }

        return false;
    }

    /**
     * Shift+Left and Shift+Right move the pipe's middle by changing midoffset and rebuilding it;
     * Up and Down, and all keys without Shift, do nothing.
     */
    private class MPipeKeyEvents implements Serializable, KeyListener {

        public void keyTyped(KeyEvent e) {
        }

        /**
         * Only reached if the pipe has keyboard focus, which this class never requests.
         */
        public void keyPressed(KeyEvent e) {
            if (e.isShiftDown()) {
                if (e.getKeyCode() == KeyEvent.VK_LEFT) {
                    // Left steps by 2 and Right by 5, so one press each way leaves midoffset 3
                    // higher than before.
                    midoffset -= 2;
                    updatePipe();
                }
                if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
                    midoffset += 5;
                    updatePipe();
                }
                if (e.getKeyCode() == KeyEvent.VK_UP) {
                }
                if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                }
            }
        }

        public void keyReleased(KeyEvent e) {
        }
    }

    /**
     * Forwards every press, release, click, drag and move to the parent MCanvas in canvas
     * coordinates, and opens the pipe's own context menu on the popup trigger.
     */
    private class MPipeMouseEvents implements Serializable, MouseListener, MouseMotionListener {

        public MPipeMouseEvents() {
        }

        /**
         * Assumes the parent is an MCanvas; any other parent makes the cast throw
         * ClassCastException.
         */
        public void mouseClicked(MouseEvent me) {
            Point pt = me.getPoint();

            MCanvas c = (MCanvas) MPipe.this.getParent();

            // Translate coordinates to parent enclosing component
            int newX = MPipe.this.getX() + pt.x;
            // Offsets by the pipe's location in the canvas: a click at (5, 6) on a pipe placed at
            // (30, 40) becomes (35, 46).
            int newY = MPipe.this.getY() + pt.y;

            // The canvas receives the event as if it were its own source, keeping time, modifiers,
            // click count and button.
            MouseEvent transformed = new MouseEvent(c, MouseEvent.MOUSE_CLICKED, me.getWhen(), me.getModifiers(), newX, newY, me.getClickCount(), me.isPopupTrigger(), me.getButton());
            c.dispatchEvent(transformed);
        }

        /**
         * The cursor is never reset in mouseExited; it stays attached to this component only.
         */
        public void mouseEntered(MouseEvent me) {
            setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        }

        public void mouseExited(MouseEvent me) {
        }

        public void mousePressed(MouseEvent me) {
            // The popup trigger is checked on both press and release because platforms differ on
            // which event carries it; a trigger event is not forwarded to the canvas.
            if (me.isPopupTrigger()) {
                myContextMenu.show(me.getComponent(), me.getX(), me.getY());
            } else {
                Point pt = me.getPoint();

                MCanvas c = (MCanvas) MPipe.this.getParent();

                // Translate coordinates to parent enclosing component
                int newX = MPipe.this.getX() + pt.x;
                int newY = MPipe.this.getY() + pt.y;

                MouseEvent transformed = new MouseEvent(c, MouseEvent.MOUSE_PRESSED, me.getWhen(), me.getModifiers(), newX, newY, me.getClickCount(), me.isPopupTrigger(), me.getButton());
                c.dispatchEvent(transformed);
            }
        }

        public void mouseReleased(MouseEvent me) {
            if (me.isPopupTrigger()) {
                myContextMenu.show(me.getComponent(), me.getX(), me.getY());
            } else {

                // Dragging has ended
                dragStart = null;

                // dragStart is cleared above for every non-popup release before the canvas sees
                // the event.
                Point pt = me.getPoint();

                MCanvas c = (MCanvas) MPipe.this.getParent();

                // Translate coordinates to parent enclosing component
                int newX = MPipe.this.getX() + pt.x;
                int newY = MPipe.this.getY() + pt.y;

                MouseEvent transformed = new MouseEvent(c, MouseEvent.MOUSE_RELEASED, me.getWhen(), me.getModifiers(), newX, newY, me.getClickCount(), me.isPopupTrigger(), me.getButton());
                c.dispatchEvent(transformed);
            }
        }

        /**
         * Drag and move events are always forwarded, with no popup check.
         */
        public void mouseDragged(MouseEvent me) {
            Point pt = me.getPoint();
            MCanvas c = (MCanvas) MPipe.this.getParent();
            // Translate coordinates to parent enclosing component
            int newX = MPipe.this.getX() + pt.x;
            int newY = MPipe.this.getY() + pt.y;
            MouseEvent transformed = new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, me.getWhen(), me.getModifiers(), newX, newY, me.getClickCount(), me.isPopupTrigger(), me.getButton());
            c.dispatchEvent(transformed);
        }

        public void mouseMoved(MouseEvent me) {
            Point pt = me.getPoint();
            MCanvas c = (MCanvas) MPipe.this.getParent();
            // Translate coordinates to parent enclosing component
            int newX = MPipe.this.getX() + pt.x;
            int newY = MPipe.this.getY() + pt.y;
            MouseEvent transformed = new MouseEvent(c, MouseEvent.MOUSE_MOVED, me.getWhen(), me.getModifiers(), newX, newY, me.getClickCount(), me.isPopupTrigger(), me.getButton());
            c.dispatchEvent(transformed);
        }
    }

    /**
     * Reads the static default that the preference constructor and the colour menu overwrite.
     */
    public static Color getDefaultColor() {
        return defaultColor;
    }

    /**
     * Affects only pipes constructed afterwards, through the notSelectedColor and color
     * initialisers.
     */
    public static void setDefaultColor(Color defaultColor) {
        MPipe.defaultColor = defaultColor;
    }

    /**
     * Set by other code and cleared by this pipe's mouseReleased.
     */
    public Point getDragStart() {
        return dragStart;
    }

    public void setDragStart(Point dragStart) {
        this.dragStart = dragStart;
    }

    public JPopupMenu getMyContextMenu() {
        return myContextMenu;
    }

    public void setMyContextMenu(JPopupMenu myContextMenu) {
        this.myContextMenu = myContextMenu;
    }

    public MouseListener getMyMouseEvents() {
        return myMouseEvents;
    }

    public void setMyMouseEvents(MouseListener myMouseEvents) {
        this.myMouseEvents = myMouseEvents;
    }

    public float getDefaultLineThickness() {
        return defaultLineThickness;
    }

    public void setDefaultLineThickness(float defaultLineThickness) {
        this.defaultLineThickness = defaultLineThickness;
    }

    public boolean isDrawBezier() {
        return drawBezier;
    }

    public void setDrawBezier(boolean drawBezier) {
        this.drawBezier = drawBezier;
    }

    /**
     * Returns the Graphics from the most recent paint of any pipe, or null before the first paint.
     */
    public static Graphics2D getG2d() {
        return g2d;
    }

    public static void setG2d(Graphics2D g2d) {
        MPipe.g2d = g2d;
    }

    public Color getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(Color highlightColor) {
        this.highlightColor = highlightColor;
    }

    public static Color getShadowColor() {
        return shadowColor;
    }

    public static void setShadowColor(Color shadowColor) {
        MPipe.shadowColor = shadowColor;
    }

    public static int getShadowOffX() {
        return shadowOffX;
    }

    /**
     * Overwritten by the next paintComponent call, which recomputes it from thickness and scale.
     */
    public static void setShadowOffX(int shadowOffX) {
        MPipe.shadowOffX = shadowOffX;
    }

    public static int getShadowOffY() {
        return shadowOffY;
    }

    public static void setShadowOffY(int shadowOffY) {
        MPipe.shadowOffY = shadowOffY;
    }

    public boolean isShadow() {
        return shadow;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    public int getType() {
        return type;
    }

    /**
     * Changes only the painted shape; drawBezier and the menu checkbox are not updated.
     */
    public void setType(int type) {
        this.type = type;
    }
}
