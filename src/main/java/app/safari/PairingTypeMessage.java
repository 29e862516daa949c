/*
 * Carries a pairing id and a PairingType under the PAIRINGTYPE type; toString prints only the
 * type.
 */
package app.safari;

public class PairingTypeMessage extends Message2 {
	  protected PairingTypeMessage(long pairingId, PairingType pairingType) {
	    super(MessageType.PAIRINGTYPE);
	    this.pairingId = pairingId;
	    this.pairingType = pairingType;
	  }

/**
 * Leaves pairingId at 0 and pairingType null until they are assigned.
 */
public PairingTypeMessage() {
	    super(MessageType.PAIRINGTYPE);
	  }

	  public long pairingId;
	  public PairingType pairingType;

	  public String toString() {
	    return super.describe();
	  }

}
