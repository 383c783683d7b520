/*
 * Holds the conditions a deferred job needs before it runs: battery, charging, idle, storage,
 * network type, and content-URI triggers with their delays. The Builder carries only network type
 * and triggers. The Builder constructor copies those, resets every boolean to false, and takes the
 * triggers only on API 24 and up. equals and hashCode cover the same fields, so instances compare
 * by value.
 */
package unnamed;

import android.os.Build;

import androidx.work.NetworkType;

public final class Constraints {

    /**
     * Built from a default Builder, so network type is NOT_REQUIRED and every flag is false.
     */
    public static final Constraints NONE = new Constraints(new Builder());

    public boolean requiresBatteryNotLow;
    public boolean requiresCharging;
    public boolean requiresDeviceIdle;
    public boolean requiresStorageNotLow;

    /**
     * Both delays default to -1, and the Builder constructor sets them to -1 again.
     */
    public long contentTriggerUpdateDelayMillis = -1;
    public long contentTriggerMaxDelayMillis = -1;

    public NetworkType requiredNetworkType = NetworkType.NOT_REQUIRED;

    public UriTriggers contentUriTriggers = new UriTriggers();


    /**
     * True once the trigger collection holds at least one trigger.
     */
    public boolean hasContentUriTriggers() {
        return contentUriTriggers.triggerCount() > 0;
    }


    public Constraints() {
    }




    public Constraints(Builder builder) {
        this.requiresBatteryNotLow = false;
        this.requiresCharging = false;


        this.requiredNetworkType = builder.requiredNetworkType;
        this.requiresDeviceIdle = false;
        this.requiresStorageNotLow = false;


        // Below API 24 the field keeps its own freshly created UriTriggers, and the delays stay at
        // -1.
        if (Build.VERSION.SDK_INT >= 24) {
            this.contentUriTriggers = builder.contentUriTriggers;
            this.contentTriggerUpdateDelayMillis = -1;
            this.contentTriggerMaxDelayMillis = -1;
        }
    }

    /**
     * Copy constructor.
     *
     * @param other A different {@code Constraints} object.
     */
    public Constraints(Constraints other) {
        requiresBatteryNotLow = other.requiresBatteryNotLow;
        requiresCharging = other.requiresCharging;
        requiredNetworkType = other.requiredNetworkType;
        requiresDeviceIdle = other.requiresDeviceIdle;
        requiresStorageNotLow = other.requiresStorageNotLow;
        // The UriTriggers reference is shared, not cloned; the two delay fields keep their -1
        // defaults.
        contentUriTriggers = other.contentUriTriggers;
    }



    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Constraints that = (Constraints) o;
        if (requiresBatteryNotLow != that.requiresBatteryNotLow) return false;
        if (requiresCharging != that.requiresCharging) return false;
        if (requiresDeviceIdle != that.requiresDeviceIdle) return false;
        if (requiresStorageNotLow != that.requiresStorageNotLow) return false;
        if (contentTriggerUpdateDelayMillis != that.contentTriggerUpdateDelayMillis) return false;
        if (contentTriggerMaxDelayMillis != that.contentTriggerMaxDelayMillis) return false;
        if (requiredNetworkType != that.requiredNetworkType) return false;
        return contentUriTriggers.equals(that.contentUriTriggers);
    }

    @Override
    public int hashCode() {
        // Fields are combined with the multiply-by-31 scheme; equal instances hash alike because
        // the same fields feed equals.
        int result = requiredNetworkType.hashCode();
        result = 31 * result + (requiresBatteryNotLow ? 1 : 0);
        result = 31 * result + (requiresCharging ? 1 : 0);
        result = 31 * result + (requiresDeviceIdle ? 1 : 0);
        result = 31 * result + (requiresStorageNotLow ? 1 : 0);
        // Folds the 64-bit value into 32 bits by XOR of its high and low halves; e.g. -1 gives
        // 0xFFFFFFFF00000000, which casts to 0.
        result = 31 * result + (int) (contentTriggerUpdateDelayMillis ^ (contentTriggerUpdateDelayMillis >>> 32));
        result = 31 * result + (int) (contentTriggerMaxDelayMillis ^ (contentTriggerMaxDelayMillis >>> 32));
        result = 31 * result + contentUriTriggers.hashCode();
        return result;
    }

    /**
     * A Builder for {@link Constraints}.
     */
    public static final class Builder {

        /**
         * Read once by the Constraints constructor; the default is NOT_REQUIRED.
         */
        public NetworkType requiredNetworkType = NetworkType.NOT_REQUIRED;

        public UriTriggers contentUriTriggers = new UriTriggers();

    }
}
