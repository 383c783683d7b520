package unnamed;

import android.graphics.Typeface;

import androidx.core.graphics.TypefaceCompatApi28Impl;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionTypefaceCreator extends TypefaceCompatApi28Impl {

    /**
     * Creates a typeface from a single font family via reflection.
     * @return The created typeface
     */
    @Override
    public Typeface createFromFamiliesWithDefault(Object family) {
        try {
            // The family is wrapped in a one-element array of mFontFamily, matching the array
            // parameter found by obtainCreateFromFamiliesWithDefaultMethod.
            final Object familyArray = Array.newInstance(mFontFamily, 1);
            Array.set(familyArray, 0, family);
            // The method is static, so the receiver is null. Reflection failures are rethrown
            // unchecked.
            return (Typeface) mCreateFromFamiliesWithDefault.invoke(null, familyArray, "sans-serif", -1, -1);

        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);

        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Method obtainCreateFromFamiliesWithDefaultMethod(Class<?> familyType) throws NoSuchMethodException {
        Object familyArray = Array.newInstance(familyType, 1);
        // The array class is taken from a dummy array of familyType. setAccessible allows the call
        // even when the method is not public.
        Method createMethod = Typeface.class.getDeclaredMethod("createFromFamiliesWithDefault",
                familyArray.getClass(), String.class, int.class, int.class);
        createMethod.setAccessible(true);
        return createMethod;
    }

}
