package otr;

/**
 * Tlv records are used for passing specially formatted
 * data that is not for normal display (out-of-band data).
 */
public class TlvRecord {

	public final short type;
	public final byte[] value;
	
	/** 
	 * Create a TlvRecord with the provided type and value.
	 */
	public TlvRecord(short type, byte[] value) {
		this.type = type;

		// normally value will not be null, but allow this
		// since it can be used for 0-length tlvs
		if(value == null) {
			value = new byte[0];
		}
		
		this.value = value;
	}
}
