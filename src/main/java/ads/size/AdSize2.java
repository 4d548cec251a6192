/*
 * Maps each of the three ad sizes to a fixed pixel width and height. getDimensions picks one of
 * the shared Dimensions constants with a switch, and getWidth and getHeight read a field from that
 * object, returning 0 when no Dimensions comes back.
 */
package ads.size;

public enum AdSize2 {
    /**
     * Maps to BANNER_SIZE, 320 x 50.
     */
    STANDARD,
    // Standard sized banner mrec ad. 300 x 250
    MEDIUM,
    // Standard sized banner, 728x90
    LEADERBOARD;

    /**
     * These instances are returned as-is by getDimensions, and Dimensions fields are public and
     * non-final, so a write through a returned object changes every later lookup.
     */
    public static final Dimensions BANNER_SIZE = new Dimensions(320,50);
    public static final Dimensions MEDIUM_RECTANGLE_SIZE = new Dimensions(300,250);
    public static final Dimensions LEADERBOARD_SIZE = new Dimensions(728,90);

    public static Dimensions getDimensions(AdSize2 adSize){
        switch(adSize){
            case STANDARD:
                return BANNER_SIZE;
            case MEDIUM:
                return MEDIUM_RECTANGLE_SIZE;
            case LEADERBOARD:
                return LEADERBOARD_SIZE;
        }
        // Reached only for a constant with no case; a null argument throws NullPointerException at
        // the switch instead.
        return null;
    }

    public static int getHeight(AdSize2 adSize){
        Dimensions dimensions = getDimensions(adSize);
        if(dimensions != null){
            return dimensions.height;
        }
        return 0;
    }

    public static int getWidth(AdSize2 adSize){
        Dimensions dimensions = getDimensions(adSize);
        if(dimensions != null){
            return dimensions.width;
        }
        return 0;
    }
}
