/*
 * TextValue subtype that adds nothing; it only passes its text to the superclass.
 */
package app.value;

import text.TextValue;

public class TextValueA extends TextValue {
    public TextValueA(String text) {
        super(text);
    }
}
