package dalriTia.appadmin;

import java.util.Objects;

/**
 * Key/value pair of a {@link _Msg}; the class type tells the value's type, also when the value is
 * null. Equal by key, value and class type (and the entry's class).
 * @param <T> type of the value
 */
abstract class _Entry<T> {

    private final String key;
    private final T value;
    /**
     * Kept apart from the value, since a null value has no class to ask.
     */
    private final Class<T> classType;

    _Entry(String key, T value, Class<T> classType) {
        this.key = key;
        this.value = value;
        this.classType = classType;
    }

    public final String getKey() {
        return key;
    }

    public final T getValue() {
        return value;
    }

    public final Class<T> getClassType() {
        return classType;
    }

    /**
     * Compares key and value only, so entries of different entry classes can match.
     */
    static boolean equalByValue(_Entry<?> e1, _Entry<?> e2) {
        // Two nulls are equal, one null is not.
        if (e1 == null || e2 == null) {
            return e1 == e2;
        }
        // Key and value only; the class type and the entry class are not compared here.
        return Objects.equals(e1.getKey(), e2.getKey()) && Objects.equals(e1.getValue(), e2.getValue());
    }

    @Override
    public int hashCode() {
        // Over the same fields that equals compares.
        return Objects.hash(key, value, classType);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact class match: entries of different subclasses are never equal, even with equal
        // fields.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final _Entry<?> other = (_Entry<?>) obj;
        return equalByValue(this, other) && Objects.equals(classType, other.classType);
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
