/*
 * Drives the app's screens under Robolectric through AppTest's start, click and started helpers,
 * and checks what each screen hands on: the activity a button starts, the extras it carries, and
 * the static Constant lists that the Advanced toggles change. The last test checks every R field
 * against the identifier the resources resolve at runtime.
 */
package com.tordario.contactkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The main screen, Advanced, the format choice, and the resource numbers R.java gives (backup: ExportTest, Wi-Fi screen: ImportTest). */
public class ScreensTest extends AppTest {

	@Test
	public void mainScreenOpensImportAndExport() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.btn_contact_import);
		assertTrue(main.isFinishing());
		started(Contact_Import.class);

		// Import finished the first MainActivity, as asserted above, so a new one is started to
		// try the export button.
		main = start(MainActivity.class);
		click(main, R.id.btn_contact_export);
		started(Contact_Export.class);
	}

	@Test
	public void advancedToggleOffClearsTheField() {
		Advanced advanced = start(Advanced.class, "flag", "all contact");
		ListView list = (ListView) advanced.findViewById(R.id.lv_countries);
		// The row is built from the adapter for position 2, which is the index the asserts then
		// read from Constant.onOff.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("Street", ((TextView) row.findViewById(R.id.tv_item)).getText());
		((ToggleButton) row.findViewById(R.id.tgl_status)).performClick();
		assertFalse(Constant.onOff[2]);
		assertFalse(Constant.field_list.contains("Street"));
		assertEquals(10, Constant.field_list.size());

		click(advanced, R.id.btn_done);
		assertEquals("all contact", started(Contact_Export.class).getStringExtra("flag"));
	}

	@Test
	public void formatScreenStartsTheExportWithTheChosenFormat() {
		Contact_Formate formate = start(Contact_Formate.class, "flag", "all contact");
		// The vCard option is ticked before starting, so the next screen gets the format "Vcard"
		// along with the flag that was passed in.
		click(formate, R.id.lin_vcard_checked);
		click(formate, R.id.btn_contact_formate_stasrt);
		android.content.Intent next = started(Exporting_Start.class);
		assertEquals("Vcard", next.getStringExtra("formate"));
		assertEquals("all contact", next.getStringExtra("flag"));
	}

	@Test
	public void everyDefinedResourceKeepsItsNumber() throws Exception {
		android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				if (field.getType() != int.class)
					continue;
				// getIdentifier gives 0 for a name the resources do not define, and such fields
				// are skipped rather than failed.
				int found = res.getIdentifier(field.getName(), type.getSimpleName(), "com.tordario.contactkit");
				if (found != 0) {
					assertEquals(type.getSimpleName() + "." + field.getName(), field.getInt(null), found);
					checked++;
				}
			}
		}
		// This fails the test if reflection found almost no R fields, which would make the loop
		// prove nothing.
		assertTrue(checked > 100);
	}
}
