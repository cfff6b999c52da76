package dravanix.godotask.com.driverapp;

/**
 * Only the type of a field in AllJobsList; nothing creates or calls it.
 */
public class NavigatioExpandableAdapter {
}
