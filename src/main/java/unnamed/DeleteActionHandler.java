/*
 * Handles the delete action of a catalog row: the entity is wrapped in a one-item list, AppDialogs
 * asks for confirmation, and the DeleteCallback receives a step that refreshes the adapter's
 * activity with refresh(true).
 */
package unnamed;

public class DeleteActionHandler implements EntitySelector.OnItemDeleteListener
{
	public final CatalogBrowserAdapter adapter;
	public DeleteActionHandler(CatalogBrowserAdapter adapter)
	{
		this.adapter=adapter;
	}

	@Override
	public void onItemDelete(com.ixlara.ecat.core.data.domainentities.BaseEntity entity)
	{
		final com.ixlara.ecat.commonui.fragment.CatalogBrowserFragmentActivity activity = adapter.activity;
		java.util.List<com.ixlara.ecat.core.data.domainentities.BaseEntity> entities = java.util.Collections.singletonList(entity);
		AppDialogs.confirmDeleteEntities(activity, entities, false, new DeleteCallback(activity, entities, new java.util.concurrent.Callable<Void>()
		{
			@Override
			public Void call()
			{
				activity.refresh(true);
				return null;
			}
		}));
	}
	
}
