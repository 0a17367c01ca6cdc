/*
 * Serialisable configuration with no fields: update, saveGuts and restoreGuts all have empty
 * bodies, so nothing is written, restored or changed.
 */
import ca.syberia.naqs.config.SerialInStream;
import ca.syberia.naqs.config.SerialOutStream;
import ca.syberia.naqs.config.Serialisable;
import ca.syberia.naqs.config.UpdateMode;
import ca.syberia.naqs.config.UpdateResult;

public class ArchiveManagerConfig implements Serialisable
{
    public void update (ArchiveManagerConfig newConfig, UpdateMode mode,
                        UpdateResult result)
    {
    }

    public void saveGuts (SerialOutStream strm)
    {
    }

    public void restoreGuts (SerialInStream strm)
    {
    }
}
