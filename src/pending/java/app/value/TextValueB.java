/*
 * TextValue subtype with no members of its own beyond forwarding the text.
 */
package app.value;

import text.TextValue;

public class TextValueB extends TextValue {
    public TextValueB(String text) {
        super(text);
    }
}
