import ca.syberia.naqs.config.SerialInStream;
import ca.syberia.naqs.config.SerialOutStream;
import ca.syberia.naqs.config.Serialisable;
import ca.syberia.naqs.config.SerialiseException;
import ca.syberia.naqs.config.StringParam;
import ca.syberia.naqs.config.StringRange;
import ca.syberia.naqs.config.UpdateException;
import ca.syberia.naqs.config.UpdateMode;
import ca.syberia.naqs.config.UpdateResult;
import ca.syberia.util.SimpleParser;

import java.io.IOException;

/**
 * The configuration class for the Calibrator.
 */

public class CalibratorConfig
    implements Serialisable
{
   private StringRange namelen;
   private StringParam password;

    public CalibratorConfig() {
        // Password values are held to lengths 3 to 12 by this range.
        this.namelen = new StringRange( 3, 12 );
        password = new StringParam( "CalPW", "none",
        		18, this.namelen );
    }
    
    /**
     * Update this object with the contents of another object.  Note that
     * only the portion of the second object that effects this object is
     * changed.
     *
     * @param other -- other CalibratorConfig object with contents to be inserted into this object.
     * @param mode  -- update parameters
     * @param result -- result for any changes
     */

    public void update( CalibratorConfig other, UpdateMode mode, UpdateResult result ) {
        try {
        	// Only the password is copied from other; namelen stays as built. A rejected value is
        	// posted to result rather than thrown, so the caller carries on.
        	password.putValue( other.getPassword(), mode );
        }
        catch( UpdateException ue ) {result.postException( this, ue );}
    }
    
    // Serialisable interface

    /**
     * Store the contents of this calibrator configuration object in a
     * serialised format.
     *
     * @param strm -- serialised output stream
     * @exception SerialiseException -- serialisation stream exception
     */

    public void saveGuts( SerialOutStream strm )
        throws SerialiseException
    {
        // The order here sets the serialised layout that restoreGuts reads back.
        strm.serialiseObject( namelen );
        password.saveGuts( strm );
    }

    /**
     * Must read in the same order saveGuts writes, namelen first and then the password, or the
     * stream will not line up.
     */
    public void restoreGuts( SerialInStream strm )
        throws SerialiseException
    {
        strm.deserialiseObject( namelen );
        password.restoreGuts( strm );
    }

    public void load( SimpleParser input )
    	throws IOException
	{
    	// The input must have a Calibrator header before its Password entry.
    	input.getHeader( "Calibrator" );
    	setPassword( input.readString ( "Password" ) );
	}
    
    public String getPassword()
	{
	    return( password.getValue() );
	}

    public void setPassword( String name )
	{
	    this.password.putValue( name );
	}
    
	
}
