/**
 * Receives one block of samples with its start time and rate.
 */
public interface DetectorImp
{
    public void process( double startTime, int samples[], int numSamples, int sampleRate );
}
