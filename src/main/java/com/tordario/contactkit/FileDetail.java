/*
 * Shows one contact file from the getcontact folder on external storage, with its name, contact
 * count, size and date, and lets the user go back, delete it, preview it, mail it or import its
 * contacts into the device contacts. CSV files are read in full into arr_contact, one cell list
 * per row. vCard files are parsed by the CsvImport task into lists with the same cell layout.
 * Either path then runs ImportContactList, which writes each list through testInsert as a raw
 * contact plus data rows while a progress dialog shows counts. arr_contact, the progress counters,
 * progressMessage and isCancel are shared by these tasks and the dialog, and the import path needs
 * filename to have been set by onCreate.
 */
package com.tordario.contactkit;

import a_vcard.android.syncml.pim.PropertyNode;
import a_vcard.android.syncml.pim.VDataBuilder;
import a_vcard.android.syncml.pim.VNode;
import a_vcard.android.syncml.pim.vcard.VCardException;
import a_vcard.android.syncml.pim.vcard.VCardParser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.com.bytecode.opencsv.CSVReader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One screen per file; it handles its own view clicks and uses AlertDialogManager for
 * confirmations and messages.
 */
public class FileDetail extends Activity implements OnClickListener
{
	ImageView imgFileEmail, imgFilePreview, imgFileDetail;
	Button btnFileDelete,btnFileImport;
	TextViewCustom txtFileName, txtFileSize, txtContactCount, txtFileDate, txtBack;
	/**
	 * Static, so it holds the name last opened by any instance. Every later lookup (count, date,
	 * delete, mail, import) resolves this name inside dir.
	 */
	static String filename;
	static File dir;
	/**
	 * Null until setAsyncTaskForImport resolves it; simpleread and CsvImport read the file through
	 * this field.
	 */
	File dir_file;
	/**
	 * Flag values compared in response; only file_import_csv (3) is acted on there.
	 */
	int file_import_csv = 3;
	int file_import_vcf = 4;
	ArrayList<Contact_data> arr_string = new ArrayList<Contact_data>();
	/**
	 * Rows waiting to be written, each in the cell layout that testInsert reads by position.
	 */
	ArrayList<ArrayList<String>> arr_contact = new ArrayList<ArrayList<String>>();
	int countProgress = 0;
	int totalProgressValue = 0;
	String progressMessage = "";
	boolean isCancel = false;
	/**
	 * Request code passed to the import confirmation dialog.
	 */
	static int CONTACT_IMPORT = 10001;
	/**
	 * Initialisation of all the Handler
	 */
	private static final Handler handler= new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_file_detail);
		filename = getIntent().getStringExtra("filename");
		initializeView();
		setOnClickListener();
	}

	private void setOnClickListener()
	{
		txtBack.setOnClickListener(this);
		imgFileEmail.setOnClickListener(this);
		imgFilePreview.setOnClickListener(this);
		btnFileDelete.setOnClickListener(this);
		btnFileImport.setOnClickListener(this);
	}

	private void initializeView()
	{
		txtBack = (TextViewCustom) findViewById(R.id.txtBack);
		txtFileName = (TextViewCustom) findViewById(R.id.txtFileName);
		txtContactCount = (TextViewCustom) findViewById(R.id.txtContactCount);
		txtFileSize = (TextViewCustom) findViewById(R.id.txtFileSize);
		txtFileDate = (TextViewCustom) findViewById(R.id.txtFileDate);
		imgFileEmail = (ImageView) findViewById(R.id.imgEmailImport);
		imgFilePreview = (ImageView) findViewById(R.id.imgFilePreviewImport);
		imgFileDetail = (ImageView) findViewById(R.id.imgFileDetail);
		btnFileDelete = (Button) findViewById(R.id.btnFileDelete);
		btnFileImport = (Button) findViewById(R.id.btnFileImport);
		dir = new File(Environment.getExternalStorageDirectory() + "/getcontact/");
		File fileNew = new File(dir, filename);
		txtFileName.setText(fileNew.getName());
		// Matching is by substring, so a name with ".csv" anywhere in it counts as CSV here, while
		// setAsyncTaskForImport needs the name to end with the suffix.
		if (filename.contains(Constant.CSV) || filename.contains(".csv")) 
		{
			txtContactCount.setText("" + getCsvContactCount(filename) + " Contacts");
			imgFileDetail.setImageResource(R.drawable.csv);
		} 
		else if (filename.contains(Constant.VCARD) || filename.contains(".vcf")) 
		{
			txtContactCount.setText("" + getVcfContactCount(filename) + " Contacts");
			imgFileDetail.setImageResource(R.drawable.vcf);
		}
		else 
		{
			txtContactCount.setText("--------");
			imgFileDetail.setImageResource(R.drawable.gmail);
		}

		// Size in KB rounded up: 1500 bytes gives 1500/1024 = 1.46, ceil gives 2.0, shown as "2.0
		// KB". A missing file has length 0 and shows "0.0 KB".
		txtFileSize.setText("" + Math.ceil(fileNew.length() / 1024F) + " KB");
		txtFileDate.setText(getDateFromFile(filename));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.txtBack:
			finish();
			// Goes back by finishing this screen and starting the list screen again, not by
			// returning to an existing one.
			Intent in = new Intent(FileDetail.this, Contact_Import.class);
			startActivity(in);
			overridePendingTransition(R.anim.back_slide_in,R.anim.back_slide_out);
			overridePendingTransition(R.anim.back_slide_in,R.anim.back_slide_out);
			break;

		case R.id.btnFileDelete:
			// Acts only when the folder exists; the screen closes whether or not delete removed
			// the file.
			if (dir.exists()) {
				// This local shadows the field dir_file, so the field stays unset by a delete.
				File dir_file = new File(dir, filename);
				dir_file.delete();
				finish();
				Intent in_back = new Intent(FileDetail.this, Contact_Import.class);
				startActivity(in_back);
				overridePendingTransition(R.anim.back_slide_in,R.anim.back_slide_out);
			}
			break;
		case R.id.imgFilePreviewImport:
			Intent in_preview = new Intent(FileDetail.this, ImportPreview.class);
			startActivity(in_preview);

			break;
		case R.id.imgEmailImport:
			mail(new File(dir, filename));
			break;
		case R.id.btnFileImport :
			 // This click does not import anything; it only shows a yes/no dialog tagged with
			 // CONTACT_IMPORT.
			 String msg = "Are you sure want to import all contact ?";
			 AlertDialogManager alDialog = new AlertDialogManager(FileDetail.this, "Contact Import", msg, 0, new String[] { AlertDialogManager.YES, AlertDialogManager.NO }, CONTACT_IMPORT);
			 alDialog.showDialog();
		
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		Intent in = new Intent(FileDetail.this, Contact_Import.class);
		startActivity(in);
		overridePendingTransition(R.anim.back_slide_in,R.anim.back_slide_out);
	}
	
	/**
	 * Shows msg in a dialog only for flag 3; any other flag, file_import_vcf included, is ignored.
	 */
	public void response(int flag, String msg)
	{
		if (file_import_csv == flag) {
			AlertDialogManager alDialog = new AlertDialogManager(FileDetail.this, "Contact Import", msg, 0);
			alDialog.showDialog();
		}
	}

	/**
	 * Picks the reader by exact lowercase suffix: "a.csv" goes to simpleread and "a.vcf" to
	 * import_vcard, while any other name, "A.CSV" included, does nothing. The file is resolved
	 * into dir_file on the first call and reused after that.
	 */
	public void setAsyncTaskForImport() 
	{
		if (filename.endsWith(".csv")) 
		{
			if (dir_file != null) 
			{
				simpleread();
			}
			else 
			{
				dir = new File(Environment.getExternalStorageDirectory()+ "/getcontact/");
				dir_file = new File(dir, filename);
				simpleread();
			}
		}
		else if (filename.endsWith(".vcf")) 
		{
			if (dir_file != null)
			{
				try {
					// import_vcard only starts a task, so read and parse failures happen inside
					// that task, not in this try.
					import_vcard();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
			else 
			{
				dir = new File(Environment.getExternalStorageDirectory()+ "/getcontact/");
				dir_file = new File(dir, filename);
				try {
					import_vcard();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Counts every record that opencsv reads, a header row included. A missing or unreadable file
	 * gives 0.
	 */
	public int getCsvContactCount(String filepath)
	{

		CSVReader reader = null;
		int i = 0;
		try 
		{
			reader = new CSVReader(new FileReader(new File(dir, filepath)));
			List<?> content = reader.readAll();
			reader.close();
			i = content.size();
		} 
		catch (FileNotFoundException e) 
		{
			System.err.println(e.getMessage());
		}
		catch (IOException e) {
			System.err.println(e.getMessage());
		}
		return i;
	}

	/**
	 * Reads the whole file as UTF-8 text, parses it and counts the top-level nodes the builder
	 * produced. Any read error, parse error or false result from parse gives 0.
	 */
	public int getVcfContactCount(String filepath)
	{

		VCardParser parser = new VCardParser();
		VDataBuilder builder = new VDataBuilder();
		int i = 0;
		try 
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(dir, filepath)), "UTF-8"));
			String data = "";
			String vcardString = "";
			while ((data = reader.readLine()) != null) {
				vcardString += data + "\n";
			}
			reader.close();
			boolean parsed = parser.parse(vcardString, "UTF-8",builder);
			if (!parsed) {
				throw new VCardException("Could not parse vCard file: " + filepath);
			}
			List<VNode> pimContacts = builder.vNodeList;
			i = pimContacts.size();

		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		} 
		catch (VCardException e)
		{
			e.printStackTrace();
		}

		return i;
	}

	/**
	 * Takes the text between the app's name prefix and the 4-character extension, reads it as
	 * "yyyy-MM-dd HH-mm-ss" and returns it as "MMM dd, yyyy". Prefixes are tried in the order CSV,
	 * vCard, backup CSV, and the first one contained in the name wins. The end index comes from
	 * the field filename, which is the same string as filepath in the call from initializeView.
	 * Text that does not parse is returned unchanged.
	 */
	String getDateFromFile(String filepath)
	{
		String dateStr = null;
		if (filepath.contains(asyncTask.filename_csv)) {
			dateStr = filepath.substring(asyncTask.filename_csv.length(),
					filename.length() - 4);
		}
		else if (filepath.contains(asyncTask.filename_vcf)) {
			dateStr = filepath.substring(asyncTask.filename_vcf.length(),
					filename.length() - 4);
		}
		else if (filepath.contains(asyncTask.filename_backup_csv)) {
			dateStr = filepath.substring(asyncTask.filename_backup_csv.length(),
					filename.length() - 4);
		}
		else {
			// A name without one of the app's dated prefixes, such as "list.xls", has no date.
			dateStr = "";
		}

		SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		SimpleDateFormat output = new SimpleDateFormat("MMM dd, yyyy");
		try {
			Date fileDate = input.parse(dateStr);
			dateStr = output.format(fileDate);
		} 
		catch (ParseException e) {
			e.printStackTrace();
		} 
		catch (java.text.ParseException e)
		{
			e.printStackTrace();
		}
		return dateStr;
	}

	public void mail(File f)
	{
		boolean isFileThere = f.exists();
		if (isFileThere) 
		{
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String to[] = { "" };
			emailIntent
					.putExtra(android.content.Intent.EXTRA_EMAIL, to);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"Test contacts ");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					"send contacts");

			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri
					.parse("file://" + f.getAbsolutePath()));

			emailIntent.setType("text/csv");
			startActivity(Intent.createChooser(emailIntent, "Sending mail..."));
		}
		else {
			AlertDialogManager alDialog = new AlertDialogManager(FileDetail.this, "Unknown Source", "File has been deleted or not exist", 0);
			alDialog.showDialog();
		}
	}

	/**
	 * Reads every row of the CSV file into arr_contact and starts the import.
	 */
	public void simpleread() 
	{
		// Both counters are cleared here; testInsert sets the real total when writing starts.
		countProgress = 0;
		totalProgressValue = 0;
		
		try {
			CSVReader reader = new CSVReader(new FileReader(dir_file));

			// Every record is loaded into memory before any contact is written. Each String[]
			// becomes one cell list, so the row "x,N,P" gives cell 0 "x", cell 1 "N" and cell 2
			// "P".
			List<?> content = reader.readAll();
			reader.close();

			for (Object object : content) {
				String[] row = (String[]) object;
				ArrayList<String> arr_Cont = new ArrayList<String>();
				arr_Cont.clear();
				for (int i = 0; i < row.length; i++) {
					System.out.println("Cell column index: " + i);
					System.out.println("Cell Value: " + row[i]);
					arr_Cont.add(row[i]);
				}
				// Rows are appended to whatever arr_contact already holds; ImportContactList
				// empties it only when it finishes or is stopped.
				arr_contact.add(arr_Cont);
			}

			// A file with no records starts no task and shows no message.
			if (arr_contact.size() > 0) {
				ImportContactList icList = new ImportContactList();
				icList.execute("Import CSV ");
			}

		}
		catch (FileNotFoundException e) {
			System.err.println(e.getMessage());
		} 
		catch (IOException e) {
			System.err.println(e.getMessage());
		}
	}

	/**
	 * Writes each cell list as one raw contact plus data rows, using fixed positions: 1 name, 2–3
	 * phone and type, 4–5 email and type, 6 note, 7–12 postal type, street, city, region, postcode
	 * and country, 13 IM, 14 nickname, 15 website, 16–17 company and title. Cell 0 is never read.
	 * A block is written only when the list holds its last cell, so a 5-cell list gets a name and
	 * a phone but no email. Runs on ImportContactList's worker thread.
	 */
	public void testInsert() {
		ArrayList<String> arr_Con;
		long rawContactId;
		Uri rawContactUri;
		ContentValues values;
		totalProgressValue = arr_contact.size();
		countProgress = 0;
		for (int i = 0; i < arr_contact.size(); i++) {
			// Checked before the raw contact is made, so a stop leaves no empty contact behind.
			if(isCancel)
				break;
			// The raw contact is inserted with no values; its id links each data row written below
			// to it.
			values = new ContentValues();
			// One Raw Contact Id Create Every Contact

			rawContactUri = getContentResolver().insert(
					ContactsContract.RawContacts.CONTENT_URI, values);
			// parseId reads the new row's id from the end of the returned URI.
			rawContactId = ContentUris.parseId(rawContactUri);

			
			arr_Con = arr_contact.get(i);

			// Cell 1 is used as the display name even when it is empty. countProgress and
			// progressMessage feed the dialog text.
			if (arr_Con.size() > 1) {

				values.clear();
				values.put(
						ContactsContract.Data.RAW_CONTACT_ID,
						rawContactId);
				values.put(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
				values.put(
						ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
						arr_Con.get(1));
				getContentResolver().insert(
						ContactsContract.Data.CONTENT_URI, values);
				
				countProgress++;
				progressMessage = arr_Con.get(1);
			}
			
			if (arr_Con.size() > 3) {
				values.clear();
				values.put(
						ContactsContract.Data.RAW_CONTACT_ID,
						rawContactId);
				values.put(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				// The type cell is stored as text, unchanged; for vCard input it is the string
				// form of the TYPE parameter map.
				values.put(
						ContactsContract.CommonDataKinds.Phone.NUMBER,
						arr_Con.get(2));
				values.put(
						ContactsContract.CommonDataKinds.Phone.TYPE,
						arr_Con.get(3));
				getContentResolver().insert(
						ContactsContract.Data.CONTENT_URI, values);
			}

			if (arr_Con.size() > 5) {
				values.clear();
				values.put(
						ContactsContract.Data.RAW_CONTACT_ID,
						rawContactId);
				values.put(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
				values.put(
						ContactsContract.CommonDataKinds.Email.DATA,
						arr_Con.get(4));
				values.put(
						ContactsContract.CommonDataKinds.Email.TYPE,
						arr_Con.get(5));
				getContentResolver().insert(
						ContactsContract.Data.CONTENT_URI, values);
			}

			if (arr_Con.size() > 6) {
				values.clear();
				values.put(
						ContactsContract.Data.RAW_CONTACT_ID,
						rawContactId);
				values.put(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
				values.put(
						ContactsContract.CommonDataKinds.Note.NOTE,
						arr_Con.get(6));
				getContentResolver().insert(
						ContactsContract.Data.CONTENT_URI, values);
			}

			if (arr_Con.size() > 12) {
				values.clear();
				values.put(
						ContactsContract.Data.RAW_CONTACT_ID,
						rawContactId);
				values.put(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
				values.put(
						ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
						arr_Con.get(7));
				values.put(
						ContactsContract.CommonDataKinds.StructuredPostal.STREET,
						arr_Con.get(8));
				values.put(
						ContactsContract.CommonDataKinds.StructuredPostal.CITY,
						arr_Con.get(9));
				values.put(
						ContactsContract.CommonDataKinds.StructuredPostal.REGION,
						arr_Con.get(10));
				values.put(
						ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
						arr_Con.get(11));
				values.put(
						ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
						arr_Con.get(12));
				getContentResolver().insert(
						ContactsContract.Data.CONTENT_URI, values);
			}

			if (arr_Con.size() > 13) {
				values.clear();
				values.put(
						ContactsContract.Data.RAW_CONTACT_ID,
						rawContactId);
				values.put(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
				values.put(
						ContactsContract.CommonDataKinds.Im.DATA,
						arr_Con.get(13));
				getContentResolver().insert(
						ContactsContract.Data.CONTENT_URI, values);
			}
			if (arr_Con.size() > 14) {
				values.clear();
				values.put(
						ContactsContract.Data.RAW_CONTACT_ID,
						rawContactId);
				values.put(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
				values.put(
						ContactsContract.CommonDataKinds.Nickname.NAME,
						arr_Con.get(14));
				// The nickname type is fixed; only the name comes from the row.
				values.put(
						ContactsContract.CommonDataKinds.Nickname.TYPE,
						ContactsContract.CommonDataKinds.Nickname.TYPE_OTHER_NAME);
				getContentResolver().insert(
						ContactsContract.Data.CONTENT_URI, values);
			}
			// Website and organization share this one check, so a list needs 18 cells, up to the
			// title in cell 17, before either is written.
			if (arr_Con.size() > 17) {
				values.clear();
				values.put(
						ContactsContract.Data.RAW_CONTACT_ID,
						rawContactId);
				values.put(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
				values.put(
						ContactsContract.CommonDataKinds.Website.URL,
						arr_Con.get(15));
				getContentResolver().insert(
						ContactsContract.Data.CONTENT_URI, values);

				values.clear();
				values.put(
						ContactsContract.Data.RAW_CONTACT_ID,
						rawContactId);
				values.put(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.Organization.COMPANY,arr_Con.get(16));
				values.put(ContactsContract.CommonDataKinds.Organization.TITLE,arr_Con.get(17));
				getContentResolver().insert(ContactsContract.Data.CONTENT_URI,values);
			}
			
			if(arr_Con.size() > 18)
			{
				obtenerFoto(arr_Con.get(18));
			}
			
			
			
		}
	}

	public byte[] obtenerFoto(String rutaFoto) 
	{
		BitmapFactory.decodeFile(rutaFoto);
		ByteArrayOutputStream blob = new ByteArrayOutputStream();
		return blob.toByteArray();
	}
	
	/**
	 * Starts CsvImport and returns at once; the declared IOException is never thrown by this body.
	 */
	public void import_vcard() throws IOException
	{
		   new CsvImport().execute();
	}
	
	/**
	 * Parses dir_file as vCard on a worker thread and turns each contact into a cell list in
	 * testInsert's layout. Back on the main thread it hands the rows to ImportContactList.
	 */
	class CsvImport extends AsyncTask<Void, Void, Void> 
	{
		/**
		 * Shared across all contacts in a run; each one is overwritten just before it is added to
		 * a row.
		 */
		String phone = "",phone_type_str = "",emailContact = "",email_type_str = "";
		String name = "";
		String address = "";
		String address_type = "";
		String imName = "";
		String nik_name = "";
		String company = "";
		String web_name = "";
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			countProgress = 0;
			totalProgressValue = 0;
		
			VCardParser parser = new VCardParser();
			VDataBuilder builder = new VDataBuilder();
			try {
				// The same whole-file UTF-8 read as in getVcfContactCount; dir_file must already
				// be set, which setAsyncTaskForImport does.
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(dir_file), "UTF-8"));
				String data = "";
				String vcardString = "";
				while ((data = reader.readLine()) != null) {
					vcardString += data + "\n";
				}
				reader.close();
				boolean parsed = parser.parse(vcardString, "UTF-8",builder);
				if (!parsed) {
					throw new VCardException("Could not parse vCard file: "+ dir_file);
				}
				List<VNode> pimContacts = builder.vNodeList;
				for (VNode contact : pimContacts) 
				{
					// Returning here keeps the rows already built in arr_contact, and
					// onPostExecute still runs.
					if (isCancel)
						return null;
					ArrayList<PropertyNode> props = contact.propList;
					ArrayList<String> arr_con = new ArrayList<String>();
					// Each field keeps the cells testInsert reads: a missing one leaves its cells empty
					// when a later field follows, and only the first of each kind is used.
					for (PropertyNode prop : props) 
					{
						// FN fills cell 0 with an empty string and cell 1 with the name.
						if ("FN".equals(prop.propName)) 
						{
							name = prop.propValue;
							arr_con.add("");
							arr_con.add(name);
							break;
						}
					}

					for (PropertyNode prop : props) 
					{
						if ("TEL".equals(prop.propName)) 
						{
							while (arr_con.size() < 2) arr_con.add("");
							phone = prop.propValue;
							phone_type_str = prop.paramMap_TYPE.toString();
							arr_con.add(phone);
							arr_con.add(phone_type_str);
							break;
						}
					}
					for (PropertyNode prop : props) 
					{
						// From here on, property names are compared ignoring case, while FN and
						// TEL above must match in upper case exactly.
						if (prop.propName.equalsIgnoreCase("EMAIL")) 
						{
							while (arr_con.size() < 4) arr_con.add("");
							emailContact = prop.propValue;
							email_type_str = prop.paramMap_TYPE.toString();
							arr_con.add(emailContact);
							arr_con.add(email_type_str);
							break;
						}
					}
					for (PropertyNode prop : props) 
					{
						if (prop.propName.equalsIgnoreCase("Note")) 
						{
							// A Note with a null value is skipped and the search goes on to the
							// next property.
							if (prop.propValue != null) 
							{
								while (arr_con.size() < 6) arr_con.add("");
								String note = prop.propValue;
								arr_con.add(note);
								break;
							}
						}
					}
					for (PropertyNode prop : props) 
					{
						if (prop.propName.equalsIgnoreCase("ADR")) 
						{	
							if(prop.propValue != null)
							{
								while (arr_con.size() < 7) arr_con.add("");
								address_type = prop.paramMap_TYPE.toString();
								arr_con.add(address_type);
								address = prop.propValue;
								// Adds the ';'-separated parts after the PO box and extended
								// address: street, city, region, postcode and country.
								String[] ar = address.split(";", -1);
								// For the value "a;b;s;c;r;p;n" the loop adds s, c, r, p and n as
								// cells 8 to 12. The type is already in cell 7, and the -1 limit
								// keeps empty trailing parts.
								for (int i = 2; i < ar.length; i++) {
									arr_con.add(ar[i]);
								}
								break;
							}
						}
					}
					
					for (PropertyNode prop : props) 
					{
						if (prop.propName.equalsIgnoreCase("X-AIM")) 
						{
							while (arr_con.size() < 13) arr_con.add("");
							imName = prop.propValue;
							arr_con.add(imName);
							break;
						}
					}
					for (PropertyNode prop : props) 
					{
						if (prop.propName.equalsIgnoreCase("X-ANDROID-CUSTOM:vnd.android.cursor.item/nickname")) 
						{
							while (arr_con.size() < 14) arr_con.add("");
							nik_name = prop.propValue;
							arr_con.add(nik_name);
							break;
						}
					}
					for (PropertyNode prop : props) 
					{
						if (prop.propName.equalsIgnoreCase("URL")) {
							 while (arr_con.size() < 15) arr_con.add("");
							 web_name = prop.propValue;
							 arr_con.add(web_name);
							 break;
						 }
					}
					for (PropertyNode prop : props) 
					{
						// ORG fills cell 16 only; no title cell is added after it.
						if (prop.propName.equalsIgnoreCase("ORG")) {
							 while (arr_con.size() < 16) arr_con.add("");
							 company = prop.propValue;
							 arr_con.add(company);
							 break;
						 }
					}
					// For example, a contact with only FN and EMAIL becomes ["", name, "", "",
					// email, type], a list of six cells.
					arr_contact.add(arr_con);
				}
			}
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			} 
			catch (FileNotFoundException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			} 
			catch (VCardException e) 
			{
				e.printStackTrace();
			}
				
			return null; 
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			// Runs on the main thread, so ImportContactList and its dialog views are created
			// there.
			if (arr_contact.size() > 0) 
			{
				ImportContactList icList = new ImportContactList();
				icList.execute("Import VCF");
			}
			
		}
	}
	
	/**
	 * Runs testInsert on a worker thread behind a progress dialog that cannot be dismissed by the
	 * user; its Stop button is the only way to end the import early. The string parameter is the
	 * label placed before the counts.
	 */
	class ImportContactList extends AsyncTask<String, Integer, String> implements OnClickListener
	{
		/**
		 * These fields are built when the task is constructed, with the activity as context.
		 */
		ProgressDialog pDialog = new ProgressDialog(FileDetail.this);
		
		View progressBarView = LayoutInflater.from(FileDetail.this).inflate(R.layout.progress, null);
		TextView txtProgressTextView = (TextView) progressBarView.findViewById(R.id.txtProgressBar);
		ProgressBar progressBar = (ProgressBar) progressBarView.findViewById(R.id.progressBar_home);
		Button btnProgressStop = (Button) progressBarView.findViewById(R.id.btnProgressStop);
		
		public ImportContactList()
		{
			// Clears a Stop from an earlier import so the new run is not cut short.
			isCancel = false;
		}
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pDialog.show();
			
			// The default dialog content is replaced with the inflated progress layout after the
			// dialog is shown.
			pDialog.setContentView(progressBarView);
			pDialog.setMessage("");
			pDialog.setCancelable(false);
			progressBar.setProgress(0);
			// With a max of 99, a progress value of 99 fills the bar.
			progressBar.setMax(99);
			txtProgressTextView.setText("Please Wait");
			btnProgressStop.setOnClickListener(this);
		}
		@Override
		protected String doInBackground(String... params) 
		{
			// Called on the worker thread, so this first update is posted to the main thread, and
			// testInsert then starts at once.
			progressBarUpdateMessage(params[0]);
			testInsert();
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			try {
				if (pDialog.isShowing()) 
				{
					pDialog.dismiss();
				}
				// Rows are cleared so the next import starts from an empty list.
				arr_contact.clear();
			} 
			catch (java.lang.IllegalArgumentException e) 
			{
				pDialog.dismiss();
				pDialog = null;
			}
			
		}
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
			System.out.println("Progressed Value "+values[0]);
			// Values come from publishProgress calls made by the repeating update runnable.
			progressBar.setProgress(values[0]);
		}
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			System.out.println("Cancel async Task");
			// onPostExecute does not run after Stop, so the rows are emptied here for the next import.
			arr_contact.clear();
		}
		
		/**
		 * Refreshes the dialog text and percentage on the main thread and schedules its own next
		 * run.
		 */
		public void progressBarUpdateMessage(final String startString) 
		{
			// The dialog's views belong to the main thread: a call from the task's worker is handed there.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				handler.post(new Runnable() {
					public void run() {
						progressBarUpdateMessage(startString);
					}
				});
				return;
			}
			System.out.println("Total Progress value "+totalProgressValue);
			System.out.println("Count Progress Value "+countProgress);
			if(pDialog != null && pDialog.isShowing())
			 txtProgressTextView.setText(startString+ countProgress + " of " + totalProgressValue + "\n" + " Contact name " + progressMessage);
			
			// The percent of rows counted so far: 25 of 50 gives 50. The float cast keeps integer
			// division from giving 0 until the end, and an unset total gives 0.
			final int i = totalProgressValue > 0 ? (int)(((float)countProgress)/totalProgressValue * 100) : 0;
			System.out.println("Update "+i);
			// Re-posts itself every 100 ms until the import is done, finished or cancelled
			Runnable notification = new Runnable() 
			{
				public void run()
				{
					
					// Publishes the percent computed when this runnable was made, so the bar
					// trails the text by one tick.
					publishProgress(i);
					progressBarUpdateMessage(startString);
				}
			};
			handler.postDelayed(notification, 100);

			// The repost is scheduled first and removed here. This ends the loop once progress
			// reaches 99, the task has finished (rows without a name never count) or it is cancelled.
			// The bar's max is 99, so 99 shows as full.
			if (i >= 99 || isCancelled() || getStatus() == Status.FINISHED) 
			{
				publishProgress(99);
				handler.removeCallbacks(notification);

			}

		}
		
		@Override
		public void onClick(View v) 
		{
			System.out.println(v.getId()+"ffffffffff "+btnProgressStop.getId());
			// Only the Stop button is handled; the listener is attached to nothing else.
			if (v.getId() == btnProgressStop.getId()) 
			{
				System.out.println("cancel asynce");
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				isCancel = true;
				// After cancel(true), testInsert stops at its next isCancel check, and onCancelled
				// runs in place of onPostExecute.
				cancel(true);
			}
		}
	}
}
