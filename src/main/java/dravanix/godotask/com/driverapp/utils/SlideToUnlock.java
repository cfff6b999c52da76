package dravanix.godotask.com.driverapp.utils;

/**
 * Only the type of a field in JobStatusUpdate; nothing creates or calls it.
 */
public class SlideToUnlock {
}
