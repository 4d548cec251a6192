/*
 * Value with type code 1, carrying one fixed count.
 */
package app.value;

public class SingleValue extends BaseValue {
    public final int count;

    public SingleValue(int count) {
        super(1);
        this.count = count;
    }
}
