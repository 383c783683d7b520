package unnamed;

/**
 * Marker for enums that carry a label string resource of their own (for example
 * BaseBusiness.BusinessType.getNameResId).
 */
public interface EnumLabel {
}
