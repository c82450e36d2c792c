/*
 * Shows a toggle list of eleven contact fields that can be included in an export, and keeps the
 * choices in Constant. onCreate first rebuilds Constant.field_list from the Constant.onOff flags.
 * After that, each row's toggle writes its own flag and adds or removes its field name as it
 * changes, so the list and the flags stay in step. The "flag" extra received from the export
 * screen is passed back unchanged whenever this screen closes, which lets that screen restore its
 * contact selection.
 */
package com.tordario.contactkit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.sql.Date;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Advanced extends Activity {
	ListView lv;
	Date date;
	int endminute;
	String strStatus="";
	/**
	 * Order matters: index i here pairs with Constant.onOff[i], and these names are the exact
	 * strings stored in Constant.field_list.
	 */
	String[] field={"Email","Note","Street","City","State","PostalCode","Country","ImName","Nickname","URL","OrganizationName"};
	MyAdapter myadpet;
	LayoutInflater inflater ;
	int startminute;
	/**
	 * Contact selection mode received from Contact_Export; it is only carried through to the
	 * return intent.
	 */
	String flag="";
	TextViewCustom btnCancel,BtnDone	;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		 super.onCreate(savedInstanceState);
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  setContentView(R.layout.advanced);
	  myadpet=new MyAdapter();
		flag=getIntent().getStringExtra("flag");
	  lv=(ListView)findViewById(R.id.lv_countries);
	  btnCancel=(TextViewCustom)findViewById(R.id.btn_cancel);
	  BtnDone=(TextViewCustom)findViewById(R.id.btn_done);
	  
	  lv.setAdapter(myadpet);
	  
	  
	  
	  lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	  
	  // Guards against a null static list before it is cleared and refilled.
	  if(Constant.field_list==null)
	  {
		  Constant.field_list=new ArrayList<String>();
	  }
	  // rebuild the selected field list from the stored toggle states
	  Constant.field_list.clear();
	  // Example: with onOff true only at 0 and 2, the list becomes [Email, Street], in field
	  // order.
	  for (int i=0;i< field.length ; i++) 
	  {
		 
		if(Constant.onOff[i])
		{
			Constant.field_list.add(field[i]);
			
		}
		
	  }
	 
	  
	  // Toggle changes are written to Constant as they happen, so Cancel and Done both just return
	  // to Contact_Export with the same flag.
	  btnCancel.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
		Advanced.this.finish();
		  Intent i=new Intent(getApplicationContext(),Contact_Export.class);
		  i.putExtra("flag",flag);
		  startActivity(i);
		  overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
		}
	});
	 
	  
	  
	BtnDone.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
		Advanced.this.finish();
		  Intent i=new Intent(getApplicationContext(),Contact_Export.class);
		  i.putExtra("flag", flag);
		  startActivity(i);
		  overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
		}
	});
	  
	}
	
	
	public class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			
		return field.length;
		}

		@Override
		public Object getItem(int position) {
		return position;
		}

		@Override
		public long getItemId(int position) {
		return position;
		}
		
		/**
		 * Each position reports its own view type, and getView always inflates a new row, so no
		 * row view is shared between positions.
		 */
		public int getItemViewType(int position)
		{
		return position;

		}
		
		public int getViewTypeCount()
		{
		return field.length	;
		}

		
		/**
		 * Builds each row from field[position] and sets the toggle from Constant.onOff after the
		 * click listener is attached. setChecked does not fire an OnClickListener, so restoring
		 * the state here does not change what is stored.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			 inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			 View view;
				 view = inflater.inflate(R.layout.lv_layout, null);  
				 TextView arryText=(TextView)view.findViewById(R.id.tv_item);
				 final ToggleButton togg=(ToggleButton)view.findViewById(R.id.tgl_status);
			 
				
				togg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
					// A ToggleButton flips its checked state before the click listener runs, so
					// isChecked is the new state the user chose.
					boolean on = togg.isChecked();
					if (on)
					 {
						  togg.setChecked(true);
						  strStatus="on";
						  Constant.onOff[position]=true;
						  // The contains check keeps a name from being listed twice.
						  if(!Constant.field_list.contains(field[position]))
						  {
							  Constant.field_list.add(field[position]);
						  }
						
					} 
					else
					{
					  	  togg.setChecked(false);
					  strStatus="off";
					  Constant.onOff[position]=false;
					  if(Constant.field_list.contains(field[position]))
					  {
						  int index=Constant.field_list.indexOf(field[position]);
						  Constant.field_list.remove(index);
					  };
					}
						System.out.println("Toggle Status " + (Constant.onOff[position] ? "ON" : "OFF"));
					}
				});
			
			 System.out.println("Toggle Status " + (Constant.onOff[position] ? "ON" : "OFF"));
			 
			 for (int i=0;i<Constant.field_list.size();i++)
			 {
				 System.out.println("Filed List "+Constant.field_list.get(i));
			 }
			 arryText.setText(field[position]);
			 togg.setChecked(Constant.onOff[position]);
			
			 return view ;
		}

		
	}
	
	
	/**
	 * Back behaves like Cancel: it returns to Contact_Export with the flag rather than only
	 * closing.
	 */
	@Override
	public void onBackPressed() 
	{
		Advanced.this.finish();
		Intent i=new Intent(getApplicationContext(),Contact_Export.class);
		i.putExtra("flag",flag);
		startActivity(i);
		overridePendingTransition(R.anim.back_slide_in,R.anim.back_slide_out);
	}

	
}
