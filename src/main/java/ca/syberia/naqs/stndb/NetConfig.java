package ca.syberia.naqs.stndb;

//------------------------------class NetConfig --------------------------
public class NetConfig
{
	// attributes
	private String networkID;
	/**
	 * Holds only one character, so the constructor throws if acqID is null or empty.
	 */
	private String naqsID;

	// constructor
	public NetConfig(String netID, String acqID)
	{
		networkID = netID;
		//NaqsID is first character from acqID
		naqsID = acqID.substring(0,1);
	}
	
	public String getNetworkID()
	{
		return networkID;
	}
	
	public String getNaqsID()
	{
		return naqsID;
	}
}
