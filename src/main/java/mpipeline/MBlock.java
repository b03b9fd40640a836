/*
 * Builds a block with a fixed number of input ports, made at construction, and output ports added
 * later one at a time. Each port is a child component placed by hand on the block's edge. The
 * block keeps its parameter list and method class, and draws its name and algo as two lines of
 * text.
 */
package mpipeline;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;

/**
 * A block on the canvas. Its name is the component name. Input ports sit on the left edge and
 * output ports on the right, one every PORT_STEP pixels from the top; the block grows to hold
 * them.
 */
public class MBlock extends MElement {

    private static final int WIDTH = 110;
    private static final int HEIGHT = 44;
    private static final int PORT_STEP = 16;

    private String algo;
    private Minfo minfo;
    private Plist plist = new Plist(this);
    private ArrayList<MPort> inputPorts = new ArrayList<MPort>();
    private ArrayList<MPort> outputPorts = new ArrayList<MPort>();

    /**
     * inputs fixes the input ports once; no input port is added later, and output ports come only
     * from addOutputPort.
     */
    public MBlock(String name, String algo, String mclass, int inputs) {
        setName(name);
        this.algo = algo;
        minfo = new Minfo(mclass);
        setSize(WIDTH, HEIGHT);
        for (int kk = 0; kk < inputs; kk++) {
            addPort(inputPorts, 0);
        }
    }

    /**
     * Numbers the port by the list size before adding it, so numbers run 0, 1, 2 for each kind.
     * The third port (index 2) goes to y = 6 + 2*16 = 38, and the height becomes max(44, 38 + 16)
     * = 54.
     */
    private MPort addPort(ArrayList<MPort> ports, int x) {
        MPort p = new MPort(ports.size());
        p.setLocation(x, 6 + ports.size() * PORT_STEP);
        ports.add(p);
        // As a child, the port paints inside the block and keeps its place relative to it when the
        // block moves.
        add(p);
        setSize(WIDTH, Math.max(getHeight(), p.getY() + PORT_STEP));
        return p;
    }

    /**
     * Adds an output port numbered after the existing ones.
     */
    public MPort addOutputPort() {
        // x = 110 - 8 = 102 puts the port flush with the right edge.
        return addPort(outputPorts, WIDTH - MPort.SIZE);
    }

    public MPort getInputPort(int i) {
        return inputPorts.get(i);
    }

    /**
     * The numbers of the input ports: "0", "1", ...
     */
    public ArrayList<String> getInputPortNumbersAsStrings() {
        ArrayList<String> nums = new ArrayList<String>();
        for (MPort p : inputPorts) {
            nums.add("" + p.getNumber());
        }
        return nums;
    }

    public String getAlgo() {
        return algo;
    }

    public Minfo getMinfo() {
        return minfo;
    }

    public Plist getPlist() {
        return plist;
    }

    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        if (antialiasRendering) {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        g2.setColor(new Color(230, 236, 250));
        g2.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
        g2.setColor(Color.darkGray);
        g2.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        g2.setFont(getFont().deriveFont(Font.BOLD));
        // The name is drawn bold on a first line at baseline 18 and algo italic below it at 34,
        // both inside the 44-pixel minimum height.
        g2.drawString(getName(), 12, 18);
        g2.setFont(getFont().deriveFont(Font.ITALIC));
        g2.drawString(algo, 12, 34);
    }
}
