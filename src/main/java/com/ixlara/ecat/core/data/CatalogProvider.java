/*
 * Read-only content provider for Product records that plugs into BaseContentProvider's URI routing
 * for the catalog path. List and suggestion queries run the same text search and return null for
 * an empty query. Item and shortcut queries load one product by the numeric last path segment.
 * Suggestion and shortcut cursors come from ObjectHelper.toCursor, differing only in its flag,
 * while list and item cursors come from EntityRepository.toCursor.
 */
package com.ixlara.ecat.core.data;

import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ixlara.ecat.core.data.domainentities.Product;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppInfo2;
import unnamed.EntityRepository;
import unnamed.ObjectHelper;

public class CatalogProvider extends BaseContentProvider {

	/**
	 * Equals the match code that buildUriMatcher gives the bare table path.
	 */
	public static final int ROOT_CODE = 0;

	/**
	 * @param context
	 * @return {@code String} authority of this provider
	 */
	public static String getAuthority(Context context) {
		// For a package a.b, the authority is a.b.CatalogProvider.
		return AppInfo2.getPackageName(context) + ".CatalogProvider";
	}

	@Override
	public UriMatcher createUriMatcher() {

		// Called from onCreate, once per provider instance.
		return buildUriMatcher(getAuthority(getContext()), "catalog");
	}

	@Override
	public Cursor querySuggest(String queryString) {
		if (!TextUtils.isEmpty(queryString)) {

			return ObjectHelper.toCursor(ObjectHelper.findByQuery(queryString), false);

		}
		return null;
	}

	@Override
	public Cursor queryItem(Uri uri) {
		// The item route matches digits only, so .../catalog/42 loads id 42.
		int id = Integer.valueOf(uri.getLastPathSegment());
		List<Product> items = new ArrayList<Product>();
		items.add(EntityRepository.getById(Product.class,id));
		return EntityRepository.toCursor(items);
	}

	/**
	 * Shortcut URIs match any final segment, so it must be a numeric id, or Integer.valueOf throws
	 * NumberFormatException.
	 */
	@Override
	public Cursor queryShortcut(Uri uri) {
		//FORMAT:- content://<authority>/<path>/#
		int id =Integer.valueOf(uri.getLastPathSegment());
		List<Product> items = new ArrayList<Product>();
		items.add(EntityRepository.getById(Product.class,id));
		return	ObjectHelper.toCursor(items, true);		
	}

	@Override
	public Cursor queryList(String queryString) {
		if (!TextUtils.isEmpty(queryString)) {
		return	EntityRepository.toCursor(ObjectHelper.findByQuery(queryString));
		}
		return null;
	}

}
