/*
 * Lists the device's contacts that have a phone number, each with a photo and a checkbox, and
 * keeps the ticked names in the shared Constant.contact_data list. Each onStart launches
 * FetchContact. It shows a progress dialog, runs fetchContacts off the main thread to rebuild
 * contact_list, and then wraps that list in a MyCustomAdapter on the main thread. Tapping a row
 * flips that contact's selected flag and calls checkButtonClick to rebuild the shared list.
 * Cancel, done and back all close this screen and open Contact_Export, passing on the "flag" extra
 * read in onCreate.
 */
package com.tordario.contactkit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Display extends Activity implements View.OnClickListener {

	/**
	 * fetchContacts replaces this list on the background thread, and FetchContact.onPostExecute
	 * reads it afterwards, so the adapter gets the list from the latest run.
	 */
	ArrayList<Contact_data> contact_list = new ArrayList<Contact_data>();
	ListView listView;
	/**
	 * state is reused as the loop variable in checkButtonClick; fetchContacts declares its own
	 * local c_data, which hides this field.
	 */
	Contact_data c_data, state;
	/**
	 * Stays null until the first FetchContact finishes. checkButtonClick reads its stateList, and
	 * it is only reached from a row tap, which needs the adapter to exist.
	 */
	MyCustomAdapter dataAdapter = null;
	TextViewCustom cancel,done;
	/**
	 * Taken from the starting Intent and sent back unchanged on every exit to Contact_Export.
	 */
	String flag;
	StringBuffer responseText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_display);
		listView = (ListView) findViewById(R.id.listView1);
		cancel=(TextViewCustom) findViewById(R.id.btn_cancel);
		done=(TextViewCustom) findViewById(R.id.btn_done);
		cancel.setOnClickListener(this);
		done.setOnClickListener(this);
		
	flag= getIntent().getStringExtra("flag");
		
		
		// This listener only logs the clicked contact's name and id; selection is set by the click
		// listener that getView puts on each row.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Contact_data state = (Contact_data) parent
						.getItemAtPosition(position);
				
				
				System.out.println("Clicked on : " + state.getName()
						+ state.phoneContactID);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including a return from another screen. The list is reloaded with
		// every contact unticked, while Constant.contact_data keeps its last contents until a row
		// is tapped.
		new FetchContact().execute();
	}

	/**
	 * Called from FetchContact.doInBackground, so it must not touch views. It walks every row of
	 * the contacts table and keeps only contacts whose HAS_PHONE_NUMBER is above zero.
	 */
	public void fetchContacts() {
		// Filled apart and handed over whole at the end, so a restart lists each contact once and
		// no adapter's list changes while it is on screen.
		ArrayList<Contact_data> contact_list = new ArrayList<Contact_data>();

		Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
		String _ID = ContactsContract.Contacts._ID;
		String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
		String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;

		Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
		String NUMBER = ContactsContract.CommonDataKinds.Phone.DATA1;

		Uri EmailCONTENT_URI = ContactsContract.CommonDataKinds.Email.CONTENT_URI;

		ContentResolver contentResolver = getContentResolver();
		Cursor cursor = contentResolver.query(CONTENT_URI, null, null, null,
				null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String contact_id = cursor.getString(cursor
						.getColumnIndex(_ID));
				String name = cursor.getString(cursor
						.getColumnIndex(DISPLAY_NAME));
				// The contact id is parsed as a long and the photo directory is appended, so id 42
				// gives the contacts URI followed by "/42/photo"; getView hands this string to
				// Picasso.
				Uri uriPhoto=ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,Long.parseLong(contact_id));
			     uriPhoto=Uri.withAppendedPath(uriPhoto,ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
			     
				// HAS_PHONE_NUMBER arrives as a string and is parsed; a contact with 0 is skipped
				// and never shown.
				int hasPhoneNumber = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex(HAS_PHONE_NUMBER)));

				System.out.println(contact_id + "------------");

				if (hasPhoneNumber > 0) {

					// Every listed contact starts unticked, whatever was ticked before a restart.
					Contact_data c_data = new Contact_data();
					c_data.setPhoneContactID(contact_id);
					c_data.setSelected(false);
					c_data.setName(name);
					c_data.setContactPhoto(uriPhoto.toString());
					contact_list.add(c_data);

					// This is to read multiple phone numbers associated with a
					// same contact
					Cursor phoneCursor = contentResolver.query(PhoneCONTENT_URI, null, Phone_CONTACT_ID + " = ?", new String[] { contact_id }, null);

					while (phoneCursor.moveToNext()) {

						String phoneNumber = phoneCursor.getString(phoneCursor
								.getColumnIndex(NUMBER));
					}
					phoneCursor.close();

				}

			}

		}
		cursor.close();
		// Assigned only after the cursor is closed, so the field never points at a half-filled
		// list.
		this.contact_list = contact_list;

	}
	@Override
	public void onBackPressed() {
		// Leaves the same way as the cancel button: this screen is finished and Contact_Export is
		// opened with the same flag.
		finish();
		Intent i=new Intent(getApplicationContext(),Contact_Export.class);
		i.putExtra("flag", flag);
		startActivity(i);
		overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
	}
	/**
	 * Builds one newline-prefixed string of the selected names. The shared list is cleared first and
	 * at each selected entry, so it ends with a single entry; for example, ticking "Ann" and "Bob"
	 * leaves just "\nAnn\nBob". If nothing is selected, Constant.contact_data is left empty.
	 */
	private void checkButtonClick() {

		responseText = new StringBuffer();
		responseText.append("");

		// This is the adapter's own copy, but it holds the same Contact_data objects that row taps
		// update, so the selected flags are current.
		ArrayList<Contact_data> stateList = dataAdapter.stateList;
		Constant.contact_data.clear();

		for (int i = 0; i < stateList.size(); i++) {

			state = stateList.get(i);

			if (state.isSelected()) {
				Constant.contact_data.clear();
				responseText.append("\n" + state.getName());
				String name = state.getName();
			
					Constant.contact_data.add(responseText.toString());
				
			}
		}

		System.out.println(responseText + "....." + Constant.contact_data);

	}

	/**
	 * Row adapter. The constructor copies the passed list into stateList. The copy shares its
	 * Contact_data objects with the list given to ArrayAdapter, so selection changes show through
	 * both.
	 */
	private class MyCustomAdapter extends ArrayAdapter<Contact_data> {

		private ArrayList<Contact_data> stateList = new ArrayList<Contact_data>();

		public MyCustomAdapter(Context context, int textViewResourceId,
				ArrayList<Contact_data> stateList) {
			super(context, textViewResourceId, stateList);
			this.stateList.addAll(stateList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view=LayoutInflater.from(Display.this).inflate(R.layout.contact_info, null);
			final CheckBox contactSelection = (CheckBox) view.findViewById(R.id.checkBox1);
			TextViewCustom contactName=(TextViewCustom) view.findViewById(R.id.txtContactInfoName);
			ImageView imgPhoto=(ImageView) view.findViewById(R.id.imgContactPhoto);
			
			
			// Held as final so the row's click listener updates this row's contact and not another
			// one.
			final Contact_data state = stateList.get(position);
				contactName.setText(state.getName());
				// The checkbox is set from the model each time the row is drawn, so ticks survive
				// scrolling.
				contactSelection.setChecked(state.isSelected());
				// Picasso shows profile_blank while loading and also when the photo URI cannot be
				// loaded.
				Picasso.with(Display.this).load(state.getContactPhoto()).placeholder(R.drawable.profile_blank).error(R.drawable.profile_blank).into(imgPhoto);
				
				// Tapping the row toggles the checkbox and refreshes the selection
				view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					System.out.println("Checkbox: "+contactSelection.getText()+" -> "+contactSelection.isChecked() );					
					if(contactSelection.isChecked()){
						contactSelection.setChecked(false);
					}else{
						contactSelection.setChecked(true);
					}
					
					// The model takes the checkbox state after the toggle, then the shared list is
					// rebuilt from all rows.
					state.setSelected(contactSelection.isChecked());
					checkButtonClick();
				}
			});
			return view;
		}
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==cancel.getId()){
			finish();
			Intent i=new Intent(getApplicationContext(),Contact_Export.class);
			i.putExtra("flag", flag);
			startActivity(i);
			overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
		}else if(v.getId()==done.getId()){
			finish();
			Intent i=new Intent(getApplicationContext(),Contact_Export.class);
			
			// The done branch only logs each entry before leaving; the selection stays in
			// Constant.contact_data, which Exporting_Start also logs.
			if(Constant.contact_data.size() > 0 || Constant.contact_data.size() != 0)
			{
				for(int j=0; j <Constant.contact_data.size(); j++)
				{	
					String s =Constant.contact_data.get(j);
					System.out.println(	s+"for.....");
				}
			}
			
			i.putExtra("flag", flag);
			startActivity(i);
			overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
		}
	}
	/**
	 * onPreExecute and onPostExecute run on the main thread, before and after doInBackground,
	 * which runs on a worker thread.
	 */
	class FetchContact extends AsyncTask<Void, Void, Void> {
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Display.this);
			pDialog.setMessage("");
			// The dialog cannot be cancelled, so the list can't be used before the adapter is set.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			fetchContacts();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
			// Built from contact_list as fetchContacts left it; a new adapter replaces the old one
			// on each start.
			dataAdapter = new MyCustomAdapter(Display.this,R.layout.contact_info, contact_list);
			listView.setAdapter(dataAdapter);
		}

	}
}
