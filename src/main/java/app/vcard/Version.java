package app.vcard;

/** The vCard version.  */
public enum Version {

    /**
     * Declaration order gives OLD a lower ordinal than NEW.
     */
    OLD, NEW;
}
