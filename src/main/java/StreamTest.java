import ca.syberia.msg.ChannelList;
import ca.syberia.msg.DataAddRequest;
import ca.syberia.msg.DataRemoveRequest;
import ca.syberia.msg.EventAddRequest;
import ca.syberia.msg.EventRemoveRequest;
import ca.syberia.msg.MsgClient;
import ca.syberia.msg.MsgConsumer;
import ca.syberia.msg.SerialAddRequest;
import ca.syberia.msg.SerialRemoveRequest;
import ca.syberia.msg.SohAddRequest;
import ca.syberia.msg.SohRemoveRequest;
import ca.syberia.msg.TriggerAddRequest;
import ca.syberia.msg.TriggerRemoveRequest;
import ca.syberia.packet.ChannelKey;
import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.Packable;
import ca.syberia.util.ConsoleMonitor;
import ca.syberia.util.NmxDateFormat;
import ca.syberia.util.StringQueue;

import java.io.IOException;
import java.util.Iterator;
import java.util.StringTokenizer;

///////////////////////////////////////////////////////////////////////
/// Test program to verify the functionality of the Naqs datastream
/// service.
///////////////////////////////////////////////////////////////////////
public class StreamTest
{
  private static final String ALL = "all";

  private NmxDateFormat dateFmt = new NmxDateFormat();

  /** list of channels in data stream -- use to verify channel key subscriptions */
  private volatile ChannelList channelList = null;


  /** msgClient helper manager */
  private MsgClient naqsClient;

  /** controls whether app keeps running */
  private boolean stayAlive = true;

  /** async queue to capture users input from console */
  private StringQueue console;

  private int currentChannel = 0;

  /**
   * ctor
   *
   * Constructs an object that manages a connection to a Naqs
   * datastream socket.
   *
   * @param host name of server to connect to
   * @param port port number of datastream connection
   * @throws Exception if initialization problem
   */
  public StreamTest(String host, int port) throws Exception
  {
    // go() reads user commands from this queue with a timeout rather than blocking on standard
    // input.
    this.console = ConsoleMonitor.getInputQueue();

    // create msg client and hook simple consumer up to consume packets
    naqsClient = new MsgClient();
    naqsClient.connectTo(host, port, false);
    MsgConsumer consumer = new SimpleConsumer();
    // The consumer receives every packet, including the channel list that the name-based commands
    // depend on.
    naqsClient.addSubscriber(consumer);
  }


  /**
   * simple consumer class
   *
   * Keeps the channel list when it arrives and displays
   * all other packets on the console.
   *
   */
  public class SimpleConsumer implements MsgConsumer
  {
    /**
     * This runs on whatever thread the client delivers on. channelList is volatile so the console
     * loop sees the latest list without locking.
     */
    public void put(Packable packet)
    {
      // Only the channel list is kept, not printed. Every command that takes a channel name looks
      // its key up here, so until the list arrives those commands fail through
      // assertChannelListExists.
      if (packet instanceof ChannelList)
        channelList = (ChannelList) packet;
      else
        System.out.println("rx " + packet);
    }
  }

  //////////////////////////////////////////////////////////////////////
  // command handlers
  //////////////////////////////////////////////////////////////////////

  /**
   * makeArgs
   *
   * Construct an arg list from console command line.
   *
   * @param input the command line as a String
   * @return command line as array of Strings
   */
  protected String[] makeArgs(String input)
  {
    // A null line gives an empty array. Tokens are split on whitespace, so "addsoh  CH1 5 1" gives
    // {"addsoh", "CH1", "5", "1"}.
    if (input == null)
      return new String[]{};

    StringTokenizer st = new StringTokenizer(input);
    int argc = st.countTokens();
    String[] args = new String[argc];
    for (int ix = 0; ix < argc; ix++)
      args[ix] = st.nextToken();

    return args;
  }


  /**
   * assert channel list exists
   *
   * Verifies that the channel list has been received
   * from the host.
   *
   */
  protected void assertChannelListExists() throws IOException
  {
    if (channelList == null)
      throw new IOException("cannot obtain channel list");
  }

