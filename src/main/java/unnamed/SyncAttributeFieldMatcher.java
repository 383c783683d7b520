package unnamed;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.lang.annotation.Annotation;

/**
 * Gson exclusion strategy for the light serialisation: only fields carrying the given annotation
 * are written. The "entitySource" back reference of the DTOs is always left out.
 */
public class SyncAttributeFieldMatcher implements ExclusionStrategy {
    public final Class<? extends Annotation> annotationType;

    public SyncAttributeFieldMatcher(final Class<? extends Annotation> annotationType) {
        this.annotationType = annotationType;
    }

    @Override
    public boolean shouldSkipClass(final Class<?> clazz) {
        return false;
    }

    @Override
    public boolean shouldSkipField(final FieldAttributes field) {
        return "entitySource".equals(field.getName()) || field.getAnnotation(annotationType) == null;
    }
}
