package dravanix.godotask.com.driverapp.gettersetters;

/**
 * One task of the pending-jobs list, with its attachments (|-separated file names) and remarks.
 */
public class PendingJobsGetterSetter extends CompleteJobsGetterSetter {
    private String file, lastdelvdate, remark;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setLastdelvdate(String lastdelvdate) {
        this.lastdelvdate = lastdelvdate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
