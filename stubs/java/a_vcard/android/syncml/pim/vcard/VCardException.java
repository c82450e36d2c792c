// Stand-in for a_vcard's VCardException: the text could not be read as vCard.
package a_vcard.android.syncml.pim.vcard;

public class VCardException extends Exception {
	public VCardException(String message) {
		super(message);
	}
}
