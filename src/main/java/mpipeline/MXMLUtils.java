/*
 * Reads string and font values from an element's attributes by name; the two version numbers are
 * passed along but do not change the result.
 */
package mpipeline;

import java.awt.Font;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reads values back from the attributes of a workspace file's elements. curVer is the program's
 * file version and fileVer the one the file was written with; every version so far stores these
 * attributes alike.
 */
public class MXMLUtils {

    /**
     * The text of the attribute name, or null when the element has none.
     */
    public static String getStringFromNode(String name, NamedNodeMap nm, float curVer, float fileVer) {
        Node n = nm.getNamedItem(name);
        return n == null ? null : n.getNodeValue();
    }

    /**
     * The font stored in the attributes fontName, fontStyle and fontSize.
     */
    public static Font getFontFromNode(NamedNodeMap nm, float curVer, float fileVer) {
        String name = getStringFromNode("fontName", nm, curVer, fileVer);
        // A missing fontStyle or fontSize reaches Integer.parseInt as null and throws
        // NumberFormatException; fontStyle holds a Font style constant, such as "1" for Font.BOLD.
        int style = Integer.parseInt(getStringFromNode("fontStyle", nm, curVer, fileVer));
        int size = Integer.parseInt(getStringFromNode("fontSize", nm, curVer, fileVer));
        return new Font(name, style, size);
    }
}
