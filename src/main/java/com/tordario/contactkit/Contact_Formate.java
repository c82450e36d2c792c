/*
 * Lets the user choose the export format (CSV, vCard or Gmail), then starts Exporting_Start with
 * that format under the "formate" extra plus the carried "flag". Each format row is a
 * LinearLayout. Clicking it checks the matching radio button and stores the Constant format name
 * in state_name, which starts as CSV. Both back paths return to Contact_Export.
 */
package com.tordario.contactkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

public class Contact_Formate extends Activity implements View.OnClickListener 
{
	 /**
	  * Static reference to the current instance, set in onCreate; it remains until another
	  * instance overwrites it.
	  */
	 static Context mContext;
	 TextViewCustom back;
	 Button start;
	 String flag;
	 RadioGroup radioGroupContactFormate;
	 LinearLayout line_csv,line_vcard,line_gmail;
	 String state_name="";
	 Contact_data state;
	public void onCreate(Bundle savedInstanceState) 
	{
		// requestWindowFeature has to run before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_formate);
		flag = getIntent().getStringExtra("flag");
		   if((Constant.contact_data.size() > 0) || (Constant.contact_data.size() != 0))
		   {
		   for(int j = 0; j< Constant.contact_data.size(); j++)
		   {
		   String idAll = Constant.contact_data.get(j);
		   System.out.println(idAll+ "contact export.....");
		   }
		   }

		line_csv = (LinearLayout)findViewById(R.id.lin_csv_checked);
		line_vcard = (LinearLayout)findViewById(R.id.lin_vcard_checked);
		line_gmail = (LinearLayout)findViewById(R.id.lin_gmail_checked);
		mContext = Contact_Formate.this;
		radioGroupContactFormate=(RadioGroup)findViewById(R.id.radioGroupContactFormate);
		start=(Button)findViewById(R.id.btn_contact_formate_stasrt);
		back=(TextViewCustom)findViewById(R.id.btn_contact_formate_back);
		start.setOnClickListener(this);
		back.setOnClickListener(this);
		// CSV is preselected in state_name. state_name changes only through the row listeners
		// below, and no listener is set on the radio group itself.
		state_name=Constant.CSV;
		line_csv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				radioGroupContactFormate.check(R.id.radio0);
				state_name =Constant.CSV;
				
			}
		});
		
		line_vcard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				radioGroupContactFormate.check(R.id.radio1);
				state_name = Constant.VCARD;
			}
		});
		
		line_gmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				radioGroupContactFormate.check(R.id.radio2);
				state_name =  Constant.GMAIL;
			}
		});
		
		
	}
	@Override
	public void onClick(View v) 
	{
		
		if(v.getId() == back.getId())
		{
			Contact_Formate.this.finish();
			  Intent i=new Intent(getApplicationContext(),Contact_Export.class);
			  i.putExtra("flag", flag);
			  startActivity(i);
			  overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
		}
		else if(v.getId() == start.getId())
		{
			if(this.state_name.equals(""))
			{
				AlertDialogManager alDialog =new AlertDialogManager(this,"Blank Not Allow","Please Select Formate", 0);
				alDialog.showDialog();

			}
			else{
				Contact_Formate.this.finish();
				   Intent i=new Intent(getApplicationContext(),Exporting_Start.class);
				   System.out.println(".........."+state_name);
				   // The value sent is the exact Constant string, for example "Vcard" for the
				   // vCard row.
				   i.putExtra("formate",state_name);
				   i.putExtra("flag", flag);
				   startActivity(i);
				   overridePendingTransition(R.anim.slide_in, R.anim.slide_out); 
				
			}
		}

	}
	/**
	 * Unlike the on-screen back button, this does not pass the flag, so Contact_Export opens
	 * without restoring the radio selection.
	 */
	@Override
	public void onBackPressed()
	{
		Contact_Formate.this.finish();
		  Intent i=new Intent(getApplicationContext(),Contact_Export.class);
		  startActivity(i);
		  overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
	}
	
	
	
}
