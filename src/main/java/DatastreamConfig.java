/*
 * Holds the data-stream server settings (port, connection password, connection limit, socket type
 * and two buffer lengths) as parameter objects, each built with a range object. Values arrive in
 * three ways: from a SimpleParser via load, from another instance via update, or from a serialised
 * stream via restoreGuts. They leave through the getters or saveGuts. The range objects are
 * serialised alongside the parameters, so saveGuts and restoreGuts must keep the same interleaved
 * order, or every later field is read from the wrong place.
 */
import ca.syberia.naqs.config.BoolEnum;
import ca.syberia.naqs.config.BoolParam;
import ca.syberia.naqs.config.IntParam;
import ca.syberia.naqs.config.IntRange;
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

public class DatastreamConfig implements Serialisable {

    /**
     * Default port value, kept until a load, update, setter or restore replaces it.
     */
    static final int STREAM_PORT = 28000;

    /**
     * Limits used by the parameters below; bufferRange is shared by both buffer lengths, so
     * changing it affects both.
     */
    private IntRange portRange = new IntRange(10, 32767);
    private StringRange namelen = new StringRange(3, 128);
    private IntRange connRange = new IntRange(0, 20);
    private BoolEnum socketTypes = new BoolEnum("Callback", "Direct");
    private IntRange bufferRange = new IntRange(0, 100);

    /**
     * Each parameter starts at its default: port 28000, password "nmx", five connections, socket
     * type false and both buffer lengths 0.
     */
    private IntParam port = new IntParam("Port", STREAM_PORT, 18, portRange);
    private StringParam password = new StringParam("ConnPW", "nmx", 18, namelen);
    private IntParam maxConn = new IntParam("MaxConn", 5, 18, connRange);
    private BoolParam callbackSocket = new BoolParam("SocketType", false, 18, socketTypes);
    private IntParam dataBufferLength = new IntParam("DataBufferLength", 0, 18, bufferRange);
    private IntParam sohBufferLength = new IntParam("SohBufferLength", 0, 18, bufferRange);

    public void update( DatastreamConfig newConfig, UpdateMode mode, UpdateResult result )
    {
        // Each setting is copied in its own try block, so a rejected value is posted to result and
        // the remaining settings are still tried; a bad port, for example, does not stop the
        // password from updating.
        try {
            port.putValue( newConfig.getPort(), mode );
        } catch (UpdateException ue) {
            result.postException( this, ue );
        }

        try {
            password.putValue( newConfig.getPassword(), mode );
        } catch (UpdateException ue) {
            result.postException( this, ue );
        }

        try {
            maxConn.putValue( newConfig.getMaxConnections(), mode );
        } catch (UpdateException ue) {
            result.postException( this, ue );
        }

        try {
            callbackSocket.putValue( newConfig.useCallbackSocket(), mode);
        } catch (UpdateException ue) {
            result.postException( this, ue );
        }

        try {
            dataBufferLength.putValue( newConfig.getDataBufferLength(), mode);
        } catch (UpdateException ue) {
            result.postException( this, ue );
        }

        try {
            sohBufferLength.putValue( newConfig.getSohBufferLength(), mode );
        } catch (UpdateException ue) {
            result.postException( this, ue );
        }
    }


    /**
     * Getters read the current parameter values and never touch the range objects.
     */
    public int      getPort() { return port.getValue(); }
    public String   getPassword() { return password.getValue(); }
    public int      getMaxConnections() { return maxConn.getValue(); }
    public boolean  useCallbackSocket() { return callbackSocket.getValue(); }
    public int      getSohBufferLength() { return sohBufferLength.getValue(); }
    public int      getDataBufferLength() { return dataBufferLength.getValue(); }

    /* setters for config settings */
    public void setPort(int portVal)                {port.putValue(portVal);}
    public void setPassword(String name)            {password.putValue(name);}
    public void setMaxConnections(int connVal)      {maxConn.putValue(connVal);}
    public void setCallbackSocket(boolean b)        {callbackSocket.putValue(b);}
    /**
     * Takes the socket type as text and passes it to the BoolParam whose labels are "Callback" and
     * "Direct"; load uses this form, while update uses the boolean form.
     */
    public void setSocketType(String s)             {callbackSocket.putValue(s);}
    public void setSohBufferLength(int len)         {sohBufferLength.putValue(len);}
    public void setDataBufferLength(int len)        {dataBufferLength.putValue(len);}

    /**
     * Writes the first four ranges, then the four connection parameters, then bufferRange and the
     * two buffer lengths. restoreGuts reads in exactly this order, so a new field must go at the
     * same position in both methods.
     */
    public void saveGuts( SerialOutStream strm ) throws SerialiseException
    {
        strm.serialiseObject( portRange );
        strm.serialiseObject( namelen );
        strm.serialiseObject( connRange );
        strm.serialiseObject( socketTypes );

        port.saveGuts( strm );
        password.saveGuts( strm );
        maxConn.saveGuts( strm );
        callbackSocket.saveGuts( strm );

        strm.serialiseObject( bufferRange );
        dataBufferLength.saveGuts(strm);
        sohBufferLength.saveGuts( strm );
    }

    public void restoreGuts( SerialInStream strm ) throws SerialiseException
    {
        // Ranges are restored into the existing objects before their parameters, matching the
        // write order in saveGuts.
        strm.deserialiseObject( portRange );
        strm.deserialiseObject( namelen );
        strm.deserialiseObject( connRange );
        strm.deserialiseObject( socketTypes );

        port.restoreGuts( strm );
        password.restoreGuts( strm );
        maxConn.restoreGuts( strm );
        callbackSocket.restoreGuts( strm );

        strm.deserialiseObject( bufferRange );
        dataBufferLength.restoreGuts(strm);
        sohBufferLength.restoreGuts( strm );
    }

	/**
	 * Loads port, password, maxConn, socket type and buffer lengths, either from
	 * a ConnectionManager/StreamManager section pair or from a Datastream section.
	 **/
	public void load( SimpleParser p ) throws IOException
	{
        // Peeking at the next header picks the layout without consuming it; the getHeader call
        // that follows then consumes the ConnectionManager header.
        if (p.isNextLineHeader("ConnectionManager")) {
            p.getHeader("ConnectionManager");
            setPort( p.readInt( "Port") );

            setPassword( p.readString("Password") );
            setMaxConnections( p.readInt("MaxConnections") );
            setSocketType( p.readString("SocketType"));

            // The buffer lengths sit in a separate StreamManager section that must come directly
            // after the connection settings.
            p.getHeader("StreamManager");
            setDataBufferLength( p.readInt("DataBufferLength"));
            setSohBufferLength( p.readInt("SohBufferLength") );
        } else {
            // The single-section layout has no SohBufferLength entry, so that setting keeps its
            // previous value, which is 0 on a fresh instance.
            p.getHeader("Datastream");
            setPort( p.readInt( "Port") );
            setPassword( p.readString("Password") );
            setMaxConnections( p.readInt("MaxConnections") );
            setSocketType( p.readString("SocketType"));
            setDataBufferLength( p.readInt("DataBufferLength"));
        }
    }

}
