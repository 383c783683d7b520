package unnamed;

import android.view.View;

import com.ixlara.ecat.core.data.domainentities.OrderItem;
import com.ixlara.widget.IntPicker;

/**
 * A listener class for {@link IntPicker} changes.
 */
public class OrderItemPickerListener implements IntPicker.OnValueChangedListener {

	public final OrderItemsAdapter.OrderItemPriceViews owner;
	public final OrderItem orderItem;

	/**
	 * Constructor assigning the owner {@link OrderItemsAdapter.OrderItemPriceViews} and the {@link OrderItem}.
	 *
	 * @param owner     the owner.
	 * @param orderItem the current {@link OrderItem}.
	 */
	public OrderItemPickerListener(OrderItemsAdapter.OrderItemPriceViews owner, OrderItem orderItem) {
		this.owner = owner;
		this.orderItem = orderItem;
	}

	/**
	 * newVal is ignored; only the row views and order item given at construction reach
	 * OrderItemsAdapter.onPickerChanged.
	 */
	@Override
	public void onValueChanged(View picker, Integer newVal) {
		OrderItemsAdapter.onPickerChanged(owner, orderItem);
	}
}
