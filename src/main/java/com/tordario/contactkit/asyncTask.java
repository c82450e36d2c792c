/*
 * Runs one contacts job on AsyncTask's worker thread, chosen by flag: 1 and 8 write the phone's
 * contacts to a timestamped CSV file, 2 appends each contact's vCard to a timestamped VCF file, 3
 * and 4 read a CSV or VCF file back into the contacts provider, and 6 offers the first file found
 * under the folder for sending. Each constructor ties the task to the activity whose content
 * resolver it uses and whose response method onPostExecute calls with a result message. Both
 * import paths fill arr_contact in one fixed cell layout, the same order readContacts writes, and
 * testInsert turns that list into a raw contact with its data rows. Progress is shared through
 * countProgress, totalProgressValue and progressMessage: the background loops update them, and
 * progressBarUpdateMessage polls them on the main thread until isFinish or cancellation stops it.
 */
package com.tordario.contactkit;

import a_vcard.android.syncml.pim.PropertyNode;
import a_vcard.android.syncml.pim.VDataBuilder;
import a_vcard.android.syncml.pim.VNode;
import a_vcard.android.syncml.pim.vcard.VCardException;
import a_vcard.android.syncml.pim.vcard.VCardParser;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class asyncTask extends AsyncTask<String, Integer, String> implements View.OnClickListener{
	/**
	 * Filled by getfile, which adds to this same list on every call and every recursion. The list
	 * therefore grows across calls, and it is the list flag 6 reads.
	 */
	ArrayList<File> fileList=new ArrayList<File>();  
	 private ContentValues mPeople;  
	 private ArrayList<ContentValues> mPhoneList;  
	 /**
	  * Prefix of the export file name. The trailing space separates it from the timestamp, so a
	  * CSV export is named this prefix, then dateStr, then ".csv".
	  */
	 static String filename_csv="Contact_csv ";  
	 static String filename_vcf="Contact_vcf ";  
	 private ArrayList<ContentValues> mContactMethodList;  
	 private ArrayList<ContentValues> mOrganizationList;  
	 String vcardString = "";  
	 /**
	  * flag selects the job in doInBackground and onPostExecute: 1 exports CSV, 2 exports VCF, 3
	  * imports CSV, 4 imports VCF, 6 mails a file, and 8 writes a backup CSV. Any other value does
	  * nothing in the background.
	  */
	 int flag=0,count=0;  
	 byte[] photoBlob;  
	 int cellIndex;  
	 String msg,line;  
	 File dir_file;  
	 /**
	  * One contact's cells, in the layout testInsert reads: 0 unused id, 1 name, 2-3 phone and
	  * type, 4-5 email and type, 6 note, 7 address type, 8-12 street, city, region, postcode and
	  * country, 13 IM, 14 nickname, 15 URL, 16 company, 17 title, 18 photo path. It is cleared
	  * after each insert.
	  */
	 ArrayList<String> arr_contact=new ArrayList();  
	 ArrayList<String> name_arr=new ArrayList();  
	 public Exporting_Start exportingStart = null;    
	 public FileDetail fileDetail = null;
	 public MainActivity mainActivity = null;
	 long rawContactId;  
	 byte[] photoData;  
	 ArrayList<File> fileList_back=new ArrayList(); 
	 int mail; 
	 /**
	  * Export files are written to this folder under external storage, and imports given only a
	  * file name are read from it.
	  */
	 File  dir = new File(Environment.getExternalStorageDirectory()+"/getcontact/");
	 Calendar  cal = Calendar.getInstance();
	  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
	  /**
	   * Formatted once, when the task object is built, so every file one task writes shares this
	   * timestamp. Hyphens in the time part keep colons out of the file name.
	   */
	  String dateStr = dateFormat.format(cal.getTime()); 
	  String text;
	  /**
	   * Static, so one handler serves every instance. Its no-argument constructor binds it to the
	   * looper of the thread that first loads this class. progressBarUpdateMessage posts here to
	   * leave the background thread, so the class must first be loaded on the main thread.
	   */
	  private static final Handler handler = new Handler();
	  static String filename_backup_csv ="Backup_csv ";
	  String progressMessage="";
	  /**
	   * Written by the background loops and read every 100 ms on the main thread by
	   * progressBarUpdateMessage. countProgress divided by totalProgressValue gives the bar's
	   * percentage.
	   */
	  int countProgress=0;
	  int totalProgressValue=0;
	  /**
	   * Set only by onPostExecute. It is one of the three conditions that end the polling chain.
	   */
	  boolean isFinish=false;
	  ProgressDialog progressd;
	    View progressBarView;
	    TextView txtProgressTextView;
	    ProgressBar progressBar;
	    Button btnProgressStop;
	    /**
	     * When formate is "selected contact", exports keep only the names listed in
	     * Constant.contact_data. filename is the name of the import file inside dir.
	     */
	    String formate,filename;

	 public asyncTask()
	 {
	     
	 }  
	 /**
	  * For the export and mail jobs (flags 1, 2 and 6) started from Exporting_Start. With no
	  * formate, every contact is exported. The dialog and its inflated progress view are built
	  * here, on the caller's thread, before onPreExecute shows them.
	  */
	 public asyncTask(int flag,Exporting_Start activity) {  
	     this.exportingStart=activity; 
	     progressd = new ProgressDialog(exportingStart);
	     this.flag=flag;
	     
	     progressBarView =LayoutInflater.from(exportingStart).inflate(R.layout.progress,null); 
	        txtProgressTextView = (TextView) progressBarView.findViewById(R.id.txtProgressBar);      
	           
	           progressBar = (ProgressBar)progressBarView.findViewById(R.id.progressBar_home);
	           btnProgressStop = (Button)progressBarView.findViewById(R.id.btnProgressStop);
	       isFinish=false;
	 }  
	 
	 
	 /**
	  * Same as the constructor above, plus formate. The value "selected contact" makes
	  * readContacts and getVCF keep only contacts whose display name is in the selection.
	  */
	 public asyncTask(int flag,Exporting_Start activity,String formate) {  
	     this.exportingStart=activity;
	     progressd = new ProgressDialog(exportingStart);
	        this.flag=flag;
	        this.formate=formate;
	        
	     progressBarView =LayoutInflater.from(exportingStart).inflate(R.layout.progress,null); 
	        txtProgressTextView = (TextView) progressBarView.findViewById(R.id.txtProgressBar);      
	           
	           progressBar = (ProgressBar)progressBarView.findViewById(R.id.progressBar_home);
	           btnProgressStop = (Button)progressBarView.findViewById(R.id.btnProgressStop);
	       isFinish=false;
	 }  
	 
	 
	 
	 /**
	  * For the imports (flags 3 and 4). testInsert inserts through fileDetail's resolver, so
	  * imports need this constructor. filename is resolved inside dir unless dir_file was set
	  * before execute.
	  */
	 public asyncTask(int flag,FileDetail activity,String filename) {
	     
	     this.fileDetail=activity;
	     progressd = new ProgressDialog(fileDetail);
	     this.flag=flag;
	     this.filename=filename; 
	     
	     progressBarView =LayoutInflater.from(fileDetail).inflate(R.layout.progress,null); 
	        txtProgressTextView = (TextView) progressBarView.findViewById(R.id.txtProgressBar);      
	           
	           progressBar = (ProgressBar)progressBarView.findViewById(R.id.progressBar_home);
	           btnProgressStop = (Button)progressBarView.findViewById(R.id.btnProgressStop);
	       isFinish=false;
	  }  
	 /**
	  * For the flag 8 backup. readContacts and onPostExecute use mainActivity, and formate stays
	  * null, so every contact is written.
	  */
	 public asyncTask(int flag,MainActivity activity) {
          
         this.mainActivity=activity;
         progressd = new ProgressDialog(mainActivity);
         this.flag=flag;
         
         progressBarView =LayoutInflater.from(mainActivity).inflate(R.layout.progress,null); 
            txtProgressTextView = (TextView) progressBarView.findViewById(R.id.txtProgressBar);      
               
               progressBar = (ProgressBar)progressBarView.findViewById(R.id.progressBar_home);
               btnProgressStop = (Button)progressBarView.findViewById(R.id.btnProgressStop);
           isFinish=false;
      }  
	 
	 /**
	  * params is not read; the job is chosen by flag. The method always returns null, and the
	  * result text travels to onPostExecute in msg instead.
	  */
	 @Override  
	 protected String doInBackground(String... params) {
		 
		 if(flag==1)  
		 {    
		   
				// Starts the 100 ms polling chain before the counts exist, so the first text reads
				// "0 of 0". Later ticks pick up the values readContacts sets.
				progressBarUpdateMessage("Exporting CSV ");
				
		   // Both branches build the same file. The second branch first creates the folder with
		   // mkdir, which makes only the last level of the path.
		   if(dir.exists())
		   {
		    dir_file = new File(dir, filename_csv+dateStr+".csv");  
		    readContacts();  
		   }  
		   else if(!dir.exists())
		   {
		    dir.mkdir();
		    dir_file = new File(dir, filename_csv+dateStr+".csv");  
		    readContacts();
		   }
		 }
		 
		 else if(flag==2)  
		 { 
			 progressBarUpdateMessage("Exporting VCF ");
		  
		  if(dir.exists())
		  {
		   dir_file = new File(dir, filename_vcf+dateStr+".vcf");  
		   getVCF();  
		  }
		  else if(!dir.exists())
		  {
		   dir.mkdir();
		   dir_file = new File(dir, filename_vcf+dateStr+".vcf");  
		     getVCF();
		  }
		  } 
		 
		 else if(flag==3) 
		 { 
			 progressBarUpdateMessage("Import CSV ");
		  
	    	// dir_file stays null unless code outside this class sets it before execute. In that
	    	// case the constructor's filename names a file inside the getcontact folder.
	    	if(dir_file!=null)
	    	{
	    		simpleread();
	    		
	    	}
	    	else
	    	{
	    		 dir = new File(Environment.getExternalStorageDirectory()+"/getcontact/");
	    		 dir_file = new File(dir, filename);
	    		 simpleread();
	    	}
		 }
		 
		 else if(flag==4)  
		   {  
			 progressBarUpdateMessage("Import VCF ");
			 
		    if(dir_file!=null)
		    {
		     // import_vcard catches its own read and parse errors, so this catch covers only what
		     // still escapes. Either way, onPostExecute sends no message for flag 4.
		     try {  
		      import_vcard();  
		     }   
		     catch (IOException e) {  
		      e.printStackTrace();  
		     }  
		     
		    }
		    else
		    {
		     dir = new File(Environment.getExternalStorageDirectory()+"/getcontact/");
		     dir_file = new File(dir, filename);
		     try {  
		      import_vcard();  
		     }
		     
		     catch (IOException e) {  
		      e.printStackTrace();  
		     }
		    }
		  }
		 
		 else if(flag==6)  
		    {  
		  
		     
		     // getfile walks the folder recursively. Which file comes first depends on the order
		     // listFiles returns, and that order is not guaranteed.
		     fileList_back = getfile(dir);  
		       if(fileList_back.size()>0)
		       {
		        mail(fileList_back.get(0));  
		       }
		      
		     
		    }  
		 
		 else if(flag==8)  
		    { 
		   
		    	 progressBarUpdateMessage("Backing up ");   
		    	 
		     if(dir.exists())
		     {
		      // Same flow as flag 1, but with the backup prefix. readContacts uses mainActivity's
		      // resolver for flag 8.
		      dir_file = new File(dir, filename_backup_csv+dateStr+".csv");  
		      readContacts();  
		     }  
		     else if(!dir.exists())
		     {
		      dir.mkdir();
		      dir_file = new File(dir, filename_backup_csv+dateStr+".csv");  
		        readContacts();
		     }
		   
		   
		    } 
		
		 
		 return null;  
	 }  
	 /**
	  * Runs on the main thread after doInBackground returns. If the task was cancelled,
	  * onCancelled runs instead and no response is sent. For flags 1, 3 and 8, a message already
	  * set by a failure path is kept; flags 2 and 6 always overwrite msg.
	  */
	 @Override  
	 protected void onPostExecute(String result) {
		 
		 if (flag==1) 
		 {
		  if(msg==null) msg="CSV is Created in SDCARD";  
		    exportingStart.response(flag, msg); 
		    
		   
		   
		 }
		 else if (flag==2)
		 { 
		    msg="VCF is created in SDCARD ";
		    exportingStart.response(flag, msg);     
		 }
		 else if(flag==3)
		 {
		  if(msg==null) msg="Contact is imported in phonebook";  
		  fileDetail.response(flag, msg);  
		   
		 }
		 else if(flag==6)
		 {
		  msg="Mail has been sent succesfully";  
		    exportingStart.response(flag, msg);
		 }
	 else if(flag==8)
	 {
	  if(msg==null) msg="Back up is ready";  
	    mainActivity.response(flag, msg);
	   
	 }
		 // Ends the progress polling for every task, flag 4 included, however far the count got.
		 isFinish=true;
		 // dismiss can throw IllegalArgumentException when the dialog's window is no longer
		 // attached, for example after its activity has gone.
		 try
		 {
		  if (progressd.isShowing()) 
		             progressd.dismiss();
		 }
		 catch(IllegalArgumentException ex)
		 {
		     progressd.dismiss();
		     progressd=null;
		     
		 }
		 
		    
	 }
	 
	    /**
	     * Runs on the main thread before doInBackground. setContentView comes after show because
	     * ProgressDialog sets up its own layout the first time it is shown, and that would
	     * otherwise replace the inflated view. The bar's maximum of 99 matches the cap that
	     * progressBarUpdateMessage publishes.
	     */
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	         
		        progressd.show();
		     
		        progressd.setContentView(progressBarView);
		        progressd.setMessage("");
		        // Back key and outside taps cannot close the dialog, so the stop button is the
		        // only way to end the task early.
		        progressd.setCancelable(false);
		        progressBar.setProgress(0);
		        progressBar.setMax(99);
		        
		        txtProgressTextView.setText("Please Wait");
		        btnProgressStop.setOnClickListener(this);
	         
	    }
	    
	    
	    /**
	     * Delivered on the main thread for each publishProgress. values[0] is a percentage from 0
	     * to 99.
	     */
	    @Override
	    protected void onProgressUpdate(Integer... values) {
	        super.onProgressUpdate(values);
	        
	        System.out.println("Progressed Value "+values[0]);
	        progressBar.setProgress(values[0]);
	        
	    }
	    /**
	     * Replaces onPostExecute after cancel(true). isFinish stays false, so the polling chain
	     * ends through its isCancelled check instead.
	     */
	    @Override
	    protected void onCancelled() {
	     super.onCancelled();
	     
	     System.out.println("Cancel async Task");
	 
	 }
	    
	   //Update single value and message from the ProgressBar
	    public void progressBarUpdateMessage(final String startString){
	        // The dialog's views belong to the main thread: a call from doInBackground is handed there.
	        if (Looper.myLooper() != Looper.getMainLooper()) {
	            handler.post(new Runnable() {
	                @Override
	                public void run() {
	                    progressBarUpdateMessage(startString);
	                }
	            });
	            return;
	        }
 
	        // Builds text such as "Exporting CSV 3 of 10" followed by the current contact name,
	        // and a percentage: 3 of 10 gives (3/10)*100 = 30. When totalProgressValue is 0 the
	        // percentage stays 0, so only isFinish or cancellation can end the chain.
	        int i=0;
	        System.out.println("Total Progress value "+totalProgressValue);
	        System.out.println("Count Progress Value "+countProgress);
	        if(progressd!=null && progressd.isShowing()){
	            txtProgressTextView.setText(startString+countProgress+" of "+totalProgressValue+"\n"+" Contact name "+progressMessage);
	        }
	        if(this.totalProgressValue>0)
	            i = (int) (((float)this.countProgress/this.totalProgressValue)*100);  
	        else  
	             i=0;     
	        
	        	
	        
	        
	        System.out.println("Update "+i);
	        // The percentage is fixed for this call. Each tick recomputes it from the shared
	        // counters when the runnable calls this method again.
	        final int progressUpdate=i;   
	 
	        //Re-posts itself every 100 ms so the progress keeps moving
	        
	       final Runnable notification = new Runnable() {
	            @Override
	            public void run() {
	                        publishProgress(progressUpdate);
	                        progressBarUpdateMessage(startString);
	            }
	        };
	        // Each call schedules exactly one follow-up call 100 ms later, so the updates form a
	        // single chain instead of piling up. The runnable publishes the percentage this call
	        // computed, then repeats the whole update.
	        handler.postDelayed(notification, 100);
	 
	        //Stop the repeating updates
	        if((progressUpdate>=99 ) || isCancelled() || isFinish ){
	            // Reaching 99 percent, cancellation or finish removes the runnable just posted,
	            // which ends the chain. Publishing 99 leaves the bar full; for example, 10 of 10
	            // gives 100, which is at least 99.
	            publishProgress(99);
	            handler.removeCallbacks(notification);
	        }
	    } 
	 
	    
	 /**
	  * Writes one CSV row per contact for flags 1 and 8, in the index layout testInsert reads
	  * back, so reordering the columns on either side breaks imports. Phone and address are always
	  * looked up. The other fields are read only when named in Constant.field_list.
	  */
	 public void readContacts() {  
	   CSVWriter writer=null;
	    try {  
	     // FileWriter replaces any existing file of this name. A failure to open leaves the folder
	     // without the file.
	     writer = new CSVWriter(new FileWriter(dir_file));
	    } catch (IOException e1) {  
	     e1.printStackTrace();  
	     // With no file there is nothing to write: onPostExecute tells this instead of success.
	     msg="CSV is not created in SDCARD";
	     return;
	    }  
	    ContentResolver cr = null;  
	    
	    // Only flags 1 and 8 reach here, and cr is the resolver of the activity that started the
	    // task.
	    if(flag==1)
	    {
	     cr= exportingStart.getContentResolver();
	    }
     else if(flag==8)
     {
      cr= mainActivity.getContentResolver();
     }
	   
	    Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
	   
	   String name="";String id = "";  
	   String phone="";String Phonetype="";  
	   String emailContact="",Emailtype="";
	   String note="";  
	   String street="",city="",state="",postalCode="",country="",Addresstype="";  
	   String imName="",title="";  
	   String Nikname=""; 
	   
	   String orgName="",Webname=""; 
	   name();
	   totalProgressValue=0;
	   // In selected mode, the total is the number of lines in the first entry of
	   // Constant.contact_data, one display name per line. For example, "A\nB\nC" gives 3 whatever
	   // the contact count, and that entry must exist.
	   if(formate!=null && formate.equals("selected contact"))
	   {
	       String splited[] = Constant.contact_data.get(0).split("\n");
	       totalProgressValue=splited.length;
	       
	   }
	   else
	   {
	       totalProgressValue=cur.getCount(); 
	   }
	   
	   
       System.out.println("Total ::"+totalProgressValue+"\n Total Cursor::"+cur.getCount());
       countProgress=0; 

	   
	    // Cancellation ends the loop before the next contact. Rows already written stay, and the
	    // cursor and writer are still closed below.
	    if (cur.getCount() > 0) {  
	        while (cur.moveToNext() && !isCancelled()) {  
	            id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));  
	            name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
	            boolean ishere=true;
	         
	            // A contact is kept only if its display name equals one of the selected lines,
	            // ignoring case. The inner loop sets ishere to false on every miss and stops at
	            // the first hit, so ishere ends true only on a match. Skipped contacts do not
	            // advance countProgress.
	            if(formate!=null && formate.equals("selected contact"))
	            {
	                String splited[] = Constant.contact_data.get(0).split("\n");
                for(int p=0;p<splited.length;p++)
                {
                    if(name.equalsIgnoreCase(splited[p]))
                    {
                         ishere=true;
                         progressMessage=name;
                         countProgress++;
                         break;
                    }
                    else
                    {
                        ishere=false;
                        
                       
                      
                    }
                      
                }
                if(!ishere)
                    continue;
                
	                
	            }
	            else
	            {
	                progressMessage=name;
                 countProgress++;
	            }
	           
       // HAS_PHONE_NUMBER is read as a string and parsed. Each phone row overwrites phone and
       // Phonetype, so the last number the cursor returns is the one written. Types outside the
       // six listed become "Other".
       if (Integer.parseInt(cur.getString(cur.getColumnIndex( ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) { 
	    Cursor pCur = cr.query(  
	      ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,  
	      ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id },   
	      null);  
	     while (pCur.moveToNext()) {  
	      int phone_type = pCur.getInt(pCur  
	        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));  
	      
	      phone = pCur  
	        .getString(pCur  
	          .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));  
	      switch (phone_type) {  
	      case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:  
	       Phonetype = "Home";  
	       break;  
	      case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:  
	       Phonetype = "Mobile";  
	       break;  
	      case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:  
	       Phonetype = "Work";  
	       break;  
	      case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:  
	       Phonetype = "Fax_business";  
	       break;  
	      case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:  
	       Phonetype = "Fax_home";  
	       break;
	       
	      case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
	          Phonetype = "Work mobile";
	          break;
	      default:  
	       Phonetype = "Other";  
	       break;  
	      }  
	     }  
	     pCur.close();  
       }  

	     // An empty Constant.field_list means none of the optional fields are looked up, so only
	     // id, name, phone and phone type are filled. Email follows the same last-row-wins rule as
	     // phone and is labelled "Home" only for TYPE_HOME.
	     if(Constant.field_list.size()>0)
	     {
	      if(Constant.field_list.contains("Email"))
	      {
	           
	  
	    Cursor emailCur = cr.query(   
	      ContactsContract.CommonDataKinds.Email.CONTENT_URI,   
	      null,  
	      ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id},   
	      null);  
	     while (emailCur.moveToNext()) { 
	            
	      emailContact = emailCur.getString(  
	        emailCur.getColumnIndex(  
	          ContactsContract.CommonDataKinds.Email.DATA));  
	      switch(emailCur.getInt(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE)))  
	      {  
	      
	       case ContactsContract.CommonDataKinds.Email.TYPE_HOME:  
	        Emailtype = "Home";  
	        break;  
	       default:  
	         Emailtype = "Other";  
	         break;  
	      }   
	     }  
	     emailCur.close();  
	    
	}  
	     }
	
   if(Constant.field_list.size()>0)
   {
	    // Note, IM, nickname, URL and organization each take only the first matching data row,
	    // through moveToFirst.
	    if (Constant.field_list.contains("Note")) {  
	         String noteWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " +   
	           ContactsContract.Data.MIMETYPE + " = ?";    
	        
	         String[] noteWhereParams = new String[]{id,    
	           ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE};    
	           
	          
	         Cursor noteCur = cr.query(ContactsContract.Data.CONTENT_URI, null, noteWhere, 
	                                   noteWhereParams, null);    
	         if (noteCur.moveToFirst()) {  
	             note = noteCur.getString(noteCur.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));  
	         }  
	         noteCur.close(); 
	  
	    }  
     }
   
         // The address query runs for every contact. Each column is copied only if its field is
         // listed, and when there are several addresses the last one wins. DATA4, DATA7, DATA8,
         // DATA9 and DATA10 are StructuredPostal's street, city, region, postcode and country
         // columns.
         String addrWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " +   
           ContactsContract.Data.MIMETYPE + " = ?";    
          
         String[] addrWhereParams = new String[]{id,    
           ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};    
          
         Cursor addrCur = cr.query(ContactsContract.Data.CONTENT_URI, null, addrWhere, addrWhereParams, null);    
        
        while(addrCur.moveToNext()) { 
         
           if(Constant.field_list.size()>0)
           {
               if (Constant.field_list.contains("Street")) 
          street=addrCur.getString(addrCur    
              .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA4));
           }
         
          
           if(Constant.field_list.size()>0)
           {
               if (Constant.field_list.contains("City")) 
               {
                    city=addrCur.getString(addrCur    
                   .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA7));
               }
           }
          
           
           if(Constant.field_list.size()>0)
           {
               if (Constant.field_list.contains("State")) 
               {
                    state=addrCur.getString(addrCur    
                   .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA8));
               }
           }
         
          
           if(Constant.field_list.size()>0)
           {
               if (Constant.field_list.contains("PostalCode")) 
               {
                   postalCode=addrCur.getString(addrCur    
                   .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA9));
               }
           }
         
          
           if(Constant.field_list.size()>0)
           {
               if (Constant.field_list.contains("Country")) {  
                   
                   country=addrCur.getString(addrCur    
                   .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA10));
                   // The address type label is set only when "Country" is listed. Without it, the
                   // address type cell stays empty.
                   switch(addrCur.getInt(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE )))
                   {  
                    case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:  
                     Addresstype="Home";  
                     break;  
                    case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:  
                     Addresstype="Work";   
                     break;
                    default:  
                     Addresstype="Other";   
                   }    
           } 
           }
          
          
         }    
           
        
         if(Constant.field_list.size()>0)
         {
             if (Constant.field_list.contains("ImName")) 
             {
              String imWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " +   
              ContactsContract.Data.MIMETYPE + " = ?";       
               String[] imWhereParams = new String[]{id,  
                     ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE };    
               Cursor imCur = cr.query(ContactsContract.Data.CONTENT_URI, null, imWhere, imWhereParams, null);  
                   
               if (imCur.moveToFirst()) {  
                   imName = imCur.getString(imCur.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));  
               }  
               imCur.close(); 
             }
         }
         
       
         
         if(Constant.field_list.size()>0){
             if (Constant.field_list.contains("Nickname")) 
             {
              String niknam = ContactsContract.Data.CONTACT_ID + " = ? AND " +   
               ContactsContract.Data.MIMETYPE + " = ?";  
              String[] niknam_arr = new String[]{id,  
                   ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE};    
               Cursor nik_cur = cr.query(ContactsContract.Data.CONTENT_URI, null, niknam, niknam_arr, null); 
                   
               if (nik_cur.moveToFirst()) { 
                Nikname = nik_cur.getString(nik_cur.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME)); 
               }  
               nik_cur.close();
            }  

         }  



         if(Constant.field_list.size()>0)
         {
             if (Constant.field_list.contains("URL")) 
             {
              String website = ContactsContract.Data.CONTACT_ID + " = ? AND " +   
               ContactsContract.Data.MIMETYPE + " = ?";   
              String[] web_array = new String[]{id,  
                   Website.CONTENT_ITEM_TYPE};    
               Cursor web_cur = cr.query(ContactsContract.Data.CONTENT_URI, null, website, web_array, null); 
                     
               if (web_cur.moveToFirst()) { 
                  Webname = web_cur.getString(web_cur.getColumnIndex(Website.URL)); 
                  int web_type=web_cur.getInt(web_cur.getColumnIndex(Website.TYPE));
              } 
              web_cur.close();
             }
         }
         
         
       if(Constant.field_list.size()>0){
        if (Constant.field_list.contains("OrganizationName")) 
             {
                  String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " +   
                   ContactsContract.Data.MIMETYPE + " = ?";    
                 String[] orgWhereParams = new String[]{id,  
                 ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE}; 
                 Cursor orgCur = cr.query(ContactsContract.Data.CONTENT_URI,null, orgWhere, orgWhereParams, null);  
                 
                 if (orgCur.moveToFirst()) {  
                 // Organization.DATA is the company column, which goes into the CSV's company cell
                 // next to title.
                 orgName = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));  
                 title = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));  
                }  
                 orgCur.close();
             }  
       }
         
         String photoWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " +   
           ContactsContract.Data.MIMETYPE + " = ?";    
           
          String[] photoWhereParams = new String[]{id,  
           ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE}; 
            
          Cursor photoCur = cr.query(ContactsContract.Data.CONTENT_URI, null, photoWhere, photoWhereParams, null);
            photoCur.moveToFirst();
            if(photoCur.moveToFirst()&&photoCur!=null)
            {
                photoBlob = photoCur.getBlob(photoCur.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
                
         
             if(photoBlob!=null)
           {
                Bitmap photoBitmap = BitmapFactory.decodeByteArray(photoBlob, 0,photoBlob.length);      
                 
                String encodedPhoto = Base64.encodeToString(getBytesFromBitmap(photoBitmap), Base64.NO_WRAP);   
           }
           else
           {
                Bitmap bitmapnew = BitmapFactory.decodeResource(null, android.R.drawable.ic_menu_report_image);  
          }
            }
            photoCur.close();
         
             System.out.println(id+"/"+name+"/"+phone+"/"+Phonetype+"/"+emailContact+"/"+Emailtype+"/"+note+"/"+Addresstype  
           +"/"+street+"/"+city+"/"+state+"/"+postalCode+"/"+country+"/"+imName+"/"+Nikname+"/"+Webname  
           +"/"+orgName+"/"+title);
             // One cell a field, so a "/" inside a value stays in its cell; empty fields at the end are left off.
             String[] row = { id, name, phone, Phonetype, emailContact, Emailtype, note, Addresstype,
                     street, city, state, postalCode, country, imName, Nikname, Webname, orgName, title };
             // Example: a contact with only a name and a mobile number yields 4 cells (id, name,
             // number, "Mobile"), and testInsert then inserts just the name and phone rows.
             int cells = row.length;
             while (cells > 0 && (row[cells - 1] == null || row[cells - 1].length() == 0))
                 cells--;
             writer.writeNext(Arrays.copyOf(row, cells));
             progressMessage=name; 
           
         // Resets the per-contact values, so a field the next contact lacks is written empty
         // rather than repeating this contact's value.
         phone="";Phonetype="";  
         emailContact="";Emailtype="";
         
         note="";  
         Addresstype="";street="";city="";state="";postalCode="";country="";  
         imName=""; 
        
         Nikname=""; 

         Webname=""; 
         orgName="";title="";  
         
     }
	        }  
	    cur.close();
	    
	 // writer is not null here, because an open failure returns early. A close failure is only
	 // logged.
	 if(writer!=null)  
	         try {  
	             writer.close();  
	         } catch (IOException e) {  
	             Log.w("Test", e.toString()); 
	             
	         }  
	    }
	 /** Every byte left in in, which is then closed: the length may be unknown, and one read may give less. */
	 static byte[] readToEnd(InputStream in) throws IOException {
	     ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	     byte[] buf = new byte[1024];
	     for (int n; (n = in.read(buf)) > 0;)
	         bytes.write(buf, 0, n);
	     in.close();
	     return bytes.toByteArray();
	 }
	 /**
	  * PNG is lossless, so the quality argument 100 is ignored. The result is the whole encoded
	  * image.
	  */
	 public byte[] getBytesFromBitmap(Bitmap bitmap) {
		    ByteArrayOutputStream stream = new ByteArrayOutputStream();
		    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		    return stream.toByteArray();
		}  
	 public void mail(File f) {  
	     
	  boolean isFileThere = f.exists();  
	  if(isFileThere)  
	  {  
	   final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);  
	   emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	   emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});  
	   emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Test contacts ");  
	   emailIntent.putExtra(Intent.EXTRA_TEXT, "send contacts");  
	   emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+f.getAbsolutePath()));  
	   emailIntent.setType("text/csv");  
	  
	   
	   exportingStart.startActivity(Intent.createChooser(emailIntent, "Sending mail..."));  
	  }  
	  else  
	  {  
	   mail=5;
	  } 
	  
	 }
	 /**
	  * Asks the contacts provider for each contact's vCard by lookup key and appends it to
	  * dir_file, so the output is the vCards one after another. Each vCard is parsed only to find
	  * its FN, which drives the selection filter and the progress text. An error on one contact is
	  * printed, and the loop moves on to the next.
	  */
	 public void getVCF() {  
	     
	     ContentResolver cr= exportingStart.getContentResolver();
	     
	     // One row a contact, with or without a phone, so each vCard is written once.
	     Cursor contacts = exportingStart.getContentResolver().query( ContactsContract.Contacts.CONTENT_URI, 
	                    //Contacts  
	                     null,   
	                    //which columns to return  
	                     null,   
	                    //WHERE clause; which rows to return (all rows)  
	                     null,   
	                    //WHERE clause selection arguments (none)  
	                     null);
	     
	      totalProgressValue=0;
	    
        if(formate!=null && formate.equals("selected contact"))
        {
            String splited[] = Constant.contact_data.get(0).split("\n");
            totalProgressValue=splited.length;
            
        }
        else
        {
            totalProgressValue=contacts.getCount(); 
        }
	     countProgress=0;
	     

	     
	     if(contacts.getCount() > 0) {  
	         while (contacts.moveToNext() && !isCancelled() ) {  
	             
	             
	             
	             
	             String lookupKey = contacts.  
	               getString(contacts.getColumnIndex(  
	                 ContactsContract.Contacts.LOOKUP_KEY));  
	             
	             // CONTENT_VCARD_URI followed by the lookup key addresses the vCard of that single
	             // contact.
	             Uri uri = Uri.withAppendedPath(  
	               ContactsContract.Contacts.CONTENT_VCARD_URI,  
	               lookupKey);  
	                
	             try {  
	               
	              AssetFileDescriptor fd = exportingStart.getContentResolver().  
	                   openAssetFileDescriptor(uri, "r");  
	              
	              FileInputStream fis = fd.createInputStream();  
	               
	              // readToEnd also closes fis, and fd is closed afterwards. new String decodes the
	              // bytes with the platform's default charset.
	              String VCard = new String(readToEnd(fis));
	              fd.close();
				  
				  
				  VCardParser parser = new VCardParser();   
				  VDataBuilder builder = new VDataBuilder(); 
				  // The parse result is used only for the name. A failure throws into the catch
				  // below, and that contact is skipped without being written.
				  boolean parsed = parser.parse(VCard, "UTF-8", builder);  
				  if (!parsed) {  
				   throw new VCardException("Could not parse vCard file: " +   
				     dir_file);  
				  }  
				  // All vNodes are now loaded into the vNodeList of   
				  // the builder  
				  List<VNode> pimContacts = builder.vNodeList;  
				  String name="";
				  // name ends as the FN of the last node that has one; the inner break stops at
				  // the first FN within a node. Without any FN, name stays "" and matches only an
				  // empty selected line.
				  for (VNode contact: pimContacts) {  
				   ArrayList<PropertyNode> props = contact.propList;
				   for (PropertyNode prop: props) {  
				    
				    if ("FN".equals(prop.propName)) {  
				     name = prop.propValue;  
				     break;  
				    }  
				   }  
				  }
				   System.out.println("nnnnn "+name);
				   
	                 boolean ishere=true;
	                 if(formate!=null && formate.equals("selected contact"))
	                 {
	                     String splited[] = Constant.contact_data.get(0).split("\n");
	                 for(int p=0;p<splited.length;p++)
	                 {
	                     if(name.equalsIgnoreCase(splited[p]))
	                     {
	                          ishere=true;
	                          progressMessage=name;
	                          countProgress++;
	                          break;
	                     }
	                     else
	                     {
	                         ishere=false; 
	                     }
	                 }
	                 // This continue sits inside the try, so it moves the while loop to the next
	                 // contact, and nothing is appended for this one.
	                 if(!ishere)
	                     continue;
	                 }
	                 else
	                 {
	                     progressMessage=name;
	                     countProgress++;
	                 }
	                 
				  // The file is opened in append mode for each contact, so the vCards accumulate
				  // in the one file this task names.
				  FileOutputStream mFileOutputStream = new FileOutputStream(dir_file, true);
				  mFileOutputStream.write(VCard.getBytes());  
				  mFileOutputStream.close();
				  Log.d("Vcard", VCard); 
	                
	             }  
	             catch (Exception e1) {  
	               e1.printStackTrace();  
	             }  
	            }  
	     }  
	     contacts.close();
	    }  
	 
	 
	 /**
	  * Reads the whole file as UTF-8 into one string, parses every vCard, then for each node
	  * builds arr_contact in testInsert's layout and inserts one raw contact. Read and parse
	  * errors are caught and printed here. A failure before the node loop inserts nothing.
	  */
	 public void import_vcard() throws IOException
	 {

		 VCardParser parser = new VCardParser();    
		 VDataBuilder builder = new VDataBuilder();  
		  
	  try {  
	   BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(new   
	     FileInputStream(dir_file),"UTF-8"));  
	   String vcardString = "";
	   String line;  
	   while((line = bufferedreader.readLine()) != null)  
	   {  
	    // readLine drops line ends, so "\n" is put back to keep the vCard lines apart for the
	    // parser.
	    vcardString += line + "\n";  
	      
	   }  
	   bufferedreader.close();  
		
	   boolean parsed = parser.parse(vcardString, "UTF-8", builder);  
	   if (!parsed) {  
	    throw new VCardException("Could not parse vCard file: " +   
	      dir_file);  
	   }  
	   List<VNode> pimContacts = builder.vNodeList;  
	     
	   // The total counts nodes, but countProgress rises only for nodes with an FN, so a file with
	   // unnamed entries ends below 100 percent.
	   totalProgressValue=pimContacts.size(); 
       countProgress=0;
	   arr_contact.clear();  
	   for (VNode contact: pimContacts) {  
	    
	     // Cancellation breaks out of the node loop, and contacts already inserted stay.
	     if(!isCancelled())
	     {
	      
	     
	    ArrayList<PropertyNode> props = contact.propList;
	    
	    for (PropertyNode prop: props) {  
	     if (!"FN".equals(prop.propName)) {  
	      continue;  
	     }  
	     String name= prop.propValue;   
	     // The empty cell fills index 0, where CSV rows carry the id that testInsert ignores, so
	     // the name lands at index 1.
	     arr_contact.add("");  
	     arr_contact.add(name);  
	     countProgress++;
	     break;  
	     
	    }  
	   
	    
	    
	    
	    // Each field keeps the cells testInsert reads: a missing one leaves its cells empty when a
	    // later field follows, and only the first of each kind is used.
	    for (PropertyNode prop: props) {  
	     // Padding with empty cells puts each field at its fixed index even when earlier fields
	     // are absent. For example, a vCard with only TEL gets "" and "" at 0 and 1, then the
	     // number and its type at 2 and 3.
	     if ("TEL".equals(prop.propName)) {  
	      while (arr_contact.size() < 2) arr_contact.add("");
	      String phone= prop.propValue;  
	      String phone_type_str= prop.paramMap_TYPE.toString();  
	      arr_contact.add(phone);  
	      arr_contact.add(phone_type_str);  
	      break;
	     }  
	    }  
	    
	    for (PropertyNode prop: props) {  
	     if (prop.propName.equalsIgnoreCase("EMAIL")) {  
	      while (arr_contact.size() < 4) arr_contact.add("");
	      String emailContact = prop.propValue;  
	   
	    String email_type_str= prop.paramMap_TYPE.toString();  
	      arr_contact.add(emailContact);  
	      arr_contact.add(email_type_str);  
	      break;
	     }  
	    }  
	    
	    for (PropertyNode prop: props) {  
	     if (prop.propName.equalsIgnoreCase("Note")&&prop.propValue!=null) {  
	      while (arr_contact.size() < 6) arr_contact.add("");
	      String note = prop.propValue;  
	  
	     arr_contact.add(note);  
	     break;
	     }  
	    }  
	    
	    
	    for (PropertyNode prop: props) {  
	     if (prop.propName.equalsIgnoreCase("ADR")&&prop.propValue!=null) {  
	 
	     while (arr_contact.size() < 7) arr_contact.add("");
	     String address_type= prop.paramMap_TYPE.toString(); 
	      arr_contact.add(address_type);  
	    String address = prop.propValue;  
	    // split with -1 keeps empty trailing parts. A seven-part ADR value "p;e;s;c;r;z;n" adds s,
	    // c, r, z and n at indexes 8 to 12, and the resulting size of 13 passes testInsert's
	    // address check.
	    String ar[] = address.split(";", -1);  
	       
	   // The parts after the PO box and extended address: street, city, region, postcode and country.
	   for(int i=2;i<ar.length;i++)  
	   {   
	    
	    arr_contact.add( ar[i]);  
	              
	   }   
	   break;
	     }  
	    } 
	    
	    
	     for (PropertyNode prop: props) {  
	     if (prop.propName.equalsIgnoreCase("X-AIM")) {  
	      while (arr_contact.size() < 13) arr_contact.add("");
	      String imName= prop.propValue;  
	     
	    arr_contact.add(imName); 
	    break;
	     }  
	    }  
	     
	     
	    for (PropertyNode prop: props) {  
	     if (prop.propName.equalsIgnoreCase("X-ANDROID-CUSTOM:vnd.android.cursor.item/nickname")) {  
	      while (arr_contact.size() < 14) arr_contact.add("");
	      String nik_name= prop.propValue;  
	       
	   arr_contact.add(nik_name);  
	   break;
	     }  
	    }  
	    for (PropertyNode prop: props) {  
	     if (prop.propName.equalsIgnoreCase("URL")) {  
	      while (arr_contact.size() < 15) arr_contact.add("");
	      String web_name= prop.propValue;  
	     
	   arr_contact.add(web_name);  
	   break;
	     }  
	    }  
	    for (PropertyNode prop: props) {  
	     if (prop.propName.equalsIgnoreCase("ORG")) {  
	      while (arr_contact.size() < 16) arr_contact.add("");
	      String company= prop.propValue;  
	       
	   arr_contact.add(company);  
	   break;
	     }  
	    }
	    // testInsert runs once per node, even when no field matched, and then creates a raw
	    // contact with no data rows.
	    testInsert();  
	    arr_contact.clear();
	    
	    
	     }
	     else
	     {
	       break;
	     }
	   }
	     
	  } catch (UnsupportedEncodingException e) {  
	   e.printStackTrace();  
	  }catch (FileNotFoundException e) {  
	    
	   e.printStackTrace();   
	   }  
	  catch (IOException e) {  
	    
	   e.printStackTrace();  
	  } catch (VCardException e) {  
	    
	   e.printStackTrace();   


	  }   
	  
	 
	 }    
	 
	 
	 /**
	  * Loads every CSV row into memory, then copies each row's cells unchanged into arr_contact,
	  * so column n becomes index n for testInsert. A file written by readContacts maps back field
	  * for field. A missing or unreadable file sets msg to the failure text that onPostExecute
	  * shows.
	  */
	 public void simpleread() {
	  
		   try { 

		     
				 // CSVReader's default separator and quote characters match CSVWriter's defaults,
				 // so quoted cells written by readContacts come back whole.
				 CSVReader reader = new CSVReader(new FileReader(dir_file));
			     List content = reader.readAll(); 
			     reader.close();
			     totalProgressValue=content.size();
	               
	              countProgress=0; 
		     
		    for(Object object : content)
		    
		    {   
		    	if(isCancelled())
		    	{
		    		break;
		    	}
		      
		     String[] row = (String[]) object; 
		     
		   for (cellIndex=0; cellIndex<row.length; cellIndex++)
		     {
		    	 System.out.println("Cell column index: "+cellIndex);
				 System.out.println("Cell Value: "+row[cellIndex]);
				 arr_contact.add(row[cellIndex]);    
			 }
		   
		   testInsert(); 
		   // Counted after the insert, so the progress text shows rows already stored.
		   countProgress++;  
		   arr_contact.clear();
			}
		   }
		   catch(FileNotFoundException s)
	        {
	          System.err.println(s.getMessage());
	          msg="Contact is not imported in phonebook";
	        }catch(IOException e) 
	        {
	          System.err.println(e.getMessage());
	          msg="Contact is not imported in phonebook";
	     }  
		  }

	 /**
	  * Inserts an empty raw contact first to get its id from the returned URI, then one Data row
	  * per field group that arr_contact is long enough to hold, each tied to that id. It uses
	  * fileDetail's resolver, so it works only for tasks built with the FileDetail constructor.
	  */
	 public void testInsert() {
	  ContentValues values = new ContentValues();  
	     Uri rawContactUri = fileDetail.getContentResolver().insert(RawContacts.CONTENT_URI, values);  
	     rawContactId = ContentUris.parseId(rawContactUri);
	    
	     // Each check tests the list's size, not its content, so empty strings still create rows.
	     // A list of 4 cells gives a name row and a phone row; 13 cells add email, note and the
	     // postal address.
	     if(arr_contact.size()>1)  
	     { 
           values.clear();  
           values.put(RawContacts.Data.RAW_CONTACT_ID, rawContactId);  
           values.put(RawContacts.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);  
           values.put(StructuredName.DISPLAY_NAME, arr_contact.get(1));  
           fileDetail.getContentResolver().insert(Data.CONTENT_URI, values);  
           progressMessage=arr_contact.get(1);
	     }
	        if(arr_contact.size()>3){  
	         values.clear();  
	         values.put(RawContacts.Data.RAW_CONTACT_ID, rawContactId);  
	         values.put(RawContacts.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);  
	         values.put(Phone.NUMBER, arr_contact.get(2));  
	         values.put(Phone.TYPE, arr_contact.get(3));  
	         
	         
	         fileDetail.getContentResolver().insert(Data.CONTENT_URI, values);  
	        }  
	        if(arr_contact.size()>5){  
	         values.clear();  
	         values.put(ContactsContract.RawContacts.Data.RAW_CONTACT_ID, rawContactId);  
	         values.put(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);  
	         values.put(Email.DATA, arr_contact.get(4));  
	         values.put(Email.TYPE, arr_contact.get(5));  
	         fileDetail.getContentResolver().insert(
	         ContactsContract.Data.CONTENT_URI, values);  
	        }  
	         if(arr_contact.size()>6){      
	            values.clear();             
	            values.put(RawContacts.Data.RAW_CONTACT_ID,rawContactId);             
	            values.put(RawContacts.Data.MIMETYPE,ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE); 
	            values.put(ContactsContract.CommonDataKinds.Note.NOTE, arr_contact.get(6));         
	            fileDetail.getContentResolver().insert(Data.CONTENT_URI, values);        }  
	          // The five address parts at indexes 8 to 12 are inserted together, with index 7 as
	          // the type, once all 13 cells exist.
	          if(arr_contact.size()>12){          
	              values.clear();          
	              values.put(RawContacts.Data.RAW_CONTACT_ID, rawContactId);          
	              values.put(RawContacts.Data.MIMETYPE,
	              StructuredPostal.CONTENT_ITEM_TYPE);          
	              values.put(StructuredPostal.TYPE, arr_contact.get(7));                    
	              values.put(StructuredPostal.STREET,arr_contact.get(8));          
	              values.put(StructuredPostal.CITY,arr_contact.get(9));          
	              values.put(StructuredPostal.REGION,arr_contact.get(10));          
	              values.put(StructuredPostal.POSTCODE,arr_contact.get(11));          
	              values.put(StructuredPostal.COUNTRY,arr_contact.get(12));          
	              fileDetail.getContentResolver().insert(
	                  ContactsContract.Data.CONTENT_URI, values);         
	              }          
	         if(arr_contact.size()>13){      
	                 values.clear();      
	                 values.put(RawContacts.Data.RAW_CONTACT_ID, rawContactId);      
	                 values.put(RawContacts.Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);      
	                 values.put(Im.DATA,arr_contact.get(13));      
	                 
	                 
	                 fileDetail.getContentResolver().insert(Data.CONTENT_URI, values);
	         } 
	         if(arr_contact.size()>14){          
	              values.clear();          
	              values.put(RawContacts.Data.RAW_CONTACT_ID, rawContactId);          
	              values.put(RawContacts.Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE);          
	              values.put(Nickname.NAME, arr_contact.get(14));          
	              // The nickname type is fixed to TYPE_OTHER_NAME whatever the source says.
	              values.put(Nickname.TYPE,Nickname.TYPE_OTHER_NAME);      
	              fileDetail.getContentResolver().insert(Data.CONTENT_URI, values);      
	         }      
	           
	        // Website and organization are inserted together, and only when index 17, the title,
	        // exists. With 17 cells or fewer, neither is written.
	        if(arr_contact.size()>17){          
	            values.clear();          
	            values.put(RawContacts.Data.RAW_CONTACT_ID, rawContactId);          
	            values.put(RawContacts.Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);          
	            values.put(Website.URL,arr_contact.get(15));   
	            fileDetail.getContentResolver().insert(Data.CONTENT_URI, values);          
	            values.clear();          
	            values.put(RawContacts.Data.RAW_CONTACT_ID, rawContactId);          
	            values.put(RawContacts.Data.MIMETYPE,Organization.CONTENT_ITEM_TYPE);      
	            values.put(Organization.COMPANY,arr_contact.get(16));  
	            values.put(Organization.TITLE,arr_contact.get(17));      
	            fileDetail.getContentResolver().insert(Data.CONTENT_URI, values);      
	        }     
	       
	        if(arr_contact.size()>18)      
	               { 
	        	photoData = obtenerFoto(arr_contact.get(18));
	               } 
}   
	        /**
	         * Collects every structured-name display name, across all raw contacts, into name_arr
	         * in DISPLAY_NAME order. The list is never cleared, so a second call appends again.
	         * The resolver is chosen by flag and is only set for flags 1, 2, 6 and 8.
	         */
	        public void name() {
	         
	         ContentResolver cr = null;
	            
	            if(flag==1 || flag==2 ||flag==6)
	            {
	             cr= exportingStart.getContentResolver();
	            }
	          else if(flag==8)
	          {
	           cr= mainActivity.getContentResolver();
	          }
	              Cursor nameCur = cr.query(
	                        ContactsContract.Data.CONTENT_URI, null, 
	                        ContactsContract.Data.MIMETYPE + " = ?", 
	                        new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE },  
	                               ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME); 

	     while (nameCur.moveToNext()) { 
	      
	         String given = nameCur.getString(nameCur.getColumnIndex(StructuredName.DISPLAY_NAME));
	     
	      
	      name_arr.add(given);
	      
	      
	     }
	     nameCur.close();
	    }
	        @SuppressLint("InlinedApi")
	        public void getPhotoUri() {
	            try {
	                Cursor cur = exportingStart.getContentResolver().query(
	                        ContactsContract.Data.CONTENT_URI,
	                        null,
	                        ContactsContract.Data.CONTACT_ID
	                                + "="
	                                + rawContactId
	                                + " AND "
	                                + ContactsContract.Data.MIMETYPE
	                                + "='"
	                                + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
	                                + "'", null, null);
	                if (cur != null) {
	                    if (!cur.moveToFirst()) {
	                     
	                    } 
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	             Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, rawContactId);  
	             Uri photoUri = Uri.withAppendedPath(person, ContactsContract.CommonDataKinds.Photo.PHOTO);  
	        }       
	        public byte[] obtenerFoto(String rutaFoto) { 
	            Bitmap mybitmap = BitmapFactory.decodeFile(rutaFoto);  
	            ByteArrayOutputStream blob = new ByteArrayOutputStream();  
	            return blob.toByteArray();  
	           }
	        
	 
	    /**
	     * Walks dir depth first and adds plain files to the shared fileList. The recursive call's
	     * return value is not needed because it adds to the same list. The method returns that
	     * list itself, and a missing or empty folder leaves it unchanged.
	     */
	    public ArrayList<File> getfile(File dir) { 
	     File listFile[] = dir.listFiles();
	     
	     if (listFile != null && listFile.length > 0) {   
	      for (int i = 0; i < listFile.length; i++) {   
	       if (listFile[i].isDirectory()) {   
	        
	        getfile(listFile[i]);   
	        
	       } else {   
	        
	        fileList.add(listFile[i]); 
	        long sizeInKb= (listFile[i].length()/1024);
	        
	       }   
	      }    
	    }   
	     return fileList;
	 }

    /**
     * The stop button dismisses the dialog and calls cancel(true), which interrupts the worker
     * thread. The loops notice isCancelled at their next contact or row, and onCancelled replaces
     * onPostExecute, so the activity's response method is not called.
     */
    @Override
    public void onClick(View v) {
        System.out.println(v.getId()+"ffffffffff "+btnProgressStop.getId());
        if(v.getId()==btnProgressStop.getId())
        {
           System.out.println("cancel asynce");
          if(progressd.isShowing())
              progressd.dismiss();
          
          cancel(true);
        }
        
    }   
}
