package dravanix.godotask.com.driverapp;

/**
 * The driver's complete tasks on the map.
 */
public class CompleteMapActivity extends PendingMapActivity {

    @Override
    protected boolean keeps(String status) {
        return status.equals("complete");
    }
}
