/*
 * Wraps an Order for display, deriving a short code, assignee, note, customer, status and receipt
 * text from it. It loads the order's non-deleted items through EntityRepository and attaches the
 * order to each item.
 */
package unnamed;

import android.text.TextUtils;

import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.OrderItem;
import com.ixlara.ecatmanager.R;

import java.util.ArrayList;
import java.util.List;

public class OrderViewModel extends BaseEntityViewModel
{
	public OrderViewModel(Order order)
	{
		super(order);
	}
	
	public String getShortOrderCode()
	{
		// The code is the last five digits of the creation time in milliseconds, so 1234567890123
		// gives "#90123"; the digit string needs at least five characters.
		String orderIdString = String.valueOf(((Order) entity).getCreationDate().getMillis()); 
		orderIdString = orderIdString.substring(orderIdString.length() - 5, orderIdString.length());
		return StringUtils.newBuilder("#").append(orderIdString).toString();
	}

	public String getAssigneeName()
	{
		BaseEntity order = entity;
		// Without a table, or with a table id of -1, the order is shown against its device name,
		// which falls back to the not assigned text when empty.
		if(((Order)order) == null || ((Order)entity).getTable() == null || ((Order)entity).getTable().getId() == -1)
		{
			String deviceName = DeviceSession.formatDeviceId(((Order)entity).getDeviceUUID());

			if(TextUtils.isEmpty(deviceName))
			{
				deviceName = AppContext.context.getString(R.string.not_assigned);
			}
			
			return deviceName;
		}
		else
			return ((Order)entity).getTable().getName();
	}
	
	public CharSequence getNote()
	{
		if((Order) entity == null)
			return "";
		else if(TextUtils.isEmpty(((Order)entity).getNote()))
			return "";
		else
			return ((Order)entity).getNote();
	}
	
	public List<OrderItem> getItems()
	{
		return getItemsWithFilters(null);
	}
	
	public List<OrderItem> getItemsWithFilters(List<ColumnCondition> conditions)
	{
		// An order that is null or has an id of zero or less gets an empty list without a query.
		if(((Order)entity) ==  null || ((Order)entity).getId() <= 0)
			return new ArrayList<OrderItem>();
		else
		{
			ArrayList<ColumnCondition> orderConditions = new ArrayList<ColumnCondition>();
			
			// The order_id condition comes first and the caller's conditions are appended to it.
			orderConditions.add(new ColumnCondition("order_id", Integer.valueOf(((Order)entity).getId()), 1));
			if(conditions != null)
				orderConditions.addAll(conditions);
			
			List<OrderItem> orderItems = EntityRepository.queryNotDeleted(OrderItem.class, orderConditions);
			
			for(OrderItem orderItem : orderItems)
			{
				orderItem.setOrder(((Order)entity));
			}
			
			return orderItems;
		}
	}
	
	public CharSequence getCustomerName()
	{
		if((Order) entity == null)
			return "";
		else if(TextUtils.isEmpty(((Order)entity).getClient()))
			return AppContext.context.getString(R.string.anonymous);
		else
			return ((Order)entity).getClient();
	}
	
	public CharSequence getStatusName()
	{
		if((Order) entity == null)
			return "";
		else
			return ((Order)entity).getStatus().getLabel();
	}

	public String getReceiptText(boolean receiptMode) 
	{
		// The label covers only the items that getItems loads.
		return OrderManager.buildLabel((Order)entity, getItems(), receiptMode);
	}
}
