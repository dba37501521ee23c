/*
 * Small static helpers for object identity and formatting. equal compares with null handling, and
 * hash combines several values into one hash code. ToStringHelper collects "name=value" strings in
 * the order they were added and renders them after the subject's simple class name.
 */
package app.interop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ObjectUtils {
    public static final class ToStringHelper {

        private final Object subject;

        private final List fields;

        private ToStringHelper(Object subject) {
            this.subject = Preconditions.checkNotNull(subject);
            fields = new ArrayList();
        }

        /**
         * Each entry is formatted right away, so later changes to fieldValue do not show in the
         * output. String.valueOf turns a null value into "null".
         */
        public final ToStringHelper add(String fieldName, Object fieldValue) {
            List fields = this.fields;
            String field = (String) Preconditions.checkNotNull(fieldName);
            String valueOf = String.valueOf(fieldValue);

            StringBuilder fieldLine = new StringBuilder(1 + String.valueOf(field).length() + valueOf.length());
            fieldLine.append(field).append("=").append(valueOf);

            fields.add(fieldLine.toString());
            return this;
        }

        /**
         * Example: for a subject of class Foo, add("a", 1).add("b", null) renders "Foo{a=1,
         * b=null}". With no fields added it renders "Foo{}".
         */
        public final String toString() {
            StringBuilder objectString = new StringBuilder(100);

            String simpleName = subject.getClass().getSimpleName();
            objectString.append(simpleName).append('{');

            int fieldsCount = fields.size();
            for (int i = 0; i < fieldsCount; i++) {
                String field = (String) fields.get(i);
                objectString.append(field);

                // A separator goes only between entries, never after the last one.
                if (i < fieldsCount - 1) {
                    objectString.append(", ");
                }
            }

            objectString.append('}');

            return objectString.toString();
        }

    }

    /**
     * Two nulls count as equal. A null and a non-null never do. Otherwise a's equals decides.
     */
    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /**
     * The hash depends on the order of the arguments, and a null element contributes 0.
     */
    public static int hash(Object... objects) {
        return Arrays.hashCode(objects);
    }

    public static ObjectUtils.ToStringHelper toStringHelper(Object self) {
        return new ObjectUtils.ToStringHelper(self);
    }
}
