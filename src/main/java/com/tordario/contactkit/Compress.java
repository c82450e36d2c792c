/*
 * Writes every file collected in a shared list into one zip archive. Each file becomes a top-level
 * entry named after the file alone, so its folder path is dropped.
 */
package com.tordario.contactkit;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the files listed in fileList, each under its own name.
 */
public class Compress
{
	/**
	 * Static, so files added through any Compress instance all go into the same archive, in the
	 * order they were added.
	 */
	static ArrayList<File> fileList = new ArrayList<File>();
	Context context;

	public Compress(Context context)
	{
		this.context = context;
	}

	public void addOneFileList(File file)
	{
		fileList.add(file);
	}

	public void zipIt(String zipFile)
	{
		byte[] buffer = new byte[1024];
		try {
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
			for (File file : fileList) {
				zos.putNextEntry(new ZipEntry(file.getName()));
				FileInputStream in = new FileInputStream(file);
				int len;
				// read returns -1 at end of file; writing only the len bytes just read keeps a
				// short last chunk from adding leftover buffer bytes.
				while ((len = in.read(buffer)) > 0) {
					zos.write(buffer, 0, len);
				}
				in.close();
				zos.closeEntry();
			}
			zos.close();
		} catch (IOException e) {
			// An IOException is only printed, and the caller gets no signal.
			e.printStackTrace();
		}
	}
}
