package dravanix.godotask.com.driverapp.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class DbHandler extends SQLiteOpenHelper {
    private SQLiteDatabase database;
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "ProaimsUserDB.db";

	public DbHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

 // Create user_details table sql query
    private static final String CREATE_TABLE = "create table user_details("
            + "emp_id integer primary key , orgid text, bussid text, password text);";

    private static final String CREATE_TABLE_ORG = "create table org_details("
            + "emp_id integer primary key , orgid text, bussid text, password text) ;";
 // Create image table String query
    private static final String CREATE_TABLE_IMAGE = "create table image("
            + "order_id text ," + " status text) ;";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_TABLE_ORG);
        db.execSQL(CREATE_TABLE_IMAGE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + "user_details");
        onCreate(db);
    }

    
    /* Converting the string status  to Integer format*/
    public int ConvertStatus(String status) {
    	
    	switch (status) {
		case "pending":
			return 2;
		case "inprogress":
			return 3;
		case "complete":
			return 4;

		case "incomplete":
			return 5;
		case "leftjobsite":
			return 6;
		case "arrived":
			return 7;
			
		}
    	return 0;
    }
    
    //Storing the user values in the DB
    public void insertUser(String emp_id,String org_id ,String bus_id, String password) throws IOException, InterruptedException {
		//Opening the writable Database
    	database = this.getWritableDatabase();
    	//Storing the values in the DB
    	insertValueToDB(emp_id,org_id,bus_id, password);
    	//Closing the database after the execution
    	close();


		
    }
    public void orginfo(String emp_id,String org_id ,String bus_id, String password) throws IOException, InterruptedException {
        //Opening the writable Database
        database = this.getWritableDatabase();
        //Storing the values in the DB
        insertOrgInfoToDB(emp_id,org_id,bus_id,password);
        //Closing the database after the execution
        close();



    }

    /*Retriving the particular user datas from DB*/
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
		/*Creating  a variable for  sql cursor  for query operation  to the DB */
        String selectQuery = "SELECT  * FROM user_details";

        database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
		/*Changing the sql cursor to move the first row*/
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
			/*Storing the data from the Database using sql cursor*/
            user.put("empid", cursor.getString(0));
            user.put("orgid", cursor.getString(1));
            user.put("bussid", cursor.getString(2));
            user.put("password", cursor.getString(3));
        }
        cursor.close();
        // return user
        close();
        HashMap<String, String> logged = new HashMap<String, String>(user);
        logged.remove("password");
        Log.d("user", "Fetching user from Sqlite: " + logged.toString());
        return user;
  }
    /*Inserting Values to the DataBase*/

    public void insertValueToDB(String emp_id, String org_id, String business_id, String  password) {
    	/*Creating  a Contentvalues to store the particular rows*/
        ContentValues values = new ContentValues();
        System.out.println("user inserted in database");
		/*Storing the values to particular row and column from the DB*/
        values.put("emp_id", emp_id);
        values.put("orgid", org_id);
        values.put("bussid", business_id);
        values.put("password", hashPassword(password));
		/*Insert the particular datas from the table*/
        database.insert("user_details", null, values);
    }
    public void insertOrgInfoToDB(String emp_id, String org_id, String business_id, String  password) {
        /*Creating  a Contentvalues to store the particular rows*/
        ContentValues values = new ContentValues();
        System.out.println("user inserted in database");
        /*Storing the values to particular row and column from the DB*/
        values.put("emp_id", emp_id);
        values.put("orgid", org_id);
        values.put("bussid", business_id);
        values.put("password", hashPassword(password));
        /*Insert the particular datas from the table*/
        database.insert("org_details", null, values);
    }
    
    /* The phone keeps only a salted hash of the password, stored as "<salt>:<hash>" in Base64 */
    private static String hashPassword(String password) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        try {
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /* Retriving the company id form Datbase*/
    public int getCompanyIdformDB(){
    	database = this.getWritableDatabase();
		/*Calling the getUserCompanyId()*/
    	int getUserCompanyId = getUserCompanyId();
		/*Closing the Database*/
    	close();
    	return getUserCompanyId;
    }
    /* Reading the companyid value from the  user_details table*/
    public int getUserCompanyId() {
		/*Creating  a variable for  sql cursor  for query operation  to the DB */
        int externalId = 0;
        Cursor cursor = database.rawQuery("SELECT * FROM user_details", null);

        if(cursor.moveToFirst()) {
        	externalId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("orgid")));
        }
        cursor.close();
        return externalId;
    }
    public int getUserBusinessId() {
		/*Creating  a variable for  sql cursor  for query operation  to the DB */
        int externalId = 0;
        Cursor cursor = database.rawQuery("SELECT * FROM user_details", null);

        if(cursor.moveToFirst()) {
            externalId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("bussid")));
        }
        cursor.close();
        return externalId;
    }

  	
    /*Retrieving the data from Userid from user_details in the DATABASE*/
    public int getUserIdformDB() {
		/*Opening the database as writable*/
    	database = this.getWritableDatabase();
    	int getUserIdIs = getUserUserId();
    	/*Closing the Database*/
		close();
    	return getUserIdIs;
    } 
    /* Getting the user id based on the cursor position*/
    public int getUserUserId() {
		/*Creating  a variable for  sql cursor  for query operation  to the DB */
        int externalId = 0;
        Cursor cursor = database.rawQuery("SELECT * FROM user_details", null);
        if(cursor.moveToFirst()) {
        	externalId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("emp_id")));
        }
        cursor.close();
        return externalId;
    }


    //updating the latest change details
    // Updating the password
    public void updatepassword(String password, String userID) {
        String where = "emp_id"+"=?";
        database =this.getWritableDatabase();
    	ContentValues values = new ContentValues();
    	// Setting the user password
    	values.put("password", hashPassword(password));
    	//Updating DB
    	 database.update("user_details", values, where, new String[]{userID});
    	//Closing the Database
    	 close();
    }

    public void updateUserLogin( ) {
    	database = this.getWritableDatabase();
    	  update();
    	  close();
    }
    public void update() {
    	//Delete the value from the Table
    	database.delete("user_details", null,null);
    }

    public void deleteUsers() {
        // Delete all rows from the user_detail 
        SQLiteDatabase db = this.getWritableDatabase();
        //Deleting the user details from DB
        db.delete("user_details", null, null);
        db.close();
    }

    public void insertImage(String orderID, String status) {
        //Opening the data base as writable
        database = this.getWritableDatabase();
        //Creating the Content values and adding values to it
        ContentValues values = new ContentValues();
        values.put("order_id", orderID);
        values.put("status", status);
        database.insert("image", null, values);
    }

    // Checks whether an image row exists for the given order id
    public boolean getImageOrderId(String orderId) {
        database = this.getWritableDatabase();
        String sql = "SELECT * FROM image where order_id = ?";
        Cursor c = database.rawQuery(sql, new String[]{orderId});
        boolean complete = c.moveToFirst();
        c.close();
        return complete;
    }

}
