/*
 * Plain holder for one task's fields, each kept as a string, set and read through paired setters
 * and getters with nothing checked or converted.
 */
package dravanix.godotask.com.driverapp.gettersetters;

/**
 * One task of the all-jobs list, as the server's taskinfo gives it; the other lists' tasks add
 * their own fields to it.
 */
public class AllJobsGetterSetter {
    /**
     * Every field starts null until its setter runs; lat, lon and time stay text, so a caller
     * needing numbers parses them, e.g. Double.parseDouble("25.2") gives 25.2.
     */
    private String order_no, id, destination, building, floor, flatno, job, status, phoneno, lat, lon, time;

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getFlatno() {
        return flatno;
    }

    public void setFlatno(String flatno) {
        this.flatno = flatno;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPhoneno() {
        return phoneno;
    }

    public void setPhoneno(String phoneno) {
        this.phoneno = phoneno;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
