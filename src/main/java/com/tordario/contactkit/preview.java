/*
 * Shows the contact names from one export file in a list. onCreate reads the format and flag
 * extras, asks previewFile for the file and readNames for its names. previewFile picks the newest
 * matching file under getcontact, and a subclass can return a different file. Back returns to
 * Exporting_Start with the same extras, so that screen reopens in the same state.
 */
package com.tordario.contactkit;

import a_vcard.android.syncml.pim.PropertyNode;
import a_vcard.android.syncml.pim.VDataBuilder;
import a_vcard.android.syncml.pim.VNode;
import a_vcard.android.syncml.pim.vcard.VCardParser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import au.com.bytecode.opencsv.CSVReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * Lists the contacts in the newest export of the format passed as "formate".
 */
public class preview extends Activity
{
	ListView listView;
	TextViewCustom back;
	String formate, flag;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_main);
		listView = (ListView) findViewById(R.id.listview);
		back = (TextViewCustom) findViewById(R.id.listview_back);
		formate = getIntent().getStringExtra("formate");
		flag = getIntent().getStringExtra("flag");
		// The list is filled once here; a null file from previewFile gives an empty list, not an
		// error.
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.listview_item, R.id.rank, readNames(previewFile())));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * The newest Contact_csv or Contact_vcf file; the names end in the date, so the last name in
	 * order is the newest. Null when there is none.
	 */
	File previewFile()
	{
		// A missing or unknown format leaves prefix null, so no file is chosen and the list stays
		// empty.
		String prefix = Constant.CSV.equals(formate) ? asyncTask.filename_csv
				: Constant.VCARD.equals(formate) ? asyncTask.filename_vcf : null;
		File[] files = new File(Environment.getExternalStorageDirectory() + "/getcontact/").listFiles();
		File newest = null;
		if (prefix != null && files != null) {
			for (File f : files) {
				// Names carry a fixed-width timestamp after the prefix, so a plain string compare
				// orders them by time; of two matching files, the one whose timestamp sorts later
				// wins.
				if (f.getName().startsWith(prefix) && (newest == null || f.getName().compareTo(newest.getName()) > 0))
					newest = f;
			}
		}
		return newest;
	}

	/**
	 * The contact names in a CSV file (second column of each row) or a vCard file (each FN).
	 */
	static ArrayList<String> readNames(File file)
	{
		ArrayList<String> names = new ArrayList<String>();
		if (file == null)
			return names;
		try {
			if (file.getName().endsWith(".vcf")) {
				byte[] buf = asyncTask.readToEnd(new FileInputStream(file));
				VDataBuilder builder = new VDataBuilder();
				new VCardParser().parse(new String(buf, "UTF-8"), "UTF-8", builder);
				// Only the first FN of each card is taken; a card with no FN adds no name.
				for (VNode contact : builder.vNodeList) {
					for (PropertyNode prop : contact.propList) {
						if ("FN".equals(prop.propName)) {
							names.add(prop.propValue);
							break;
						}
					}
				}
			} else {
				CSVReader reader = new CSVReader(new FileReader(file));
				for (String[] row : reader.readAll()) {
					// Rows with a single cell are skipped, so a row holding only an id adds
					// nothing.
					if (row.length > 1)
						names.add(row[1]);
				}
				reader.close();
			}
		} catch (Exception e) {
			// A read or parse failure is only printed; names gathered before it are still
			// returned.
			e.printStackTrace();
		}
		return names;
	}

	@Override
	public void onBackPressed()
	{
		finish();
		Intent i = new Intent(getApplicationContext(), Exporting_Start.class);
		i.putExtra("formate", formate);
		i.putExtra("flag", flag);
		startActivity(i);
		overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
	}
}
