package mpipeline;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.TimeZone;

import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Two-column (key, value) table view over a Plist. Every cell update marks the workspace as
 * unsaved.
 */
public class PlistTableModel extends AbstractTableModel {

	private Plist pl;
	private String[] columnNames = {"Key", "Value"};
	
	public PlistTableModel(Plist p) {
		this.pl = p;
		// The model listens to itself, so each fireTableCellUpdated in setValueAt reaches the
		// unsaved-marking listener.
		this.addTableModelListener(new PlistTableModelListener());
	}
	

	/**
	 * Combine a list of possible values and the input ports
	 * of the block.
	 */
	private ArrayList<String> getChoices(Object[] possibilities, ArrayList<String> ports)
	{
		// Fixed choices come first, then the block's input port numbers. Every entry in
		// possibilities must be a String or the cast throws.
		ArrayList<String> choices = new ArrayList<String>();
		for (int kk=0; kk<possibilities.length; kk++) {
			choices.add((String) possibilities[kk]);
		}
		choices.addAll(ports);
		
		return choices;
	}

	/**
	 * Pop up a dialog to get the value for the parameter. This is different for
	 * different parameters.
	 */
	public String getParamValue(MainWindow mw, MBlock blk, int eRow, int eCol, String currentTxt) {
		// Create a variable to store the response
		String response = null;
		
		// blk must not be null; it is dereferenced here and throughout.
		Utils.dmsg("Plist owned by " + blk.getName());
		
		// If we are at this point, we have been given an editable row and column.
		// Check to see if this is something we can edit through a nice dialog...
		String key = (String) this.getValueAt(eRow, 0);
		// Column 0 always gives the key. Any column after it edits the value. Column 0, or a null
		// key, edits the key itself.
		if (key != null && eCol > 0) {
			// Keys are matched case-insensitively. The block's algo decides between a save and a
			// load chooser.
			if (key.toLowerCase().equals("filename")) {
				// If the user is trying to save the data, then this is a save selector,
				// otherwise it is a load selector.
				if(blk.getAlgo().toLowerCase().equals("save")) {
					// The file choosers return null when no file is chosen, rather than falling
					// back to currentTxt.
					response = putFileName(currentTxt, mw);
				}
				else {
					response = getFileName(currentTxt, mw);
				}
			}
			else if (key.toLowerCase().equals("waveform")) {
				// There are currently 6 supported waveform types:
				// Sine wave, noise, chirp, gaussian pulse, square wave and sawtooth.
				Object[] possibilities = {"sine wave", "noise", "chirp", "gaussian pulse", "square wave", "sawtooth"};
				ArrayList<String> ports = blk.getInputPortNumbersAsStrings();
				ArrayList<String>choices = getChoices(possibilities, ports);
				// Do the selection dialog
				String s = (String)JOptionPane.showInputDialog(null,
											    "Waveform type",
											    "Select Waveform Type",
											    JOptionPane.PLAIN_MESSAGE,
											    null,
											    choices.toArray(),
											    currentTxt);
				// Nothing changes unless a non-empty, different choice is made. A port number
				// matches none of the six names below, so it is returned without rebuilding the
				// list.
				if (s != null && s.length() > 0 && !s.equals(currentTxt)) {
					response = s;
					// Now set the arguments in this algorithm parameter list according to
					// the selected waveform type.
					if (response.equals("sine wave")) {
						// Each set...ParamSet call clears the whole Plist before refilling it.
						// Every other row is replaced, not just this value.
						setSineWaveParamSet();
					}
					else if (response.equals("noise")) {
						setNoiseParamSet();
					}
					else if (response.equals("chirp")) {
						setChirpParamSet();
					}
					else if (response.equals("gaussian pulse")) {
						setGaussParamSet();
					}
					else if (response.equals("square wave")) {
						setSquareParamSet();
					}
					else if (response.equals("sawtooth")) {
						setSawParamSet();
					}
					else {
						System.err.println("Unknown waveform");
					}
				}
			}
			else if (key.toLowerCase().equals("type") && 
					 (blk.getMinfo().getMclass().equals("miir") || blk.getMinfo().getMclass().equals("mfir"))) {
				// Supported filter types: lowpass, highpass, bandpass, bandreject.
				Object[] possibilities = {"lowpass", "highpass", "bandpass", "bandreject"};
				ArrayList<String> ports = blk.getInputPortNumbersAsStrings();
				ArrayList<String> choices = getChoices(possibilities, ports);
				// Popup the dialog
				String s = (String)JOptionPane.showInputDialog(null,
											    "Filter type",
											    "Select Filter Type",
											    JOptionPane.PLAIN_MESSAGE,
											    null,
											    choices.toArray(),
											    currentTxt);
				// Reselecting the current type is accepted. A dismissed dialog leaves response
				// null.
				if (s != null && s.length() > 0) {
					response = s;
				}
			}
			else if (key.toLowerCase().equals("timezone")) {
				// Get timezones
				Object[] tzs = TimeZone.getAvailableIDs();
				ArrayList<String> ports = blk.getInputPortNumbersAsStrings();
				ArrayList<String>choices = getChoices(tzs, ports);
				// Do the selection dialog
				String s = (String)JOptionPane.showInputDialog(null,
											    "Timezone",
											    "Select timezone",
											    JOptionPane.PLAIN_MESSAGE,
											    null,
											    choices.toArray(),
											    currentTxt);
				if (s != null && s.length() > 0) {
					response = s;
				}
			}	
			else if (key.toLowerCase().equals("hostname")) {
				// Get hostnames
				ArrayList<String> repoHosts = mw.getRepoHosts();
				ArrayList<String> ports = blk.getInputPortNumbersAsStrings();
				ArrayList<String>choices = getChoices(repoHosts.toArray(), ports);
				String s = (String)JOptionPane.showInputDialog(null,
											    "Hostname",
											    "Select hostname",
											    JOptionPane.PLAIN_MESSAGE,
											    null,
											    choices.toArray(),
											    currentTxt);
				if (s != null && s.length() > 0) {
					response = s;
				}
			}
			else if (key.toLowerCase().equals("built-in")) {
				
				// Built-in models exist only for the ao and ssm classes. Any other class leaves
				// response null.
				ArrayList<LTPDAModel> models = null;
				String title = null;
				if (blk.getMinfo().getMclass().equals("ao")) {
					models = mw.getAoModels();
					title = "Choose an AO model";
				}
				else if (blk.getMinfo().getMclass().equals("ssm")) {
					models = mw.getSsmModels();
					title = "Choose an SSM model";
				}
				else {
					System.err.println("No built-in models for class: " + blk.getMinfo().getMclass());
				}

				if(models!=null) {
					ModelSelectionDialog dg = new ModelSelectionDialog(mw, true, models);
					dg.setCurrentModel(currentTxt);
					dg.setTitle(title);
					dg.setVisible(true);
					// Cancelling a model, pzmodel, specwin or simple dialog keeps the old text,
					// not null.
					if (dg.isCancelled()) {
						response = currentTxt;
					}
					else {
						response = dg.getModelName();
					}
				}
			} // End of processing for built-in models
			else if(key.toLowerCase().equals("pzmodel")) {
				PzmodelEditDialog pd = new PzmodelEditDialog(mw, true, currentTxt, blk);
				pd.setVisible(true);
				if (pd.isCancelled()) {
					// leave it as it was
					response = currentTxt;
				}
				else {
					response = pd.getPzmodelString();
					Utils.dmsg("Got pzmodel string: " + response);
				}
			} // end of pzmodel stuff
			else if(key.toLowerCase().equals("win")) {
				SpecwinEditDialog pd = new SpecwinEditDialog(mw, true, mw.getWindowTypes(), 
																	   currentTxt, 
																	   blk);
				pd.setVisible(true);
				if (pd.isCancelled()) {
					// leave it as it was
					response = currentTxt;
				}
				else {
					response = pd.getWinString();
					Utils.dmsg("Got specwin string: " + response);
				}
			} // end of specwin stuff
			else {
				// Just pop up a simple dialog...
				SimpleInputDialog sd = new SimpleInputDialog(mw, true, "Set Value", "Value for '" + key + "'", currentTxt, blk);
				sd.setVisible(true);
				if (sd.wasCancelled()) {
					response = currentTxt;
				}
				else {
					response = sd.getInput();
				}
			}
		} // End of processing for key - value pair editing
		else {
			// In this case, we are editing a key. Use a simple input dialog in this case
			SimpleInputDialog sd = new SimpleInputDialog(mw, true, "Set Key", "New key", currentTxt, blk);
			sd.setVisible(true);
			if (sd.wasCancelled()) {
				response = currentTxt;
			}
			else {
				response = sd.getInput();
			}
		} // End of processing for key editing

		// Null means no usable choice was made. Otherwise this is the new text, or currentTxt
		// after a cancelled dialog.
		return response;
	}

