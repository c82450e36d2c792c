// Stand-in for a_vcard's VDataBuilder: collects the cards that VCardParser reads.
package a_vcard.android.syncml.pim;

import java.util.ArrayList;
import java.util.List;

public class VDataBuilder {
	/** One node per top-level BEGIN:VCARD..END:VCARD, in file order. */
	public List<VNode> vNodeList = new ArrayList<VNode>();
}
