/*
 * Checks FirTable's decimation stages from 100 to 20 samples/s and runs the first stage through a
 * NaqsFirFilter. The first method multiplies the stages' decimation factors, which must come to
 * 100 / 20 = 5, and expects a FilterException for 30, of which 100 is no whole multiple. The
 * second feeds three seconds of a constant 1000 and expects each output second to hold 20 samples
 * that still equal 1000.
 */
import ca.syberia.acq.fir.FilterException;
import ca.syberia.acq.fir.FirCoeffs;
import ca.syberia.acq.fir.FirStage;
import ca.syberia.acq.fir.FirTable;
import ca.syberia.packet.DecompDataHandler;
import ca.syberia.packet.DecompDataPacket;

import java.util.Arrays;
import java.util.Vector;

import junit.framework.TestCase;

/**
 * Job 8 (decompressed and resampled time series): FirTable gives the
 * decimation stages and NaqsFirFilter filters and decimates with them.
 */
public class FirTest extends TestCase
{
    public void testStagesDecimateToTheRateAskedForOnly() throws Exception
    {
        FirCoeffs coeffs = new FirTable().getFirCoeffs(100, 20);
        int decimation = 1;
        for (int i = 0; i < coeffs.getNumStages(); i++) {
            // The product of all stage factors is the total rate reduction.
            decimation *= coeffs.getStage(i).getDecimation();
        }
        assertEquals(5, decimation);
        try {
            new FirTable().getFirCoeffs(100, 30);
            fail("100 to 30 samples/s accepted");
        }
        catch (FilterException expected) {
        }
    }

    public void testConstantStaysConstantAtLowerRate() throws Exception
    {
        final Vector out = new Vector();
        DecompDataHandler collector = new DecompDataHandler() {
            public void put(DecompDataPacket packet) { out.addElement(packet); }
        };
        FirStage stage = new FirTable().getFirCoeffs(100, 20).getStage(0);
        NaqsFirFilter filter = new NaqsFirFilter(7, collector, stage.getStageCoeffs(),
                                                 stage.getDecimation(), 1, 100);
        int[] second = new int[100];
        Arrays.fill(second, 1000);
        for (int i = 0; i < 3; i++) {
            // Start times 1000, 1001 and 1002 s follow on with no gap, one second of 100 samples
            // each.
            filter.put(new DecompDataPacket(7, 1000.0 + i, 100, second));
        }
        // One output packet is expected for each input packet, the first included.
        assertEquals(3, out.size());
        for (int i = 0; i < 3; i++) {
            DecompDataPacket packet = (DecompDataPacket)out.elementAt(i);
            assertEquals(20, packet.getSampleRate());
            assertEquals(20, packet.getNumSamples());
            for (int j = 0; j < 20; j++) {
                // An exact match: the filter must pass a constant through at unit gain with no
                // rounding drift.
                assertEquals(1000, packet.getSamples()[j]);
            }
        }
    }
}
