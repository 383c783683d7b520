package unnamed;

/**
 * Keeps the adapter that created it. A new one is created for each list row that shows delete.
 */
public class DeleteActionHandler implements EntitySelector.OnItemDeleteListener
{
	public final CatalogBrowserAdapter adapter;
	public DeleteActionHandler(CatalogBrowserAdapter adapter)
	{
		this.adapter=adapter;
	}
	
}
