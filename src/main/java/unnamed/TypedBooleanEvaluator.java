/*
 * Condition whose state source and flag depend on mode. Mode 1 passes the pool's filterState to
 * the superclass and reads options.secondaryEnabled. Mode 0 passes flagState and reads
 * primaryEnabled. Any other mode passes flagState and reads secondaryEnabled. shouldApply is true
 * when the given Boolean is false, whatever the mode.
 */
package unnamed;

import android.content.Context;

public class TypedBooleanEvaluator extends SettingCondition {
    public final int mode;

    public TypedBooleanEvaluator(final Context context, final ContextInfo contextInfo, final int mode)
    {
        // Only the chosen branch of the conditional runs, so ObjectPool2.getInstance is called
        // once.
        super(
                (mode != 1)?
                        ((FlagState)ObjectPool2.getInstance(
                                context, contextInfo
                        ).flagState
                        ):
                        ((FilterState2)ObjectPool2.getInstance(
                                context, contextInfo
                        ).filterState
                        )
        );
        this.mode = mode;
    }

    @Override
    public boolean isSet(final AppState state) {
        switch(mode) {
            case 0:
                return state.options.primaryEnabled;
            default:
                return state.options.secondaryEnabled;
        }
    }

    @Override
    public boolean shouldApply(final Object o) {
        switch(mode) {
            case 0:
                return isDisabled((Boolean)o);
            default:
                return isDisabled((Boolean)o);
        }
    }

    public boolean isDisabled(final Boolean value) {
        boolean flag;
        switch(mode) {
            case 0:
                // A null value throws NullPointerException on unboxing.
                flag = value;
                break;
            default:
                flag = value;
                break;
        }
        return !flag;
    }
}
