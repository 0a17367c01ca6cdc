/*
 * JUnit tests for HrdCommandManager, built from a default CalibratorConfig and a station database
 * read from Naqs.stn. setUp connects the manager to a stub command handler, through
 * HrdCommandConnector, and to a stub subscriber. Each stub keeps only the last packet it received,
 * so tests send a message and then inspect the latest reply or command. Tests whose commands carry
 * the password "calpass" first call testUpdate to install it. The tests assume the database holds
 * stations STN01 and STN02 with BHZ and BHN channels.
 */
import ca.syberia.msg.CalibrationCommand;
import ca.syberia.msg.CalibrationEventMessage;
import ca.syberia.msg.CalibrationInfo;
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
import ca.syberia.naqs.stndb.SimpleStationDatabase;
import ca.syberia.naqs.stndb.StationDatabase;
import ca.syberia.packet.CalibrationCommandPacket;
import ca.syberia.packet.ChannelKey;
import ca.syberia.packet.HrdCalPacket;
import ca.syberia.packet.HrdCommandConnector;
import ca.syberia.packet.HrdCommandHandler;
import ca.syberia.packet.HrdCommandPacket;
import ca.syberia.packet.Packable;
import ca.syberia.packet.SWCalibrationCommandPacket;
import ca.syberia.packet.test.NmxPacketMaker;
import ca.syberia.util.Log;
import ca.syberia.util.PrintLog;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class CalibratorTest
    extends TestCase
{
    /**
     * Rebuilt by setUp before every test, so no calibration state carries over between tests.
     */
    SimpleStationDatabase stndb;
    HrdCommandManager calibrator;
    SimpleCommandHandler sch;
    SimpleSubscriber subscriber;

	public CalibratorTest( String name ) {super( name );}

	private static Class suiteClass;

	/**
	 * Loads this class by name once, caches it in suiteClass, and builds a suite of all its test
	 * methods.
	 */
	public static Test Suite() {
		if( suiteClass == null )
			try {suiteClass = Class.forName( "CalibratorTest" );}
	        catch( ClassNotFoundException e )
				{ throw new NoClassDefFoundError( e.getMessage() ); }
 	    return new TestSuite( suiteClass );
	}

	public void setUp(){
		PrintLog log = new PrintLog();
		Log.installLog( log );
		log.setVerbosity( 0 );
		try {
			// Read relative to the working directory; a read failure fails the test at once.
			stndb = new SimpleStationDatabase( "Naqs.stn" );
		}
		catch( IOException e ) {
		    assertTrue( "stndb not created", false );
		}
		calibrator = new HrdCommandManager( new CalibratorConfig() , stndb );
		sch = new SimpleCommandHandler();
		// Command packets the manager emits reach sch through the connector, where tests read
		// them.
		calibrator.setHandler( new HrdCommandConnector( sch ) );
		subscriber = new SimpleSubscriber();
	}
    
	public void testConstructor()
		throws Exception
	{ 
		// A null station database is accepted at construction.
		assertNotNull( "null calibrator on construct",
			new HrdCommandManager( new CalibratorConfig(), null )  );
	}

    
    public void testUpdate()
		throws Exception
	{
		  Log.report( this, 4, 2, "Trying password update" );
		  CalibratorConfig cc = new CalibratorConfig( );
		  cc.setPassword( "calpass" );
		  UpdateResult ur = new UpdateResult( );
		  calibrator.update( cc, new UpdateMode( 1, 18 ), ur );
		  // Success leaves the manager's password as "calpass", which later tests pass in their
		  // commands.
		  assertTrue( "Update did not occur: " + ur.getResult(), ur.isSuccess() );
	}
    
    public void testCalibrateSensorCommandRequest()
		throws Exception
	{
    	Log.report( this, 4, 2, "Trying calibrate (SensorCommandRequest) " );
    	Log.report( this, 4, 2, "Trying calibrate (SensorCommandRequest) " );
		ChannelList chanList = stndb.getChannelList();
		String instrument = "STN01";
		String [] channels = { "BHZ" };
		// The instrument ID is derived from the channel key of STN01.BHZ.
		int instrumentID = ChannelKey.getIDOf( chanList.getKeyOf( instrument + "." + channels[0]) );
    	CalibrationCommandPacket ccp = new SWCalibrationCommandPacket( 
    		(int)(new Date().getTime()/1000), instrumentID, (byte)1, (byte)1,
    		(byte) 1, (byte) 0, (float) 4.0, (float)0, (float)0,
    		(float)0, (float)120.0, "myID", (float)3.0 );
    	// The request carries the calibration packet as raw bytes, addressed by instrument and
    	// channel names.
    	SensorCommandRequest scr = new SensorCommandRequest( "myID", "testuser", 
    	instrument, channels, ccp.toBytes() ); 
    	calibrator.handleMessage( scr, subscriber );
    	Packable p = subscriber.getPacket();
		assertNotNull( "No response sent back to subscriber", p );
		assertTrue( "Response Sent is not calibration result", p instanceof CommandResult );
		String message = ((CommandResult) p).getMessage();
		// Since matches tests the whole string, ".*Error.*" acts as a contains test on a
		// single-line message; the reply is good if it contains neither word.
		boolean calibrationGood = !message.matches( ".*Error.*" ) && !message.matches( ".*Conflict.*" );
		assertTrue( "Response to calibration is error, but should be good: " + message, calibrationGood );
    	
	}
    
    public void testCalibrateCalibrationCommand()
		throws Exception
	{
    	// Sets the password to the "calpass" given to the command below.
    	testUpdate();
		Log.report( this, 4, 2, "Trying calibrate (SensorCommandRequest) " );
		int [] keys = makeKeys( "STN01.BHZ", "STN01.BHN", stndb );
		CalibrationCommand cc = new CalibrationCommand( keys, "calpass", 1.6, 4.5, 10.4 );
		calibrator.handleMessage( cc, subscriber );
		assertNotNull( "No response sent back to subscriber", subscriber.getPacket() );
		assertTrue( "Response Sent is not calibration result", subscriber.getPacket() instanceof CalibrationResult );
		String message = ((CalibrationResult)subscriber.getPacket()).getMessage();
		boolean calibrationGood = !message.matches( ".*Error.*" ) && !message.matches( ".*Conflict.*" );
		assertTrue( "Response to calibration is error, but should be good: " + message, calibrationGood );
		Log.report( this, 4, 2, message );
		// Besides the reply to the subscriber, the manager must have sent an HrdCalPacket to the
		// stub handler.
		assertNotNull( "No Command packet sent", sch.getPacket() );
		assertTrue( "Packet Sent is not calibration command", sch.getPacket() instanceof HrdCalPacket );
		assertNotNull( "No response sent back to subscriber", subscriber.getPacket() );
		assertTrue( "Response Sent is not calibration result", subscriber.getPacket() instanceof CalibrationResult );
	}

    /**
     * Do a mass center calibration via packets
     *
     */
    public void testHandleMassCenterCommmandMessage()
		throws Exception
	{
    	Log.report( this, 4, 2, "Trying handleMessage (mass center)");
		testUpdate();
		int [] keys = makeKeys( "STN02.BHZ", "STN02.BHN", stndb );
		// Uses STN02, keeping this test apart from the STN01 calibrations in other tests.
		MassCenterCommand mcc = new MassCenterCommand( keys, "calpass", 10.0F );
		calibrator.handleMessage( mcc, subscriber );
		assertNotNull( "No response sent back to subscriber", subscriber.getPacket() );
		assertTrue( "Response Sent is not mass center result", subscriber.getPacket() instanceof MassCenterResult );
    }
    
    public void testConflictingHandleMessage()
		throws Exception
	{
    	Log.report( this, 4, 2, "Trying handleMessage (conflict)");
		ChannelList chanList = stndb.getChannelList();
		String instrument = "STN01";
		String [] channels = { "BHZ" };
		int instrumentID = ChannelKey.getIDOf( chanList.getKeyOf( instrument + "." + channels[0]) );
    	CalibrationCommandPacket ccp = new SWCalibrationCommandPacket( 
    		(int)(new Date().getTime()/1000), instrumentID, (byte)1, (byte)1,
    		(byte) 1, (byte) 0, (float) 4.0, (float)0, (float)0,
    		(float)0, (float)120.0, "myID", (float)3.0 );
    	SensorCommandRequest scr = new SensorCommandRequest( "myID", "testuser", 
    	instrument, channels, ccp.toBytes() ); 
    	calibrator.handleMessage( scr, subscriber );
    	// The first request starts a calibration on STN01; clearing both stubs ensures the reply
    	// checked next comes from the repeated request, which must report a conflict.
    	sch.clear();
    	subscriber.clear();
    	
    	calibrator.handleMessage( scr, subscriber );
    	Packable p = subscriber.getPacket();
		assertNotNull( "No response sent back to subscriber", p );
		assertTrue( "Response Sent is not calibration result", p instanceof CommandResult );
		String message = ((CommandResult) p).getMessage();
		assertTrue( "Result should have had instrument conflict: " + message, message.matches( ".*Conflict.*" ) );
		
    }
    
    
    /** An empty mass center set takes a Trident channel of Naqs.stn and its calibration type. */
    public void testEmptyMassCenterSetTakesTridentChannel()
	{
		// The calibration info is looked up in the calibration table by the channel key of
		// STN01.BHZ.
		CalibrationInfo info = stndb.getCalibrationTable().get( stndb.getChannelList().getKeyOf( "STN01.BHZ" ) );
		MassCenterSet set = new MassCenterSet();
		assertTrue( "Empty set refused the channel", set.addChannel( info ) );
		assertEquals( MassCenterSet.TRIDENT_AMPS, set.getCalType() );
	}

    /** A cancel naming a channel without calibration info is refused; cancel all cancels every calibration. */
    public void testCancelUnknownChannelAndCancelAll()
		throws Exception
	{
		String [] bhz = { "BHZ" };
		calibrator.handleMessage( sensorRequest( "cal1", "STN01" ), subscriber );
		calibrator.handleMessage( sensorRequest( "cal2", "STN02" ), subscriber );
		// XYZ has no calibration info, so the reply must start with "Error:".
		calibrator.handleMessage( new CancelCommandRequest( "cal1", "testuser", "STN01", new String[] { "XYZ" }, new byte[0] ), subscriber );
		assertTrue( ((CommandResult) subscriber.getPacket()).getMessage().startsWith( "Error:" ) );
		sch.clear();
		// The request ID "naqsCancelAll" makes this a cancel of every calibration, which also
		// sends a cancel command to the handler.
		calibrator.handleMessage( new CancelCommandRequest( "naqsCancelAll", "testuser", "STN01", bhz, new byte[0] ), subscriber );
		assertEquals( "Calibration Cancelled", ((CommandResult) subscriber.getPacket()).getMessage() );
		assertNotNull( "No cancel sent", sch.getPacket() );
		calibrator.handleMessage( sensorRequest( "cal3", "STN01" ), subscriber );
		calibrator.handleMessage( sensorRequest( "cal4", "STN02" ), subscriber );
		// Only the last reply is kept, so this checks that STN02 no longer conflicts after the
		// cancel-all.
		assertTrue( ((CommandResult) subscriber.getPacket()).getMessage().startsWith( "Calibration command sent." ) );
	}

    /**
     * The id serves both as the request ID and as the ID inside the calibration packet, for BHZ of
     * the given instrument.
     */
    private SensorCommandRequest sensorRequest( String id, String instrument ) {
		int instrumentID = ChannelKey.getIDOf( stndb.getChannelList().getKeyOf( instrument + ".BHZ" ) );
		CalibrationCommandPacket ccp = new SWCalibrationCommandPacket( (int)(new Date().getTime()/1000), instrumentID,
			(byte)1, (byte)1, (byte)1, (byte)0, 4.0f, 0f, 0f, 0f, 120.0f, id, 3.0f );
		return( new SensorCommandRequest( id, "testuser", instrument, new String[] { "BHZ" }, ccp.toBytes() ) );
    }
    
    public void testPut() 
		throws Exception
	{
    	// A local manager with no station database, independent of the one setUp builds.
    	HrdCommandManager calibrator = 
    		new HrdCommandManager( new CalibratorConfig(), null );
    	TestTracker testCalTracker = new TestTracker();
    	calibrator.setCalibrationTracker( testCalTracker );
    	// A plain NMX packet and a log packet without a calibration id tag must not reach the
    	// tracker; only the "started" and "finished" log messages must.
    	calibrator.put( NmxPacketMaker.makeNmxPacket( 1234 ) );
    	waitForPut();
    	assertNull( "Packet should have had no effect", testCalTracker.getPutPacket() );
    	calibrator.put( NmxPacketMaker.makeLogPacket( 1234, "test", 1 ) );
    	waitForPut();
    	assertNull( "Packet should have had no effect", testCalTracker.getPutPacket() );
    	calibrator.put( NmxPacketMaker.makeLogPacket( 1234, "Calibration <id>testPut</id> started.", 1 ) );
    	waitForPut();
    	assertNotNull( "Calibration start should have had effect", testCalTracker.getPutPacket() );
    	// Cleared so the next assertion sees only the event from the "finished" message.
    	testCalTracker.clear();
    	calibrator.put( NmxPacketMaker.makeLogPacket( 1234, "Calibration <id>testPut</id> finished. ", 1 ) );
    	waitForPut();
    	assertNotNull( "Calibration start should have had effect", testCalTracker.getPutPacket() );
	}
    
    /**
     * Nothing in this class calls notify, so this acts as a pause of up to 2000 ms for the manager
     * to handle the packet.
     */
    private synchronized void waitForPut() {try { wait( 2000 );} catch( InterruptedException e ) {} }
	
    /**
     * Returns the keys of two channels, in argument order, looked up in the given database.
     */
    private int [] makeKeys( String chan1, String chan2, StationDatabase _stndb ) {
        ChannelList chanList = _stndb.getChannelList();
        int [] keys = new int[2];
    	keys[0] = chanList.getKeyOf( chan1 );
	    keys[1] = chanList.getKeyOf( chan2 );
        return( keys );
    }
    
    /**
     * Records the last calibration event the manager hands over instead of tracking it.
     */
    private class TestTracker
		extends CalibrationTracker
	{

    	private CalibrationEventMessage putMsg = null;
    	
		TestTracker() {
		}
		
		public void put( CalibrationEventMessage cem ) {putMsg = cem;}
		
		public CalibrationEventMessage getPutPacket() {return( putMsg );}
		
		public void clear() {putMsg = null;}
		
	}
    
    
    /**
     * Keeps only the most recent packet sent; send always reports success, and equality is
     * identity.
     */
    private class SimpleSubscriber
    	implements MsgSubscriber
    {

    	Packable p = null;
    	
    	public SimpleSubscriber() {}
    	
		public int getPort() {return 0;}

		public InetAddress getAddress() {return null;}

		public boolean send( Packable p ) {
			this.p = p;
			return true;
		}

		public void flush() 
		{ 
		}

		public boolean equals( Object obj ) {
			if( obj == this ) return true;
			else return false;
		}
		
		public Packable getPacket() {return p;}
		
		public void clear() {p = null;}
    	
    }
    
    /**
     * Keeps only the last command packet the manager issued, for the tests to inspect.
     */
    private class SimpleCommandHandler
    	implements HrdCommandHandler
	{
    	HrdCommandPacket hcp = null;

    	public SimpleCommandHandler() {}

    	public void put( HrdCommandPacket hcp ) {this.hcp = hcp;}
    	public HrdCommandPacket getPacket() {return( hcp );}
    	public void clear() {hcp = null;}
		
	}

}
