/*
 * Models the states of a time synchronization process as a family of nested final subclasses.
 * Subclasses that carry data (errors, cache records, time sources, wrappers) compare and hash by
 * their fields. The field-less ones keep Object identity, so two separate Idle instances are not
 * equal. Every subclass passes 0 and 1 to the base constructor.
 */
package unnamed;

public abstract class TimeSyncState {

    /**
     * A marker state with no fields; as with the other marker states, equals falls back to
     * identity.
     */
    public static final class SchedulerReady extends TimeSyncState {
        public SchedulerReady() {
            super(0, 1);
        }
    }

    /**
     * Holds an error and its message.
     */
    public static final class SchedulerSetupFailure extends TimeSyncState {
        public final Throwable error;
        public final String errorMsg;

        /**
         * Neither argument is null-checked; hashCode below tolerates a null error but not a null
         * errorMsg.
         */
        public SchedulerSetupFailure(Throwable th, String str) {
            super(0, 1);
            this.error = th;
            this.errorMsg = str;
        }

        @Override // java.lang.Object
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof SchedulerSetupFailure)) {
                return false;
            }
            SchedulerSetupFailure schedulerSetupFailure = (SchedulerSetupFailure) obj;
            // Intrinsics.areEqual compares null-safely, so two failures that both hold a null
            // error are equal when their messages match.
            return Intrinsics.areEqual(this.error, schedulerSetupFailure.error) && Intrinsics.areEqual(this.errorMsg, schedulerSetupFailure.errorMsg);
        }

        @Override // java.lang.Object
        public int hashCode() {
            Throwable th = this.error;
            // Example: a null error with an errorMsg hashing to 5 gives 5 + 0 * 31 = 5.
            return this.errorMsg.hashCode() + ((th == null ? 0 : th.hashCode()) * 31);
        }

        @Override // java.lang.Object
        public String toString() {
            // Fields are listed in declaration order after the class name, e.g. error=null,
            // errorMsg=boom inside the parentheses.
            StringBuilder sbC = StringUtils.newBuilder("SchedulerSetupFailure(error=");
            sbC.append(this.error);
            sbC.append(", errorMsg=");
            sbC.append(this.errorMsg);
            sbC.append(')');
            return sbC.toString();
        }
    }

    /**
     * Holds a TimeRecord; equality follows the record's own equals.
     */
    public static final class CacheSaved extends TimeSyncState {
        public final TimeRecord cache;

        public CacheSaved(TimeRecord timeRecord) {
            super(0, 1);
            this.cache = timeRecord;
        }

        @Override // java.lang.Object
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof CacheSaved)) {
                return false;
            }
            return Intrinsics.areEqual(this.cache, ((CacheSaved) obj).cache);
        }

        /**
         * hashCode dereferences cache, so a null cache makes it throw, while equals still works
         * through areEqual.
         */
        public int hashCode() {
            return this.cache.hashCode();
        }

        public String toString() {
            StringBuilder sbC = StringUtils.newBuilder("CacheSaved(cache=");
            sbC.append(this.cache);
            sbC.append(')');
            return sbC.toString();
        }
    }

    /**
     * Same shape as CacheSaved, but the instanceof check keeps a CacheRestored from ever equaling
     * a CacheSaved that holds the same record.
     */
    public static final class CacheRestored extends TimeSyncState {
        public final TimeRecord cache;

        public CacheRestored(TimeRecord timeRecord) {
            super(0, 1);
            this.cache = timeRecord;
        }

        @Override // java.lang.Object
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof CacheRestored)) {
                return false;
            }
            return Intrinsics.areEqual(this.cache, ((CacheRestored) obj).cache);
        }

        public int hashCode() {
            return this.cache.hashCode();
        }

        public String toString() {
            StringBuilder sbC = StringUtils.newBuilder("CacheRestored(cache=");
            sbC.append(this.cache);
            sbC.append(')');
            return sbC.toString();
        }
    }

    public static final class Cancelled extends TimeSyncState {
        public Cancelled() {
            super(0, 1);
        }
    }

    public static final class Reset extends TimeSyncState {
        public Reset() {
            super(0, 1);
        }
    }

    /**
     * Holds one time source, an error that may be null, and a required message.
     */
    public static final class TSSyncFailure extends TimeSyncState {
        public final Throwable error;
        public final String errorMsg;
        public final TimeSource timeSource;

        public TSSyncFailure(TimeSource timeSource, Throwable th, String str) {
            super(0, 1);
            // Only errorMsg is checked, and a null message throws here; timeSource and error are
            // accepted as null at construction, though hashCode dereferences timeSource.
            Intrinsics.checkNotNullParameter(str, "errorMsg");
            this.timeSource = timeSource;
            this.error = th;
            this.errorMsg = str;
        }

        @Override // java.lang.Object
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof TSSyncFailure)) {
                return false;
            }
            TSSyncFailure tSSyncFailure = (TSSyncFailure) obj;
            return Intrinsics.areEqual(this.timeSource, tSSyncFailure.timeSource) && Intrinsics.areEqual(this.error, tSSyncFailure.error) && Intrinsics.areEqual(this.errorMsg, tSSyncFailure.errorMsg);
        }

        @Override // java.lang.Object
        public int hashCode() {
            int iHashCode = this.timeSource.hashCode() * 31;
            Throwable th = this.error;
            // The hash is (timeSource * 31 + error) * 31 + errorMsg. For hashes 2, null and 5 that
            // is (62 + 0) * 31 + 5 = 1927.
            return this.errorMsg.hashCode() + ((iHashCode + (th == null ? 0 : th.hashCode())) * 31);
        }

        @Override // java.lang.Object
        public String toString() {
            StringBuilder sbC = StringUtils.newBuilder("TSSyncFailure(timeSource=");
            sbC.append(this.timeSource);
            sbC.append(", error=");
            sbC.append(this.error);
            sbC.append(", errorMsg=");
            sbC.append(this.errorMsg);
            sbC.append(')');
            return sbC.toString();
        }
    }

    /**
     * Holds a TimeSourceWrapper. SyncSuccess holds the same type, but the instanceof checks keep
     * the two classes from ever comparing equal.
     */
    public static final class TSSyncSuccess extends TimeSyncState {
        public final TimeSourceWrapper wrapper;

        public TSSyncSuccess(TimeSourceWrapper timeSourceWrapper) {
            super(0, 1);
            this.wrapper = timeSourceWrapper;
        }

        @Override // java.lang.Object
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof TSSyncSuccess)) {
                return false;
            }
            return Intrinsics.areEqual(this.wrapper, ((TSSyncSuccess) obj).wrapper);
        }

        public int hashCode() {
            return this.wrapper.hashCode();
        }

        public String toString() {
            StringBuilder sbC = StringUtils.newBuilder("TSSyncSuccess(wrapper=");
            sbC.append(this.wrapper);
            sbC.append(')');
            return sbC.toString();
        }
    }

    /**
     * The wrapper field here is named activeTimeSource, and toString prints it under that label.
     */
    public static final class SyncSuccess extends TimeSyncState {
        public final TimeSourceWrapper activeTimeSource;

        public SyncSuccess(TimeSourceWrapper timeSourceWrapper) {
            super(0, 1);
            this.activeTimeSource = timeSourceWrapper;
        }

        @Override // java.lang.Object
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof SyncSuccess)) {
                return false;
            }
            return Intrinsics.areEqual(this.activeTimeSource, ((SyncSuccess) obj).activeTimeSource);
        }

        public int hashCode() {
            return this.activeTimeSource.hashCode();
        }

        public String toString() {
            StringBuilder sbC = StringUtils.newBuilder("SyncSuccess(activeTimeSource=");
            sbC.append(this.activeTimeSource);
            sbC.append(')');
            return sbC.toString();
        }
    }

    /**
     * Like Cancelled, Reset, Idle and Init, each new instance is unequal to every other instance,
     * so test these states with instanceof rather than equals.
     */
    public static final class Timeout extends TimeSyncState {
        public Timeout() {
            super(0, 1);
        }
    }

    public static final class Idle extends TimeSyncState {
        public Idle() {
            super(0, 1);
        }
    }

    public static final class Init extends TimeSyncState {
        public Init() {
            super(0, 1);
        }
    }

    /**
     * Equality and hash follow timeSource alone; hashCode throws on a null timeSource.
     */
    public static final class TSSyncRequest extends TimeSyncState {
        public final TimeSource timeSource;

        public TSSyncRequest(TimeSource timeSource) {
            super(0, 1);
            this.timeSource = timeSource;
        }

        @Override // java.lang.Object
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof TSSyncRequest)) {
                return false;
            }
            return Intrinsics.areEqual(this.timeSource, ((TSSyncRequest) obj).timeSource);
        }

        public int hashCode() {
            return this.timeSource.hashCode();
        }

        public String toString() {
            StringBuilder sbC = StringUtils.newBuilder("TSSyncRequest(timeSource=");
            sbC.append(this.timeSource);
            sbC.append(')');
            return sbC.toString();
        }
    }

    /**
     * Every subclass passes i = 1, so bit 0 is set and System.currentTimeMillis() is called once
     * per construction. The base class itself declares no fields.
     */
    public TimeSyncState(long j, int i) {
        if ((i & 1) != 0) {
            System.currentTimeMillis();
        }
    }
}
