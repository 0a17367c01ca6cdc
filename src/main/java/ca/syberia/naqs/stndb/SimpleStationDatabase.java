/*
 * Reads a sectioned text configuration through SimpleParser into keyed tables for the network,
 * sensors, channel, serial and instrument prototypes, stations, instruments, channels, detector
 * types and triggers, and answers the StationDatabase queries from them. load reads a Network
 * section first and then passes each later section header to a loader. Order in the file matters:
 * Channel and SerialChannel sections attach to the most recent Station and Instrument, prototypes
 * and sensors must come before the entries that name them, and triggers must follow their channel
 * and detector type. A duplicate in any table aborts the load with the parser's IOException.
 */
package ca.syberia.naqs.stndb;

import ca.syberia.msg.CalibrationInfo;
import ca.syberia.msg.CalibrationInfoTable;
import ca.syberia.msg.ChannelList;
import ca.syberia.util.SimpleParser;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class SimpleStationDatabase implements StationDatabase {

    /**
     * Stays null until load reads the Network section, and getNetworkTag falls back to a fixed tag
     * while it is null.
     */
    private NetConfig network = null;
    /**
     * The tables are never cleared, so calling load a second time adds to what is already there,
     * and any repeated entry then fails as a duplicate.
     */
    private SensorTable sensors = new SensorTable();
    private ChannelTypeTable channelTypes = new ChannelTypeTable();
    private SerialTypeTable serialTypes = new SerialTypeTable();
    private InstrumentTypeTable instrumentTypes = new InstrumentTypeTable();
    private StationTable stations = new StationTable();
    private ChannelTable channels = new ChannelTable();
    private InstrumentTable instruments = new InstrumentTable();
    private DetectorTable detectors = new DetectorTable();
    private TriggerTable triggers = new TriggerTable();

    /**
     * Leaves every table empty and network null until load is called.
     */
    public SimpleStationDatabase() {
    }

    /**
     * Loads at once, so any parse or duplicate error escapes from the constructor as an
     * IOException.
     */
    public SimpleStationDatabase(String name) throws IOException {
        load(name);
    }

    public void load(String name) throws IOException {
        SimpleParser input = new SimpleParser(name);
        // These hold the current context: each Channel, SerialChannel and Instrument section binds
        // to the last Station read, and each channel also binds to the last Instrument read.
        StationConfig station = null;
        InstrumentConfig instrument = null;
        // The network is read before the loop, so every StationConfig built later can take it from
        // the network field.
        input.getHeader("Network");
        network = loadNetwork(input);
        String line;
        // getHeader returning null ends the loop, and every header must match one of the branches
        // below.
        while ((line = input.getHeader()) != null) {
            if (line.equals("ChannelPrototype")) {
                ChannelPrototype cp = loadChannelType(input);
                if (channelTypes.contains(cp))
                    throw input.IOX("Duplicate channel prototype:" + cp.getTypeName());
                channelTypes.add(cp);
            } else if (line.equals("Channel")) {
                // loadChannel throws if no Station or no Instrument has been read yet.
                ChannelConfig channel = loadChannel(input, station, instrument);
                if (channels.contains(channel))
                    throw input.IOX("Duplicate channel name or key");
                channels.add(channel);
            } else if (line.equals("SerialChannelPrototype")) {
                SerialChannelPrototype scp = loadSerialType(input);
                if (serialTypes.contains(scp))
                    throw input.IOX("Duplicate serial channel prototype:" + scp.getTypeName());
                serialTypes.add(scp);
            } else if (line.equals("SerialChannel")) {
                SerialChannelConfig channel = loadSerialChannel(input, station, instrument);
                if (channels.contains(channel))
                    throw input.IOX("Duplicate channel name or key");
                channels.add(channel);
            } else if (line.equals("InstrumentPrototype")) {
                InstrumentPrototype ip = loadInstrumentType(input);
                if (instrumentTypes.contains(ip))
                    throw input.IOX("Duplicate instrument prototype:" + ip.getTypeName());
                instrumentTypes.add(ip);
            } else if (line.equals("Instrument")) {
                if (station == null)
                    throw input.IOX("Station undefined for instrument");
                // The instrument becomes current even when its Soh channel name is NUL, so later
                // channels still attach to it, but it is not put in the instruments table and gets
                // no Soh channel.
                instrument = loadInstrument(input);
                // A Soh channel name of NUL turns off both the instrument table entry and the
                // derived Soh channel.
                if (!instrument.getSohChannelName().equals("NUL")) {
                    if (instruments.contains(instrument))
                        throw input.IOX("Duplicate Instrument");
                    instruments.add(instrument);
                    // The Soh channel is built from the current station and instrument, and it
                    // shares the channels table with data and serial channels, so a name clash
                    // with either of those is reported here.
                    ChannelConfig channel = createSohChannel(station, instrument);
                    if (channels.contains(channel))
                        throw input.IOX("Duplicate Soh channel name");
                    channels.add(channel);
                }
            } else if (line.equals("Sensor")) {
                SensorConfig sensor = loadSensor(input);
                if (sensors.contains(sensor))
                    throw input.IOX("Duplicate Sensor type:" + sensor.getTypeName());
                sensors.add(sensor);
            } else if (line.equals("Station")) {
                // StationTable keys on the upper-cased name after StationConfig has cut it to five
                // characters, so ABCDEF and abcdeg both become ABCDE and ABCDE, which clash as
                // duplicates.
                station = loadStation(input);
                if (stations.contains(station))
                    throw input.IOX("Duplicate Station name");
                stations.add(station);
                // Clearing the instrument stops channels of a new station from binding to the
                // previous station's instrument until an Instrument section follows.
                instrument = null;
            } else if (line.equals("DetectorType")) {
                DetectorType detector = loadDetector(input);
                if (detectors.contains(detector))
                    throw input.IOX("Duplicate detector type");
                detectors.add(detector);
            } else if (line.equals("Trigger")) {
                TriggerConfig trigger = loadTrigger(input);
                if (triggers.contains(trigger))
                    throw input.IOX("Duplicate trigger");
                triggers.add(trigger);
            } else
                throw input.IOX("Unexpected section header: " + line);
        }
        input.close();
    }

    /**
     * Java evaluates arguments from left to right, so Name must come before NaqsID in the file;
     * every loader below also reads keywords in the order of its constructor arguments.
     */
    public NetConfig loadNetwork(SimpleParser input) throws IOException {
        return new NetConfig(input.readString("Name"),
                              input.readString("NaqsID"));
    }

    /**
     * Reads Name, Component and Sensor, then the remaining fields in argument order, from Azimuth
     * through ResponseFile. The Sensor section must already have been loaded.
     */
    private ChannelPrototype loadChannelType(SimpleParser input,
                                             String typeName)
                                             throws IOException {
        String channelName = input.readString("Name");
        int component = input.readInt("Component");
        String sensorType = input.readString("Sensor");
        SensorConfig sensor = sensors.get(sensorType);
        if (sensor == null)
            throw input.IOX("Undefined sensor type:" + sensorType);
        return new ChannelPrototype(typeName,
                                     channelName,
                                     component,
                                     sensor,
                                     input.readDouble("Azimuth"),
                                     input.readDouble("Dip"),
                                     input.readDouble("Depth"),
                                     input.readInt("BundlesPerPacket"),
                                     input.readInt("RingBufferSize"),
                                     input.readString("RingBufferPath"),
                                     input.readString("ResponseFile"));
    }

    /**
     * A prototype section starts with a TypeName line. Inline channel definitions call the
     * two-argument form with the name none instead, and that prototype is never added to
     * channelTypes.
     */
    private ChannelPrototype loadChannelType(SimpleParser input)
                                             throws IOException {
        return loadChannelType(input, input.readString("TypeName"));
    }

    /**
     * All six fields after the type name are required, in the order Name, Description, Port,
     * BytesPerPacket, RingBufferSize, RingBufferPath.
     */
    private SerialChannelPrototype loadSerialType(SimpleParser input,
                                                String typeName)
                                                throws IOException {
        return new SerialChannelPrototype(typeName,
                                           input.readString("Name"),
                                           input.readString("Description"),
                                           input.readInt("Port"),
                                           input.readInt("BytesPerPacket"),
                                           input.readInt("RingBufferSize"),
                                           input.readString("RingBufferPath"));
    }

    private SerialChannelPrototype loadSerialType(SimpleParser input)
                                                throws IOException {
        return loadSerialType(input, input.readString("TypeName"));
    }

    /**
     * Each optional override is read only if it is the next line, so overrides must appear in the
     * order checked here; an override out of order is not read by this method. With doAll false,
     * only the sensitivity and calibration-coil overrides are checked.
     */
    private void customizeChannel(SimpleParser input,
                                  DataChannelConfig channel,
                                  boolean doAll)
                                  throws IOException {
        if (doAll) {
            if (input.isNextLineParam("Azimuth"))
                channel.setAzimuth(input.readDouble("Azimuth"));
            if (input.isNextLineParam("Dip"))
                channel.setDip(input.readDouble("Dip"));
            if (input.isNextLineParam("Depth"))
                channel.setDepth(input.readDouble("Depth"));
            if (input.isNextLineParam("RingBufferSize"))
                channel.setRingBufferSize(input.readInt("RingBufferSize"));
            if (input.isNextLineParam("RingBufferPath"))
                channel.setRingBufferPath(input.readString("RingBufferPath"));
            if (input.isNextLineParam("ResponseFile"))
                 channel.setResponseFile(input.readString("ResponseFile"));
        }
        if (input.isNextLineParam("Sensitivity"))
            channel.setSensitivity(input.readDouble("Sensitivity"));
        if (input.isNextLineParam("SensitivityFreq"))
            channel.setSensitivityFreq(input.readDouble("SensitivityFreq"));
        if (input.isNextLineParam("CalCoilResistance"))
            channel.setCalCoilResistance(input.readDouble("CalCoilResistance"));
        if (input.isNextLineParam("CalCoilConstant"))
            channel.setCalCoilConstant(input.readDouble("CalCoilConstant"));
    }

    /**
     * A channel either names a stored prototype and may then override any field, or defines its
     * own prototype inline and may then override only the sensitivity and calibration-coil values.
     */
    private ChannelConfig loadChannel(SimpleParser input,
                                      StationConfig station,
                                      InstrumentConfig instrument)
                                      throws IOException {
        if (station == null)
            throw input.IOX("Channel defined without station");
        if (instrument == null)
            throw input.IOX("Channel defined without instrument");
        if (input.isNextLineParam("Prototype")) {
            String prototypeName = input.readString("Prototype");
            ChannelPrototype cp = channelTypes.get(prototypeName);
            if (cp == null)
                throw input.IOX(
                        "Undefined channel prototype " + prototypeName);
            DataChannelConfig chan = new DataChannelConfig(
                                                station,
                                                instrument,
                                                cp);
            // doAll is true because prototype values such as Azimuth or RingBufferPath may differ
            // from one channel to the next.
            customizeChannel(input, chan,  true);
            return chan;
        } else if (input.isNextLineParam("Name")) {
            ChannelPrototype cp = loadChannelType(input, "none");
            DataChannelConfig chan = new DataChannelConfig(
                                                station,
                                                instrument,
                                                cp);
            // doAll is false because orientation, buffer and response fields were just read in
            // full by loadChannelType.
            customizeChannel(input, chan, false);
            return chan;
        } else
            throw input.IOX("expected Prototype or Name, got "
                            + input.peekLine());
    }

    /**
     * Declares IOException only because the SohChannelConfig constructor does.
     */
    private ChannelConfig createSohChannel(StationConfig station,
                                               InstrumentConfig instrument)
                                               throws IOException {
        return new SohChannelConfig(station, instrument);
    }

    /**
     * Same next-line rule as customizeChannel: the overrides are checked in the order Port,
     * RingBufferSize, RingBufferPath.
     */
    private void customizeSerialChannel(SimpleParser input,
                                        SerialChannelConfig channel)
                                        throws IOException {
        if (input.isNextLineParam("Port"))
            channel.setPort(input.readInt("Port"));
        if (input.isNextLineParam("RingBufferSize"))
            channel.setRingBufferSize(input.readInt("RingBufferSize"));
        if (input.isNextLineParam("RingBufferPath"))
            channel.setRingBufferPath(input.readString("RingBufferPath"));
    }

    private SerialChannelConfig loadSerialChannel(SimpleParser input,
                                        StationConfig station,
                                        InstrumentConfig instrument)
                                        throws IOException {
        if (station == null)
            throw input.IOX("Channel defined without station");
        if (instrument == null)
            throw input.IOX("Channel defined without instrument");
        if (input.isNextLineParam("Prototype")) {
            String prototypeName = input.readString("Prototype");
            SerialChannelPrototype cp = serialTypes.get(prototypeName);
            if (cp == null)
                throw input.IOX(
                        "Undefined channel prototype " + prototypeName);
            SerialChannelConfig chan = new SerialChannelConfig(
                                                station,
                                                instrument,
                                                cp);
            customizeSerialChannel(input, chan);
            return chan;
        } else if (input.isNextLineParam("Name")) {
            // Unlike the data-channel branch, the inline serial form takes no overrides after its
            // fields.
            SerialChannelPrototype cp = loadSerialType(input, "none");
            SerialChannelConfig chan = new SerialChannelConfig(
                                                station,
                                                instrument,
                                                cp);
            return chan;
        } else
            throw input.IOX("expected Prototype or Name, got "
                            + input.peekLine());
    }

    /**
     * The type name and model come in as parameters because inline instruments read Model and
     * SerialNumber before the rest of the prototype fields.
     */
    private InstrumentPrototype loadInstrumentType(SimpleParser input,
                                                   String typeName,
                                                   String model)
                                                   throws IOException  {
        return new InstrumentPrototype(
                              typeName,
                              model,
                              input.readInt("MemoryKB"),
                              input.readInt("SohBundlesPerPacket"),
                              input.readInt("RequestInterval"),
                              input.readString("SohChannelName"),
                              input.readInt("SohBufferSize"),
                              input.readString("SohBufferPath"),
                              input.readString("InetHostName"),
                              input.readInt("InetPort"));
    }

    /**
     * A prototype section starts with the lines TypeName and Model.
     */
    private InstrumentPrototype loadInstrumentType(SimpleParser input)
                                                throws IOException  {
        return loadInstrumentType(
                              input,
                              input.readString("TypeName"),
                              input.readString("Model"));
    }

    /**
     * With doAll false only the InetHost and InetPort overrides are checked, in that order, after
     * any Soh and memory overrides.
     */
    private void customizeInstrument(SimpleParser input,
                                InstrumentConfig inst,
                                boolean doAll)
                                throws IOException {
        if (doAll) {
            if (input.isNextLineParam("MemoryKB"))
                inst.setMemoryKb(input.readInt("MemoryKB"));
            if (input.isNextLineParam("SohBundlesPerPacket"))
                inst.setBundlesPerPacket(input.readInt(
                                              "SohBundlesPerPacket"));
            if (input.isNextLineParam("RequestInterval"))
                inst.setRequestInterval(input.readInt("RequestInterval"));
            if (input.isNextLineParam("SohChannelName"))
                inst.setSohChannelName(input.readString("SohChannelName"));
            if (input.isNextLineParam("SohBufferSize"))
                inst.setSohBufferSize(input.readInt("SohBufferSize"));
            if (input.isNextLineParam("SohBufferPath"))
                inst.setSohBufferPath(input.readString("SohBufferPath"));
        }
        if (input.isNextLineParam("InetHost"))
            inst.setInetHostName(input.readString("InetHost"));
        if (input.isNextLineParam("InetPort"))
            inst.setInetPort(input.readInt("InetPort"));
    }

    /**
     * The Prototype form reads Prototype, SerialNumber and optional overrides. The Model form
     * reads Model, SerialNumber, then every field from MemoryKB to InetPort, and then only network
     * overrides.
     */
    private InstrumentConfig loadInstrument(SimpleParser input)
                          throws IOException {
        if (input.isNextLineParam("Prototype")) {
            String prototypeName = input.readString("Prototype");
            InstrumentPrototype ip = instrumentTypes.get(prototypeName);
            if (ip == null)
                throw input.IOX(
                       "Undefined InstrumentPrototype "
                       + prototypeName);
            // The serial number is required in both forms and always comes right after the
            // Prototype or Model line.
            int sn = input.readInt("SerialNumber");
            InstrumentConfig ic = new InstrumentConfig(ip, sn);
            customizeInstrument(input, ic, true);
            return ic;
        } else if (input.isNextLineParam("Model")) {
            String model = input.readString("Model");
            int sn = input.readInt("SerialNumber");
            InstrumentPrototype ip =
                  loadInstrumentType(input, "none", model);
            InstrumentConfig ic = new InstrumentConfig(ip, sn);
            customizeInstrument(input, ic, false);
            return ic;
        } else
            throw input.IOX("Expecting Prototype or Model, got "
                            + input.peekLine());
    }

    /**
     * The comparison is case-sensitive: the first accepted string gives 0, the second gives 1, and
     * any other value throws with the keyword named in the message.
     */
    private int readCalSource(SimpleParser input, String keyword)
                              throws IOException {
        String source = input.readString(keyword);
        if (source.equals("HRD"))
            return 0;
        if (source.equals("Trident"))
            return 1;
        throw input.IOX(keyword + " must be HRD or Trident");
    }

    private SensorConfig loadSensor(SimpleParser input)
                          throws IOException  {
        // CalSource is the last line of a Sensor section, and it is read through readCalSource, so
        // a bad value fails there.
        return new SensorConfig(
                              input.readString("TypeName"),
                              input.readString("Model"),
                              input.readString("SensitivityUnits"),
                              input.readDouble("Sensitivity"),
                              input.readDouble("SensitivityFreq"),
                              input.readString("CalibrationUnits"),
                              input.readDouble("CalCoilResistance"),
                              input.readDouble("CalCoilConstant"),
                              input.readInt("CalEnable"),
                              input.readInt("CalRelay"),
                              input.readInt("MassCenterEnable"),
                              input.readInt("MassCenterDuration"),
                              readCalSource(input, "CalSource"));
    }

    private StationConfig loadStation(SimpleParser input)
                          throws IOException  {
        // Every station is tied to the network read at the start of load.
        return new StationConfig(
                              input.readString("Name"),
                              input.readString("Description"),
                              input.readDouble("Latitude"),
                              input.readDouble("Longitude"),
                              input.readDouble("Elevation"),
                              network);
    }

    private DetectorType loadDetector(SimpleParser input)
                         throws IOException  {
        // Every field is required, in this order; these values later reach callers through
        // getDetector.
        return new DetectorType(
                              input.readString("Name"),
                              input.readInt("TypeID"),
                              input.readInt("CompletionDelay"),
                              input.readInt("HighPassOrder"),
                              input.readDouble("HighPassCornerHz"),
                              input.readInt("LowPassOrder"),
                              input.readDouble("LowPassCornerHz"),
                              input.readDouble("StaConstant"),
                              input.readDouble("LtaConstant"),
                              input.readDouble("TriggerRatio"),
                              input.readDouble("EarlyReportDelay"));
    }

    /**
     * The detector type is found by name and the channel by dotted name, so both must be defined
     * earlier in the file. TriggerRatio is optional and defaults to 0.0.
     */
    private TriggerConfig loadTrigger(SimpleParser input) throws IOException {
        String type = input.readString("Type");
        DetectorType detector = detectors.get(type);
        if (detector == null)
            throw input.IOX("Undefined trigger type: " + type);
        String chan = input.readString("Channel");
        if (!channels.contains(chan))
            throw input.IOX("Undefined trigger channel: " + chan);
        double ratio = 0.0;
        if (input.isNextLineParam("TriggerRatio"))
            ratio = input.readDouble("TriggerRatio");
        // The key argument is 0 here; getTriggers fills in the real key when it is called.
        return new TriggerConfig(detector, chan, 0, ratio);
    }

    /**
     * Pairs each channel's key with its dotted name, covering data, serial and Soh channels alike.
     */
    public ChannelList getChannelList() {
        ChannelList list = new ChannelList();
        Enumeration e = channels.elements();
        while (e.hasMoreElements()) {
            ChannelConfig chan = (ChannelConfig) e.nextElement();
            list.addElement(chan.getKey(), chan.getDottedName());
        }
        return list;
    }

    /**
     * Soh channels never pass the type test, since SohChannelConfig.getType returns SOH_PACKET.
     */
    public CalibrationInfoTable getCalibrationTable() {
          CalibrationInfoTable calTable =
                      new CalibrationInfoTable();
          Enumeration e = channels.elements();
          while (e.hasMoreElements()) {
              ChannelConfig chan = (ChannelConfig) e.nextElement();
              // only sensor channels (type 1) carry calibration info
              if (chan.getType() == BaseChannelConfig.DATA_PACKET)
                  calTable.add(new CalibrationInfo(
                                             chan.getKey(),
                                             chan.getDottedName(),
                                             chan.getMassCenterEnable(),
                                             chan.getMassCenterDuration(),
                                             chan.getCalEnable(),
                                             chan.getCalRelay(),
                                             chan.getCalibrationUnits(),
                                             chan.getCalCoilResistance(),
                                             chan.getCalCoilConstant(),
                                             chan.getSensorType(),
                                             chan.getCalibrationSource()));
          }
          return calTable;
    }
    /**
     * Looks up channel keys again on every call and writes them into the stored TriggerConfig
     * objects with setKey. Triggers that are dropped stay in the table.
     */
    public Vector getTriggers() {
        Vector validTrigs = new Vector();
        Enumeration e = triggers.elements();
        while (e.hasMoreElements()) {
            TriggerConfig trig = (TriggerConfig) e.nextElement();
            int key = channels.findKeyOf(trig.getDottedName());
            // a key of 0 means the trigger's channel was not found
            if (key != 0) {
                trig.setKey(key);
                validTrigs.addElement(trig);
            }
        }
        return validTrigs;
    }
    /**
     * Looks up by numeric type, while loadTrigger looks up detector types by name.
     */
    public DetectorType getDetector(int type) {
        return detectors.get(type);
    }

    /**
     * The Vector is new, but its elements are the stored StationConfig objects themselves.
     */
    public Vector getStations() {
        Vector cv = new Vector();
        Enumeration e = stations.elements();
        while (e.hasMoreElements()) {
            cv.addElement(e.nextElement());
        }
        return cv;
    }

    public Vector getChannels() {
        Vector cv = new Vector();
        Enumeration e = channels.elements();
        while (e.hasMoreElements()) {
            cv.addElement(e.nextElement());
        }
        return cv;
    }

    public Vector getInstruments() {
        Vector inv = new Vector();
        Enumeration e = instruments.elements();
        while (e.hasMoreElements()) {
            inv.addElement(e.nextElement());
        }
        return inv;
    }

    /**
     * The network ID is padded with three spaces and cut to three characters. For example, AB
     * becomes "AB " and ABCD becomes ABC, which gives "AB -" or "ABC-" followed by the NaqsID and
     * a space.
     */
    public String getNetworkTag() {
        if (network != null) {
            String name = network.getNetworkID() + "   ";
            return name.substring(0, 3) + "-" + network.getNaqsID() + " ";
        }
        return "-NAQS-";
    }
}
