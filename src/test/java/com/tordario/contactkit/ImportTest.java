/*
 * Tests the import side on files seeded into getcontact. It covers the grouped file list with
 * icons and counts, ticking and deleting, zipping ticked files and serving them over a local HTTP
 * server, the detail screen, importing CSV and vCard files into the provider, stopping an import,
 * mail and preview. data() reads the provider back as compact per-row strings, so a whole import
 * compares in one assertion. The static server kept by Contact_Import is stopped after every test.
 */
package com.tordario.contactkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Import jobs: the file list, delete, Wi-Fi transfer, file details, import, mail and preview. */
public class ImportTest extends AppTest {
	static final String CSV = "Contact_csv 2026-12-01 10-00-00.csv", VCF = "Contact_vcf 2026-12-01 10-00-00.vcf",
			XLS = "list.xls";
	/**
	 * A quoted CSV row in import order, with types given as numbers (phone 2, email 1, address 1)
	 * that are stored as they are.
	 */
	static final String ANN = "\"1\",\"Ann\",\"555\",\"2\",\"ann@x.org\",\"1\",\"hi\",\"1\",\"Main St\",\"Town\",\"ST\","
			+ "\"12345\",\"Land\",\"annim\",\"annie\",\"ann.org\",\"Acme\",\"Boss\"\n";

	@After
	public void stopServer() {
		// The server is static and outlives the screens, so it is stopped here to free the port
		// for the next test.
		if (Contact_Import.server != null)
			Contact_Import.server.stop();
	}

	File write(String name, String text) throws Exception {
		getcontact.mkdirs();
		// Creates getcontact first, because tests may seed files before any screen has made the
		// folder.
		return Files.writeString(new File(getcontact, name).toPath(), text).toFile();
	}

	void files() throws Exception {
		write(XLS, "x");
		write(VCF, "BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Dan\r\nTEL;CELL:111\r\nEMAIL;HOME:dan@x.org\r\nNOTE:hey\r\n"
				+ "ADR;HOME:;;Elm St;Ville;RG;999;\r\nEND:VCARD\r\nBEGIN:VCARD\r\nVERSION:2.1\r\nFN:Eve\r\nTEL;WORK:222\r\n"
				+ "END:VCARD\r\n");
		// Four rows; the last holds only an id, which the list still counts but the import skips.
		write(CSV, ANN + "\"2\",\"Bob\",\"666\",\"1\"\n\"3\",\"Cy\",\"777\",\"3\"\n\"4\"\n");
	}

	static List<View> rows(Contact_Import screen) {
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(list.getAdapter().getView(i, null, list));
		// Settles after building every row, so work the rows post finishes before they are
		// checked.
		settle();
		return rows;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Data rows in the provider, one "mimetype-suffix:data1,data2,..." line each (nulls left out). */
	static List<String> data() {
		List<String> rows = new ArrayList<>();
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Data.CONTENT_URI, null, null, null, null);
		while (c.moveToNext()) {
			List<String> cells = new ArrayList<>();
			// Only non-null cells from data1 to data10 are kept, each written as index=value.
			for (int i = 1; i <= 10; i++)
				if (!c.isNull(c.getColumnIndex("data" + i)))
					cells.add(i + "=" + c.getString(c.getColumnIndex("data" + i)));
			// The mimetype keeps only the part after its last slash; for example, Ann's phone row
			// prints as "1 phone_v2:1=555,2=2".
			rows.add(c.getLong(c.getColumnIndex(Data.RAW_CONTACT_ID)) + " "
					+ c.getString(c.getColumnIndex(Data.MIMETYPE)).replaceAll(".*/", "") + ":" + String.join(",", cells));
		}
		c.close();
		return rows;
	}

