/*
 * Keeps the size, position, zoom factor and antialiasing flag that every canvas element shares,
 * and can copy them from another element.
 */
package mpipeline;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComponent;

/**
 * The base of everything the pipeline canvas shows: its size, its position and the zoom it is
 * drawn at.
 */
public class MElement extends JComponent {

    protected Dimension mySize = new Dimension();
    protected Point position = new Point();
    protected float scaleFactor = 1;
    protected boolean antialiasRendering = true;

    public MElement() {
    }

    /**
     * Copies the size, position, zoom and rendering setting of e.
     */
    public MElement(MElement e) {
        // New Dimension and Point objects keep the copy from sharing them with e.
        mySize = new Dimension(e.mySize);
        position = new Point(e.position);
        scaleFactor = e.scaleFactor;
        antialiasRendering = e.antialiasRendering;
    }

    public void setScaleFactor(float scaleFactor) {
        // Only stores the factor; nothing is repainted here.
        this.scaleFactor = scaleFactor;
    }
}
