/*
 * TextValue subtype that only forwards its string to the superclass constructor.
 */
package app.value;

import text.TextValue;

public class TextValueC extends TextValue {
    public TextValueC(String str) {
        super(str);
    }
}
