/*
 * Mutable holder for one vCard property, with public group, name, parameters and value fields.
 * equals and hashCode use the same four fields, and a null matches only another null. Two
 * properties are equal only when all four match. The parameters comparison delegates to
 * VParameters, which compares its underlying map.
 */
package app.vcard;

import androidx.annotation.Nullable;

/**
 * Contains the data of a vCard property: an optional group, a name, its parameters and a value.
 */
public class VObjectProperty {

    public String group = null;
    public String name = null;
    /**
     * Starts as an empty parameter set, so parameters can be added without a null check; the field
     * can still be reassigned to null.
     */
    public VParameters parameters = new VParameters();
    public String value = null;

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares exact classes rather than using instanceof, so a subclass instance never equals
        // a plain VObjectProperty.
        if (VObjectProperty.class != obj.getClass()) {
            return false;
        }
        VObjectProperty other = (VObjectProperty) obj;
        if (group == null) {
            if (other.group != null) {
                return false;
            }
        } else if (!group.equals(other.group)) {
            return false;
        }
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        if (parameters == null) {
            if (other.parameters != null) {
                return false;
            }
        } else if (!parameters.equals(other.parameters)) {
            return false;
        }
        if (value == null) {
            if (other.value != null) {
                return false;
            }
        } else if (!value.equals(other.value)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as 31 * result + its hash, with null counting as 0. If all four
        // fields are null the result is 31^4 = 923521. The fields are public and mutable, so
        // changing one after the object is stored in a hash set changes its hash.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((group == null) ? 0 : group.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((parameters == null) ? 0 : parameters.hashCode());
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "VObjectProperty [group="
                + group
                + ", name="
                + name
                + ", parameters="
                + parameters
                + ", value="
                + value
                + "]";
    }
}
