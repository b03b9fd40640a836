/*
 * Carries the drawing choices for one pipe, fixed at construction and only read back through
 * getters.
 */
package mpipeline;

import java.awt.Color;
import java.io.Serializable;

/**
 * How a new pipe is drawn: its type (MPipe.BEZIER_TYPE or MPipe.RECT_TYPE), color, line
 * thickness and whether it casts a shadow.
 */
public class MPipePreferences implements Serializable {

    /**
     * One of MPipe.BEZIER_TYPE or MPipe.RECT_TYPE; when a workspace is loaded it comes from the
     * pipe's bezier attribute.
     */
    private int type;
    private Color color;
    private float thickness;
    private boolean shadow;

    public MPipePreferences(int type, Color color, float thickness, boolean shadow) {
        this.type = type;
        this.color = color;
        this.thickness = thickness;
        this.shadow = shadow;
    }

    public int getType() {
        return type;
    }

    public Color getColor() {
        return color;
    }

    public float getThickness() {
        return thickness;
    }

    public boolean isShadow() {
        return shadow;
    }
}
