/*
 * Cancels the work with a given tag: it reads the ids carrying that tag and cancels each one
 * inside a single database transaction. Rescheduling runs only after that transaction has ended.
 */
package unnamed;

import androidx.work.impl.WorkDatabase;

import java.util.List;

public class CancelTagRunnable extends WorkRunnable {

    public final WorkManagerRuntime workManagerImpl;
    public final String tag;

    public CancelTagRunnable(WorkManagerRuntime workManagerImpl, String tag) {
        super();
        this.workManagerImpl = workManagerImpl;
        this.tag = tag;
    }

    @Override
    public void run() {
        WorkDatabase workDatabase = workManagerImpl.workDatabase;
        workDatabase.beginTransaction();
        try {
            WorkTagDao workTagDao = workDatabase.workTagDao();
            List<String> ids = workTagDao.getIdsWithTag(tag);
            for (String id : ids) {
                cancelWork(workManagerImpl, id);
            }
            workDatabase.setTransactionSuccessful();
        } finally {
            workDatabase.endTransaction();
        }
        // This runs after endTransaction, and it is skipped if a lookup or a cancel throws,
        // because the exception leaves run before reaching this line.
        rescheduleWork(workManagerImpl);
    }
}
