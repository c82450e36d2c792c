/*
 * Builds and shows a custom dialog with a title, message, icon and one or two buttons. Its
 * settings come from a chain of constructors, each adding one setting to the previous one.
 * showDialog reads those fields. After closing the dialog, the positive button uses requestCode to
 * call back into the screen that opened it, while a requestCode of 0 only closes it.
 */
package com.tordario.contactkit;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

public class AlertDialogManager
{
	public static  String OK="Ok";
	public static  String CANCEL="Cancle";
	public static  String YES="Yes";
	public static  String NO="No";
	public static  String RETRY="Retry";
	

	
	Context context;
	String title=null;
	String message=null;
	int requestCode=0;
	/**
	 * -1 means no export option; while flag holds it, the export callback is skipped.
	 */
	int flag=-1;
	int resource;
	FragmentManager manager;
	String[] btnArray;
	public AlertDialogManager() 
	{
	
	}

	public AlertDialogManager(Context act,int requestCode)
	{
		this.context=act;
		this.requestCode=requestCode;
	}
	
	public AlertDialogManager(Context act, String title,int requestCode) 
	{
		this(act,requestCode);
		this.title=title;
	}

	public AlertDialogManager(Context act, String title, String msg,int requestCode) 
	{
		this(act, title,requestCode);
		message = msg;
	}
	
	public AlertDialogManager(Context act, String title, String msg,int res,int requestCode) 
	{
		this(act, title, msg,requestCode);
		resource = res;
	}
	
	/**
	 * btnArray[0] labels the positive button and btnArray[1], if present, the negative one;
	 * entries past the second are ignored.
	 */
	public AlertDialogManager(Context act, String title, String msg,int res,String[] btnArray,int requestCode) 
	{
		this(act, title,msg,res,requestCode);
		this.btnArray = btnArray;
	}
	
	public AlertDialogManager(Context act, String title, String msg,int res,String[] btnArray,int requestCode,int flag) 
	{
		this(act, title,msg,res,btnArray,requestCode);
		this.flag = flag;
	}

public void showDialog() 
{
	
	
	
	
	final  Dialog dis=new Dialog(context);
	dis.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dis.setContentView(R.layout.custom_alert);
	
   final Button pos = (Button)dis.findViewById(R.id.btn_positive);
	Button nega = (Button)dis.findViewById(R.id.btn_Negative);
	View viewBetween=dis.findViewById(R.id.btnViewBetween);
	TextViewCustom tit = (TextViewCustom)dis.findViewById(R.id.txt_dialog_title);
	TextViewCustom txtMsg = (TextViewCustom)dis.findViewById(R.id.txtDilogMessage);
	ImageView imgIcon = (ImageView)dis.findViewById(R.id.customDialogIcon);

	if (title != null)
	tit.setText(title);
	
	if (message != null)
	txtMsg.setText(message);
	// A resource of 0 keeps whatever icon the layout defines.
	if (resource != 0)
	imgIcon.setImageResource(resource);
	
	if (btnArray != null)
	{
		if (btnArray.length > 1) 
		{
		nega.setVisibility(View.VISIBLE);
		pos.setText(btnArray[0]);
		nega.setText(btnArray[1]);
		} 
		else
		{
		viewBetween.setVisibility(View.GONE);
		nega.setVisibility(View.GONE);
		pos.setText(btnArray[0]);
		}
		} 
	else 
	{
		// Without btnArray the dialog shows a single "Ok" button and hides the divider between
		// buttons.
		pos.setText(OK);
		viewBetween.setVisibility(View.GONE);
		nega.setVisibility(View.GONE);
	}
	
pos.setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) 
	{
	dis.cancel();
	if(requestCode!=0)
	{
		// The context given to the constructor must be the matching activity, since it is cast to
		// FileDetail or Exporting_Start here; for example, CONTACT_IMPORT with a FileDetail
		// context starts its import task.
		if(requestCode==FileDetail.CONTACT_IMPORT)
		{
			FileDetail ci=(FileDetail) context;
			ci.setAsyncTaskForImport();
		}
		
		else  if(requestCode==Exporting_Start.CONTACT_EXPORTSTART)
		{
			if(flag!=-1)
			{
				Exporting_Start es=(Exporting_Start)context;
				es.resposeStartBackup(flag);
			}
		}
		
	}
	
	}
});
nega.setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) 
	{
		dis.cancel();
	}
});

dis.show();
}

}
