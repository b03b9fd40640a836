/*
 * Computes where a pipe between two nodes sits and bends. Each node becomes the canvas centre of
 * its port, and the box around the two centres, grown by offset, becomes the pipe's area. The
 * route is then given relative to that box's corner. dmsg only prints to standard output.
 */
package mpipeline;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * Debug output and the routing of pipes between nodes.
 */
public class Utils {

    public static void dmsg(String msg) {
        System.out.println(msg);
    }

    /**
     * The node's point on the canvas: the centre of its port on its block.
     */
    private static Point getCanvasPoint(MNode n) {
        MPort p = n.getPort();
        // The port's location is relative to its block, so the block's location is added. Halving
        // truncates.
        return new Point(p.getParent().getX() + p.getX() + p.getWidth() / 2, p.getParent().getY() + p.getY() + p.getHeight() / 2);
    }

    /**
     * The rectangle holding both nodes' points with offset added on every side.
     */
    public static Rectangle getBoundsFromNodes(MNode src, MNode dst, int offset) {
        Point s = getCanvasPoint(src);
        Point d = getCanvasPoint(dst);
        return new Rectangle(Math.min(s.x, d.x) - offset, Math.min(s.y, d.y) - offset, Math.abs(s.x - d.x) + 2 * offset, Math.abs(s.y - d.y) + 2 * offset);
    }

    /**
     * The route from src to dst in the pipe's own coordinates. When dst lies right of src it has
     * four points, with the vertical leg at the mid x plus shift; otherwise six, leaving src to the
     * right and entering dst from the left by offset/2, with the horizontal leg at the mid y plus
     * shift.
     */
    public static ArrayList<Point> getControlPointsFromNodes(MNode src, MNode dst, int shift, int offset) {
        Rectangle r = getBoundsFromNodes(src, dst, offset);
        Point s = getCanvasPoint(src);
        Point d = getCanvasPoint(dst);
        // Both points move into the box's coordinates. For example, ports at (106,10) and
        // (304,110) with offset 50 become (50,50) and (248,150).
        s.translate(-r.x, -r.y);
        d.translate(-r.x, -r.y);
        ArrayList<Point> pts = new ArrayList<Point>();
        pts.add(s);
        // Equal x takes the six-point branch. With the points above, mx is 149 plus shift.
        if (d.x > s.x) {
            int mx = (s.x + d.x) / 2 + shift;
            pts.add(new Point(mx, s.y));
            pts.add(new Point(mx, d.y));
        } else {
            int my = (s.y + d.y) / 2 + shift;
            // The box has offset spare on each side, so detouring by offset/2 stays inside it. For
            // example, dst at (-296,110) gives s (452,50), d (50,150) and legs at x 477 and 25.
            pts.add(new Point(s.x + offset / 2, s.y));
            pts.add(new Point(s.x + offset / 2, my));
            pts.add(new Point(d.x - offset / 2, my));
            pts.add(new Point(d.x - offset / 2, d.y));
        }
        pts.add(d);
        return pts;
    }
}
