/*
 * Lists contact backup files (.csv, .vcf, .xls) found under getcontact/ on external storage, shows
 * a contact count for each, and lets the user tick files to delete them or send them over Wi-Fi. A
 * background task walks the folder and fills file_arraylist with relative names, which
 * CustomAdpter renders as rows. Ticking a row records its name in the static arr list and in the
 * parallel itemChecked flags. The Wi-Fi action zips the ticked files into an upload folder that
 * the embedded MyHTTPD server serves on PORT, then opens WifiPortActivity; the server is created
 * in onCreate, restarted on each onResume while Wi-Fi is on, and stopped in onDestroy.
 */
package com.tordario.contactkit;

import a_vcard.android.syncml.pim.VDataBuilder;
import a_vcard.android.syncml.pim.VNode;
import a_vcard.android.syncml.pim.vcard.VCardException;
import a_vcard.android.syncml.pim.vcard.VCardParser;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.bytecode.opencsv.CSVReader;
import fi.iki.elonen.NanoHTTPD;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Contact_Import extends Activity implements View.OnClickListener{
	ImageView imgRefresh;
	ImageView imgWifi;
	File dir_file;
	ListView list;
	public static final int PORT = 8001;
	CustomAdpter cs;
	Button btnFileDelete;
	/**
	 * Raw results of the folder walk; getfile appends to this list and returns it, so each walk
	 * adds to whatever it already holds.
	 */
	ArrayList<File> fileList = new ArrayList<File>();
	ArrayList<File> fileList_back = new ArrayList<File>();
	/**
	 * Row names shown by the adapter, as paths relative to dir; arr and the delete and zip steps
	 * use the same names to rebuild files with new File(dir, name).
	 */
	ArrayList<String> file_arraylist= new ArrayList<String>();
	/**
	 * Names of the ticked files; the row handler adds a name only if absent, so it holds no
	 * duplicates.
	 */
	static ArrayList<String> arr = new ArrayList<String>();
	/**
	 * One flag per entry of file_arraylist, by the same index; the adapter constructor rebuilds it
	 * as all false whenever the list size may have changed.
	 */
	ArrayList<Boolean> itemChecked = new ArrayList<Boolean>();
	TextViewCustom back,done;
	String filename;
	Compress compress;
	File dir;
	public static MyHTTPD server;
	/**
	 * Either the server's URL or a message asking the user to turn on Wi-Fi, set on every resume.
	 */
	public static String ipPort;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_import);
		back=(TextViewCustom)findViewById(R.id.txtBack);
		list =(ListView)findViewById(R.id.listView1);
		filename=getIntent().getStringExtra("filename");
		
		imgRefresh = (ImageView)findViewById(R.id.imgRefresh);
		imgWifi = (ImageView)findViewById(R.id.imgWifi);
		
		imgRefresh.setOnClickListener(this);
		imgWifi.setOnClickListener(this);
		btnFileDelete=(Button)findViewById(R.id.btnFileDelete);
		back.setOnClickListener(this);
		btnFileDelete.setOnClickListener(this);
	
		compress = new Compress(this);
		// A new screen lists no file as ticked, so it keeps no tick from an earlier screen.
		arr.clear();
		dir =new File(Environment
				.getExternalStorageDirectory()+"/getcontact/");
		try {
			// The server is only constructed here; onResume stops it and starts a fresh one.
			server = new MyHTTPD();
		} catch (IOException e) {
			e.printStackTrace();
		}
		new GetFileList().execute();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	/**
	 * Builds a new list of the .csv files, then the .vcf files, then the .xls files, each group
	 * keeping the walk's order; any other name is dropped. For example [a.vcf, b.txt, c.csv]
	 * becomes [c.csv, a.vcf]. The suffix test is case-sensitive, so "A.CSV" is dropped too.
	 */
	ArrayList<File> sortFileList(ArrayList<File> fileList){
		ArrayList<File> csvList= new ArrayList<File>();
		ArrayList<File> vcfList= new ArrayList<File>();
		ArrayList<File> xlsList= new ArrayList<File>();
		csvList.clear();
		vcfList.clear();
		xlsList.clear();
		for(int i = 0 ;i < fileList.size();++i){
			if(fileList.get(i).getAbsolutePath().endsWith(".csv")){
				csvList.add(fileList.get(i));
			}else if(fileList.get(i).getAbsolutePath().endsWith(".vcf")){
				vcfList.add(fileList.get(i));
			}else if(fileList.get(i).getAbsolutePath().endsWith(".xls")){
				xlsList.add(fileList.get(i));
			}
		}
		ArrayList<File> fileReturn= new ArrayList<File>();
		fileReturn.addAll(csvList);
		fileReturn.addAll(vcfList);
		fileReturn.addAll(xlsList);
		return fileReturn;
	}
	/**
	 * Recurses depth-first into subfolders, adding each plain file to fileList; an empty or
	 * unreadable folder (listFiles returns null) adds nothing.
	 */
	public ArrayList<File> getfile(File dir) {
		File[] listFile = dir.listFiles();
		if (listFile != null && listFile.length > 0) {
			for (int i = 0; i < listFile.length; i++) {
				if (listFile[i].isDirectory()) {
					getfile(listFile[i]);
				} else {
					fileList.add(listFile[i]);
					long s =listFile[i].length()/1024;
				}
			}
		}
		return fileList;
	}
	@Override
	protected void onResume() {
		super.onResume();
		final WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()) {
		
			int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
			String formatedIpAddress = String.format("%d.%d.%d.%d",
					(ipAddress & 0xff), (ipAddress >> 8 & 0xff),
					(ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
			ipPort = "http://" + formatedIpAddress + ":"+ PORT;
			try {
				// The server of an earlier resume still holds the port: it is stopped before a new one starts.
				server.stop();
				server = new MyHTTPD();
				server.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
		
			ipPort = "Please Turn on Wi-Fi";
		}
		
	}
	@Override
	public void onClick(View v) throws ArrayIndexOutOfBoundsException{
		// Back leaves this screen and opens MainActivity, with the reverse slide animation.
		if(v.getId()==back.getId()){
			finish();
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(i);
			overridePendingTransition (R.anim.back_slide_in,R.anim.back_slide_out);
		}else if(v.getId()==btnFileDelete.getId()){
					// Each ticked name is deleted from disk and then from file_arraylist, so the
					// list loses those rows.
					for(int i = 0 ;i < arr.size();++i){
						if (dir.exists()) {
							dir_file = new File(dir, arr.get(i));
							dir_file.delete();
							cs.notifyDataSetInvalidated();
							file_arraylist.remove(arr.get(i));
							cs.notifyDataSetChanged();
						}
					}
				
					// The ticked files are gone: nothing stays ticked, and the rows are indexed anew.
					arr.clear();
					cs=new CustomAdpter(Contact_Import.this);
					list.setAdapter(cs);
					btnFileDelete.setVisibility(View.GONE);
			
		}else if(v.getId()==imgRefresh.getId()){
			
			// Only redraws the current rows; the folder is not walked again.
			cs.notifyDataSetChanged();
		}else if(v.getId()==imgWifi.getId()){
			// Compress.fileList is shared statically, so it is cleared first to keep files from an
			// earlier transfer out of this zip.
			Compress.fileList.clear();
			if(arr.size()>0){
				
				for(int i = 0 ;i < arr.size();++i){
					File file = new File(dir,arr.get(i));
					compress.addOneFileList(file);
				}
				File folder = new File(Environment.getExternalStorageDirectory()
						.getPath() + "/Contact Transfer/Web/MobileUpload");
				boolean success = true;
				if (!folder.exists())
					success = folder.mkdirs();
				if (success) {
					// Any zip from an earlier transfer is removed before the new one is written
					// under the same name.
					File f = new File(folder + "/Contactbackup.zip");
					if (f.exists()) {
						f.delete();
					}

					compress.zipIt(folder + "/Contactbackup.zip");
					try {
						// The bundled index.html asset is written beside the zip, because the
						// server falls back to this file for every request it does not match.
						FileOutputStream out = new FileOutputStream(new File(folder, "index.html"));
						out.write(asyncTask.readToEnd(getAssets().open("index.html")));
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Opens WifiPortActivity only after the zip and page are on disk.
					transferFile();
					System.out.println("vvvvvvvv"
							+ Environment.getExternalStorageDirectory().getPath());

				}else {
					System.out.println("Directiry not found");

				}
			}else{
				
				// With nothing ticked, a dialog asks the user to pick a file and nothing is
				// zipped.
				AlertDialogManager alDialog = new AlertDialogManager(Contact_Import.this,"Source Not Found",
						"Please Select File to transfer",0);
				alDialog.showDialog();
			}
			
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the port when the screen goes away.
		server.stop();
	}
	@Override
	public void onBackPressed() {
		finish();
		Intent i = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(i);
		overridePendingTransition (R.anim.back_slide_in,R.anim.back_slide_out);
	}
	/**
	 * Renders one row per name in file_arraylist and turns row taps into ticks in itemChecked and
	 * arr; getView also shows or hides the delete button.
	 */
	class CustomAdpter extends BaseAdapter {
		Context context;
		private LayoutInflater mInflater;
		
		/**
		 * Every new adapter starts with all rows unticked, sized to the current file_arraylist.
		 */
		CustomAdpter(Context ctx) {
			context = ctx;
			mInflater = LayoutInflater.from(context);
			
			itemChecked.clear();
			for(int i=0 ; i<file_arraylist.size() ;i++){
				itemChecked.add(false);
			}
		}

		public CustomAdpter(DialogInterface.OnClickListener onClickListener) {
		}
		
		public int getCount() {

			return file_arraylist.size();
		}

		public Object getItem(int position) {

			return file_arraylist.get(position);
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call; convertView is not reused.
			View view = mInflater.inflate(R.layout.today_list_design, null);
			TextViewCustom name=(TextViewCustom)view.findViewById(R.id.name);
			TextViewCustom count=(TextViewCustom)view.findViewById(R.id.countContact);
			ImageView imgClick=(ImageView)view.findViewById(R.id.imgFileSelectForImport);
			final CheckBox chk=(CheckBox)view.findViewById(R.id.check);
			ImageView img=(ImageView)view.findViewById(R.id.imgBackupImage);

			// The icon and count source are chosen by the first match on the name, testing "xls"
			// before "vcf", with anything else read as CSV; .xls rows show no count.
			if(file_arraylist.get(position).contains("xls")){
				img.setImageResource(R.drawable.gmail_list);
				count.setText("");
			}else if(file_arraylist.get(position).contains("vcf")){
				img.setImageResource(R.drawable.vcf_list);
				File _file = new File(dir,file_arraylist.get(position));
				// The count is filled in later by a background task, so the row first appears with
				// an empty count.
				setContactCoutVcf(count,_file);
			} else {
				File _file = new File(dir,file_arraylist.get(position));
				setContactCoutCsv(count,_file);
				img.setImageResource(R.drawable.csv_list);
			}
			name.setText(file_arraylist.get(position));
			imgClick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The file icon opens FileDetail for this row's name, closing this screen
					// first.
					finish();
					Intent in_new = new Intent(Contact_Import.this,FileDetail.class);
					filename = file_arraylist.get(position);
					in_new.putExtra("filename",filename);
					startActivity(in_new);
					overridePendingTransition (R.anim.slide_in,R.anim.slide_out);
				}
				
			});
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A row tap flips the checkbox and mirrors the new state into itemChecked and
					// arr, then redraws so getView can update the delete button.
					boolean val;
					if(chk.isChecked()){
						chk.setChecked(false);
						val=false;
					}else{
						chk.setChecked(true);
						val=true;
						
					}
					System.out.println("Chekcd item " +position + "Value " + val);
					
					if (val) {
						itemChecked.set(position, true);
						CustomAdpter.this.notifyDataSetChanged();
						if(!arr.contains(file_arraylist.get(position))){
							arr.add(file_arraylist.get(position));
							System.out.println("add" + file_arraylist.get(position));
						}

					} else {

						itemChecked.set(position, false);
						CustomAdpter.this.notifyDataSetChanged();
						try {
							if (arr.contains(file_arraylist.get(position))) {
								System.out.println("Remove " + file_arraylist.get(position));
								arr.remove(file_arraylist.get(position));

							}

						} catch (IndexOutOfBoundsException e) {
						}



					}}
			});
			// The delete button is shown when any row is ticked and hidden when none is.
			boolean  checkCount = false;
			chk.setChecked(itemChecked.get(position));
			for (int i = 0; i < itemChecked.size(); ++i) {
				if (itemChecked.get(i)) {
					checkCount = true;
					break;
				} else
					checkCount = false;
				System.out.println("Checked Item at i " + itemChecked.get(i));
			}
			if (checkCount == true) {
				btnFileDelete.setVisibility(View.VISIBLE);
			} else {
				btnFileDelete.setVisibility(View.GONE);
			}
			return view;
		}

	}
	/**
	 * Walks dir off the main thread and hands the sorted files to the list on the main thread.
	 */
	class GetFileList extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before the walk, so the list starts empty.
			fileList_back.clear();
		}
	@Override
	protected Void doInBackground(Void... params) {
		fileList_back = sortFileList(getfile(dir));
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		file_arraylist.clear();
		for(int i=0;i<fileList_back.size();++i){
			// Named by their path under getcontact/, so a file in a subfolder is found again.
			file_arraylist.add(dir.toURI().relativize(fileList_back.get(i).toURI()).getPath());
		}

		// A new adapter resets every tick to false for the freshly loaded list.
		cs=new CustomAdpter(Contact_Import.this);
			list.setAdapter(cs);

	}
	}
	
	/**
	 * Counts vCards in the file off the main thread and then sets "N Contacts" on the main thread;
	 * if parsing fails the count is 0.
	 */
	void setContactCoutVcf(final TextView txt,final File _file){
		new AsyncTask<Void, Void, String>() {
			String vcfFName="";
			@Override
		 	protected String doInBackground(Void... params) {
				try {
					vcfFName=import_vcard(_file)+" Contacts";
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				return vcfFName;
				
			}

			@Override
			protected void onPostExecute(String result) {
						txt.setText(result);
			}
		}.execute();	
		
	}
	/**
	 * Same as the vCard count, but counting CSV records with simpleread.
	 */
	void setContactCoutCsv(final TextView txt,final File _file){
		new AsyncTask<Void, Void, String>() {
			@Override
		 	protected String doInBackground(Void... params) {
				return simpleread(_file)+" Contacts";
				
			}

			@Override
			protected void onPostExecute(String result) {
					txt.setText(result);
			}
		}.execute();	
		
	}
	/**
	 * Returns the number of CSV records, including any header row, or 0 if the file cannot be
	 * opened or read.
	 */
	public int simpleread(File file) {
		int i=0;
		try {
			CSVReader reader = new CSVReader(new FileReader(file));
			List<?> content = reader.readAll();
			reader.close();
			i=content.size();
		} catch (FileNotFoundException e) {
			System.err.println(e.getMessage());
		} catch (IOException e) {
			System.err.println(e.getMessage());
		} // end catch
		return i;
	}
	/**
	 * Reads the whole file as UTF-8 text, parses it with VCardParser, and returns the number of
	 * vCard nodes built; a read failure or a parse failure is logged and gives 0.
	 */
	public int import_vcard(File file) throws IOException {
		int i=0;
		String vcardString = "";
		VCardParser parser = new VCardParser();
		VDataBuilder builder = new VDataBuilder();
		BufferedReader reader;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-8"));
			String line;
			while((line = reader.readLine()) != null){
				vcardString += line + "\n";
				
			} 
			reader.close();
			// Parsing String containing vcard data
			boolean parsed = parser.parse(vcardString, "UTF-8", builder); if (!parsed) { throw
					new VCardException("Could not parse vCard file: " + file); }
					// Get pimContacts list
					List<VNode> pimContacts = builder.vNodeList;

					i=pimContacts.size();
				}
				catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
			catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (VCardException e) {
				e.printStackTrace();
			}
			return i;
		}
		class StartSerVerToTrans extends AsyncTask<Void, Void, Void> {
			@Override
		 	protected void onPreExecute() {
				super.onPreExecute();
				
			}

			@Override
		 	protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
		 	protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}
		}
		public void transferFile() {
			// Opens the screen that shows where to download the zip; this activity stays
			// underneath.
			Intent in_new = new Intent(this, WifiPortActivity.class);
			startActivity(in_new);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
		/**
		 * MIME types the server uses for the file kinds it recognises.
		 */
		public static final String
		MIME_PLAINTEXT = "text/plain",
		MIME_HTML = "text/html",
		MIME_DEFAULT_BINARY = "application/octet-stream",
		MIME_XML = "text/xml";
		public static final String 
		MIME_JS="application/javascript",
		MIME_CSS="text/css",
		MIME_PNG="image/png",
		MIME_ZIP="application/zip";
		/**
		 * NanoHTTPD server on PORT that serves files from the MobileUpload folder and falls back
		 * to its index.html.
		 */
		public class MyHTTPD extends NanoHTTPD {

			public MyHTTPD() throws IOException {
				super(PORT);
			}

			@Override
			public Response serve(String uri, Method method, Map<String, String> header,
					Map<String, String> parameters,
					Map<String, String> files) {
				String mimeType="";
				File path=new File(Environment.getExternalStorageDirectory().getPath() + "/Contact Transfer/Web/MobileUpload");
				FileInputStream  mbuffer= null;
				System.out.println("UUUUUUUUTOROROo" + uri);
						if (uri != null) {
							try
							{
							// Serve only files that lie inside the upload folder
							String relative = uri.length() > 0 ? uri.substring(1) : "";
							// The canonical path must start with the folder's own canonical path
							// plus a separator, so "/../x" resolves above the folder and is
							// refused, and the bare "/" resolves to the folder itself and is
							// refused as well.
							boolean inside = new File(path, relative).getCanonicalPath()
									.startsWith(path.getCanonicalPath() + File.separator);
							if (inside) {
							if(uri.contains(".js"))
							{
								mimeType=MIME_JS;
								mbuffer=
										new FileInputStream(path + "/" + uri.substring(1));
										return new Response(Response.Status.OK, mimeType, mbuffer);
							}
							else if(uri.contains(".css"))
							{
								mimeType=MIME_CSS;
								mbuffer=
										new FileInputStream(path + "/" + uri.substring(1));
										return new Response(Response.Status.OK, mimeType, mbuffer);
							}
							else if(uri.contains(".png"))
							{
								mimeType=MIME_PNG;
								mbuffer=
										new FileInputStream(path + "/" + uri.substring(1));
										return new Response(Response.Status.OK, mimeType, mbuffer);
							}else if(uri.contains(".zip"))
							{
								mimeType=MIME_ZIP;
								mbuffer=
										new FileInputStream(path + "/" + uri.substring(1));
										return new Response(Response.Status.OK, mimeType, mbuffer);
							}
							else if(uri.contains(".html"))
								{
								mimeType=MIME_HTML;
									mbuffer=
											new FileInputStream(path + "/" + uri.substring(1));
											return new Response(Response.Status.OK, mimeType, mbuffer);
								}
							}
							}
							catch (IOException e) {
								Log.d("TAG",
										"Error opening file" + uri.substring(1));
								e.printStackTrace();
							}
						}
					
					// If index.html is missing, the stream stays null and that null is passed to
					// the response.
					try {
							mbuffer =
									new FileInputStream(path + "/index.html");
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					return new Response(Response.Status.OK, MIME_HTML, mbuffer);
					

				
			}
		}

}
