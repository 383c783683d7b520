/*
 * Cancels the work for one UUID, given as its string form, inside a database transaction, then
 * reschedules pending work after the transaction has ended.
 */
package unnamed;

import java.util.UUID;

public class UuidTransactionTask extends WorkRunnable {
	public final WorkManagerRuntime database;
	public final UUID uuid;

	public UuidTransactionTask(WorkManagerRuntime workManagerImpl, UUID uuid) {
		super();
		this.database = workManagerImpl;
		this.uuid = uuid;
	}

	@Override
	public void runInternal() {
		Database db = this.database.database;
		db.beginTransaction();
		try {
			cancel(this.database, uuid.toString());
			// Reached only if cancel does not throw; otherwise endTransaction rolls the changes
			// back.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		reschedulePendingWork(this.database);
	}

}
