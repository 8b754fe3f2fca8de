/*
 * Base for classes whose instances are published as public static final fields of the class
 * itself. Reflection collects those fields and finds them by name, and each instance equals only
 * itself.
 */
package lannolin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NamedConstant {
    private final String name;

    /**
     * Linear scan over getConstants that returns the first constant with an equal name, or null if
     * none matches.
     */
    @Nullable
    public static NamedConstant findByName(String name, Class type) {
        Iterator it = getConstants(type).iterator();
        while (it.hasNext()) {
            NamedConstant constant = (NamedConstant) it.next();
            if (constant.getName().equals(name)) {
                return constant;
            }
        }

        return null;
    }

    /**
     * Reads only fields declared directly on type, so inherited fields and fields typed as a
     * supertype are skipped. The list follows getDeclaredFields order, which reflection does not
     * fix.
     */
    @NotNull
    public static List getConstants(Class type) {
        Field[] fields = type.getDeclaredFields();
        List constants = new ArrayList();

        for(int i = 0; i < fields.length; ++i) {
            Field field = fields[i];
            int modifiers = field.getModifiers();
            if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers) && field.getType().equals(type)) {
                try {
                    Object constant = field.get(null);
                    constants.add(constant);
                } catch (IllegalAccessException e) {
                    // A reflective access failure is rethrown as the unchecked ConfigException.
                    throw new ConfigException();
                }
            }
        }

        if (constants == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return constants;
        }
    }

    protected NamedConstant(String name) {
        this.name = name;
    }

    @Override
    public final String toString() {
        return this.name;
    }

    /**
     * Hash and equality go by identity and are final, so two constants with the same name stay
     * distinct.
     */
    @Override
    public final int hashCode() {
        return System.identityHashCode(this);
    }

    @Override
    public final boolean equals(Object obj) {
        return obj == this;
    }

    public String getName() {
        return this.name;
    }
}
