/*
 * Opens the entity editor for a row's edit action, using the activity of the owning adapter as the
 * launching context.
 */
package unnamed;

public class EditActionHandler implements EntitySelector.OnItemActionListener 
{
	public final CatalogBrowserAdapter adapter;
	public EditActionHandler(CatalogBrowserAdapter adapter)
	{
		this.adapter=adapter;
	}

	@Override
	public void onItemAction(com.ixlara.ecat.core.data.domainentities.BaseEntity entity)
	{
		com.ixlara.ecat.activity.EntityEditActivity.openEntity(adapter.activity, entity);
	}
	
}
