/*
 * First step of the export flow: the user picks all contacts or selected contacts, may open the
 * Advanced field screen, then continues to the format choice. The choice lives in the string flag.
 * It travels as the "flag" extra to each next screen and comes back from them, so onCreate can
 * restore the radio images. Each navigation finishes this activity and explicitly starts the
 * target with a slide animation. Selected contact ids are read from Constant.contact_data.
 */
package com.tordario.contactkit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

public class Contact_Export extends Activity implements View.OnClickListener
{
TextViewCustom back_export,advanced;
RelativeLayout allcontact,selcted;
  int create_csv = 1;
  /**
   * Stays null until a mode is chosen or received; Next refuses to continue while it is null or
   * empty.
   */
  String flag=null;
  Button all_radio,next,selected_radio;
  public void onCreate(Bundle savedInstanceState)
  {
	   super.onCreate(savedInstanceState);
	   requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.contact_export);
	    back_export=(TextViewCustom)findViewById(R.id.btn_export_back);
	    advanced=(TextViewCustom)findViewById(R.id.btn_advance);
	    allcontact=(RelativeLayout)findViewById(R.id.btn_allcontact);
	    selcted=(RelativeLayout)findViewById(R.id.btn_Selected);
	    next = (Button) findViewById(R.id.btn_next);
	    all_radio = (Button) findViewById(R.id.select_all_radio_btn);
	    selected_radio = (Button) findViewById(R.id.select_radio);
	    back_export.setOnClickListener(this);
	    advanced.setOnClickListener(this);
	    allcontact.setOnClickListener(this);
	    selcted.setOnClickListener(this);
	    next.setOnClickListener(this);
	    flag = getIntent().getStringExtra("flag");
		   
			  // The two radio "buttons" are plain Buttons whose backgrounds are swapped to show
			  // which mode is active.
			  if(flag!= null && flag.equals("selected contact"))
		        {
		    		  all_radio.setBackgroundResource(R.drawable.radio_unchecked);
		    		  selected_radio.setBackgroundResource(R.drawable.radio_checked);
		    	
		        }
			  if(flag!= null && flag.equals("all contact"))
		        {
		        	all_radio.setBackgroundResource(R.drawable.radio_checked);
		    		selected_radio.setBackgroundResource(R.drawable.radio_unchecked);
		        }
	    
	  
  }
  @Override
	public void onClick(View v)
	{

		if(v.getId() == back_export.getId())
		{
			  Contact_Export.this.finish();
			  Intent i=new Intent(getApplicationContext(),MainActivity.class);
			  startActivity(i);
			  overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
		}
		
		else if(v.getId() == advanced.getId())
		{
			  Contact_Export.this.finish();
			  Intent i=new Intent(getApplicationContext(),Advanced.class);
			  i.putExtra("flag", flag);
			  startActivity(i);
			  overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
		else if(v.getId() == selcted.getId())
		{
			
				// Choosing selected contacts goes straight to Display to pick them, carrying the
				// new flag.
				flag="selected contact";
		    	all_radio.setBackgroundResource(R.drawable.radio_unchecked);
		    	selected_radio.setBackgroundResource(R.drawable.radio_checked);

				  Contact_Export.this.finish();
				  Intent i=new Intent(getApplicationContext(),Display.class);
				  i.putExtra("flag", flag);
				  startActivity(i);
				  overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				
			
				
		}
		else if(v.getId() == allcontact.getId())
		{
			// Choosing all contacts only records the mode and confirms it with a dialog; the user
			// stays here and must press Next. requestCode 0 makes the dialog's button just close
			// it.
			flag="all contact";
			String msg = "All contact are selected";
	    	all_radio.setBackgroundResource(R.drawable.radio_checked);
	    	selected_radio.setBackgroundResource(R.drawable.radio_unchecked);
	    	AlertDialogManager alDialog = new AlertDialogManager(this, "Contact Export", msg,0);
	    	 alDialog.showDialog();
			
		}
		else if(v.getId() == next.getId())
		{
		if(flag!= null && !flag.equals(""))
		{
			// Example: flag "selected contact" with an empty contact_data list shows a prompt
			// instead of moving on, while "all contact" proceeds whatever the list holds.
			if((Constant.contact_data.size() == 0) && flag.equals("selected contact")) 
			{

			String msg = "Please select contact option";
			AlertDialogManager alDialog = new AlertDialogManager(this,
			 "Contact Export", msg,0);
			alDialog.showDialog();

		}
			else
			{
		   // Only logs the chosen contact ids; the list stays in Constant and is not put in the
		   // intent.
		   if((Constant.contact_data.size() > 0) || (Constant.contact_data.size() != 0))
		   {
		   for(int j = 0; j< Constant.contact_data.size(); j++)
		   {
		   String idAll = Constant.contact_data.get(j);
		   System.out.println(idAll+ "contact export.....");
		   }
		   }

		   
		   System.out.println("contact data");
	   Contact_Export.this.finish();  
	      Intent i=new Intent(getApplicationContext(),Contact_Formate.class);
		  i.putExtra("flag", flag);
		  startActivity(i);
		  overridePendingTransition(R.anim.slide_in, R.anim.slide_out);   
	 }
             
					
		
		}
			else
			{
				String msg = "Please Select Export Type";
				AlertDialogManager alDialog = new AlertDialogManager(Contact_Export.this,
				"Contact Export", msg,0);
				alDialog.showDialog();
			}
		}
	}
/**
 * Hardware back returns to MainActivity and, unlike the on-screen back button, also passes the
 * flag.
 */
@Override
public void onBackPressed()
{
	Contact_Export.this.finish();
	  Intent i=new Intent(getApplicationContext(),MainActivity.class);
	  i.putExtra("flag", flag);
	  startActivity(i);
	  overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
}
}
