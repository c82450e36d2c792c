/*
 * Drives backup and export through the real screens against three provider contacts: Ann with
 * every field, Bob with only a phone, and Cy with an email but no phone. Helpers open the screen
 * the app just started, find the single timestamped output file, and read it back either as
 * comma-joined CSV rows or as text to compare with the provider's own vCards. The tests cover
 * choosing all or ticked contacts, switching a field off, each output format, mail, preview and
 * the exit buttons.
 */
package com.tordario.contactkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import au.com.bytecode.opencsv.CSVReader;

import com.netcomps.oauth_example.OAuthMain;

import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Backup and export (choosing the contacts, fields and format; CSV, vCard, Gmail; mail, preview, done) through the screens, on Ann and Bob (with phones) and Cy (without). */
public class ExportTest extends AppTest {
	/**
	 * Expected CSV rows: id, name, phone, phone type, email, email type, note, address type,
	 * street, city, region, postcode, country, IM, nickname, website, company, title. Cy keeps its
	 * empty phone cells so its email stays in the email column.
	 */
	static final String ANN = "1,Ann,555,Mobile,ann@x.org,Home,hi,Home,1 Main St,Town,ST,12345,Land,annim,Annie,ann.example/me,Acme,Boss";
	static final String BOB = "2,Bob,666,Home", CY = "3,Cy,,,cy@x.org,Home";

	@Before
	public void addContacts() {
		// The tests rely on these getting raw ids 1, 2 and 3 in this order, for vcards and for
		// addData(2, ...).
		long ann = addContact("Ann", "555", 2);
		addData(ann, Email.CONTENT_ITEM_TYPE, "ann@x.org", "1");
		addData(ann, Note.CONTENT_ITEM_TYPE, "hi");
		// Columns: data2=1 is the type (written as Home), data4 the street, data7 the city, data8
		// the region, data9 the postcode and data10 the country.
		addData(ann, StructuredPostal.CONTENT_ITEM_TYPE, null, "1", null, "1 Main St", null, null, "Town", "ST", "12345", "Land");
		addData(ann, Im.CONTENT_ITEM_TYPE, "annim");
		addData(ann, Nickname.CONTENT_ITEM_TYPE, "Annie");
		addData(ann, Website.CONTENT_ITEM_TYPE, "ann.example/me");
		// data1 is the company and data4 the title, which gives Acme and Boss at the end of Ann's
		// row.
		addData(ann, Organization.CONTENT_ITEM_TYPE, "Acme", null, null, "Boss");
		addContact("Bob", "666", 1);
		addData(addContact("Cy", null, 0), Email.CONTENT_ITEM_TYPE, "cy@x.org", "1");
	}

	/** Opens the activity the app started last, with the intent it was started with. */
	static <T extends Activity> T open(Class<T> cls) {
		// started consumes the start, so the next open sees the one after it.
		T activity = Robolectric.buildActivity(cls, started(cls)).setup().get();
		settle();
		return activity;
	}

	static Exporting_Start export(String formate, String flag) {
		Exporting_Start start = start(Exporting_Start.class, "formate", formate, "flag", flag);
		click(start, R.id.start);
		return start;
	}

	/** The one file in getcontact/ whose name starts with prefix, checked to end in the date. */
	File only(String prefix) {
		File[] files = getcontact.listFiles((dir, name) -> name.startsWith(prefix));
		assertEquals(1, files.length);
		// The name must be the prefix, then a timestamp of digits, then the extension, so a stray
		// or misnamed file fails here.
		assertTrue(files[0].getName(), files[0].getName().matches(prefix + "\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d\\.(csv|vcf)"));
		return files[0];
	}

	static List<String> rows(File csv) throws Exception {
		List<String> rows = new ArrayList<String>();
		for (String[] row : new CSVReader(new FileReader(csv)).readAll())
			rows.add(String.join(",", row));
		return rows;
	}