	// ------------- Filename selectors -------------------//
	
	private String putFileName(String currentTxt, MainWindow mw) {
		String filename = null;
		// Allowed file extensions: XML, MAT and TXT
		String[] exts = {"xml", "mat", "txt"};
		File f = mw.getFileToSave(exts, currentTxt);
		if (f!=null) {
			filename = f.getAbsolutePath();
		}
		return filename;
	}

	private String getFileName(String currentTxt, MainWindow mw) {
		String filename = null;
		// Allowed file extensions: XML, MAT and any other
		String[] exts = {"xml", "mat", ""};
		File f = mw.getFileToLoad(exts, currentTxt);
		if (f!=null) {
			filename = f.getAbsolutePath();
		}
		return filename;
	}
	
	/**
	 * Add a table model listener so that we can mark the workspace as being changed
	 * whenever the parameter list changes.
	 * 
	 */
	private class PlistTableModelListener implements Serializable, TableModelListener {
		public void tableChanged(TableModelEvent e) {
			MBlock b = pl.getOwner();
			if(b != null) {
				// Assumes the owning block sits in an MCanvas. A block with no owner or no parent
				// skips the unsaved marking.
				MCanvas c = (MCanvas)b.getParent();
				if(c != null) {
					MainWindow mw = c.getMainWindow();
					mw.setSaved(false);
					mw.stateChanged("Parameter list changed");
				}
			}
		}
	}
	
	
	/**
	 * Get the parameter list.
	 */
	public Plist getPlist() {
		return pl;
	}

