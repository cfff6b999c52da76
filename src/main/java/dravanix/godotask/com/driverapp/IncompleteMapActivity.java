package dravanix.godotask.com.driverapp;

/**
 * The driver's incomplete tasks on the map.
 */
public class IncompleteMapActivity extends PendingMapActivity {

    @Override
    protected boolean keeps(String status) {
        return status.equals("incomplete");
    }
}
