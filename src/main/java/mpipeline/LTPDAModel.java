/*
 * Holds one model name, returned by both getName and toString, so a list showing the object
 * displays just the name.
 */
package mpipeline;

import java.io.Serializable;

/**
 * A built-in model of a class, known by its name.
 */
public class LTPDAModel implements Serializable {

    private String name;

    public LTPDAModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