  /**
   * display channel list
   *
   * Lists the contents of the channel list received from the
   * Naqs host.  If a prefix is supplied, just display names
   * starting with that prefix.
   *
   * @param args command line arguments (at least list entered by user)
   * @throws IOException if errors have occurred
   */
  protected void displayChannelList(String[] args) throws IOException
  {
      // if user entered (optional) channel name prefix, us it to
      // limit displayed channel names
      String match = null;
      // args[0] is the command itself, so the optional prefix is args[1]. "list hh" and "list HH"
      // show the same names.
      if (args.length > 1)
        match = args[1].toLowerCase();

      // The check comes after parsing, so a bad prefix is harmless. Listing aborts with an
      // IOException, reported by go(), if no list has arrived.
      assertChannelListExists();  // abort if channel list not yet received

      System.out.println("channel list contains:");
      Iterator iter = channelList.names();
      while (iter.hasNext())
      {
        String channelName = (String) iter.next();
        if (match != null && !(channelName.toLowerCase().startsWith(match)))
          continue;

        int key = channelList.getKeyOf(channelName);
        System.out.println(channelName + " " + ChannelKey.getKeyStringOf(key));
      }
  }

  /**
   * get channel key
   *
   * Obtains the Naqs channel key from the channel name.
   * Returns -1 if that channel's key is not found.
   *
   * @param channelName logical name of channel
   * @return channel key or -1 if not found
   * @throws IOException if the channel list has not been received
   */
  protected int getChannelKey(String channelName) throws IOException
  {
    assertChannelListExists();

    // The name is upper-cased before lookup, so it matches only channel names stored in upper
    // case. This differs from the prefix filter in displayChannelList, which lower-cases both
    // sides.
    return channelList.getKeyOf(channelName.toUpperCase());
  }


  /**
   * add events
   *
   * Starts receiving event packet stream.
   *
   */
  protected void addEvents()
  {
    System.out.println("adding event subscription");
    // Event and trigger requests here carry an empty key array rather than a per-channel key list.
    naqsClient.send(new EventAddRequest(new int[]{}));
  }

  /**
   * remove events
   *
   * Stops receiving event packet stream.
   *
   */
  protected void removeEvents()
  {
    System.out.println("removing event subscription");
    naqsClient.send(new EventRemoveRequest(new int[]{}));
  }

  /**
   * add triggers
   *
   * Starts receiving trigger packet stream.
   *
   */
  protected void addTriggers()
  {
    System.out.println("adding trigger subscription");
    naqsClient.send(new TriggerAddRequest(new int[]{}));
  }

  /**
   * remove triggers
   *
   * Stops receiving trigger packet stream.
   *
   */
  protected void removeTriggers()
  {
    System.out.println("removing trigger subscription");
    naqsClient.send(new TriggerRemoveRequest(new int[]{}));
  }


  /**
   * start SOH subscription
   *
   * Starts sending SOH packets for the specified channel.
   *
   * @param args array of Strings from starting SohAdd command
   */
  protected void addSoh(String[] args) throws IOException
  {
    System.out.println("addSoh");

    // This needs the command plus three parameters, e.g. "addsoh CH1 5 1", and extra tokens are
    // ignored. Any nonzero integer for the last parameter requests buffered values.
    if (args.length > 3)
    {
      // first parameter is the channel name
      // used by subscription request
      String channelName = args[1];

      // get the key from the specified channel name
      int key = getChannelKey(channelName);
      // getKeyOf yields NO_KEY for names absent from the list. The channel type is then checked so
      // a request is only sent for a channel of the matching stream type.
      if (key == ChannelList.NO_KEY)
      {
        System.out.println("channel not found: " + channelName);
        return;
      }

      // generate message if not a state-of-health channel
      if (ChannelKey.getTypeOf(key) != NmxPacket.SOH_TYPE)
      {
        System.out.println("not an SOH channel: " + channelName);
        return;
      }

      // second parameter is the max delay in seconds
      int maxDelay = Integer.parseInt(args[2]);

      // 3rd param is whether to include old values or not
      boolean wantbuff = Integer.parseInt(args[3]) != 0;

      System.out.println("getting soh for " + channelName
                          + " with maxDelay = " + maxDelay
                          + " and buff = " + wantbuff);
      // go get the data
      int[] keys = new int[]{key};
      naqsClient.send( new SohAddRequest(keys, maxDelay, wantbuff));
    }
    else
      System.out.println("usage:  addSoh channelName maxDelay wantsBuff");
  }


