package unnamed;

/**
 * Keeps the adapter that created it. A new one is created for each list row that shows edit.
 */
public class EditActionHandler implements EntitySelector.OnItemActionListener 
{
	public final CatalogBrowserAdapter adapter;
	public EditActionHandler(CatalogBrowserAdapter adapter)
	{
		this.adapter=adapter;
	}
	
}
