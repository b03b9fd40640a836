/*
 * Stores the class name of a block's method and returns it unchanged; it is written as the block's
 * mclass attribute.
 */
package mpipeline;

import java.io.Serializable;

/**
 * Describes the method a block runs: the class it belongs to ("ao", "ssm", "miir", "mfir" ...).
 */
public class Minfo implements Serializable {

    private String mclass;

    public Minfo(String mclass) {
        this.mclass = mclass;
    }

    public String getMclass() {
        return mclass;
    }
}
