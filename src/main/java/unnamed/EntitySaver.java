package unnamed;

import com.ixlara.ecat.core.data.domainentities.EditableEntity;
import com.ixlara.ecat.core.data.domainentities.interfaces.IValidator;
import com.ixlara.ecat.core.data.domainentities.interfaces.ISelectable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * Helpers around saving entities: validation before a save, field copies for the edit snapshot of
 * EditableEntity, and joining validation messages.
 */
public final class EntitySaver {

    /**
     * Set once the shared resources have been initialised (see AppLicensesWalletActivity); read and
     * written under the EntitySaver class lock.
     */
    public static boolean initialized = false;

    private EntitySaver() {
    }

    /**
     * Checks the entity before it is saved.
     *
     * @throws ValidationException with the entity's errors, one per line, when it is not valid
     */
    public static void prepareForSave(IValidator entity) throws ValidationException {
        if (!entity.isValid()) {
            throw new ValidationException(aggregateMessages(entity.getErrors()));
        }
    }

    /**
     * Validates the entity and saves it with fresh time stamps.
     *
     * @throws ValidationException when the entity is not valid; nothing is saved then
     */
    public static void save(EditableEntity entity) throws ValidationException {
        prepareForSave(entity);
        EntityRepository.saveEntityDefault(entity);
    }

    /**
     * Joins messages into one text, one message per line.
     */
    public static String aggregateMessages(List<String> messages) {
        StringBuilder builder = new StringBuilder();
        for (String message : messages) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(message);
        }
        return builder.toString();
    }

    /**
     * Copies every instance field, including inherited ones, from source to target. Static and
     * final fields are left alone. Nothing happens when either side is null.
     */
    public static void copyFields(Object source, Object target) {
        if (source == null || target == null) {
            return;
        }
        Class<?> clazz = source.getClass();
        while (clazz != null && clazz != Object.class) {
            if (clazz.isInstance(target)) {
                for (Field field : clazz.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                        continue;
                    }
                    try {
                        field.setAccessible(true);
                        field.set(target, field.get(source));
                    } catch (IllegalAccessException e) {
                        Logger.error("EntitySaver", e);
                    }
                }
            }
            clazz = clazz.getSuperclass();
        }
    }

    /**
     * Selects the items equal to the given one and deselects all others.
     */
    public static void markSelected(List<? extends ISelectable> items, Object selected) {
        if (items == null) {
            return;
        }
        for (ISelectable item : items) {
            item.setSelected(selected != null && selected.equals(item));
        }
    }
}
