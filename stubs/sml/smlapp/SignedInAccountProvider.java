// Stand-in for the SML app, another app that can't be had here: its provider serves the account
// signed in there, as one row of _id, customerid and username.
package smlapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class SignedInAccountProvider extends ContentProvider {

    private static String customerId;
    private static String userName;

    /** Signs an account in to the SML app. */
    public static void signIn(String signedInCustomerId, String signedInUserName) {
        customerId = signedInCustomerId;
        userName = signedInUserName;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor account = new MatrixCursor(new String[] {"_id", "customerid", "username"});
        account.addRow(new Object[] {1, customerId, userName});
        return account;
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