	/**
	 * The key is looked up from the row before the change. For column 0 the current key is renamed
	 * to the new value.
	 */
	public void setValueAt(Object value, int row, int col) {
		// Get the value and store it back.
		if(col==1) {
			pl.setValueForKey((String)(this.getValueAt(row, 0)), value);			
		}
		else if(col==0){
			pl.setKeyForKey((String)(this.getValueAt(row, 0)), value);
		}
		// Fires for every call, including column indexes this method ignores, so the listener
		// marks the workspace unsaved either way.
		fireTableCellUpdated(row, col);
	}

	/**
	 * Make both key and value editable!
	 */
    public boolean isCellEditable(int row, int column) {
		// Both keys and values can be edited in every row.
		return true;
	}

    /**
     * Get the column name
     */
	public String getColumnName(int col) {
		return columnNames[col];
	}

	/**
	 * Get the class of each column. We just use strings
	 */
	public Class getColumnClass(int c) {
		return String.class;
    }
	
	/**
	 * Get the number of rows = number of parameter keys
	 */
	public int getRowCount() {
		return pl.getNparams();
	}

	/**
	 * There are two columns.
	 */
	public int getColumnCount() {
		return columnNames.length;
	}

	/**
	 * Get the value. Column 0 is the key and column 1 is the value that comes
	 * from the parameter list.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		if(columnIndex==0) {
			return pl.getKey(rowIndex);
		}
		else if(columnIndex==1) {
			// Values are shown as their toString() text. A null value stays null.
			Object pval = pl.getVal(rowIndex);
			if(pval!=null) {
				return pval.toString();
			}
			return null;
		}
		return null;
	}


	public Plist getPl() {
		return pl;
	}


	/**
	 * Set the parameters for a sine wave in the Plist
	 */
	private void setSineWaveParamSet() {
		pl.deleteAllParams();
		pl.addParam("waveform", "sine wave", "char");
		pl.addParam("A", 1.0, "double");
		pl.addParam("f", 1.0, "double");
		pl.addParam("phi", 0.0, "double");
		pl.addParam("toff", 0.0, "double");
		pl.addParam("fs", 1, "double");
		pl.addParam("nsecs", 1, "double");
		// All waveform sets default t0 to the Unix epoch start.
		pl.addParam("t0", "1970-01-01 00:00:00.000", "char");
		pl.addParam("Xunits", "s", "char");
		pl.addParam("Yunits", "", "char");
	}

