/*
 * Adds a shipment id to the all-jobs fields; the pending and incomplete task types inherit it.
 */
package dravanix.godotask.com.driverapp.gettersetters;

/**
 * One task of the complete-jobs list.
 */
public class CompleteJobsGetterSetter extends AllJobsGetterSetter {
    private String shipmentid;

    public String getShipmentid() {
        return shipmentid;
    }

    public void setShipmentid(String shipmentid) {
        this.shipmentid = shipmentid;
    }
}
