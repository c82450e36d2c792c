// Stand-in for a_vcard's PropertyNode: one vCard property line.
package a_vcard.android.syncml.pim;

import java.util.LinkedHashSet;
import java.util.Set;

public class PropertyNode {
	/** Property name in upper case, e.g. "FN", "TEL", "ADR". */
	public String propName;
	/** Raw value after the colon (quoted-printable decoded); ADR keeps its ';' parts. */
	public String propValue;
	/** TYPE values in upper case, including vCard 2.1 bare parameters such as CELL. */
	public Set<String> paramMap_TYPE = new LinkedHashSet<String>();
}
