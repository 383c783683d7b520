package unnamed;

/**
 * Shared shapes of the app's enums.
 */
public final class EnumTypes {

    private EnumTypes() {
    }

    /** An enum constant shown to the user under a string resource. */
    public interface NamedCode {
        int getNameResId();
    }
}
