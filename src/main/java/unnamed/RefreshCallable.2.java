package unnamed;

import java.util.concurrent.Callable;

/**
 * Task that triggers a refresh on the owner's enclosing controller.
 */
public class RefreshCallable implements Callable {
	public final RefreshController.Callbacks owner;

	/**
	 * Constructor.
	 * @param owner the owner.
	 */
	public RefreshCallable(RefreshController.Callbacks owner) {
		this.owner = owner;
	}

	@Override
	public Object call() throws Exception {
		// Always returns null; the only effect is the enclosing controller's refresh with true.
		owner.outer.refresh(true);
		return null;
	}
}
