/*
 * Single-method interface for receiving calibration event messages through put().
 */
import ca.syberia.msg.CalibrationEventMessage;

public interface CalibrationEventHandler
{
    public abstract void put (CalibrationEventMessage item);
}