  /**
   * remove SOH subscription
   *
   * Removes sending SOH packets for the specified channel.
   *
   * @param args array of Strings from starting SohRm command
   */
  protected void removeSoh(String[] args) throws IOException
  {
    if (args.length > 1)
    {
      // first parameter is the channel name
      // used by subscription request
      String channelName = args[1];

      // get the key from the specified channel name
      int key = getChannelKey(channelName);
      if (key == ChannelList.NO_KEY)
      {
        System.out.println("channel not found: " + channelName);
        return;
      }

      // generate message if not a state-of-health channel
      if (ChannelKey.getTypeOf(key) != NmxPacket.SOH_TYPE)
      {
        System.out.println("not an SOH channel: " + channelName);
        return;
      }

      System.out.println("removing subscription for " + channelName);
      int[] keys = new int[]{key};
      naqsClient.send( new SohRemoveRequest(keys) );
    }
    else
      System.out.println("usage:  rmSoh channelName");
  }


  /**
   * start serial subscription
   *
   * Starts sending serial packets for the specified channel.
   *
   * @param args array of Strings from starting SerialAdd command
   */
  protected void addSerial(String[] args) throws IOException
  {
    if (args.length > 3)
    {
      // first parameter is the channel name
      // used by subscription request
      String channelName = args[1];

      // get the key from the specified channel name
      int key = getChannelKey(channelName);
      if (key == ChannelList.NO_KEY)
      {
        System.out.println("channel not found: " + channelName);
        return;
      }

      // generate message if not a serial channel
      if (ChannelKey.getTypeOf(key) != NmxPacket.SERIAL_TYPE)
      {
        System.out.println("not a serial channel: " + channelName);
        return;
      }

      // second parameter is the max delay in seconds
      int maxDelay = Integer.parseInt(args[2]);

      // 3rd param is whether to include old values or not
      boolean wantbuff = Integer.parseInt(args[3]) != 0;

      System.out.println("getting serial data for " + channelName
                          + " with maxDelay = " + maxDelay
                          + " and buff = " + wantbuff);
      // go get the data
      int[] keys = new int[]{key};
      naqsClient.send( new SerialAddRequest(keys, maxDelay, wantbuff));
    }
    else
      System.out.println("usage:  addSer channelName maxDelay wantsBuff");
  }


  /**
   * remove serial subscription
   *
   * Removes sending serial packets for the specified channel.
   *
   * @param args array of Strings from starting SerialRm command
   */
  protected void removeSerial(String[] args) throws IOException
  {
    if (args.length > 1)
    {
      // first parameter is the channel name
      // used by subscription request
      String channelName = args[1];

      // get the key from the specified channel name
      int key = getChannelKey(channelName);
      if (key == ChannelList.NO_KEY)
      {
        System.out.println("channel not found: " + channelName);
        return;
      }

      // generate message if not a serial channel
      if (ChannelKey.getTypeOf(key) != NmxPacket.SERIAL_TYPE)
      {
        System.out.println("not a serial channel: " + channelName);
        return;
      }

      System.out.println("removing subscription for " + channelName);
      int[] keys = new int[]{key};
      naqsClient.send( new SerialRemoveRequest(keys) );
    }
    else
      System.out.println("usage:  rmSer channelName");
  }


