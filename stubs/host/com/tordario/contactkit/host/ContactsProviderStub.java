// Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
// lacks: stores inserted raw contacts and data rows in an in-memory SQLite database and answers
// the queries and vCard reads that the app makes. Each raw contact is its own contact.
package com.tordario.contactkit.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import com.github.mangstadt.vinnie.codec.QuotedPrintableCodec;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class ContactsProviderStub extends ContentProvider {
	private static final int CONTACTS = 1, DATA = 2, PHONES = 3, EMAILS = 4, RAW = 5, VCARD = 6;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String a = ContactsContract.AUTHORITY;
		MATCHER.addURI(a, "contacts", CONTACTS);
		MATCHER.addURI(a, "contacts/as_vcard/*", VCARD);
		MATCHER.addURI(a, "data", DATA);
		MATCHER.addURI(a, "data/phones", PHONES);
		MATCHER.addURI(a, "data/emails", EMAILS);
		MATCHER.addURI(a, "raw_contacts", RAW);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				StringBuilder cols = new StringBuilder();
				for (int i = 1; i <= 15; i++)
					cols.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " raw_contact_id INTEGER NOT NULL, mimetype TEXT" + cols + ")");
				// Data rows as the app sees them: contact_id and lookup come from the raw contact.
				db.execSQL("CREATE VIEW view_data AS SELECT *, raw_contact_id AS contact_id,"
						+ " CAST(raw_contact_id AS TEXT) AS lookup FROM data");
				// A contact is listed once it has a data row; the name falls back to phone, then email.
				db.execSQL("CREATE VIEW view_contacts AS SELECT r._id AS _id,"
						+ " COALESCE(" + first(StructuredName.CONTENT_ITEM_TYPE) + ", "
						+ first(Phone.CONTENT_ITEM_TYPE) + ", " + first(Email.CONTENT_ITEM_TYPE) + ") AS display_name,"
						+ " EXISTS (SELECT 1 FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = '"
						+ Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number,"
						+ " CAST(r._id AS TEXT) AS lookup FROM raw_contacts r"
						+ " WHERE EXISTS (SELECT 1 FROM data d WHERE d.raw_contact_id = r._id)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/**
	 * The name is taken straight from data1 of the first row of that mimetype. The phone's
	 * provider also builds a structured name's display name from its given and family parts when
	 * data1 is missing, which this stub never does.
	 */
	private static String first(String mimetype) {
		return "(SELECT d.data1 FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = '"
				+ mimetype + "' ORDER BY d._id LIMIT 1)";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String order = sortOrder != null ? sortOrder : "_id";
		SQLiteDatabase db = helper.getReadableDatabase();
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			return db.query("view_contacts", projection, selection, selectionArgs, null, null, order);
		case DATA:
			return db.query("view_data", projection, selection, selectionArgs, null, null, order);
		case PHONES:
		case EMAILS:
			// The list URIs are data rows of one mimetype; its value is bound ahead of the caller's.
			String type = MATCHER.match(uri) == PHONES ? Phone.CONTENT_ITEM_TYPE : Email.CONTENT_ITEM_TYPE;
			String where = "mimetype = ?" + (selection != null ? " AND (" + selection + ")" : "");
			int n = selectionArgs != null ? selectionArgs.length : 0;
			String[] args = new String[n + 1];
			args[0] = type;
			if (n > 0)
				System.arraycopy(selectionArgs, 0, args, 1, n);
			return db.query("view_data", projection, where, args, null, null, order);
		default:
			throw new IllegalArgumentException("Unsupported query URI: " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		switch (MATCHER.match(uri)) {
		case RAW:
			// The values passed in, such as the account name and type, are ignored and the row
			// gets only an id, unlike the phone's provider, which stores them.
			return ContentUris.withAppendedId(RawContacts.CONTENT_URI,
					db.insertOrThrow("raw_contacts", "_id", new ContentValues()));
		case DATA:
			// Keeps only the columns the table has: raw_contact_id, mimetype and data1..data15.
			ContentValues row = new ContentValues(values);
			for (String key : values.keySet()) {
				if (!key.equals(Data.RAW_CONTACT_ID) && !key.equals(Data.MIMETYPE) && !key.matches("data([1-9]|1[0-5])"))
					row.remove(key);
			}
			return ContentUris.withAppendedId(Data.CONTENT_URI, db.insertOrThrow("data", null, row));
		default:
			throw new IllegalArgumentException("Unsupported insert URI: " + uri);
		}
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		if (MATCHER.match(uri) != VCARD)
			throw new FileNotFoundException("no photo: " + uri);
		byte[] bytes = vcard(uri.getLastPathSegment()).getBytes(StandardCharsets.UTF_8);
		try {
			File file = File.createTempFile("contact", ".vcf", getContext().getCacheDir());
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			file.delete(); // the open descriptor keeps the bytes readable
			// Like the phone's provider, which streams the vCard, the length is not given.
			return new AssetFileDescriptor(pfd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
		} catch (IOException e) {
			throw new FileNotFoundException("cannot write vCard: " + e);
		}
	}

	/** The vCard 2.1 text of the contact with that lookup key (its id). */
	private String vcard(String lookup) throws FileNotFoundException {
		SQLiteDatabase db = helper.getReadableDatabase();
		String name;
		Cursor c = db.query("view_contacts", new String[] { "display_name" }, "lookup = ?",
				new String[] { lookup }, null, null, null);
		try {
			if (!c.moveToFirst())
				throw new FileNotFoundException("no contact: " + lookup);
			name = c.isNull(0) ? "" : c.getString(0);
		} finally {
			c.close();
		}
		StringBuilder v = new StringBuilder("BEGIN:VCARD\r\nVERSION:2.1\r\n");
		// The whole display name goes into the given-name part of N, whereas the phone's provider
		// splits the structured name into its family, given and other parts.
		line(v, "N", ";" + name + ";;;");
		line(v, "FN", name);
		c = db.query("view_data", null, "lookup = ?", new String[] { lookup }, null, null, "_id");
		try {
			int mime = c.getColumnIndexOrThrow(Data.MIMETYPE);
			int d1 = c.getColumnIndexOrThrow(Data.DATA1), d2 = c.getColumnIndexOrThrow(Data.DATA2);
			while (c.moveToNext()) {
				String m = c.getString(mime), value = c.isNull(d1) ? "" : c.getString(d1);
				int type = c.getInt(d2);
				if (Phone.CONTENT_ITEM_TYPE.equals(m))
					line(v, "TEL;" + (type == Phone.TYPE_HOME ? "HOME" : type == Phone.TYPE_MOBILE ? "CELL" : type == Phone.TYPE_WORK ? "WORK" : "VOICE"), value);
				else if (Email.CONTENT_ITEM_TYPE.equals(m))
					line(v, "EMAIL;" + (type == Email.TYPE_HOME ? "HOME" : "INTERNET"), value);
				else if (Note.CONTENT_ITEM_TYPE.equals(m))
					line(v, "NOTE", value);
				else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(m))
					line(v, "ADR;" + (type == StructuredPostal.TYPE_WORK ? "WORK" : "HOME"), ";;" + part(c, StructuredPostal.STREET)
							+ ";" + part(c, StructuredPostal.CITY) + ";" + part(c, StructuredPostal.REGION) + ";"
							+ part(c, StructuredPostal.POSTCODE) + ";" + part(c, StructuredPostal.COUNTRY));
				else if (Organization.CONTENT_ITEM_TYPE.equals(m))
					line(v, "ORG", value);
				else if (Website.CONTENT_ITEM_TYPE.equals(m))
					line(v, "URL", value);
			}
		} finally {
			c.close();
		}
		return v.append("END:VCARD\r\n").toString();
	}

	private static String part(Cursor c, String column) {
		int i = c.getColumnIndexOrThrow(column);
		return c.isNull(i) ? "" : c.getString(i);
	}

	/** Appends one property line; values that are not plain printable ASCII go quoted-printable. */
	private static void line(StringBuilder v, String nameAndParams, String value) {
		if (value.matches("[\\x20-\\x7E]*")) {
			v.append(nameAndParams).append(':').append(value).append("\r\n");
			return;
		}
		try {
			String qp = new QuotedPrintableCodec("UTF-8").encode(value);
			v.append(nameAndParams).append(";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:").append(qp).append("\r\n");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String getType(Uri uri) {
		// This is always null here, while the phone's provider gives the MIME type of contact,
		// raw-contact and data URIs.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// This changes nothing and reports 0 rows, unlike the phone's provider, which updates the
		// matching rows.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// This deletes nothing and reports 0 rows, whereas the phone's provider removes the
		// matching contacts or rows.
		return 0;
	}
}
