/*
 * Maps the first byte of a raw record to a registered prototype bundle and asks that prototype to
 * build the concrete bundle. The static block fills a 256-slot table indexed by the unsigned type
 * byte when the class is first initialized. Unregistered types fall back to a plain SohBundle that
 * keeps the raw bytes. getBundleList and createBundle(int) use each prototype's no-argument
 * createBundle to produce blank instances.
 */
package ca.syberia.bundle;

import java.util.ArrayList;

//=============================================================================
//  Generic SOH bundle factory
//	creates instances of SohBundle derived bundles.
//  Works by registering derived bundle classes to the array 'bundles' that are
//  selected based on the bundle type in the first byte of the input buffer.
//
//=============================================================================

public class SohBundleFactory
{
	// Fallback creator for bundle types that have no registered bundle.
	private static final SohBundle prototype = new SohBundle(0);

	/**
	 * Declared before the static block so the array exists when addBundle runs, since static
	 * initializers run in textual order.
	 */
	private static SohBundle[] bundles = new SohBundle[256];

	public static SohBundle createBundle(byte[] buffer, int offset)
	{
		// Masking with 0xff turns a negative byte into an index from 128 to 255; type byte 0xa0
		// reads as -96 but indexes slot 160.
		SohBundle creator = bundles[buffer[offset]&0xff];
		if(creator == null)
			creator = prototype;

		// The prototype's createBundle(byte[], int) copies 17 bytes from offset and throws if
		// fewer remain.
		return creator.createBundle(buffer, offset);
	}

	public static SohBundle createBundle(int type)
	{
		// type must be 0 to 255 or the array access throws; an unregistered type yields a type-0
		// SohBundle.
		SohBundle creator = bundles[type];
		if(creator == null)
			creator = prototype;

		return creator.createBundle();
	}
	
	public static ArrayList getBundleList()
	{
		ArrayList list = new ArrayList();
		// Makes one new instance per registered type, ordered by type value rather than by
		// registration order.
		for(int i=0; i<bundles.length; i++)
		{
			SohBundle bundle = bundles[i];
			if(bundle != null)
				list.add(bundle.createBundle());
		}
		return list;
	}

	/**
	 * Calling this triggers class initialization, which runs the registration block if it has not
	 * run yet.
	 */
	public static void init()
	{
	}

	// This registers the known bundle prototypes to the global table 'bundles'.
	static
	{
		// Each prototype is filed under its own type byte; if two report the same type, the later
		// registration replaces the earlier one.
		addBundle(new VcxoCalibrationBundle());
		addBundle(new MinMax1Bundle());
		addBundle(new MinMax2Bundle());
		addBundle(new LogBundle());
		addBundle(new GpsLocationBundle());
		addBundle(new RockwellGpsSatelliteBundle());

		addBundle(new EventBundle());
		addBundle(new RM3SohBundle());
		addBundle(new RM3RxBundle());

		addBundle(new FastExternalSohBundle());
		addBundle(new SlowExternalSohBundle());

		addBundle(new InstrumentSohBundle());
		
		addBundle(new OrionInternalTemperatureSoh());
		addBundle(new OrionSrcVoltagesSohBoundle());
		addBundle(new OrionPoweringStatusSohBundle());

		addBundle(new GpsTimeQualityBundle());
		addBundle(new GpsSatelliteInformationBundle());
		addBundle(new SerialPortMapBundle());

		addBundle(new TelemetryPacketReaderSohBundle());
		
		addBundle(new SerialPortErrorsBundle());
		addBundle(new RxSlotStateBundle());
		addBundle(new TxSlotErrorBundle());
		addBundle(new RxSlotErrorBundle());
		
		addBundle(new LibraInstrSohBundle());				
		addBundle(new LibraEnvironSohBundle());
		addBundle(new VSatTransmitterBundle());
		addBundle(new VSatReceiverBundle());
        addBundle(new BurstBundle());
        addBundle(new EpochBundle());
        addBundle(new LibraGpsTimeQualityBundle());
        addBundle(new LibraSystemTimeQualityBundle());
        addBundle(new LibraOperationStateBundle());
        addBundle(new LibraSerialDataBytesBundle());
        
        addBundle(new TelemetryPacketSenderSohBundle());
		addBundle(new AuthenticationSohBundle());
		addBundle(new TimeServerInstBundle());
		addBundle(new TimeServerPllBundle());
		addBundle(new TimeServerGpsBundle());
		addBundle(new NmxBusMasterBundle());
		addBundle(new NmxBusRequestBundle());
		addBundle(new NmxBusRxBundle());
        addBundle(new NmxBusTxBundle());
		addBundle(new NmxBusDeviceListBundle());
		addBundle(new TridentPllStatusBundle());
	}

    private static void addBundle(SohBundle bundle)
    {
        // A null bundle is ignored, and & 0xff keeps types above 0x7f within the table.
        if(bundle != null)
            bundles[bundle.getType()&0xff] = bundle;
    }
}
