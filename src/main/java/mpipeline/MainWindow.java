/*
 * Builds the application frame and owns the workspace: the canvas, the text documents and the
 * parameter table of the selected block. The canvas reports selections through showPlist and
 * changes through setSaved and stateChanged, and the File menu drives newTextDocument,
 * openWorkspace and saveWorkspace. Loading reads the blocks first, then the pipes, which look
 * blocks up by name, then the documents; saving writes the same elements from the canvas children.
 * Host, model and window-type lists come from a comma-separated settings resource read once at
 * start.
 */
package mpipeline;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The main window: a desktop holding the pipeline canvas and the text documents, the selected
 * block's parameter table beside it and a status line below. The workspace file holds all of
 * them.
 */
public class MainWindow extends JFrame {

    /**
     * The workspace file version this program writes.
     */
    public static final float FILE_VERSION = 1.0f;

    /**
     * Loaded once in the constructor; getSetting and the pipe shadow flag read from it.
     */
    private Properties settings = new Properties();
    private JDesktopPane desktop = new JDesktopPane();
    private MCanvas canvas = new MCanvas(this);
    private JTable plistTable;
    private JLabel statusLine = new JLabel(" ");
    /**
     * Null until a workspace is opened or saved; it decides the title and where Save writes.
     */
    private File workspaceFile = null;
    /**
     * Counts the documents made by newTextDocument so each gets the next number in its title.
     */
    private int documentCount = 0;

    public MainWindow() {
        try {
            // A read failure is only reported, which leaves the settings empty, so every lookup
            // falls back to its default.
            settings.load(MainWindow.class.getResourceAsStream("settings.properties"));
        } catch (IOException e) {
            System.err.println("Cannot read the settings: " + e);
        }

        JInternalFrame pipelineFrame = new JInternalFrame("Pipeline", true, false, true, true);
        pipelineFrame.setContentPane(new JScrollPane(canvas));
        // The pipeline frame takes the left part of the desktop; addDocument places text documents
        // to its right.
        pipelineFrame.setBounds(0, 0, 720, 580);
        pipelineFrame.setVisible(true);
        desktop.add(pipelineFrame);

        // Editing a cell goes through the dialogs of PlistTableModel.getParamValue instead of an
        // in-place editor.
        plistTable = new JTable() {
            public boolean editCellAt(int row, int column, EventObject e) {
                // Edits not started by the mouse, and double clicks, open the dialog; a single
                // click only selects the cell.
                if (!(e instanceof MouseEvent) || ((MouseEvent) e).getClickCount() == 2) {
                    editParam(row, convertColumnIndexToModel(column));
                }
                // Returning false keeps the table from opening its own editor.
                return false;
            }
        };
        showPlist(null);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, desktop, new JScrollPane(plistTable));
        // A resize weight of 1 gives all extra width to the desktop and keeps the table at its
        // width.
        split.setResizeWeight(1);
        split.setDividerLocation(1080);
        getContentPane().add(split, BorderLayout.CENTER);
        getContentPane().add(statusLine, BorderLayout.SOUTH);

