/*
 * Holds a mutable pixel width and height pair for an ad size.
 */
package ads.size;

public class Dimensions {
    public int width;
    public int height;

    public Dimensions(int width, int height){
        this.width = width;
        this.height = height;
    }
}
