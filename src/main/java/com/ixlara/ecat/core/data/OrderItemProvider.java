/*
 * Read-only content provider for OrderItem records under the order_item path, routed by
 * BaseContentProvider. Suggestion and list queries both search through OrderItemUtils.searchItems
 * and return null for an empty query. Item and shortcut queries load one record by the last path
 * segment. Suggestion and shortcut results are shaped by OrderItemUtils.buildSearchCursor with the
 * flag false or true, and list and item results use EntityRepository.toCursor.
 */
package com.ixlara.ecat.core.data;

import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ixlara.ecat.core.data.domainentities.OrderItem;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppInfo2;
import unnamed.EntityRepository;
import unnamed.OrderItemUtils;
import unnamed.SettingsManager;

public class OrderItemProvider extends BaseContentProvider {

	/**
	 * Same value that buildUriMatcher assigns to the bare order_item path.
	 */
	public static final int ROOT_CODE = 0;

	public static String getAuthority(Context context) {
		return AppInfo2.getPackageName(context) + ".OrderItemProvider";
	}

	@Override
	public UriMatcher createUriMatcher() {

		return buildUriMatcher(getAuthority(getContext()), "order_item");
	}

	@Override
	public Cursor querySuggest(String queryString) {
		// The order item list filter is read from the current settings on every query, so a
		// changed filter applies to the next search.
		if (!TextUtils.isEmpty(queryString)) {
			List<OrderItem> orderItems = OrderItemUtils
					.searchItems(queryString,SettingsManager.getInstance().getSettings()
							.getOrderItemListFilter());
			return OrderItemUtils.buildSearchCursor(orderItems, false);
		}
		return null;
	}

	/**
	 * The shortcut route accepts any final segment, so anything other than a numeric id makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	@Override
	public Cursor queryShortcut(Uri uri) {
		//FORMAT:- content://<authority>/<path>/#
		int id = Integer.valueOf(uri.getLastPathSegment());
		List<OrderItem> items = new ArrayList<OrderItem>();
		items.add(EntityRepository.getById(OrderItem.class,id));
		return OrderItemUtils.buildSearchCursor(items, true);
		
	}

	@Override
	public Cursor queryItem(Uri uri) {
		// Only digit segments reach here, so .../order_item/7 loads id 7.
		int id = Integer.valueOf(uri.getLastPathSegment());
		List<OrderItem> items = new ArrayList<OrderItem>();
		items.add(EntityRepository.getById(OrderItem.class,id));
		return EntityRepository.toCursor(items);
	}

	@Override
	public Cursor queryList(String queryString) {
		// Uses the same filtered search as suggestions but returns a full entity cursor instead of
		// a search cursor.
		if (!TextUtils.isEmpty(queryString)) {
			List<OrderItem> orderItems = OrderItemUtils
					.searchItems(queryString,SettingsManager.getInstance().getSettings()
							.getOrderItemListFilter());
			return EntityRepository.toCursor(orderItems);
		}
		return null;
	}

}
