/*
 * Holds backend addresses as static, non-final strings that any code can read or reassign: one
 * page URL and four folder prefixes.
 */
package dravanix.godotask.com.driverapp.utils;

public class AppConfig {

   public static String URL_REGISTER ="https://backend.example/ScheduleServices.aspx";
   /**
    * Each folder prefix ends in a slash, so appending a file name yields a full URL.
    */
   public static String img_url = "https://backend.example/portal/admin/";
   public static String orgimage = "https://backend.example/portal/org_profile/";
   public static String order_image = "https://backend.example/portal/order_image/";
   public static String driver_image = "https://backend.example/images/Driver/";

}
