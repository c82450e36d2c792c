/*
 * Previews the file that FileDetail last recorded in its static dir and filename, and back simply
 * closes.
 */
package com.tordario.contactkit;

import java.io.File;

/**
 * Lists the contacts in the file that FileDetail shows.
 */
public class ImportPreview extends preview
{
	@Override
	File previewFile()
	{
		return new File(FileDetail.dir, FileDetail.filename);
	}

	@Override
	public void onBackPressed()
	{
		finish();
	}
}
