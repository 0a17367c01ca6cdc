/*
 * Turns log packets into local log reports and ignores every other packet. A numeric severity
 * outside 0 through Log.FATAL is recovered by matching the severity character against the labels.
 * If none match, the out-of-range value is passed on. Seconds are scaled to milliseconds for the
 * report.
 */
import ca.syberia.packet.LogPacket;
import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.NmxPacketHandler;
import ca.syberia.util.Log;

public class RemoteLogger implements NmxPacketHandler
{
	public void put( NmxPacket packet )
	{
		if ( packet instanceof LogPacket )
		{
			LogPacket logPacket = (LogPacket)packet;
			int severity = logPacket.getSeverity();
			if ( severity < 0 || severity > Log.FATAL )
			{
				char severityChar = logPacket.getSeverityChar();
				for ( int inx = 0; inx <= Log.FATAL; ++inx )
				{
					if ( severityChar == Log.severityLabel[inx] )
					{
						severity = inx;
						break;
					}
				}
			}

			Log.report( severity,
				logPacket.getLongSeconds()*1000,
				logPacket.getInstrumentName(),
				logPacket.getMessage() );
		}
	}
}
