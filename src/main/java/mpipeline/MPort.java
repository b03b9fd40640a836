/*
 * Draws a dark square of fixed size and owns exactly one MNode, created with it, that pipes
 * connect to.
 */
package mpipeline;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * A small square on the edge of a block. Its parent is the MBlock, and it owns the MNode that
 * pipes attach to.
 */
public class MPort extends JComponent {

    /**
     * Output ports sit at the block width minus SIZE, so they end on the block's right edge.
     */
    public static final int SIZE = 8;

    private int number;
    private MNode node;

    /**
     * number counts the ports of one kind (input or output) of a block: 0, 1, 2 ...
     */
    public MPort(int number) {
        this.number = number;
        node = new MNode(this);
        setSize(SIZE, SIZE);
    }

    public int getNumber() {
        return number;
    }

    public MNode getNode() {
        return node;
    }

    public void paintComponent(Graphics g) {
        g.setColor(Color.darkGray);
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}
