// Stand-in for a_vcard's VCardParser: hands the parsing on to vinnie's VObjectReader.
package a_vcard.android.syncml.pim.vcard;

import a_vcard.android.syncml.pim.PropertyNode;
import a_vcard.android.syncml.pim.VDataBuilder;
import a_vcard.android.syncml.pim.VNode;
import com.github.mangstadt.vinnie.VObjectProperty;
import com.github.mangstadt.vinnie.io.Context;
import com.github.mangstadt.vinnie.io.SyntaxRules;
import com.github.mangstadt.vinnie.io.VObjectDataAdapter;
import com.github.mangstadt.vinnie.io.VObjectReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VCardParser {

	/**
	 * Appends one VNode per top-level vCard in data to builder.vNodeList.
	 * Returns false when data holds no vCard at all.
	 */
	public boolean parse(String data, String charset, final VDataBuilder builder)
			throws VCardException, IOException {
		if (data == null)
			throw new VCardException("No vCard data");
		final int before = builder.vNodeList.size();
		VObjectReader reader = new VObjectReader(new StringReader(data), SyntaxRules.vcard());
		try {
			if (charset != null && Charset.isSupported(charset))
				reader.setDefaultQuotedPrintableCharset(Charset.forName(charset));
			reader.parse(new VObjectDataAdapter() {
				VNode current;

				@Override
				public void onComponentBegin(String name, Context context) {
					if (context.getParentComponents().isEmpty() && "VCARD".equalsIgnoreCase(name)) {
						current = new VNode();
						builder.vNodeList.add(current);
					}
				}

				@Override
				public void onComponentEnd(String name, Context context) {
					if (context.getParentComponents().isEmpty())
						current = null;
				}

				@Override
				public void onProperty(VObjectProperty property, Context context) {
					// Only the card's own lines; lines of nested cards (e.g. AGENT) are skipped.
					if (current == null || context.getParentComponents().size() != 1)
						return;
					current.propList.add(toNode(property));
				}
			});
		} finally {
			reader.close();
		}
		return builder.vNodeList.size() > before;
	}

	private static PropertyNode toNode(VObjectProperty property) {
		PropertyNode node = new PropertyNode();
		node.propName = property.getName().toUpperCase(Locale.ROOT);
		node.propValue = property.getValue();
		for (Map.Entry<String, List<String>> param : property.getParameters()) {
			// vCard 2.1 bare parameters (TEL;CELL:) come with a null name and count as TYPE.
			String key = param.getKey();
			if (key != null && !key.equalsIgnoreCase("TYPE"))
				continue;
			for (String value : param.getValue()) {
				if (value != null && !isEncoding(value))
					node.paramMap_TYPE.add(value.toUpperCase(Locale.ROOT));
			}
		}
		return node;
	}

	private static boolean isEncoding(String value) {
		return value.equalsIgnoreCase("QUOTED-PRINTABLE") || value.equalsIgnoreCase("BASE64")
				|| value.equalsIgnoreCase("8BIT") || value.equalsIgnoreCase("7BIT");
	}
}
