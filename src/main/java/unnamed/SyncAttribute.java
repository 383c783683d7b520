package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that the "light" serialisation keeps (see {@link SyncAttributeFieldMatcher} and
 * SyncUtils.serializeToJson(o, true)). All unmarked fields are left out, so a light DTO carries
 * only what identifies it, such as guid and timeStamp.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SyncAttribute {
}