	static void importFile(String name) {
		FileDetail detail = start(FileDetail.class, "filename", name);
		click(detail, R.id.btnFileImport);
		// Import always asks first, and the positive button confirms.
		assertEquals("Are you sure want to import all contact ?", dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		settle();
	}

	@Test
	public void listShowsFilesGroupedWithIconsAndCounts() throws Exception {
		files();
		Contact_Import screen = start(Contact_Import.class);
		click(screen, R.id.imgRefresh);
		List<String> shown = new ArrayList<>();
		for (View row : rows(screen)) {
			int icon = shadowOf(((ImageView) row.findViewById(R.id.imgBackupImage)).getDrawable()).getCreatedFromResId();
			shown.add(text(row, R.id.name) + "|" + text(row, R.id.countContact) + "|" + icon);
		}
		// Groups run CSV, then vCard, then other files. The CSV counts all four rows, and the xls
		// gets no count and the gmail list icon.
		assertEquals(Arrays.asList(CSV + "|4 Contacts|" + R.drawable.csv_list, VCF + "|2 Contacts|" + R.drawable.vcf_list,
				XLS + "||" + R.drawable.gmail_list), shown);
		click(screen, R.id.txtBack);
		started(MainActivity.class);
	}

	@Test
	public void tickedFilesShowDeleteAndAreDeleted() throws Exception {
		files();
		Contact_Import screen = start(Contact_Import.class);
		View delete = screen.findViewById(R.id.btnFileDelete);
		assertEquals(View.GONE, delete.getVisibility());
		// Ticks the CSV and xls rows; the rows are rebuilt each time, so each click hits a fresh
		// view.
		rows(screen).get(0).performClick();
		rows(screen).get(2).performClick();
		settle();
		assertEquals(View.VISIBLE, delete.getVisibility());
		click(screen, R.id.btnFileDelete);
		// Only the unticked vCard file is left on disk.
		assertEquals(Arrays.asList(VCF), Arrays.asList(getcontact.list()));
		assertEquals(1, ((ListView) screen.findViewById(R.id.listView1)).getAdapter().getCount());
		View left = rows(screen).get(0);
		assertEquals(VCF, text(left, R.id.name));
		// The remaining file is unticked, and Delete hides again because no tick is left.
		assertFalse(((CheckBox) left.findViewById(R.id.check)).isChecked());
		assertEquals(View.GONE, delete.getVisibility());
		click(screen, R.id.imgWifi);
		// With nothing ticked, the Wi-Fi button warns.
		assertEquals("Please Select File to transfer", dialogMessage());
	}

	@Test
	public void wifiZipsTickedFilesAndServesThem() throws Exception {
		files();
		ActivityController<Contact_Import> controller = Robolectric.buildActivity(Contact_Import.class).setup();
		settle();
		Contact_Import screen = controller.get();
		rows(screen).get(0).performClick();
		rows(screen).get(1).performClick();
		click(screen, R.id.imgWifi);
		WifiPortActivity wifi = start(WifiPortActivity.class);
		started(WifiPortActivity.class);
		assertEquals("http://127.0.0.1:8001", text(wifi.getWindow().getDecorView(), R.id.ipPort));

		List<String> entries = new ArrayList<>();
		// Fetches the zip from the server the Wi-Fi button started and records each entry's name
		// and length.
		HttpURLConnection zip = (HttpURLConnection) new URL("http://127.0.0.1:8001/Contactbackup.zip").openConnection();
		assertEquals("application/zip", zip.getContentType());
		try (ZipInputStream in = new ZipInputStream(zip.getInputStream())) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;)
				entries.add(e.getName() + " " + in.readAllBytes().length);
		}
		// The zip holds the ticked files in list order, each the same size as on disk.
		assertEquals(Arrays.asList(CSV + " " + new File(getcontact, CSV).length(),
				VCF + " " + new File(getcontact, VCF).length()), entries);
		try (InputStream page = new URL("http://127.0.0.1:8001/").openStream()) {
			// The index page links to the zip.
			assertTrue(new String(page.readAllBytes()).contains("href=\"/Contactbackup.zip\""));
		}
		click(wifi, R.id.btnDisconnect);
		assertTrue(wifi.isFinishing());
		controller.pause().stop().restart().resume();
		// Closing the Wi-Fi screen and restarting the list leaves the server running.
		assertTrue(Contact_Import.server.isAlive());
		controller.pause().stop().destroy();
		// Binding the port again works only if destroying the list screen stopped the server.
		new ServerSocket(Contact_Import.PORT).close();
	}

	@Test
	public void wifiNeedsATickedFileAndWifiOn() throws Exception {
		files();
		rows(start(Contact_Import.class)).get(0).performClick();
		// Stops the server the first screen left running before another screen is started.
		Contact_Import.server.stop();
		Contact_Import screen = start(Contact_Import.class);
		click(screen, R.id.imgWifi);
		// A tick on an earlier screen does not carry over, so this screen warns, starts nothing
		// and writes no zip.
		assertEquals("Please Select File to transfer", dialogMessage());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(new File(storage, "Contact Transfer/Web/MobileUpload/Contactbackup.zip").exists());

		Contact_Import.server.stop();
		((android.net.wifi.WifiManager) screen.getSystemService(android.content.Context.WIFI_SERVICE)).setWifiEnabled(false);
		screen = start(Contact_Import.class);
		rows(screen).get(2).performClick();
		click(screen, R.id.imgWifi);
		started(WifiPortActivity.class);
		assertEquals("Please Turn on Wi-Fi", text(start(WifiPortActivity.class).getWindow().getDecorView(), R.id.ipPort));
	}

	@Test
	public void detailShowsNameCountSizeDateAndIcon() throws Exception {
		files();
		Contact_Import list = start(Contact_Import.class);
		// The icon on row 1, the vCard, opens its details with the file name passed as an extra.
		rows(list).get(1).findViewById(R.id.imgFileSelectForImport).performClick();
		Intent next = started(FileDetail.class);
		FileDetail detail = start(FileDetail.class, "filename", next.getStringExtra("filename"));
		View v = detail.getWindow().getDecorView();
		// Joined so that all four fields are checked at once.
		assertEquals(VCF + "|2 Contacts|1.0 KB|Dec 01, 2026", text(v, R.id.txtFileName) + "|" + text(v, R.id.txtContactCount)
				+ "|" + text(v, R.id.txtFileSize) + "|" + text(v, R.id.txtFileDate));
		assertEquals(R.drawable.vcf, shadowOf(((ImageView) v.findViewById(R.id.imgFileDetail)).getDrawable()).getCreatedFromResId());
		// A file name with no timestamp shows an empty date.
		assertEquals("", text(start(FileDetail.class, "filename", XLS).getWindow().getDecorView(), R.id.txtFileDate));
	}

	@Test
	public void countsAreRowsAndCardsAndZeroWhenUnreadable() throws Exception {
		// A quoted note spanning two lines still counts as one contact, so counts are CSV records,
		// not text lines.
		write(CSV, ANN.replace("hi", "line one\nline two") + ANN);
		write(VCF, "not a card");
		List<View> rows = rows(start(Contact_Import.class));
		// Text that is not a vCard counts as zero instead of failing.
		assertEquals("2 Contacts|0 Contacts", text(rows.get(0), R.id.countContact) + "|" + text(rows.get(1), R.id.countContact));
		assertEquals("2 Contacts", text(start(FileDetail.class, "filename", CSV).getWindow().getDecorView(), R.id.txtContactCount));
		assertEquals("0 Contacts", text(start(FileDetail.class, "filename", VCF).getWindow().getDecorView(), R.id.txtContactCount));
	}

	@Test
	public void importCsvInsertsEveryRowWithItsFields() throws Exception {
		files();
		// Runs with the work held until the progress dialog is laid out.
		withWorkAfterLayout(() -> importFile(CSV));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertProgressPollingEnded();
		// Each field lands in its own data row under its contact; the id-only row and the xls add
		// nothing.
		assertEquals(Arrays.asList("1 name:1=Ann", "1 phone_v2:1=555,2=2", "1 email_v2:1=ann@x.org,2=1", "1 note:1=hi",
				"1 postal-address_v2:2=1,4=Main St,7=Town,8=ST,9=12345,10=Land", "1 im:1=annim", "1 nickname:1=annie,2=2",
				"1 website:1=ann.org", "1 organization:1=Acme,4=Boss", "2 name:1=Bob", "2 phone_v2:1=666,2=1",
				"3 name:1=Cy", "3 phone_v2:1=777,2=3"), data());
	}

	@Test
	public void stopEndsTheImportBetweenContacts() throws Exception {
		// With 3000 contacts the import runs long enough for Stop to land before it ends.
		write(CSV, "\"1\",\"Ann\",\"555\",\"2\"\n".repeat(3000));
		FileDetail detail = start(FileDetail.class, "filename", CSV);
		click(detail, R.id.btnFileImport);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Stop is pressed as soon as the progress dialog appears.
		progress.findViewById(R.id.btnProgressStop).performClick();
		settle();
		assertFalse(progress.isShowing());
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		int stopped = c.getCount();
		c.close();
		// Some rows were imported, but not all.
		assertTrue(stopped < 3000);
		assertProgressPollingEnded();
		click(detail, R.id.btnFileImport);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		settle();
		c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		// A second import adds all 3000, so a stop leaves nothing behind that cuts the next run
		// short.
		assertEquals(stopped + 3000, c.getCount());
		c.close();
	}

	/** Cards with two phones, no name, no phone: each field still lands in its own cell. */
	static final String CARDS = "BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Dan\r\nTEL;CELL:111\r\nTEL;WORK:112\r\n"
			+ "EMAIL;HOME:dan@x.org\r\nNOTE:hey\r\nADR;HOME:;;Elm St;Ville;RG;999;Land\r\nEND:VCARD\r\nBEGIN:VCARD\r\n"
			+ "VERSION:2.1\r\nTEL;WORK:222\r\nEMAIL;HOME:nn@x.org\r\nEND:VCARD\r\nBEGIN:VCARD\r\nVERSION:2.1\r\nFN:Fay\r\n"
			+ "EMAIL;HOME:fay@x.org\r\nADR;WORK:;;Oak St;Burg;;;\r\nEND:VCARD\r\n";
	/**
	 * Dan's second phone is dropped, a card with no FN gets an empty name, and Fay, with no TEL or
	 * NOTE, still gets empty phone and note rows. Types keep their bracketed vCard form.
	 */
	static final List<String> CARD_DATA = Arrays.asList("1 name:1=Dan", "1 phone_v2:1=111,2=[CELL]",
			"1 email_v2:1=dan@x.org,2=[HOME]", "1 note:1=hey", "1 postal-address_v2:2=[HOME],4=Elm St,7=Ville,8=RG,9=999,10=Land",
			"2 name:1=", "2 phone_v2:1=222,2=[WORK]", "2 email_v2:1=nn@x.org,2=[HOME]", "3 name:1=Fay", "3 phone_v2:1=,2=",
			"3 email_v2:1=fay@x.org,2=[HOME]", "3 note:1=", "3 postal-address_v2:2=[WORK],4=Oak St,7=Burg,8=,9=,10=");

	@Test
	public void importVcardInsertsEveryCardWithItsFields() throws Exception {
		write(VCF, CARDS);
		importFile(VCF);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(CARD_DATA, data());
	}

	@Test
	public void vcardImportTaskPutsEachFieldInItsCell() throws Exception {
		write(VCF, CARDS);
		FileDetail screen = start(FileDetail.class, "filename", VCF);
		// Runs the task directly with the screen's vCard import code, skipping the buttons, and
		// expects the same rows.
		new asyncTask(screen.file_import_vcf, screen, VCF).execute();
		settle();
		assertEquals(CARD_DATA, data());
		assertProgressPollingEnded();
	}

	@Test
	public void deleteInDetailRemovesTheFileAndReturnsToTheList() throws Exception {
		files();
		// Delete removes the file and returns to the list.
		click(start(FileDetail.class, "filename", CSV), R.id.btnFileDelete);
		assertFalse(new File(getcontact, CSV).exists());
		started(Contact_Import.class);
	}

	@Test
	public void mailHandsTheFileOnOrSaysItIsGone() throws Exception {
		files();
		FileDetail detail = start(FileDetail.class, "filename", CSV);
		click(detail, R.id.imgEmailImport);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared stream is the file in getcontact.
		assertEquals(Uri.fromFile(new File(getcontact, CSV)).getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		new File(getcontact, CSV).delete();
		click(detail, R.id.imgEmailImport);
		// Once the file is gone, mail warns instead.
		assertEquals("File has been deleted or not exist", dialogMessage());
	}

	@Test
	public void previewListsTheNamesInTheFile() throws Exception {
		files();
		click(start(FileDetail.class, "filename", VCF), R.id.imgFilePreviewImport);
		started(ImportPreview.class);
		// The preview reads the file FileDetail recorded, so the vCard's two names appear in
		// order.
		ListView list = (ListView) start(ImportPreview.class).findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Dan Eve", list.getAdapter().getItem(0) + " " + list.getAdapter().getItem(1));
	}

	@Test
	public void sortFileListGroupsCsvThenVcardThenXls() throws Exception {
		Contact_Import screen = start(Contact_Import.class);
		ArrayList<File> in = new ArrayList<>();
		for (String name : new String[] { "a.xls", "b.vcf", "c.csv", "d.txt", "e.vcf", "f.csv" })
			in.add(new File(name));
		// Files are grouped CSV, vCard, then xls, keeping input order within each group, and d.txt
		// is left out.
		assertEquals(Arrays.asList(new File("c.csv"), new File("f.csv"), new File("b.vcf"), new File("e.vcf"),
				new File("a.xls")), screen.sortFileList(in));
	}
}
