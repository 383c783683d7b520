package com.ixlara.ecat.core.data;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * Base content provider class
 */
public abstract class BaseContentProvider extends ContentProvider {
	public UriMatcher uriMatcher;

	public UriMatcher buildUriMatcher(String authority, String sqlTable) {
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI(authority, sqlTable, 0);
		matcher.addURI(authority, sqlTable + "/#", 1);

		// to get suggestions
		matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY, 2);
		matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", 2);

		// to handle the results selected by the user. Note that you do not
		// need to do anything with this but the suggestion Uri must be handled
		matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_SHORTCUT, 3);
		matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", 3);
		return matcher;
	}

	// Insert, update and delete are not supported
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return {@link UriMatcher} instance to match uri to transfer to either
	 *         {@link #queryList(String)} or
	 *         {@link #queryItem(Uri)} or {@link #querySuggest(String)} or
	 *         handle {@link #queryShortcut(Uri)} from
	 *         {@link #query(Uri, String[], String, String[], String)}
	 */
	public abstract UriMatcher createUriMatcher();

	public abstract Cursor queryList(String query);

	public abstract Cursor queryItem(Uri uri);

	public abstract Cursor querySuggest(String queryString);
	
	/**
	 * This is invoked when a suggestion is selected from the list.
	 * You can implement to get the detail of selected item
	 * @param uri
	 * @return cursor object
	 */
	public abstract Cursor queryShortcut(Uri uri);

	@Override
	public boolean onCreate() {
		uriMatcher = createUriMatcher();
		return true;
	}

	@Override
	public String getType(Uri uri) {
		if (uriMatcher != null) {
			switch (uriMatcher.match(uri)) {
			case 0:
				return "vnd.android.cursor.dir/vnd.ixlara.ecat.data";
			case 1:
				return "vnd.android.cursor.item/vnd.ixlara.ecat.data";
			case 2:
				return SearchManager.SUGGEST_MIME_TYPE;
			case 3:
				return SearchManager.SHORTCUT_MIME_TYPE;
			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
			}
		}
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uriMatcher != null) {
			switch (uriMatcher.match(uri)) {
			case 0:
				if(selectionArgs !=null){
					return queryList(selectionArgs[0]);
				}else{
					throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
				}
			case 1:
				return queryItem(uri); // uri :authority/table/#   LAST PATH SEGMENT(#) WILL BE USED AS ID
			case 2:				
				if(selectionArgs !=null){
					return querySuggest(selectionArgs[0]);
				}else{
					throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
				}
			case 3:
				return queryShortcut(uri);
			default:
				throw new IllegalArgumentException("Unknown Uri: " + uri);
			}
		}
		return null;
	}
}
