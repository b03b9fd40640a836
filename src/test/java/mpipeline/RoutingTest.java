/*
 * Checks the bounds and control points MPipe derives from block positions. It traces the offset-50
 * box through both route branches and the shift added by a source port number and a mid offset.
 */
package mpipeline;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Arrays;

import org.junit.Test;

/**
 * The routes MPipe takes between block ports. A source block at (0, 0) has its output port 0
 * centred at (106, 10) and port 1 at (106, 26); an input port 0 sits 4 px inside the left edge,
 * 10 px below the top.
 */
public class RoutingTest {

    /**
     * JUnit builds a fresh instance for every test, so each test's first addOutputPort gives port
     * 0.
     */
    private MBlock src = new MBlock("src", "ao", "ao", 0);

    private MPipe pipeTo(int x, int y) {
        // Each pipe gets its own dst block, while ports pile up on the shared src.
        MBlock dst = new MBlock("dst", "ao", "ao", 1);
        dst.setLocation(x, y);
        return new MPipe(src.addOutputPort().getNode(), dst.getInputPort(0).getNode(), new MPipePreferences(MPipe.BEZIER_TYPE, Color.red, 2, false));
    }

    @Test
    public void forwardRouteTurnsAtTheMiddle() {
        MPipe p = pipeTo(300, 100);
        // 106 - 56 shows an offset of 50, and 298 is the 198 px span plus 100.
        assertEquals(new Rectangle(56, -40, 298, 200), p.getBounds());
        assertEquals(Arrays.asList(new Point(50, 50), new Point(149, 50), new Point(149, 150), new Point(248, 150)), p.getCtrlpoints());
    }

    @Test
    public void backwardRouteLeavesRightAndEntersFromLeft() {
        MPipe p = pipeTo(-300, 100);
        assertEquals(Arrays.asList(new Point(452, 50), new Point(477, 50), new Point(477, 100), new Point(25, 100), new Point(25, 150), new Point(50, 150)), p.getCtrlpoints());
    }

    @Test
    public void sourcePortAndMidoffsetShiftTheRoute() {
        pipeTo(300, 100);
        // The second call routes from src port 1 at y 26, so d ends 84 below s. The mid x of 149
        // becomes 139, a shift of -10.
        MPipe p = pipeTo(300, 100);
        // port 1 shifts by -portStep
        assertEquals(Arrays.asList(new Point(50, 50), new Point(139, 50), new Point(139, 134), new Point(248, 134)), p.getCtrlpoints());
        // The mid offset adds to that shift: 139 + 5.
        p.setMidOffset(5);
        assertEquals(new Point(144, 50), p.getCtrlpoints().get(1));
    }
}
