package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public class AnnotationFieldMatcher implements FieldMatcher {
    public final Class<? extends Annotation> annotationType;

    public AnnotationFieldMatcher(final Class<? extends Annotation> annotationType) {
        this.annotationType = annotationType;
    }

    @Override
    public boolean matchesClass(final Class<?> clazz) {
        // Matches only the annotation type itself, not classes that carry the annotation.
        return annotationType.equals(clazz);
    }

    @Override
    public boolean matchesField(final FieldWrapper wrapper) {
        // wrapper.member must be a Field, or the cast throws.
        return ((Field) wrapper.member).getAnnotation(annotationType) != null;
    }

}