  /**
   * start time series subscription
   *
   * Starts sending time series packets for the specified channel.
   *
   * @param args array of Strings from starting TimeSeriesAdd command
   */
  protected void addTimeSeries(String[] args) throws IOException
  {
    // This needs four parameters after the command: name, maxDelay, format and wantbuff, e.g.
    // "addts CH1 5 0 1".
    if (args.length > 4)
    {
      // first parameter is the channel name
      // used by subscription request
      String channelName = args[1];

      // get the key from the specified channel name
      int key = getChannelKey(channelName);
      if (key == ChannelList.NO_KEY)
      {
        System.out.println("channel not found: " + channelName);
        return;
      }

      // generate message if not a time series channel
      if (ChannelKey.getTypeOf(key) != NmxPacket.DATA_TYPE)
      {
        System.out.println("not a time series channel: " + channelName);
        return;
      }

      // second parameter is the max delay in seconds
      int maxDelay = Integer.parseInt(args[2]);

      // 3rd param is the desired format type
      int format = Integer.parseInt(args[3]);

      // 4th param is whether to include old values or not
      boolean wantbuff = Integer.parseInt(args[4]) != 0;

      System.out.println("getting data for " + channelName
                          + " with maxDelay = " + maxDelay
                          + " format = " + format
                          + " and buff = " + wantbuff);

      // go get the data
      int[] keys = new int[]{key};
      naqsClient.send( new DataAddRequest(keys, maxDelay, format, wantbuff));
    }
    else
      System.out.println("usage:  addts channelName maxDelay format wantsBuff");
  }


  /**
   * remove time series subscription
   *
   * Removes sending time series packets for the specified channel.
   *
   * @param args array of Strings from starting TimeSeriesRm command
   */
  protected void removeTimeSeries(String[] args) throws IOException
  {
    if (args.length > 1)
    {
      // first parameter is the channel name
      // used by subscription request
      String channelName = args[1];

      // get the key from the specified channel name
      int key = getChannelKey(channelName);
      if (key == ChannelList.NO_KEY)
      {
        System.out.println("channel not found: " + channelName);
        return;
      }

      // generate message if not a time series channel
      if (ChannelKey.getTypeOf(key) != NmxPacket.DATA_TYPE)
      {
        System.out.println("not a time series channel: " + channelName);
        return;
      }

      System.out.println("removing subscription for " + channelName);
      int[] keys = new int[]{key};
      naqsClient.send( new DataRemoveRequest(keys) );
    }
    else
      System.out.println("usage:  rmts channelName");
  }



  /**
   * show help screen
   */
  protected void showHelp() throws IOException
  {
      System.out.println("The following commands are supported:");
      System.out.println();
      System.out.println("  list        - get channel list");
      System.out.println();
      System.out.println("  addtrigs    - add trigger subscription");
      System.out.println("  addevent    - add event subscription");
      System.out.println("  addsoh chan - add soh subscription");
      System.out.println("  addser chan - add serial subscription");
      System.out.println("  addts  chan - add data subscription");
      System.out.println();
      System.out.println("  rmtrigs     - remove trigger subscription");
      System.out.println("  rmevent     - remove event subscription");
      System.out.println("  rmsoh chan  - remove soh subscription");
      System.out.println("  rmser chan  - remove serial subscription");
      System.out.println("  rmts  chan  - remove data subscription");
      System.out.println();
      System.out.println("  quit    - quit this program");
  }

