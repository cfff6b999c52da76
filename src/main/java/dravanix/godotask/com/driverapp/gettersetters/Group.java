package dravanix.godotask.com.driverapp.gettersetters;

/**
 * A navigation menu entry: its name and icon.
 */
public class Group {
    private String name;
    private int image;

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
