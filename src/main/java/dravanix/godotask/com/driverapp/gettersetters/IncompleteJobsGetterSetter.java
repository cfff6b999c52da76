package dravanix.godotask.com.driverapp.gettersetters;

/**
 * One task of the incomplete-jobs list: the same fields as a complete one.
 */
public class IncompleteJobsGetterSetter extends CompleteJobsGetterSetter {
}
