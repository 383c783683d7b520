/*
 * Gson exclusion strategy that drops every field carrying the configured annotation, and also
 * skips any class that is that annotation type itself.
 */
package unnamed;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.lang.annotation.Annotation;

public class AnnotationFieldMatcher implements ExclusionStrategy {
    public final Class<? extends Annotation> annotationType;

    public AnnotationFieldMatcher(final Class<? extends Annotation> annotationType) {
        this.annotationType = annotationType;
    }

    @Override
    public boolean shouldSkipClass(final Class<?> clazz) {
        // Compares the class with the annotation type itself, so only that exact annotation class
        // is skipped, not classes annotated with it.
        return annotationType.equals(clazz);
    }

    @Override
    public boolean shouldSkipField(final FieldAttributes field) {
        return field.getAnnotation(annotationType) != null;
    }

}
