/*
 * Read-only content provider for Order records under the order path, routed by
 * BaseContentProvider. Suggestions and lists search with OrderManager.searchOrders using the order
 * list filter from the current settings, returning null for an empty query. Item and shortcut
 * queries fetch one order by the final path segment. Search-style cursors come from
 * OrderManager.toSearchCursor (false for suggestions, true for shortcuts), and list and item
 * cursors come from EntityRepository.toCursor.
 */
package com.ixlara.ecat.core.data;

import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ixlara.ecat.core.data.domainentities.Order;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppInfo2;
import unnamed.EntityRepository;
import unnamed.OrderManager;
import unnamed.SettingsManager;

public class OrderProvider extends BaseContentProvider {

	/**
	 * Equals the match code buildUriMatcher gives the bare order path.
	 */
	public static final int ROOT_CODE = 0;

	public static String getAuthority(Context context) {
		return AppInfo2.getPackageName(context) + ".OrderProvider";
	}

	@Override
	public UriMatcher createUriMatcher() {

		return buildUriMatcher(getAuthority(getContext()), "order");
	}

	@Override
	public Cursor querySuggest(String queryString) {
		// The filter is fetched from settings at each call rather than cached.
		if (!TextUtils.isEmpty(queryString)) {
			List<Order> orders = OrderManager.searchOrders(queryString, SettingsManager
					.getInstance().getSettings().getOrderListFilter());
			return OrderManager.toSearchCursor(orders, false);

		}
		return null;
	}

	/**
	 * Any final segment matches this route, so it must parse as an integer, or
	 * NumberFormatException is thrown.
	 */
	@Override
	public Cursor queryShortcut(Uri uri) {
		//FORMAT:- content://<authority>/<path>/#
		int id = Integer.valueOf(uri.getLastPathSegment());
		List<Order> items = new ArrayList<Order>();
		items.add(EntityRepository.getById(Order.class,id));
		return OrderManager.toSearchCursor(items, true);
		
	}

	@Override
	public Cursor queryItem(Uri uri) {
		// The item route matches digits only, so .../order/15 loads order 15.
		int id = Integer.valueOf(uri.getLastPathSegment());
		List<Order> items = new ArrayList<Order>();
		items.add(EntityRepository.getById(Order.class,id));
		return EntityRepository.toCursor(items);
	}

	@Override
	public Cursor queryList(String queryString) {
		if (!TextUtils.isEmpty(queryString)) {
			List<Order> orders = OrderManager.searchOrders(queryString,SettingsManager.getInstance()
					.getSettings().getOrderListFilter());
			return EntityRepository.toCursor(orders);
		}
		return null;
	}


	
}
