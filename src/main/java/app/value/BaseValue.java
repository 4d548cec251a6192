/*
 * Base holder of an integer type code fixed at construction; ZeroValue, SingleValue and
 * FlaggedValue pass 0, 1 and 2.
 */
package app.value;

public class BaseValue {
    public final int value;

    public BaseValue(int valueType) {
        this.value = valueType;
    }
}
