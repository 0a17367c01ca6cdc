import ca.syberia.bundle.EventBundle;
import ca.syberia.bundle.SohBundle;
import ca.syberia.bundle.SohBundleFactory;
import ca.syberia.msg.CalibrationCommand;
import ca.syberia.msg.CalibrationEventMessage;
import ca.syberia.msg.CalibrationInfo;
import ca.syberia.msg.CalibrationInfoTable;
import ca.syberia.msg.CalibrationList;
import ca.syberia.msg.CalibrationResult;
import ca.syberia.msg.CancelCommandRequest;
import ca.syberia.msg.ChannelList;
import ca.syberia.msg.CommandResult;
import ca.syberia.msg.MassCenterCommand;
import ca.syberia.msg.MassCenterResult;
import ca.syberia.msg.MsgSubscriber;
import ca.syberia.msg.SensorCommandRequest;
import ca.syberia.naqs.config.UpdateMode;
import ca.syberia.naqs.config.UpdateResult;
import ca.syberia.naqs.stndb.StationDatabase;
import ca.syberia.packet.CalibrationCommandPacket;
import ca.syberia.packet.CancelCalibrationCommandPacket;
import ca.syberia.packet.ChannelKey;
import ca.syberia.packet.DoDRequestPacket;
import ca.syberia.packet.HrdCalPacket;
import ca.syberia.packet.HrdCommandConnector;
import ca.syberia.packet.HrdCommandHandler;
import ca.syberia.packet.HrdCommandPacket;
import ca.syberia.packet.LogPacket;
import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.NmxPacketHandler;
import ca.syberia.packet.Packable;
import ca.syberia.packet.SohPacket;
import ca.syberia.packet.SohPacketHandler;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Routes client requests to the calibrator connector and feeds calibration log and SOH events to
 * the tracker, which decides whether an instrument is free.
 */
