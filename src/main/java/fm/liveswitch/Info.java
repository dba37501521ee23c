/*
 * Static helpers compare a new value with the current one and return null, or a nullable wrapper
 * built from null, when the two match, and otherwise return the new value, so callers get only
 * what changed. Scalar versions use == or Global.equals, primitive arrays compare length and then
 * each element, and object arrays and objects use isEquivalent. An instance also holds a string id
 * that serializeProperties writes and deserializeProperties reads under the JSON key "id".
 * Subclasses override both methods and call super so the id is kept alongside their own fields.
 */
package fm.liveswitch;

import java.util.HashMap;

public abstract class Info {
    /**
     * Stays null until setId or deserialization sets it, and while null it is left out of
     * serialized output.
     */
    private String _id;

    public static float[] processFloatArray(float[] input, float[] current) {
        // The same reference, including both being null, counts as no change.
        if (input == current) {
            return null;
        }
        // A null on one side or a length mismatch counts as a change without checking elements.
        if (input == null || current == null || ArrayExtensions.getLength(current) != ArrayExtensions.getLength(input)) {
            return input;
        }

        // Returns the whole input on the first differing element, so {1,2} against {1,3} gives
        // {1,2} and {1,2} against {1,2} gives null; with float !=, NaN elements always differ
        // while 0.0 and -0.0 match.
        for (int i = 0; i < ArrayExtensions.getLength(input); i++) {
            if (input[i] != current[i]) {
                return input;
            }
        }

        return null;
    }

    public static double[] processFloatArray(double[] input, double[] current) {
        if (input == current) {
            return null;
        }
        if (input == null || current == null || ArrayExtensions.getLength(current) != ArrayExtensions.getLength(input)) {
            return input;
        }

        for (int i = 0; i < ArrayExtensions.getLength(input); i++) {
            if (input[i] != current[i]) {
                return input;
            }
        }

        return null;
    }

    protected Info() {
    }

    /**
     * Elements are matched by isEquivalent rather than by reference, calling it on the input side.
     */
    public static <T extends IEquivalent<T>> T[] processArray(T[] input, T[] current) {
        if (input == current) {
            return null;
        }
        if (input == null || current == null || ArrayExtensions.getLength(current) != ArrayExtensions.getLength(input)) {
            return input;
        }

        for (int i = 0; i < ArrayExtensions.getLength(input); i++) {
            if (!input[i].isEquivalent(current[i])) {
                return input;
            }
        }

        return null;
    }

    public static NullableBoolean processBoolean(boolean input, boolean current) {
        // Both values are boxed so Global.equals can compare them; a match gives a wrapper built
        // from null rather than a null reference.
        if (Global.equals((Boolean) input, (Boolean) current)) {
            return new NullableBoolean(null);
        }

        return new NullableBoolean(input);
    }

    public static boolean[] processBooleanArray(boolean[] input, boolean[] current) {
        if (input == current) {
            return null;
        }
        if (input == null || current == null || ArrayExtensions.getLength(current) != ArrayExtensions.getLength(input)) {
            return input;
        }

        for (int i = 0; i < ArrayExtensions.getLength(input); i++) {
            if (!Global.equals((Boolean) input[i], (Boolean) current[i])) {
                return input;
            }
        }

        return null;
    }

    public static NullableDouble processDouble(double input, double current) {
        // NaN never equals itself under ==, so a NaN input is always reported as a change, while
        // 0.0 and -0.0 count as equal.
        if (input == current) {
            return new NullableDouble(null);
        }

        return new NullableDouble(input);
    }

    public static NullableFloat processFloat(float input, float current) {
        if (input == current) {
            return new NullableFloat(null);
        }

        return new NullableFloat(input);
    }

    public static NullableInteger processInteger(int input, int current) {
        if (input == current) {
            return new NullableInteger(null);
        }

        return new NullableInteger(input);
    }

    public static int[] processIntegerArray(int[] input, int[] current) {
        if (input == current) {
            return null;
        }
        if (input == null || current == null || ArrayExtensions.getLength(current) != ArrayExtensions.getLength(input)) {
            return input;
        }

        for (int i = 0; i < ArrayExtensions.getLength(input); i++) {
            if (input[i] != current[i]) {
                return input;
            }
        }

        return null;
    }

    public static NullableLong processLong(long input, long current) {
        if (input == current) {
            return new NullableLong(null);
        }

        return new NullableLong(input);
    }

    public static long[] processLongArray(long[] input, long[] current) {
        if (input == current) {
            return null;
        }
        if (input == null || current == null || ArrayExtensions.getLength(current) != ArrayExtensions.getLength(input)) {
            return input;
        }

        for (int i = 0; i < ArrayExtensions.getLength(input); i++) {
            if (input[i] != current[i]) {
                return input;
            }
        }

        return null;
    }

    public static <T extends Object & IEquivalent<T>> T processObject(T input, T current) {
        // Covers the case where both are null as well as the same instance.
        if (input == current) {
            return null;
        }
        // Returns input when either side is null or isEquivalent reports a difference.
        if (input != null && current != null && input.isEquivalent(current)) {
            return null;
        }

        return input;
    }

    public static NullableShort processShort(short input, short current) {
        if (input == current) {
            return new NullableShort(null);
        }

        return new NullableShort(input);
    }

    public static short[] processShortArray(short[] input, short[] current) {
        if (input == current) {
            return null;
        }
        if (input == null || current == null || ArrayExtensions.getLength(current) != ArrayExtensions.getLength(input)) {
            return input;
        }

        for (int i = 0; i < ArrayExtensions.getLength(input); i++) {
            if (input[i] != current[i]) {
                return input;
            }
        }

        return null;
    }

    public static String processString(String input, String current) {
        // Returns null when Global.equals finds the strings equal, otherwise the input, which may
        // itself be null.
        return Global.equals(input, current) ? null : input;
    }

    protected void deserializeProperties(String name, String value) {
        // A null property name is ignored instead of being compared.
        if (name == null) {
            return;
        }

        // Only the "id" key is handled here, and other names fall through with no effect, so
        // subclasses must match their own keys after calling super.
        if (Global.equals(name, "id")) {
            setId(JsonSerializer.deserializeString(value));
        }
    }

    public String getId() {
        return _id;
    }

    protected void serializeProperties(HashMap<String, String> data) {
        // A null id writes no "id" entry at all, rather than an entry holding a null value.
        if (getId() != null) {
            HashMapExtensions.set(HashMapExtensions.getItem(data), "id", JsonSerializer.serializeString(getId()));
        }
    }

    public void setId(String value) {
        _id = value;
    }
}