	static String text(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** The provider's vCards of these contact ids, one after the other. */
	static String vcards(String... ids) throws Exception {
		StringBuilder all = new StringBuilder();
		for (String id : ids) {
			// try-with-resources closes each provider stream even if reading fails.
			try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver()
					.openInputStream(Uri.withAppendedPath(Contacts.CONTENT_VCARD_URI, id))) {
				all.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		return all.toString();
	}

	static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	@Test
	public void backupWritesEveryContact() throws Exception {
		click(start(MainActivity.class), R.id.btn_contact_backup);
		assertEquals("Back up is ready", dialogMessage());
		List<String> rows = rows(only("Backup_csv "));
		// All three contacts are backed up, Cy included though it has no phone; Cy's row ends
		// after the name instead of keeping the empty cells the export writes.
		assertEquals(3, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("1,Ann,555,Mobile"));
		assertTrue(rows.get(1), rows.get(1).startsWith(BOB));
		assertEquals("3,Cy", rows.get(2));
	}

	@Test
	public void exportScreenChoosesAllOrGoesBack() {
		Contact_Export export = start(Contact_Export.class);
		click(export, R.id.btn_allcontact);
		// Choosing all contacts needs no ticking, and Next passes the choice on as the flag extra.
		assertEquals("All contact are selected", dialogMessage());
		click(export, R.id.btn_next);
		assertEquals("all contact", started(Contact_Formate.class).getStringExtra("flag"));

		click(start(Contact_Export.class), R.id.btn_export_back);
		started(MainActivity.class);
	}

	@Test
	public void nextAsksForATypeThenForTickedContacts() {
		Contact_Export export = start(Contact_Export.class);
		click(export, R.id.btn_next);
		// Next with no choice made only warns.
		assertEquals("Please Select Export Type", dialogMessage());

		click(export, R.id.btn_Selected);
		// Done on an untouched Display returns with nothing ticked, so Next then warns and starts
		// nothing.
		click(open(Display.class), R.id.btn_done);
		export = open(Contact_Export.class);
		click(export, R.id.btn_next);
		assertEquals("Please select contact option", dialogMessage());
		// Null because open already consumed the Display and Contact_Export starts, so anything
		// here could only have come from the last Next.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void displayListsContactsWithAPhoneAndTicksThem() {
		ActivityController<Display> screen = Robolectric.buildActivity(Display.class,
				new Intent(RuntimeEnvironment.getApplication(), Display.class).putExtra("flag", "selected contact")).setup();
		settle();
		// The list must still hold two rows after the screen is stopped and resumed.
		screen.pause().stop().restart().resume();
		settle();
		Display display = screen.get();
		ListView list = list(display, R.id.listView1);
		// Two rows, because Cy has no phone and only contacts with a phone are listed.
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(i == 0 ? "Ann" : "Bob", ((TextView) row.findViewById(R.id.txtContactInfoName)).getText().toString());
			ImageView photo = (ImageView) row.findViewById(R.id.imgContactPhoto);
			// No contact has a photo, so each row shows the blank profile drawable.
			assertEquals(R.drawable.profile_blank, shadowOf(photo.getDrawable()).getCreatedFromResId());
			row.performClick();
			assertTrue(((CheckBox) row.findViewById(R.id.checkBox1)).isChecked());
		}
		// Each ticked name is appended after a newline to a single entry, giving one string for
		// both.
		assertEquals(Arrays.asList("\nAnn\nBob"), Constant.contact_data);
		for (int i = 0; i < 2; i++)
			list.getAdapter().getView(i, null, list).performClick();
		// Clicking a row again unticks it and removes the name, which leaves the list empty.
		assertEquals(Arrays.asList(), Constant.contact_data);
		click(display, R.id.btn_done);
		assertEquals("selected contact", started(Contact_Export.class).getStringExtra("flag"));

		// Cancel returns the same way Done does and keeps the flag.
		click(start(Display.class, "flag", "selected contact"), R.id.btn_cancel);
		assertEquals("selected contact", started(Contact_Export.class).getStringExtra("flag"));
	}

	@Test
	public void csvExportWritesEveryContact() throws Exception {
		// A plain file where the getcontact folder belongs blocks the export, which reports that
		// nothing was written.
		getcontact.createNewFile();
		export(Constant.CSV, "all contact");
		assertEquals("CSV is not created in SDCARD", dialogMessage());
		getcontact.delete();
		// The second run holds the export's work until its progress dialog is laid out.
		withWorkAfterLayout(() -> export(Constant.CSV, "all contact"));
		assertEquals("CSV is Created in SDCARD", dialogMessage());
		// Rows come in provider order, and Cy keeps empty phone cells so its later fields stay
		// aligned.
		assertEquals(Arrays.asList(ANN, BOB, CY), rows(only("Contact_csv ")));
	}

	@Test
	public void vcardExportWritesTheProvidersVcards() throws Exception {
		// Gives Bob, raw id 2, a second phone of type 3, so a card with two numbers is exported as
		// well.
		addData(2, Phone.CONTENT_ITEM_TYPE, "667", "3");
		export(Constant.VCARD, "all contact");
		// trim ignores whitespace around the message.
		assertEquals("VCF is created in SDCARD", dialogMessage().trim());
		// The file must match the provider's vCards for ids 1, 2 and 3, joined in that order.
		assertEquals(vcards("1", "2", "3"), text(only("Contact_vcf ")));
		// getVCF is static and writes the same vCards to Contacts.vcf at the storage root.
		Exporting_Start.getVCF();
		assertEquals(vcards("1", "2", "3"), text(new File(storage, "Contacts.vcf")));
	}

	@Test
	public void onlyTheTickedContactsAreExported() throws Exception {
		click(start(Contact_Export.class), R.id.btn_Selected);
		Display display = open(Display.class);
		ListView list = list(display, R.id.listView1);
		// Row 1 is Bob, because the rows are Ann then Bob.
		list.getAdapter().getView(1, null, list).performClick();
		click(display, R.id.btn_done);
		click(open(Contact_Export.class), R.id.btn_next);
		// The choice survives the walk through Contact_Export and Contact_Formate to the export.
		click(open(Contact_Formate.class), R.id.btn_contact_formate_stasrt);
		click(open(Exporting_Start.class), R.id.start);
		assertEquals(Arrays.asList(BOB), rows(only("Contact_csv ")));
		// The export's progress text must stop re-posting once the export ends.
		assertProgressPollingEnded();

		// The ticked selection is still held, so the vCard export also writes only Bob's card.
		export(Constant.VCARD, "selected contact");
		assertEquals(vcards("2"), text(only("Contact_vcf ")));
	}

	@Test
	public void aFieldSwitchedOffStaysEmpty() throws Exception {
		Advanced advanced = start(Advanced.class, "flag", "all contact");
		ListView list = list(advanced, R.id.lv_countries);
		((ToggleButton) list.getAdapter().getView(0, null, list).findViewById(R.id.tgl_status)).performClick();
		click(advanced, R.id.btn_done);
		export(Constant.CSV, "all contact");
		// Email and its type become two empty cells. With email off Cy has nothing after the name,
		// so its row ends there.
		assertEquals(Arrays.asList(ANN.replace("ann@x.org,Home", ","), BOB, "3,Cy"), rows(only("Contact_csv ")));
	}

	@Test
	public void gmailOpensTheSignInAndCloses() {
		// Gmail closes the export screen and hands over to the sign-in screen instead of writing a
		// file.
		assertTrue(export(Constant.GMAIL, "all contact").isFinishing());
		started(OAuthMain.class);
	}

	@Test
	public void mailNeedsAnExportThenSendsTheFile() throws Exception {
		Exporting_Start start = start(Exporting_Start.class, "formate", Constant.CSV, "flag", "all contact");
		click(start, R.id.imgFileEmail);
		// Mail before any export only warns.
		assertEquals("Please Start Backup", dialogMessage());
		click(start, R.id.start);
		click(start, R.id.imgFileEmail);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared stream points at the file the export just wrote.
		assertEquals(only("Contact_csv ").getAbsolutePath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	@Test
	public void previewListsTheNewestExportAndGoesBack() throws Exception {
		getcontact.mkdirs();
		// Older exports with an earlier timestamp are seeded, so the preview must choose the new
		// three-name file over the one holding Old.
		Files.write(new File(getcontact, "Contact_csv 2000-01-01 00-00-00.csv").toPath(), "\"9\",\"Old\"\n".getBytes());
		Files.write(new File(getcontact, "Contact_vcf 2000-01-01 00-00-00.vcf").toPath(), "BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Old\r\nEND:VCARD\r\n".getBytes());
		for (String formate : new String[] { Constant.CSV, Constant.VCARD }) {
			// Each format is previewed from Exporting_Start right after its own export.
			click(export(formate, "all contact"), R.id.imgFilePreview);
			preview preview = open(preview.class);
			ListView list = list(preview, R.id.listview);
			assertEquals(3, list.getAdapter().getCount());
			assertEquals("Ann", list.getAdapter().getItem(0));
			assertEquals("Cy", list.getAdapter().getItem(2));
			click(preview, R.id.listview_back);
			Exporting_Start again = open(Exporting_Start.class);
			// Back hands the format and flag to the reopened screen.
			assertEquals(formate, again.state_foramte);
			assertEquals("all contact", again.exporting_flag);
		}
	}

	@Test
	public void doneGoesHomeAndBackGoesToTheFormats() {
		Exporting_Start start = start(Exporting_Start.class, "formate", Constant.CSV, "flag", "all contact");
		// Done finishes the screen and goes home, while system back goes to the format choice.
		click(start, R.id.exporting_start_done);
		assertTrue(start.isFinishing());
		started(MainActivity.class);

		start(Exporting_Start.class, "formate", Constant.CSV, "flag", "all contact").onBackPressed();
		started(Contact_Formate.class);
	}
}