public class HrdCommandManager implements MsgHandler, NmxPacketHandler,
		SohPacketHandler {

	private final static String COMMAND_OK = "OK";

	private CalibratorConfig config;
	private StationDatabase stndb;
	private HrdCommandConnector handler;
	private CalibrationTracker calTracker;

	public HrdCommandManager(CalibratorConfig theConfig,
			StationDatabase theStndb) {
		this.config = theConfig;
		this.stndb = theStndb;
		// The connector is created once; setHandler only replaces the handler inside it, so this
		// reference never changes.
		handler = new HrdCommandConnector(null);
		calTracker = new CalibrationTracker();
	}

	public void update(CalibratorConfig newConfig, UpdateMode mode,
			UpdateResult result) {
		config.update(newConfig, mode, result);
	}

	public void setHandler(HrdCommandHandler newHandler) {
		handler.setHandler(newHandler);
	}

	/**
	 * reassign the calibration tracker.
	 * 
	 * @param _calTracker
	 *            the calibration tracker to use
	 */
	public void setCalibrationTracker(CalibrationTracker _calTracker) {
		// The new tracker replaces the old one outright, so calibrations recorded in the old
		// tracker no longer block instruments or receive events.
		calTracker = _calTracker;
	}

	/**
	 * Decodes the command packet according to its command type byte.
	 * Returns null if the bytes are not a valid packet.
	 */
	private HrdCommandPacket getCommandPacket(byte[] packetBytes) {
		HrdCommandPacket command = null;
		try {
			// Any type byte other than the two known ones is decoded as an HrdCalPacket. Only
			// InvalidInputException becomes null; other exceptions from short or null input
			// propagate.
			if (packetBytes[HrdCommandPacket.COMMAND_TYPE_OFFSET] == CalibrationCommandPacket.COMMAND_TYPE) {
				command = new CalibrationCommandPacket(packetBytes, 0,
						packetBytes.length);
			} else if (packetBytes[HrdCommandPacket.COMMAND_TYPE_OFFSET] == DoDRequestPacket.COMMAND_TYPE) {
				command = new DoDRequestPacket(packetBytes, 0,
						packetBytes.length);
			} else {
				command = new HrdCalPacket(packetBytes, 0, packetBytes.length);
			}
			return command;
		} catch (InvalidInputException iie) {
			return null;
		}
	}

	/*
	 * Handles sensor command requests. These carry channel names rather than
	 * channel keys; the channel names are looked up in the station database
	 * to check which of them are known before the command is sent.
	 */
	private void calibrate(SensorCommandRequest commandRequest,
			MsgSubscriber subscriber) {

		// If it's a cancel command, handle that separately
		if (commandRequest instanceof CancelCommandRequest) {
			cancelCalibration((CancelCommandRequest) commandRequest, subscriber);
			return;
		}

		String instrument = commandRequest.getInstrument();

		// Extract the identifier from the request
		String identifier = commandRequest.getIdentifier();

		// Extract the user name as well
		String username = commandRequest.getUsername();

		// Declare the duration
		float duration = 0.0f;

		// Decode the command packet carried by the request
		HrdCommandPacket command = getCommandPacket(commandRequest
				.getCommandPacketBytes());
		// A DoDRequestPacket falls to the last branch and is refused like an undecodable packet,
		// except that its reply carries a null array instead of an empty one.
		if (command == null) {
			subscriber.send(new CommandResult("Error: Unknown command received.", new boolean[]{}, identifier));
			return;
		} else if (command instanceof CalibrationCommandPacket) {
			duration = ((CalibrationCommandPacket) command).getDuration();
		} else if (command instanceof HrdCalPacket) {
			duration = ((HrdCalPacket) command).getDuration();
		} else {
			subscriber.send(new CommandResult("Error: Unknown command received.", null, identifier));
			return;
		}
		// The lock is taken on the ID inside the packet, while channel names are checked with the
		// request's instrument string.
		int instrumentID = command.getInstrumentID();

		// Get the list of all channel names and their keys from the database
		ChannelList cl = stndb.getChannelList();

		// Grab the list of channels
		int numChannels = commandRequest.getNumChannels();

		// Set up the valid channel boolean array
		boolean[] vc = new boolean[numChannels];

		// Errors start out as the default
		boolean allBad = true;

		// For each channel, see if it exists in the ChannelList
		for (int chani = 0; chani < numChannels; chani++) {
			// Each vc index matches the request's channel index, so the client can tell which
			// names were found.
			String channel = commandRequest.getChannel(chani);
			String name = instrument + "." + channel;
			if (cl.contains(name)) {
				vc[chani] = true;
				allBad = false;
			} else {
				vc[chani] = false;
			}
		}

		// Declare a string to hold the reply message
		String message;

		// Send an error message if no channels were recognized
		if (allBad) {
			// With zero channels in the request, allBad stays true and nothing is sent.
			message = new String("Error: No channels recognized");
		} else {

			// If we can get the lock on this instrument...
			if (calTracker.isInstrumentAvailable(instrumentID)) {

				//set up the calibration tracker with the result
				calTracker.addCalibration(instrumentID, identifier, duration, subscriber);

				// Send along the command
				handler.put(command);

				// Log the calibration
				Log.report(this, 1, Log.INFO, "Username: " + username
						+ ". " + "Calibration sent to " + instrumentID
						+ " from " + subscriber);

				// Create the "command sent" message
				message = new String("Calibration command sent. ");
			} else {

				// Send the "command refused" message
				message = new String(
						"Conflict: Command not sent to instrument "
								+ instrumentID + ". "
								+ "Already under calibration. ");

				// Notify on the log
				Log.report(this, 2, Log.VERBOSE, "Request from "
						+ subscriber + " not completed. " + message);

			}
		}

		// Send the reply
		subscriber.send(new CommandResult(message, vc, identifier));

	}

	/** Cancels a sensor calibration */
	private void cancelCalibration(CancelCommandRequest commandRequest,
			MsgSubscriber subscriber) {
		String identifier = commandRequest.getIdentifier();
		// The reserved identifier "naqsCancelAll" cancels every current calibration instead of
		// one.
		CalibrationList cl = this.calTracker.getCurrentCalibrations();

		// Check whether all calibrations are to be cancelled
		if (identifier.equals("naqsCancelAll")) {
			Log.report(this, 4, Log.INFO, "User "
					+ commandRequest.getUsername()
					+ " cancelling all calibrations");
			CalibrationEventMessage cem;
			int instrumentID;
			// The iterator is copied into a list first so the tracker can drop entries during each
			// cancel without upsetting this loop. Each cancel also sends its own reply to the
			// subscriber.
			ArrayList current = new ArrayList();
			for (Iterator all = cl.messageIterator(); all.hasNext();)
				current.add(all.next());
			Iterator iter = current.iterator();
			while (iter.hasNext()) {
				cem = (CalibrationEventMessage) iter.next();
				instrumentID = cem.getInstrumentID();
				identifier = cem.getIdentifier();
				// The channel key is rebuilt from the instrument ID with subsource 0, and the
				// calibration info for that key picks the cancel packet type.
				if (this.cancelCalibration(identifier, ChannelKey.getKeyOf(
						NmxPacket.DATA_TYPE, 0, instrumentID), subscriber))
					Log.report(this, 5, Log.INFO, "Calibration cancelled: "
							+ identifier + " by: "
							+ commandRequest.getUsername());
			}
			return;
		}

		// An identifier the tracker does not know is ignored and gets no reply. Only the request's
		// first channel is used to find the calibration info.
		if (cl.contains(identifier)) {
			String dotName = commandRequest.getInstrument() + "."
					+ commandRequest.getChannel(0);
			if (this.cancelCalibration(identifier, this.stndb.getChannelList()
					.getKeyOf(dotName), subscriber))
				Log.report(this, 6, Log.INFO, "Calibration cancelled: "
						+ identifier + " by: " + commandRequest.getUsername());
		}
	}

	/** Cancels a calibration using the StationDatabase; false if the channel has no calibration info */
	private boolean cancelCalibration(String identifier, int channelKey,
			MsgSubscriber sub) {
		// Lookup the channel's calibration info
		CalibrationInfoTable cit = this.stndb.getCalibrationTable();
		CalibrationInfo info = cit.get(channelKey);
		// Without calibration info the tracker is left unchanged and no packet is sent.
		if (info == null) {
			sub.send(new CommandResult("Error: No calibration info for channel. Calibration not cancelled.",
					new boolean[] {}, identifier));
			return false;
		}

		// Create the appropriate cancel command based on the calibration source
		HrdCommandPacket cancelPacket;
		// Trident sources get a dedicated cancel packet. Other sources are stopped with an
		// HrdCalPacket that has zero amplitude and zero duration.
		if (info.getCalSource() == CalibrationInfo.TRIDENT_SOURCE) {
			cancelPacket = new CancelCalibrationCommandPacket(
					(int) (System.currentTimeMillis() / 1000), info
							.getInstrumentID(), identifier);
		} else {
			cancelPacket = new HrdCalPacket(
					(int) (System.currentTimeMillis() / 1000) // timestamp
					, info.getInstrumentID() // woodNet id
					, 0 // rel bits
					, 1 // enable bits
					, 1.0f // freq
					, 0.0f // amp
					, 0 // duration
					, 0 // mass centre
					, 0); // cal type
		}

		// Notify the tracker of the cancellation and send the cancel command
		this.calTracker.cancelCalibration(identifier);
		// The tracker forgets the calibration before the cancel goes out, so the instrument counts
		// as free at once.
		this.handler.put(cancelPacket);

		// Send the response to the client
		sub.send(new CommandResult("Calibration Cancelled", new boolean[] {},
				identifier));

		// Notify the log
		Log.report(this, 7, Log.INFO, "Calibration cancelled: "
				+ identifier);
		return true;
	}

	/**
	 * Checks run in order and the first failure is reported. Zero amplitude passes, but frequency
	 * must be above zero and duration at least 1.
	 */
	private String validateCalCommand(CalibrationCommand command) {
		long permission = CalibrationCommand.encode(this.config.getPassword());

		if (permission != command.getPermission())
			return "Invalid password";
		if (command.getChannelCount() < 1)
			return "Channel count < 1";
		if (command.getFrequency() <= 0.0f)
			return "Frequency <= 0";
		if (command.getAmplitude() < 0.0f)
			return "Amplitude < 0";
		if (command.getDuration() < 1.0f)
			return "Duration < 1";
		return COMMAND_OK;
	} // validateCalCommand()

	// ----------------------------------------------------------------------------
	/**
	 * Send a calibration event to the calibrator, collating multiple channels on
	 * the same digitizer into a single command.
	 */
	private void calibrate(CalibrationCommand command, MsgSubscriber subscriber) {
		String packetCheck = validateCalCommand(command);
		// The != compares references, which works only because both validators return the
		// COMMAND_OK constant itself. An equal string built elsewhere would count as an error.
		if (packetCheck != COMMAND_OK) {
			subscriber.send(new CalibrationResult("Error: " + packetCheck));
			Log
					.report(this, 8, 3,
							"Invalid calibration command from " + subscriber
									+ ": " + packetCheck);
			return;
		}
		StringBuffer msgBuffer = new StringBuffer();

		// Channels are grouped by instrument ID so each digitizer gets one command for all its
		// requested channels.
		Hashtable digitizers = new Hashtable();
		CalibrationInfoTable cit = this.stndb.getCalibrationTable();
		int[] channels = command.getChannels();
		for (int inx = 0; inx < channels.length; ++inx) {
			CalibrationInfo info = cit.get(channels[inx]);
			if (info != null) {
				int ID = info.getInstrumentID();
				Integer key = new Integer(ID);
				CalibrationSet set = (CalibrationSet) digitizers.get(key);
				if (set == null) {
					digitizers.put(key, new CalibrationSet(info));
				} else {
					set.addChannel(info);
				}
			} else
				msgBuffer.append("bad channel: " + channels[inx] + "\n");
		}

		float frequency = command.getFrequency();
		float amplitude = command.getAmplitude();
		float duration = command.getDuration();
		// Hashtable order is unspecified, so commands and reply lines need not follow the
		// request's channel order.
		Enumeration e = digitizers.elements();

		while (e.hasMoreElements()) {

			CalibrationSet set = (CalibrationSet) e.nextElement();
			// Amplitude is clipped per digitizer, so different digitizers may get different
			// amplitudes from one request.
			float signalAmp = (float) set.getClippedAmplitude(frequency,
					amplitude);
			int instrumentID = set.getInstrumentID();
			if (this.calTracker.isInstrumentAvailable(instrumentID)) {
				Log.report(this, 9, Log.INFO, "Calibration sent to "
						+ instrumentID + " from " + subscriber);
				msgBuffer.append("Calibration command sent to " + instrumentID
						+ ".\n");
				// The duration is truncated to whole seconds, e.g. 2.9 becomes 2.
				HrdCalPacket hcp = new HrdCalPacket((int) (System
						.currentTimeMillis() / 1000) // timestamp
						, set.getInstrumentID() // woodNet id
						, set.getRelayBits() // rel bits
						, 1 // enable bits
						, frequency // freq
						, signalAmp // amp
						, (int) duration // duration
						, set.getEnableBits() // mass centre
						, set.getCalType()); // cal type
				this.handler.put(hcp);
			} else {
				msgBuffer.append("Conflict: Command not sent to instrument "
						+ instrumentID + ". Already under calibration. \n");
				// The log line holds the whole reply built so far, not just this conflict.
				Log.report(this, 10, Log.VERBOSE, "Request from "
						+ subscriber + " not completed. "
						+ msgBuffer.toString());
			}
		}
		// One reply covers all digitizers. If no channel had calibration info, it holds only the
		// bad-channel lines.
		subscriber.send(new CalibrationResult(msgBuffer.toString()));
		return;
	} // calibrate()

	// ----------------------------------------------------------------------------
	private String validateCenterCommand(MassCenterCommand command) {
		long permission = CalibrationCommand.encode(this.config.getPassword());

		if (permission != command.getPermission())
			return "Invalid password";
		if (command.getChannelCount() < 1)
			return "Channel count < 1";
		if (command.getDuration() < 1.0f)
			return "Duration < 1";
		return COMMAND_OK;
	} // validateCenterCommand()

	// ----------------------------------------------------------------------------
	/**
	 * Send a mass centre event to the calibrator, collating multiple channels
	 * on the same digitizer into a single command.
	 */
	private void massCenter(MassCenterCommand command, MsgSubscriber subscriber) {
		String packetCheck = validateCenterCommand(command);
		if (packetCheck != COMMAND_OK) {
			subscriber
					.send(new MassCenterResult("Error: " + packetCheck));
			Log.report(this, 11, Log.WARNING,
					"Invalid mass center command from " + subscriber + ": "
							+ packetCheck);
			return;
		}

		Hashtable digitizers = new Hashtable();
		CalibrationInfoTable cit = this.stndb.getCalibrationTable();
		int[] channels = command.getChannels();
		int validChannels = 0;
		for (int inx = 0; inx < channels.length; ++inx) {
			CalibrationInfo info = cit.get(channels[inx]);
			if (info != null) {
				++validChannels;
				int ID = info.getInstrumentID();
				Integer key = new Integer(ID);
				MassCenterSet set = (MassCenterSet) digitizers.get(key);
				if (set == null) {
					digitizers.put(key, new MassCenterSet(info));
				} else {
					set.addChannel(info);
				}
			}
		}

		// Mass-center commands skip the tracker's availability check and go out even while an
		// instrument is calibrating.
		Enumeration e = digitizers.elements();
		while (e.hasMoreElements()) {

			MassCenterSet set = (MassCenterSet) e.nextElement();
			// Frequency is fixed at 1.0. Duration is the longest among the digitizer's channels,
			// truncated to whole seconds.
			HrdCalPacket hcp = new HrdCalPacket((int) (System
					.currentTimeMillis() / 1000) // timestamp
					, set.getInstrumentID() // woodNet id
					, set.getRelayBits() // rel bits
					, 1 // enable bits
					, 1.0f // freq
					, set.getAmplitude() // amp
					, (int) set.getDuration() // duration
					, set.getEnableBits() // mass centre
					, set.getCalType()); // cal type

			this.handler.put(hcp);
		}

		String message;
		// Channels without calibration info are left out of the count, e.g. 3 found out of 5 gives
		// "Centered 3 channels out of 5 specified."
		if (validChannels < channels.length)
			message = "Centered " + validChannels + " channels " + "out of "
					+ channels.length + " specified.  ";
		else
			message = "Centered all channels OK";

		Log.report(this, 12, Log.INFO, "Mass-centered "
				+ validChannels + " channels from "
				+ subscriber);
		subscriber.send(new MassCenterResult(message));

	} // massCenter()

	// ----------------------------------------------------------------------------
	private void handleDataOnDemand(DoDRequestPacket pkt) {
		handler.put(pkt);
	}

	// ------------------------------------------------------------------
	public boolean handleMessage(Packable packet, MsgSubscriber subscriber) {
		// True means a reply was sent to the subscriber. A DoDRequestPacket is forwarded but still
		// returns false.
		if (packet instanceof SensorCommandRequest) {
			calibrate((SensorCommandRequest) packet, subscriber);
			return true;
		} else if (packet instanceof CalibrationCommand) {
			calibrate((CalibrationCommand) packet, subscriber);
			return true;
		} else if (packet instanceof MassCenterCommand) {
			massCenter((MassCenterCommand) packet, subscriber);
			return true;
		} else if (packet instanceof DoDRequestPacket) {
			handleDataOnDemand((DoDRequestPacket) packet);
		}
		return false;
	}

	// ------------------------------------------------------------------
	public void put(NmxPacket p) {
		if (p instanceof LogPacket) {
			LogPacket lp = (LogPacket) p;

			// Only log messages containing the word "alibration" are
			// passed on to the calibration tracker.
			if (lp.getMessage().matches(".*alibration.*")) {
				try {
					CalibrationEventMessage calEventMsg = new CalibrationEventMessage(
							lp);
					// Log messages that CalibrationEventMessage cannot parse are dropped silently.
					this.calTracker.put(calEventMsg);
				} catch (InvalidInputException e) {
					// ignored
				}
			}
		}
	}

	// ------------------------------------------------------------------
	public void put(SohPacket packet) {

		// Loop through the SOH packet, looking for calibration events
		for (int i = 0; i < packet.getNumBundles(); i++) {
			SohBundle bundle = SohBundleFactory.createBundle(packet
					.getBundle(i), 0);
			// Bundles the factory cannot decode come back null and are skipped. Only event bundles
			// with cause 4 are treated as calibration events.
			if (bundle != null && bundle.getType() == EventBundle.BUNDLE_TYPE)
				if (((EventBundle) bundle).getCause() == 4) {
					// Triggers 0 to 5 become the include flags for channels 1 to 6. The start time
					// converts seconds to milliseconds.
					this.processCalibrationEvent(packet.getInstrumentID(), packet
							.getInstrumentName(), ((EventBundle) bundle)
							.getTrigger(0) == 1, ((EventBundle) bundle)
							.getTrigger(1) == 1, ((EventBundle) bundle)
							.getTrigger(2) == 1, ((EventBundle) bundle)
							.getTrigger(3) == 1, ((EventBundle) bundle)
							.getTrigger(4) == 1, ((EventBundle) bundle)
							.getTrigger(5) == 1, new Date(
							((EventBundle) bundle).getLongSeconds() * 1000L),
							((EventBundle) bundle).getEndTime());
				}
		}
	}

	// ------------------------------------------------------------------
	private void processCalibrationEvent(int instrumentID,
			String instrumentName, boolean inclChannel1, boolean inclChannel2,
			boolean inclChannel3, boolean inclChannel4, boolean inclChannel5,
			boolean inclChannel6, Date startTime, long duration) {

		// Give up if no identifier can be found
		String identifier = this.calTracker.lookupIdentifier(instrumentID);
		// An event for an instrument with no tracked calibration is only logged, so calibrations
		// started elsewhere do not reach clients.
		if (identifier == null) {
			Log.report(this, 13, Log.VERBOSE,
					"Received calibration event for unlisted calibration: "
							+ ">>> instID: " + instrumentID + ", instName: "
							+ instrumentName + ", startTime: " + startTime
							+ ", duration=" + duration);
			return;
		}

		// Start the calibration
		String startMessage = "Calibration started.";
		CalibrationEventMessage startCem = new CalibrationEventMessage(
				instrumentID, startMessage, identifier);
		startCem.setMsgTime(startTime);
		// Start and finish messages are queued together at once; only their timestamps differ.
		calTracker.put(startCem);

		// Stop the calibration after the duration
		String endMessage = "Calibration finished.";
		// The duration is added as milliseconds, e.g. a start at 1000 ms with duration 5000
		// finishes at 6000 ms.
		Date finishTime = new Date(startTime.getTime() + duration);
		CalibrationEventMessage endCem = new CalibrationEventMessage(
				instrumentID, endMessage, identifier);
		endCem.setMsgTime(finishTime);
		calTracker.put(endCem);

		Log
				.report(this, 14, 0, "Calibration event: "
						+ ">>> instID: " + instrumentID + ", instName: "
						+ instrumentName + ", startTime: " + startTime
						+ ", duration=" + duration);
	}

}
