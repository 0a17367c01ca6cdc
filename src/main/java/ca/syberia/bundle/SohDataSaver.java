package ca.syberia.bundle;

import ca.syberia.packet.SohPacket;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Saver of SOH data given a SOH packet
 */
public class SohDataSaver {
	/**
	 * Maps an Integer key to the open BufferedWriter for that key's CSV file. The key is the
	 * bundle type, or 261 to 264 for RM3 receivers, so each key gets its own file.
	 */
	private HashMap outputStreams;
	private String fileBaseName = "NoName";
	private String dirName;
	private long startTime = 0;
	private long endTime = 0;

	/** Constructor */
	public SohDataSaver(String aDirName, String aFileBaseName)
		throws IOException {
		fileBaseName = aFileBaseName;
		// A null or empty directory name becomes null, so files are opened by relative name in the
		// working directory and no directory is created.
		if ((aDirName == null) || (aDirName.length() == 0))
			dirName = null;
		else
			dirName = aDirName;
		outputStreams = new HashMap();
		SohBundleFactory.init();
		if (!createDirectory())
			throw new IOException("Unable to create directory: " + dirName);
	}

	/** Constructor */
	public SohDataSaver(String aDirName, String aFileBaseName, long start,
		long end) throws IOException {
		this(aDirName, aFileBaseName);
		startTime = start;
		endTime = end;
	}

	/** User friendly way to save an SOH packet */
	public void savePacket(SohPacket sohPacket) throws IOException {
		int numBundles = sohPacket.getNumBundles();
		SohBundle bundle = new SohBundle(SohBundle.PACKET_EOI);
		String instrument = sohPacket.getInstrumentName();
		for (int ix = 0; ix < numBundles; ix++) {
			byte bytes[] = sohPacket.getBundle(ix);
			// The factory result may be null; processBundle ignores null bundles.
			bundle = SohBundleFactory.createBundle(bytes, 0);
			// Type 9 marks the end of the bundles in the packet
			if (bundle.getType() == SohBundle.PACKET_EOI)
				break;
			processBundle(bundle, instrument);
		}
	}

	private void closeOutputStreams() throws IOException {
		// Every writer gets a flush and close attempt even after one fails; only the last
		// IOException is rethrown.
		IOException error = null;
		Collection values = outputStreams.values();
		Iterator iter = values.iterator();
		while (iter.hasNext()) {
			BufferedWriter writer = (BufferedWriter) iter.next();
			try {
				writer.flush();
				writer.close();
			} catch (IOException ex) {
				error = ex;
			}
		}
		if (error != null)
			throw error;
	}

	private void processBundle(SohBundle bundle, String instrument)
		throws IOException {
		if (bundle == null)
			return;
		// The time filter applies only when startTime < endTime, so the default 0/0 saves
		// everything. Both bounds are inclusive.
		if (startTime < endTime) {
			if (bundle.getLongSeconds() < startTime ||
				bundle.getLongSeconds() > endTime)
				return;
		}
		// Type is normally the key
		Integer type = new Integer(bundle.getType());
		// But RM3 bundles are an exception
		if (type.intValue() == RM3RxBundle.BUNDLE_TYPE)
			type = getBundle29Type(bundle);
		// The first bundle for a key opens the file and writes the title line (with the
		// instrument) and the header line.
		BufferedWriter writer =
			(BufferedWriter) outputStreams.get(type);
		String str = "";
		if (writer == null) {
			// Create the output stream
			if (dirName == null) {
				writer = new BufferedWriter(new FileWriter(fileBaseName + "." +
					bundle.getCsvName()));
			} else {
				writer =
					new BufferedWriter(new FileWriter(dirName + "/" +
					fileBaseName + "." + bundle.getCsvName()));
			}
			outputStreams.put(type, writer);
			// New file, so write the title and the headers
			str = bundle.getCsvTitle() + instrument;
			writer.write(str);
			str = "\n" + bundle.getCsvHeader();
			writer.write(str);
		}
		// But always write the data
		str = bundle.getCsvData();
		if (str != null) {
			// Each row starts with a newline, so a file never ends with one. Null data writes
			// nothing.
			str = "\n" + str;
			writer.write(str);
		}
	}

	private boolean createDirectory() {
		if (dirName == null) return true;
		File dir = getDirectory();
		if (dir.exists()) {
			if (!dir.isDirectory())
				return false;
		} else {
			// Returns true even if mkdirs fails; the failure then surfaces as an IOException when
			// the file is opened.
			dir.mkdirs();
		}
		return true;
	}

	/** Return a File object for the directory */
	protected File getDirectory() {
		return new File(dirName);
	}
	
	/** Maps each RM3 receiver to its own output key, defaulting to the first receiver */
	private Integer getBundle29Type(SohBundle bundle) {
		// Reached only for RM3RxBundle.BUNDLE_TYPE. An unrecognised CSV name falls back to 261 and
		// shares the rx1 file.
		RM3RxBundle b = (RM3RxBundle) bundle;
		Integer retInt = null;
		if (b.getCsvName().equalsIgnoreCase("rx1"))
			retInt = new Integer(261);
		else if (b.getCsvName().equalsIgnoreCase("rx2"))
			retInt = new Integer(262);
		else if (b.getCsvName().equalsIgnoreCase("rx3"))
			retInt = new Integer(263);
		else if (b.getCsvName().equalsIgnoreCase("rx4"))
			retInt = new Integer(264);
		if (retInt == null)
			retInt = new Integer(261);
		return retInt;
	}
	
	/** Close the SohDataSaver */
	public void close() throws IOException { closeOutputStreams(); }
	
}
