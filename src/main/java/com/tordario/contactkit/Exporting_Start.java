/*
 * Starts an export in the format chosen earlier ("formate" extra) and shows a matching icon.
 * Constant.field_list is rebuilt in onCreate from the field names whose Constant.onOff switch is
 * set. The start button runs an asyncTask for CSV or vCard, or opens OAuthMain for Gmail. The
 * task's result reaches response, which marks the backup complete and shows a dialog, while
 * resposeStartBackup can start a second task depending on the code passed in. The email button
 * sends only after a completed backup.
 */
package com.tordario.contactkit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.netcomps.oauth_example.OAuthMain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class Exporting_Start extends Activity implements View.OnClickListener {

	ProgressDialog progressBar;
	int button_flag = 0;
	String state_foramte;
	Button done;
	TextViewCustom exporting_start_back;
	ImageView imgStartProcess;
	/**
	 * Static so getVCF can reach a Context; it holds the most recently created instance.
	 */
	static Context mContext ;

	/* getcontact folder */
	String filename = "getcontact";
	/**
	 * Task codes passed to asyncTask and matched in response and resposeStartBackup. The latter
	 * sets create_csv or create_vcard to 0, after which that code no longer matches its branch.
	 */
	int create_csv = 1;
	int create_vcard = 2;
	int create_gmail_csv = 5;
	int send_mail=6;
	/**
	 * Built when the instance is constructed, from the external storage root plus "getcontact".
	 */
	File dir = new File(Environment.getExternalStorageDirectory()	+ "/" + filename + "/");

	/* start button */
	private Button start_button;

	ImageView email, preview;

	private int progressBarStatus = 0;
	private Handler progressBarHandler = new Handler();
	private long fileSize = 0;

	boolean flag_true_false = true;
	private int mProgressStatus = 0;
	String exporting_flag;
	/**
	 * Set by response and checked by the email button.
	 */
	boolean isCompleteBackup = false;
	static int CONTACT_EXPORTSTART  = 10002;
	/**
	 * Index i here goes with Constant.onOff[i], so onOff needs at least these 11 entries for the
	 * loop in onCreate.
	 */
	String[] field = { "Email", "Note", "Street", "City", "State","PostalCode", "Country", "ImName", "Nickname", "URL",
			"OrganizationName" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_start);

		if (Constant.field_list == null)
			Constant.field_list = new ArrayList<String>();

		// Cleared before refilling so a repeated onCreate does not add duplicates. For example,
		// with only onOff[0] and onOff[2] set, the list becomes ["Email","Street"].
		Constant.field_list.clear();
		for (int i = 0; i < field.length; i++) {
			if (Constant.onOff[i]) {
				Constant.field_list.add(field[i]);
			}
		}

		done = (Button) findViewById(R.id.exporting_start_done);
		exporting_start_back = (TextViewCustom) findViewById(R.id.exporting_start_back);

		email = (ImageView) findViewById(R.id.imgFileEmail);
		preview = (ImageView) findViewById(R.id.imgFilePreview);
	
		exporting_start_back.setVisibility(View.VISIBLE);
		
		imgStartProcess=(ImageView) findViewById(R.id.imgStartProcess);

		done.setOnClickListener(this);
		
		email.setOnClickListener(this);
		preview.setOnClickListener(this);

		cr = getApplicationContext().getContentResolver();
		cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		start_button = (Button) findViewById(R.id.start);

		mContext = this;
		
		// The format must be present, because equals is called on it directly below.
		state_foramte = getIntent().getStringExtra("formate");
		exporting_flag = getIntent().getStringExtra("flag");
		
		System.out.println("Exporting start +" + exporting_flag);
		
		// Gmail's icon is set as the background, while vCard and CSV use the image.
		if (state_foramte.equals(Constant.GMAIL))
			imgStartProcess.setBackgroundResource(R.drawable.gmail);
		
		else if(state_foramte.equals(Constant.VCARD))
			imgStartProcess.setImageResource(R.drawable.vcf);
		else
			imgStartProcess.setImageResource(R.drawable.csv);

		if(Constant.contact_data.size() > 0 || Constant.contact_data.size() != 0)
		{
		for(int j=0; j <Constant.contact_data.size(); j++)
		{
		String s =Constant.contact_data.get(j);
		System.out.println(	s+"for.....");
		}
		}
		
		start_button.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				exporting_start_back.setVisibility(View.GONE);
				// Every Constant.onOff switch is set to true here, but Constant.field_list, built
				// from them in onCreate, is not rebuilt.
				for(int i = 0; i < Constant.onOff.length; i++)
				{
					Constant.onOff[i] = true;
					
				}
					// CSV and vCard start asyncTask with their code and exporting_flag. Gmail
					// instead closes this screen and opens OAuthMain.
					if (state_foramte.equals(Constant.CSV)) {
						System.out.println("CSV Formate");
						start_button.setTextColor(Color.parseColor("#7ACA3C"));
						System.out.println(exporting_flag + "exposting flag............");
						asyncTask asc = new asyncTask(create_csv, Exporting_Start.this, exporting_flag);
						asc.execute();
					} else if (state_foramte.equals(Constant.VCARD)) {

						System.out.println("Vcard Formate");
						start_button.setTextColor(Color.parseColor("#7ACA3C"));								
						asyncTask asc = new asyncTask(create_vcard, Exporting_Start.this, exporting_flag);
						asc.execute();
					} else if (state_foramte.equals(Constant.GMAIL)) {

						System.out.println("Gmail Formate");
						finish();
						Intent i = new Intent(getApplicationContext(),OAuthMain.class);
						startActivity(i);
						overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
					}

				}

			});

		// Back from here goes to Contact_Formate, not to the contact list.
		exporting_start_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				Intent i = new Intent(getApplicationContext(),Contact_Formate.class);
				startActivity(i);
				overridePendingTransition(R.anim.back_slide_in,R.anim.back_slide_out);
			}
		});
	}

	/**
	 * This method is static and uses mContext set in onCreate, so an instance must be created
	 * first. Each contact is written once, with or without a phone.
	 */
	public static void getVCF() {
		
		// Static, so it depends on mContext set by onCreate. It reads every contact, moving the
		// cursor once per row up to getCount, so an empty table writes nothing.
		Cursor contacts = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null,	null, null);
		contacts.moveToFirst();
		for (int i = 0; i < contacts.getCount(); i++) {

			String lookupKey = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
			// Each contact's vCard is fetched by appending its lookup key to CONTENT_VCARD_URI.
			Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
			try {
				AssetFileDescriptor fd = mContext.getContentResolver().openAssetFileDescriptor(uri, "r");
				FileInputStream fis = fd.createInputStream();
				// The stream is read fully through asyncTask.readToEnd and turned into a String
				// with the platform charset.
				String VCard = new String(asyncTask.readToEnd(fis));
				fd.close();
				String path = Environment.getExternalStorageDirectory().toString() + File.separator
						+ "Contacts.vcf";
				// Opened in append mode, so each vCard follows the one before in a single
				// Contacts.vcf, and later calls keep adding to the same file.
				FileOutputStream mFileOutputStream = new FileOutputStream(path, true);

				mFileOutputStream.write(VCard.getBytes());
				mFileOutputStream.close();
				Log.d("Vcard", VCard);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// Moved on after a failed row too, so the next row is read and not this one again.
			contacts.moveToNext();
		}
		contacts.close();

	}

	@Override
	public void onBackPressed() {
		finish();
		Intent i = new Intent(getApplicationContext(),Contact_Formate.class);
		startActivity(i);
		overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
	}

	/**
	 * Chains a second export depending on which task code is passed. For example, code 1 with the
	 * vCard format starts the vCard task and sets create_csv to 0. When code 2 later arrives, its
	 * branch finds no CSV format and does nothing. Code 5 starts the task for the current format.
	 */
	public void resposeStartBackup(Integer flag)
	{
			if(state_foramte != null && !state_foramte.equals(""))
			{
				if(create_csv == flag)
				{
					if(state_foramte.equals(Constant.VCARD) && create_vcard != 0)
					{
						asyncTask asc = new asyncTask(create_vcard, Exporting_Start.this, exporting_flag);
						asc.execute();
						create_csv=0;
					}
					else if(state_foramte.equals(Constant.GMAIL)){
						finish();
						Intent i = new Intent(getApplicationContext(),OAuthMain.class);
						startActivity(i);
						overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
					}
				}
				else if(create_vcard == flag)
				{
					if(state_foramte.equals(Constant.CSV) && create_csv != 0)
					{
						asyncTask asc = new asyncTask(create_csv, Exporting_Start.this, exporting_flag);
						asc.execute();
						create_vcard=0;
					}
					else if(state_foramte.equals(Constant.GMAIL)){
						finish();
						Intent i = new Intent(getApplicationContext(),OAuthMain.class);
						startActivity(i);
						overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
					}
				}
				else if(create_gmail_csv == flag)
				{
					if(state_foramte.equals(Constant.CSV))
					{
						asyncTask asc = new asyncTask(create_csv, Exporting_Start.this, exporting_flag);
						asc.execute();
						create_vcard=0;
					}
					else if(state_foramte.equals(Constant.VCARD))
					{
						asyncTask asc = new asyncTask(create_vcard, Exporting_Start.this, exporting_flag);
						asc.execute();
						create_csv=0;
					}
				}
			}
	}
	
	@Override
	public void onClick(View v) {
		// Done leaves to MainActivity.
		if(v.getId() == done .getId())
		{
			finish();
			Intent i = new Intent(getApplicationContext(),MainActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
		}
		else if(v.getId() == email .getId())
		{
			// Email runs the send_mail task only after response has marked a backup complete;
			// otherwise it shows a prompt to start the backup.
			if(isCompleteBackup)
			{
				asyncTask asc = new asyncTask(send_mail, Exporting_Start.this);
				asc.execute();
			}
			else
			{
				AlertDialogManager alstBackup = new AlertDialogManager(Exporting_Start.this, "Export Contact", "Please Start Backup", 0);
				alstBackup.showDialog();
			}
		}
		else if(v.getId() == preview.getId())
		{
			
			// Preview receives the format and flag, so it can show the right file and pass them
			// on.
			finish();
			Intent i = new Intent(getApplicationContext(),com.tordario.contactkit.preview.class);
			i.putExtra("formate", state_foramte);
			i.putExtra("flag", exporting_flag);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
		
	}
	
	
	
	/**
	 * Any call, including one carrying an error text, marks the backup complete. CSV and vCard
	 * results show an OK dialog that also receives CONTACT_EXPORTSTART and the task code.
	 */
	public void response(int flagType, String errorResponse) {
		
		isCompleteBackup = true;

		AlertDialogManager alDialog = null;		

		if(flagType == send_mail) {
			// No dialog once the mail has been sent
		}		
		else if(create_csv == flagType )//CSV
		{			
			alDialog = new AlertDialogManager(Exporting_Start.this, "Export Contact",errorResponse, 0,new String[]{AlertDialogManager.OK },CONTACT_EXPORTSTART,flagType);
		}
		else if(create_vcard == flagType) //VCARD
		{
			alDialog = new AlertDialogManager(Exporting_Start.this, "Export Contact", errorResponse,0, new String[]{AlertDialogManager.OK },CONTACT_EXPORTSTART,flagType);
		}
		else if( send_mail == flagType )
		{
			alDialog = new AlertDialogManager(Exporting_Start.this, "Export Contact",errorResponse,0);
		}
			
		if(alDialog != null)
		{
			alDialog.showDialog();
		}
			
	}
	
	/**
	 * Set in onCreate to the app's content resolver and a cursor over all contacts.
	 */
	ContentResolver cr;
	Cursor cur;
	File dir_file;
	byte[] photoBlob;

}
