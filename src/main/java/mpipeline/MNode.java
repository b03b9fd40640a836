/*
 * Links one port to the list of pipes attached to it; callers fill the list through addPipe and
 * read it back to redraw those pipes.
 */
package mpipeline;

import java.util.ArrayList;

/**
 * Where pipes meet a port. Its point on the canvas is the centre of its port.
 */
public class MNode extends MElement {

    private MPort port;
    private ArrayList<MPipe> pipes = new ArrayList<MPipe>();

    public MNode(MPort port) {
        this.port = port;
    }

    /**
     * A node on the same port with no pipes attached.
     */
    public MNode(MNode n) {
        super(n);
        // The port is shared, but the pipe list is a new, empty one.
        port = n.port;
    }

    public MPort getPort() {
        return port;
    }

    public void addPipe(MPipe p) {
        pipes.add(p);
    }

    public ArrayList<MPipe> getPipes() {
        return pipes;
    }
}