        JMenu fileMenu = new JMenu("File");
        ActionListener fileAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The action command defaults to the menu item's text, so these branches match the
                // labels below; any other command makes a new text document.
                if (e.getActionCommand().equals("Open...")) {
                    File f = getFileToLoad(new String[] {"xml"}, workspaceFile == null ? null : workspaceFile.getPath());
                    if (f != null) openFile(f);
                } else if (e.getActionCommand().equals("Save")) {
                    save();
                } else {
                    newTextDocument();
                }
            }
        };
        for (String item : new String[] {"New text document", "Open...", "Save"}) {
            JMenuItem mi = new JMenuItem(item);
            mi.addActionListener(fileAction);
            fileMenu.add(mi);
        }
        JMenuBar bar = new JMenuBar();
        bar.add(fileMenu);
        setJMenuBar(bar);

        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setSize(1400, 850);
        setSaved(true);
    }

    /**
     * Starts the program, opening the workspace file named by the first argument, if any.
     */
    public static void main(final String[] args) {
        // Building and showing the window run on the event dispatch thread, as Swing requires.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                MainWindow mw = new MainWindow();
                // An unreadable file is reported in a dialog, and the window still opens empty.
                if (args.length > 0) mw.openFile(new File(args[0]));
                mw.setVisible(true);
            }
        });
    }

    /**
     * The title names the workspace file, with a * while there are unsaved changes.
     */
    public void setSaved(boolean saved) {
        // With no file and unsaved changes the title reads "mpipeline - untitled *".
        setTitle("mpipeline - " + (workspaceFile == null ? "untitled" : workspaceFile.getName()) + (saved ? "" : " *"));
    }

    public void stateChanged(String msg) {
        statusLine.setText(msg);
    }

    /**
     * Shows the block's parameter list in the table, or an empty table for null.
     */
    public void showPlist(MBlock b) {
        // editParam casts the model to PlistTableModel; this holds because the empty
        // DefaultTableModel has no cells to edit.
        plistTable.setModel(b == null ? new DefaultTableModel() : new PlistTableModel(b.getPlist()));
    }

    private void editParam(int row, int col) {
        PlistTableModel m = (PlistTableModel) plistTable.getModel();
        // The cell's current text is the dialog's starting value, and the block that owns the list
        // is passed along; a null result leaves the row unchanged.
        String v = m.getParamValue(this, m.getPlist().getOwner(), row, col, (String) m.getValueAt(row, col));
        if (v != null) {
            m.setValueAt(v, row, col);
            // A waveform choice replaces every row.
            m.fireTableDataChanged();
        }
    }

    public File getFileToSave(String[] exts, String current) {
        return chooseFile(exts, current, true);
    }

    public File getFileToLoad(String[] exts, String current) {
        return chooseFile(exts, current, false);
    }

    /**
     * A file chooser filtered to the extensions, "" standing for any file. Null when cancelled.
     */
    private File chooseFile(String[] exts, String current, boolean save) {
        JFileChooser fc = new JFileChooser();
        fc.setAcceptAllFileFilterUsed(false);
        for (String ext : exts) {
            // The default all-files filter is turned off above, so an empty extension brings it
            // back as a choice; {"xml"} gives one filter labelled "XML files".
            fc.addChoosableFileFilter(ext.length() == 0 ? fc.getAcceptAllFileFilter() : new FileNameExtensionFilter(ext.toUpperCase() + " files", ext));
        }
        // The current path preselects that file, for instance to reopen the same workspace.
        if (current != null && current.length() > 0) fc.setSelectedFile(new File(current));
        int r = save ? fc.showSaveDialog(this) : fc.showOpenDialog(this);
        return r == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
    }

    private ArrayList<String> getSetting(String key) {
        // Splits the value on commas and the spaces around them, so "a, b ,c" gives [a, b, c];
        // each call returns a new list.
        return new ArrayList<String>(Arrays.asList(settings.getProperty(key, "").split("\\s*,\\s*")));
    }

    private ArrayList<LTPDAModel> getModels(String key) {
        ArrayList<LTPDAModel> models = new ArrayList<LTPDAModel>();
        // Each name in the setting becomes one model, in the setting's order.
        for (String name : getSetting(key)) {
            models.add(new LTPDAModel(name));
        }
        return models;
    }

    public ArrayList<String> getRepoHosts() {
        return getSetting("repoHosts");
    }

    public ArrayList<LTPDAModel> getAoModels() {
        return getModels("aoModels");
    }

    public ArrayList<LTPDAModel> getSsmModels() {
        return getModels("ssmModels");
    }

    public ArrayList<String> getWindowTypes() {
        return getSetting("windowTypes");
    }

    private ArrayList<MTextDocument> getDocuments() {
        ArrayList<MTextDocument> docs = new ArrayList<MTextDocument>();
        // Documents are found among the desktop's frames rather than kept in a list, and the type
        // test skips the pipeline frame.
        for (JInternalFrame f : desktop.getAllFrames()) {
            if (f instanceof MTextDocument) docs.add((MTextDocument) f);
        }
        return docs;
    }

    private void addDocument(MTextDocument td) {
        // Counted before adding, so new documents cascade by 24 pixels: with two already present,
        // the next one goes to (778, 48).
        int n = getDocuments().size();
        td.setLocation(730 + 24 * n, 24 * n);
        desktop.add(td);
        td.toFront();
    }

    public void newTextDocument() {
        // documentCount is incremented first, so the first title is "Document 1".
        addDocument(new MTextDocument(this, "Document " + (++documentCount), null, FILE_VERSION, FILE_VERSION));
        // Goes through the canvas, which marks the workspace unsaved and shows the status text.
        canvas.setNotSaved("New text document");
    }

    private void openFile(File f) {
        try {
            openWorkspace(f);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Cannot open " + f + ": " + e, "Open", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Asks for a file the first time, then writes the workspace to it.
     */
    private void save() {
        // Save writes straight to the known file; only the first save asks for one, and cancelling
        // that chooser returns without saving.
        File f = workspaceFile != null ? workspaceFile : getFileToSave(new String[] {"xml"}, null);
        if (f == null) return;
        try {
            saveWorkspace(f);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Cannot save " + f + ": " + e, "Save", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Replaces the canvas and the text documents with those of the workspace file f.
     */
    public void openWorkspace(File f) throws Exception {
        // The file is parsed and its version read before anything is cleared, so a file that fails
        // at this stage leaves the current workspace in place.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
        float fileVer = Float.parseFloat(root.getAttribute("version"));
        canvas.removeAll();
        for (MTextDocument td : getDocuments()) {
            desktop.remove(td);
        }

        // Maps block names to blocks so that pipes can find their ends; when names repeat, the
        // later block replaces the earlier one in the map.
        HashMap<String, MBlock> blocks = new HashMap<String, MBlock>();
        NodeList nl = root.getElementsByTagName("block");
        for (int kk = 0; kk < nl.getLength(); kk++) {
            Element be = (Element) nl.item(kk);
            // Only input ports are made here; the pipes below recreate the output ports.
            MBlock b = new MBlock(be.getAttribute("name"), be.getAttribute("algo"), be.getAttribute("mclass"), Integer.parseInt(be.getAttribute("inputs")));
            b.setLocation(Integer.parseInt(be.getAttribute("x")), Integer.parseInt(be.getAttribute("y")));
            NodeList params = be.getElementsByTagName("param");
            for (int jj = 0; jj < params.getLength(); jj++) {
                Element pe = (Element) params.item(jj);
                // Values come back as strings, whatever type they had when saved.
                b.getPlist().addParam(pe.getAttribute("key"), pe.getAttribute("value"), pe.getAttribute("type"));
            }
            canvas.add(b);
            blocks.put(b.getName(), b);
        }

        // Each pipe leaves a new output port of its source block, so ports follow the file order.
        nl = root.getElementsByTagName("pipe");
        for (int kk = 0; kk < nl.getLength(); kk++) {
            Element pe = (Element) nl.item(kk);
            boolean bezier = Boolean.parseBoolean(pe.getAttribute("bezier"));
            MPipePreferences prefs = new MPipePreferences(bezier ? MPipe.BEZIER_TYPE : MPipe.RECT_TYPE, new Color(Integer.parseInt(pe.getAttribute("color"))),
                    Float.parseFloat(pe.getAttribute("thickness")), Boolean.parseBoolean(settings.getProperty("pipeShadow")));
            MNode src = blocks.get(pe.getAttribute("srcblock")).addOutputPort().getNode();
            // dstport indexes the destination's input ports; a block name missing from the map or
            // an index out of range throws and ends the load.
            MNode dst = blocks.get(pe.getAttribute("dstblock")).getInputPort(Integer.parseInt(pe.getAttribute("dstport"))).getNode();
            MPipe p = new MPipe(src, dst, prefs);
            canvas.add(p);
        }

        nl = root.getElementsByTagName("document");
        for (int kk = 0; kk < nl.getLength(); kk++) {
            Element de = (Element) nl.item(kk);
            // A document without a TextArea element gets null here and starts empty; both the
            // program's version and the file's version are passed on.
            addDocument(new MTextDocument(this, de.getAttribute("name"), de.getElementsByTagName("TextArea").item(0), FILE_VERSION, fileVer));
        }

        // The file becomes the save target only after everything has loaded.
        workspaceFile = f;
        // Clears the table, whose block went away with the old canvas.
        showPlist(null);
        canvas.repaint();
        desktop.repaint();
        setSaved(true);
        stateChanged("Opened " + f.getName());
    }

    /**
     * Writes the blocks with their parameter rows, the pipes and the text documents to f.
     */
    public void saveWorkspace(File f) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("workspace");
        // Written as "1.0", which openWorkspace reads back with Float.parseFloat.
        root.setAttribute("version", "" + FILE_VERSION);
        doc.appendChild(root);
        Element pipeline = doc.createElement("pipeline");
        root.appendChild(pipeline);
        // Blocks and pipes are written in child order and may be interleaved; loading reads every
        // block before any pipe, so that order does not matter.
        for (Component c : canvas.getComponents()) {
            if (c instanceof MBlock) {
                MBlock b = (MBlock) c;
                Element be = doc.createElement("block");
                be.setAttribute("name", b.getName());
                be.setAttribute("algo", b.getAlgo());
                be.setAttribute("mclass", b.getMinfo().getMclass());
                be.setAttribute("x", "" + b.getX());
                be.setAttribute("y", "" + b.getY());
                // Only the number of input ports is stored; output ports are not saved, because
                // each loaded pipe makes its own.
                be.setAttribute("inputs", "" + b.getInputPortNumbersAsStrings().size());
                Plist pl = b.getPlist();
                for (int kk = 0; kk < pl.getNparams(); kk++) {
                    Element pe = doc.createElement("param");
                    pe.setAttribute("key", pl.getKey(kk));
                    // String concatenation writes a null value as "null".
                    pe.setAttribute("value", "" + pl.getVal(kk));
                    pe.setAttribute("type", pl.getType(kk));
                    be.appendChild(pe);
                }
                pipeline.appendChild(be);
            } else if (c instanceof MPipe) {
                ((MPipe) c).attachToDom(doc, pipeline);
            }
        }
        // Documents sit under the root beside the pipeline element, each named by its frame title.
        for (MTextDocument td : getDocuments()) {
            Element de = doc.createElement("document");
            de.setAttribute("name", td.getTitle());
            td.getEditor().attachToDom(doc, de);
            root.appendChild(de);
        }
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.transform(new DOMSource(doc), new StreamResult(f));
        // A first save also sets the file that later saves reuse.
        workspaceFile = f;
        setSaved(true);
        stateChanged("Saved " + f.getName());
    }
}
