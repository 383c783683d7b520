/*
 * Three plain enum constants, with no fields or behaviour beyond their names.
 */
package unnamed;

public enum CoroutineState {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED
}