	/**
	 * Set the parameters for a noise generator in the Plist
	 */
	private void setNoiseParamSet() {
		pl.deleteAllParams();
		pl.addParam("waveform", "noise", "char");
		pl.addParam("type", "normal", "char");
		pl.addParam("sigma", 1.0, "double");
		pl.addParam("fs", 1, "double");
		pl.addParam("nsecs", 1, "double");
		pl.addParam("t0", "1970-01-01 00:00:00.000", "char");
		pl.addParam("Xunits", "s", "char");
		pl.addParam("Yunits", "", "char");
	}

	/**
	 * Set the parameters for a chirp in the Plist
	 */
	private void setChirpParamSet() {
		pl.deleteAllParams();
		pl.addParam("waveform", "chirp", "char");
		pl.addParam("f0", 0.0, "double");
		pl.addParam("f1", 1.0, "double");
		pl.addParam("t1", 1.0, "double");
		pl.addParam("fs", 1, "double");
		pl.addParam("nsecs", 1, "double");
		pl.addParam("t0", "1970-01-01 00:00:00.000", "char");
		pl.addParam("Xunits", "s", "char");
		pl.addParam("Yunits", "", "char");

	}

	/**
	 * Set the parameters for a gaussian pulse in the Plist
	 */
	private void setGaussParamSet() {
		pl.deleteAllParams();
		pl.addParam("waveform", "gaussian pulse", "char");
		pl.addParam("f0", 1.0, "double");
		pl.addParam("bw", 0.5, "double");
		pl.addParam("fs", 1, "double");
		pl.addParam("nsecs", 1, "double");
		pl.addParam("t0", "1970-01-01 00:00:00.000", "char");
		pl.addParam("Xunits", "s", "char");
		pl.addParam("Yunits", "", "char");
	}

	/**
	 * Set the parameters for a square wave in the Plist
	 */
	private void setSquareParamSet() {
		pl.deleteAllParams();
		pl.addParam("waveform", "square wave", "char");
		pl.addParam("f0", 1.0, "double");
		pl.addParam("duty", 50, "double");
		pl.addParam("fs", 1, "double");
		pl.addParam("nsecs", 1, "double");
		pl.addParam("t0", "1970-01-01 00:00:00.000", "char");
		pl.addParam("Xunits", "s", "char");
		pl.addParam("Yunits", "", "char");
	}

	/**
	 * Set the parameters for a sawtooth wave in the Plist
	 */
	private void setSawParamSet() {
		pl.deleteAllParams();
		pl.addParam("waveform", "sawtooth", "char");
		pl.addParam("f0", 1.0, "double");
		pl.addParam("width", 0.5, "double");
		pl.addParam("fs", 1, "double");
		pl.addParam("nsecs", 1, "double");
		pl.addParam("t0", "1970-01-01 00:00:00.000", "char");
		pl.addParam("Xunits", "s", "char");
		pl.addParam("Yunits", "", "char");
	}
	
}
