/*
 * In c(), calls a(workManagerImpl, s) for each string s that g(tag) returns on the work database's
 * q() result, then calls b(workManagerImpl) when rescheduleAfter is set.
 */
package unnamed;

import androidx.work.impl.WorkDatabase;

import java.util.ArrayList;

public class CancelWorkByTagRunnable extends p7 {
    public final or0 workManagerImpl;
    public final String tag;
    public final boolean rescheduleAfter;

    public CancelWorkByTagRunnable(or0 workManagerImpl, String tag, boolean rescheduleAfter) {
        this.workManagerImpl = workManagerImpl;
        this.tag = tag;
        this.rescheduleAfter = rescheduleAfter;
    }

    @Override
    public void c() {
        WorkDatabase workDatabase = this.workManagerImpl.d;
        workDatabase.c();
        try {
            for (String it : (ArrayList<String>) ((ds0) workDatabase.q())
                    .g(this.tag)) {
                a(this.workManagerImpl, it);
            }
            workDatabase.k();
        } finally {
            // g() sits in finally, so it runs even when the loop or k() throws; k() is reached
            // only if every a() call returned.
            workDatabase.g();
        }
        if (this.rescheduleAfter) {
            b(this.workManagerImpl);
        }
    }
}
