/*
 * Collects the code ranges and external data files described for a plugin, building a CodeRange or
 * an ExternalDataFile from each set of strings passed in. Files are kept in the order they were
 * added and can be replaced as a whole list; deleteDecryptedFiles walks them all to remove their
 * decrypted copies.
 */
package fi.elratix.plugin;

import android.content.Context;

import java.util.ArrayList;

public class ExternalDataStore {
	private static final boolean DEBUG = false;
	private static final String TAG = "ExternalData";
	ArrayList<CodeRange> codeRanges = new ArrayList<CodeRange>();
	private ArrayList<ExternalDataFile> files = new ArrayList<ExternalDataFile>();
	long timestamp;

	public ExternalDataStore() {
		super();
	}

	public void addCodeRange(String ean, String prefix, String checkSumType, String range) {
		Logger.debug(DEBUG, TAG, 
				"addCodeRange:\n" +
				"id:" + ean + " prefix:" + prefix + " start:" + checkSumType + " end: " + range);
		CodeRange cr = new CodeRange(ean, prefix, checkSumType, range);
		codeRanges.add(cr);
	}

	public void addFile(String contentName, String contentType, String appName, String encrypted, int contentSize, String target) {

		Logger.debug(DEBUG, TAG,
			"addFile:\n" +
			"id:" + contentName + " mime:" + contentType + " encrypted: " + encrypted);
		
		// appName is stored as the file's content format.
		ExternalDataFile f = new ExternalDataFile(contentName, contentType, appName, encrypted, contentSize, target);
		files.add(f);
	}

	public void deleteDecryptedFiles(Context context) {
		for (ExternalDataFile file : files) {
			// Each file's failure is caught on its own, so one PluginException does not stop the
			// cleanup of the remaining files.
			try {
				file.deleteDecryptedFile(context);
			} catch (PluginException pe) {
				Logger.debug(DEBUG, TAG, "deleteDeCryptedFiles "  + file.getId() + " catch: " + pe.getMessage());
			}
		}
	}

	public ArrayList<ExternalDataFile> getFiles() {
		// Returns the live list, so changes made by callers affect this store.
		return files;
	}

	public void setFiles(ArrayList<ExternalDataFile> newFiles) {
		Logger.debug(DEBUG, TAG, "setting " + newFiles.size() + " items to files");
		files = newFiles;
	}
}
