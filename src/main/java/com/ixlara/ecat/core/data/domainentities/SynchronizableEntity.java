/*
 * Base for entities that record when they were last synchronized. The time is stored as epoch
 * milliseconds and exposed as a Joda DateTime.
 */
package com.ixlara.ecat.core.data.domainentities;

import com.j256.ormlite.field.DatabaseField;

import org.joda.time.DateTime;

abstract public class SynchronizableEntity extends BaseEntity {
    private static final long serialVersionUID = 4281233882620727146L;

    @DatabaseField
    private long lastSynchronizationDate;

    private long lastSyncIntentDate;
    private int lastFailedSyncIntentCount;

    public int getLastFailedSyncIntentCount() {
        return lastFailedSyncIntentCount;
    }

    public DateTime getLastSynchronizationDate() {
        // A value never set is 0, which yields a DateTime at the Unix epoch rather than null.
        return new DateTime(lastSynchronizationDate);
    }

    public void setLastFailedSyncIntentCount(int lastFailedSyncIntentCount) {
        this.lastFailedSyncIntentCount = lastFailedSyncIntentCount;
    }

    public void setLastSynchronizationIntentDate(DateTime date) {
        this.lastSyncIntentDate = date.getMillis();
    }

    public void setLastSynchronizationDate(DateTime date) {
        this.lastSynchronizationDate = date.getMillis();
    }
}
