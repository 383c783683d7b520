package unnamed;

/**
 * Class lookup helpers.
 */
public final class ClassUtils {

    private ClassUtils() {
    }

    /** True when a class of that name can be loaded, without initializing it. */
    public static boolean isClassPresent(String className) {
        try {
            Class.forName(className, false, ClassUtils.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
