/*
 * Implements update and serialisation with empty bodies, so updating changes nothing and saving or
 * restoring writes or reads nothing on the stream.
 */
import ca.syberia.naqs.config.SerialInStream;
import ca.syberia.naqs.config.SerialOutStream;
import ca.syberia.naqs.config.Serialisable;
import ca.syberia.naqs.config.UpdateMode;
import ca.syberia.naqs.config.UpdateResult;

/**
 * <p>Description: Configuration for the detection manager; currently holds
 * no settings.
 * </p>
 */

public class DetectionManagerConfig implements Serialisable
{
    public void update( DetectionManagerConfig newConfig, UpdateMode mode, UpdateResult result )
    {
    }

    public void saveGuts( SerialOutStream strm )
    {
    }
    public void restoreGuts( SerialInStream strm )
    {
    }

}