  /**
   * process command
   *
   * Process user's command from console.
   *
   * @param args user's command line as list
   */
  protected void processCmd(String[] args) throws IOException
  {
    // args must hold at least one element. go() only calls this with non-blank input, and makeArgs
    // then yields at least one token. Command names are matched case-insensitively.
    String cmd = args[0].toLowerCase();

      if (cmd.equals("list"))                             // get channel list
        displayChannelList(args);
      else if (cmd.equals("addtrigs"))                  // add trigger subscription
        addTriggers();
      else if (cmd.equals("rmtrigs"))                   // remove trigger subscription
        removeTriggers();
      else if (cmd.equals("addevent"))                  // add event subscription
        addEvents();
      else if (cmd.equals("rmevent"))                   // remove event subscription
        removeEvents();

      else if (cmd.equals("addsoh"))                    // add SOH subscription
        addSoh(args);
      else if (cmd.equals("rmsoh"))                     // remove SOH subscription
        removeSoh(args);
      else if (cmd.equals("addser"))                    // add Serial subscription
        addSerial(args);
      else if (cmd.equals("rmser"))                     // remove Serial subscription
        removeSerial(args);

      else if (cmd.equals("addts"))                     // add time series subscription
        addTimeSeries(args);
      else if (cmd.equals("rmts"))                      // remove time series subscription
        removeTimeSeries(args);

      else if (cmd.equals("quit") || cmd.equals("q"))   // quit program
      {
        System.out.println("quitting... goodbye");
        // Clearing the flag ends the loop in go() after this command returns. The prompt is not
        // reprinted.
        stayAlive = false;
      }
      else if (cmd.equals("help") || cmd.equals("h"))   // help
      {
        showHelp();
      }
      else
      {
        System.out.println("unknown command " + cmd);
        System.out.println("type help for help");
      }
  }

  //////////////////////////////////////////////////////////////////////
  // main loop
  //////////////////////////////////////////////////////////////////////

  /**
   * launch
   *
   * Starts the client and processes console commands
   * until the user quits.
   *
   */
  public void go()
  {
    // The flag is reset so a quit from an earlier call does not end this run at once.
    stayAlive = true;
    naqsClient.start();
    System.out.print(">");
    while (stayAlive)
    {
      // An exception from one command is printed and the loop keeps running. Examples are a
      // missing channel list or a non-numeric argument throwing NumberFormatException, in which
      // case nothing is sent. An InterruptedException from the wait is ignored.
      try
      {
        // The queue is polled with a timeout so the loop rechecks stayAlive even when nothing is
        // typed. A null result means no input yet.
        String input = console.get(100);
        if (input != null)
        {
          input = input.trim();   // remove leading and trailing blanks
          if (input.length() > 0)
            processCmd(makeArgs(input));  // process user's command

          // The prompt is reprinted after blank lines too, but not after quit.
          if (stayAlive)
            System.out.print(">");
        }
      }
      catch (InterruptedException e)
      {
      }
      catch (IOException ioe)
      {
        ioe.printStackTrace();
      }
      catch (Exception any)
      {
        any.printStackTrace();
      }
    }
    // The client is stopped only after the loop exits through quit.
    naqsClient.stop();
  }

  //////////////////////////////////////////////////////////////////////
  // main
  //////////////////////////////////////////////////////////////////////

  /**
   * main
   *
   * StreamTest [host [port]]
   *
   * Creates and launches a console application
   * which receives data on it's datastream.
   *
   * @param args user supplied command line arguments
   */
  public static void main(String[] args)
  {
    System.out.println("StreamTest - test program for Naqs Datastream Service");
    System.out.println("copyright (C) Example Corp., 2003");

    String host = "localhost";
    // These defaults apply when host or port is omitted.
    int port = 28100;

    // Any first argument starting with "-" prints usage and exits, so a host name cannot begin
    // with "-".
    if (args.length > 0 && args[0].startsWith("-"))
    {
      System.out.println("usage: StreamTest [host [port]]");
      System.exit(0);
    }

    if (args.length > 0)
      host = args[0];
    // A non-numeric port throws NumberFormatException outside the try block and ends main.
    if (args.length > 1)
      port = Integer.parseInt(args[1]);

    System.out.println("Connecting to " + host + ":" + port);
    StreamTest instance;
    try
    {
      // Connection failures from the constructor and errors escaping go() are both reported here.
      instance = new StreamTest(host, port);
      instance.go();
    }
    catch (Exception any)
    {
      System.out.println("Error initializing application:");
      any.printStackTrace();
    }
  }
}
