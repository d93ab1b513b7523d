/* Stand-in for the phone's contacts app: answers a contact pick with one contact, served for com.android.contacts. */
package contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

public class PhoneContacts extends ContentProvider {

    private static String name, number;

    /** The result the contacts app hands back when the user picks this contact. */
    public static Intent pick(String name, String number) {
        PhoneContacts.name = name;
        PhoneContacts.number = number;
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
        return new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "1"));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Every query answers with the one picked contact and ignores the uri, selection,
        // arguments and order, whereas the system contacts provider returns only the rows they
        // match.
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] row = new Object[projection.length];
        for (int i = 0; i < row.length; i++) {
            row[i] = Phone.NUMBER.equals(projection[i]) ? number : Phone.DISPLAY_NAME.equals(projection[i]) ? name : null;
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
