package unnamed;

/**
 * Marker for the app's enums that are stored or shown through a code or resource id of their own
 * (each enum declares its own accessors, such as getCode or getTitleResId).
 */
public interface CodeEnum {
}
