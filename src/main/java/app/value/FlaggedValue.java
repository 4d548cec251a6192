/*
 * Value with type code 2, carrying a fixed level and a mutable enabled flag.
 */
package app.value;

public class FlaggedValue extends BaseValue {
    public final int level;
    public boolean enabled;

    public FlaggedValue(int level, boolean enabled) {
        super(2);
        this.level = level;
        this.enabled = enabled;
    }
}
