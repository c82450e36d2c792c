package com.tordario.contactkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The main screen, the screens that open each job, and the resource numbers R.java gives. */
public class ScreensTest extends AppTest {

	@Test
	public void mainScreenOpensImportExportAndBackup() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.btn_contact_import);
		assertTrue(main.isFinishing());
		started(Contact_Import.class);

		main = start(MainActivity.class);
		click(main, R.id.btn_contact_export);
		started(Contact_Export.class);

		main = start(MainActivity.class);
		addContact("Ann", "555", 2);
		click(main, R.id.btn_contact_backup);
		assertEquals("Back up is ready", dialogMessage());
		assertEquals(1, new File(storage, "getcontact").list().length);
	}

	@Test
	public void advancedToggleOffClearsTheField() {
		Advanced advanced = start(Advanced.class, "flag", "all contact");
		ListView list = (ListView) advanced.findViewById(R.id.lv_countries);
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
		click(formate, R.id.lin_vcard_checked);
		click(formate, R.id.btn_contact_formate_stasrt);
		android.content.Intent next = started(Exporting_Start.class);
		assertEquals("Vcard", next.getStringExtra("formate"));
		assertEquals("all contact", next.getStringExtra("flag"));
	}

	@Test
	public void wifiScreenShowsTheAddressAndDisconnects() {
		Contact_Import.ipPort = "http://127.0.0.1:8001";
		WifiPortActivity wifi = start(WifiPortActivity.class);
		assertEquals("http://127.0.0.1:8001", ((TextView) wifi.findViewById(R.id.ipPort)).getText().toString());
		click(wifi, R.id.btnDisconnect);
		assertTrue(wifi.isFinishing());
	}

	@Test
	public void everyDefinedResourceKeepsItsNumber() throws Exception {
		android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				if (field.getType() != int.class)
					continue;
				int found = res.getIdentifier(field.getName(), type.getSimpleName(), "com.tordario.contactkit");
				if (found != 0) {
					assertEquals(type.getSimpleName() + "." + field.getName(), field.getInt(null), found);
					checked++;
				}
			}
		}
		assertTrue(checked > 100);
	}
}
