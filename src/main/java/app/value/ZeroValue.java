/*
 * Data-free value with type code 0; its protected constructor limits creation to subclasses and
 * this package.
 */
package app.value;

public class ZeroValue extends BaseValue {
    protected ZeroValue() {
        super(0);
    }
}
