/*
 * Home screen whose three buttons lead to import, export and backup. Import and export close this
 * screen and open their own with a slide animation. Backup runs asyncTask in place, and asyncTask
 * calls response when it is done so the message appears in a dialog.
 */
package com.tordario.contactkit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * Main screen: Import, Export and Backup.
 */
public class MainActivity extends Activity implements View.OnClickListener
{
	Button contact_import, contact_export, contact_backup;
	/**
	 * Passed to asyncTask when the backup button is pressed.
	 */
	int backup = 8;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Must run before setContentView, because window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		contact_import = (Button) findViewById(R.id.btn_contact_import);
		contact_export = (Button) findViewById(R.id.btn_contact_export);
		contact_backup = (Button) findViewById(R.id.btn_contact_backup);
		contact_import.setOnClickListener(this);
		contact_export.setOnClickListener(this);
		contact_backup.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == contact_import.getId())
		{
			// Finishing first takes this screen off the back stack, so coming back needs a new
			// MainActivity.
			MainActivity.this.finish();
			Intent i = new Intent(getApplicationContext(), Contact_Import.class);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
		else if (v.getId() == contact_export.getId())
		{
			MainActivity.this.finish();
			Intent i = new Intent(getApplicationContext(), Contact_Export.class);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
		else if (v.getId() == contact_backup.getId())
		{
			new asyncTask(backup, this).execute();
		}
	}

	/**
	 * Called by asyncTask when the backup is written.
	 */
	public void response(int flag, String msg)
	{
		// The flag is not read; only msg is shown, for example "Back up is ready" after a backup.
		AlertDialogManager alDialog = new AlertDialogManager(this, "Contact Backup", msg, 0);
		alDialog.showDialog();
	}
}
