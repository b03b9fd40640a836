/*
 * Keeps three parallel lists of equal length: addParam appends to all three, deleteAllParams
 * clears all three, and the setters change one entry found by key.
 */
package mpipeline;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A block's parameter list: rows of key, value and type. Keys are looked up by their first
 * occurrence.
 */
public class Plist implements Serializable {

    /**
     * The block whose constructor made this list; MainWindow passes it to getParamValue.
     */
    private MBlock owner;
    private ArrayList<String> keys = new ArrayList<String>();
    private ArrayList<Object> vals = new ArrayList<Object>();
    private ArrayList<String> types = new ArrayList<String>();

    public Plist(MBlock owner) {
        this.owner = owner;
    }

    public MBlock getOwner() {
        return owner;
    }

    public int getNparams() {
        return keys.size();
    }

    public String getKey(int i) {
        return keys.get(i);
    }

    public Object getVal(int i) {
        return vals.get(i);
    }

    public String getType(int i) {
        return types.get(i);
    }

    public void addParam(String key, Object val, String type) {
        keys.add(key);
        vals.add(val);
        types.add(type);
    }

    public void deleteAllParams() {
        keys.clear();
        vals.clear();
        types.clear();
    }

    public void setValueForKey(String key, Object val) {
        int i = keys.indexOf(key);
        // Only the first row with this key changes; an absent key does nothing.
        if (i >= 0) vals.set(i, val);
    }

    public void setKeyForKey(String key, Object newKey) {
        int i = keys.indexOf(key);
        // The new key is stored as its toString text; the row keeps its value and type.
        if (i >= 0) keys.set(i, newKey.toString());
    }
}
