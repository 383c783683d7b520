package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;

/**
 * Creates {@link ValueProvider} instances for requested types.
 */
public final class ConstructorFactory {
    public final Map<Type, InstanceCreator<?>> instanceCreators;
    public final ReflectionAccessor reflectionAccessor = ReflectionAccessor.instance;

    /**
     * @param instanceCreators a map of types to custom creators used to construct them.
     */
    public ConstructorFactory(Map<Type, InstanceCreator<?>> instanceCreators) {
        this.instanceCreators = instanceCreators;
    }

    /**
     * Returns a {@link ValueProvider} for the given type. Instances are created using one of the following (in order):
     * <ul>
     * <li> a registered instance creator for the type or its raw type;
     * <li> the declared no-argument constructor of the raw type;
     * <li> a built-in factory for collection and map types;
     * <li> a reflective factory.
     * </ul>
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> ValueProvider<T> createInstanceCreator(TypeToken<T> targetType) {
        final Type type = targetType.type;
        final Class<? super T> rawType = targetType.rawType;

        // First try an Instance creator

        @SuppressWarnings("unchecked") // types must agree
                final InstanceCreator<T> creator = (InstanceCreator<T>) instanceCreators.get(type);
        if (creator != null) {
            return new ValueProvider<T>() {
                @Override
                public T get() {
                    return creator.create(type);
                }
            };
        }

        @SuppressWarnings("unchecked") // types must agree
                final InstanceCreator<T> rawCreator =
                (InstanceCreator<T>) instanceCreators.get(rawType);
        if (rawCreator != null) {
            return new ValueProvider<T>() {
                @Override
                public T get() {
                    return rawCreator.create(type);
                }
            };
        }

        DeclaredConstructorCreator defaultConstructorCreator = null;
        try {
            // Finds a no-argument constructor of any visibility. Interfaces have none, so types
            // like List or Map fall through to the factories below.
            Constructor<? super T> constructor = rawType.getDeclaredConstructor();
            if (!constructor.isAccessible()) {
                reflectionAccessor.makeAccessible(constructor);
            }
            defaultConstructorCreator = new DeclaredConstructorCreator(this, constructor);
        } catch (NoSuchMethodException e) {
            // no default constructor
        }
        if (defaultConstructorCreator != null)
            return (ValueProvider<T>) defaultConstructorCreator;

        // Built-in factories for collection types
        if (Collection.class.isAssignableFrom(rawType)) {
            if (SortedSet.class.isAssignableFrom(rawType)) {
                return (ValueProvider<T>) new SortedSetFactory(this);
            } else if (EnumSet.class.isAssignableFrom(rawType)) {
                return (ValueProvider<T>) new EnumSetFactory(this, type);
            } else if (Set.class.isAssignableFrom(rawType)) {
                return (ValueProvider<T>) new EntitySaver(this);
            } else if (Queue.class.isAssignableFrom(rawType)) {
                return (ValueProvider<T>) new ArrayDequeSupplier(this);
            } else {
                return (ValueProvider<T>) new ArrayListFactory(this);
            }
        }

        // Built-in factories for map types
        if (Map.class.isAssignableFrom(rawType)) {
            // ConcurrentNavigableMap is also a ConcurrentMap and a SortedMap, so it must be tested
            // first.
            if (ConcurrentNavigableMap.class.isAssignableFrom(rawType)) {
                return (ValueProvider<T>) new Exceptions(this);
            } else if (ConcurrentMap.class.isAssignableFrom(rawType)) {
                return (ValueProvider<T>) new ColumnNames(this);
            } else if (SortedMap.class.isAssignableFrom(rawType)) {
                return (ValueProvider<T>) new ObjectHelper(this);
            } else {
                // Parameterized maps with a non-String key use ComplexMapFactory; raw maps and
                // String-keyed maps use Intrinsics.
                if (type instanceof ParameterizedType) {
                    // Argument 0 of a Map type is its key type.
                    Type keyType = TypeUtils.canonicalize(((ParameterizedType) type).getActualTypeArguments()[0]);
                    Class keyRawType = TypeUtils.getRawType(keyType);
                    if (!String.class.isAssignableFrom(keyRawType)) {
                        return (ValueProvider<T>) new ComplexMapFactory(this);
                    }
                }
                return (ValueProvider<T>) new Intrinsics(this);
            }
        }

        // Fall back to the reflective factory
        return (ValueProvider<T>) new ReflectiveFactory(this, rawType, type);
    }

    @Override
    public String toString() {
        // Lists the registered creators.
        return instanceCreators.toString();
    }
}
