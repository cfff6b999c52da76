/*
 * Shows the signed-in employee's completed orders in a pull-to-refresh list. On creation it wires
 * the list, toolbar and map button, then posts a first fetch. Each fetch queries
 * AppConfig.URL_REGISTER with the user id from the local database, keeps only entries whose
 * order_status is "complete" and refills the shared AllList that the adapter displays. Tapping a
 * row stores its position in selection, which the chat menu item later uses to pick the order id.
 * Logging out clears the session flag, reports a chat status of 0, deletes the stored users and
 * opens the login screen.
 */
package dravanix.godotask.com.driverapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import dravanix.godotask.com.driverapp.adapters.CompleteJobsAdapter;
import dravanix.godotask.com.driverapp.gettersetters.CompleteJobsGetterSetter;
import dravanix.godotask.com.driverapp.gettersetters.Group;
import dravanix.godotask.com.driverapp.utils.AppConfig;
import dravanix.godotask.com.driverapp.utils.DbHandler;
import dravanix.godotask.com.driverapp.utils.SessionManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompleteJobList extends ActionBarActivity implements SwipeRefreshLayout.OnRefreshListener 
{
	ListView lv;
	/**
	 * A single list instance is handed to every adapter built here; fetches clear and refill it in
	 * place, so the adapter sees new rows after notifyDataSetChanged.
	 */
	private List<CompleteJobsGetterSetter> AllList = new ArrayList<CompleteJobsGetterSetter>();
	private CompleteJobsAdapter adapterAll;
	DbHandler db;
	CompleteJobsGetterSetter CGS;
	String mActivityTitle;
	/**
	 * Position of the tapped row, or -1 while none is chosen; it is passed to each new adapter and
	 * checked by the chat menu item before indexing AllList.
	 */
	int selection=-1;
	CircleImageView mapview;
	private SessionManager session;
	private GoogleMap map;
	private SwipeRefreshLayout swipeRefreshLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_list_layout);
		db = new DbHandler(this);
		Toolbar toolbarAll = (Toolbar) findViewById(R.id.my_awesome_toolbar_dashboard);
		setSupportActionBar(toolbarAll);
		session = new SessionManager(this);
		mActivityTitle = getTitle().toString();
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setColorSchemeResources(R.color.appcolor);
		swipeRefreshLayout.setOnRefreshListener(this);
		lv = (ListView) findViewById(R.id.list);
		// The adapter starts over the still-empty AllList with selection -1; rows appear once the
		// first fetch notifies it.
		adapterAll = new CompleteJobsAdapter(CompleteJobList.this, AllList,selection);
		lv.setAdapter(adapterAll);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selection=position;
				System.out.println(position); 
				lv=(ListView)findViewById(R.id.list);
				// A fresh adapter is built instead of notifying the old one, so the new selection
				// value reaches it; setSelection then scrolls back to the tapped row, so tapping
				// position 4 keeps row 4 in view.
				adapterAll = new CompleteJobsAdapter(CompleteJobList.this, AllList, selection);
				lv.setAdapter(adapterAll);
				lv.setSelection(position);
			}

		});
		
		session = new SessionManager(getApplicationContext());
		mapview = (CircleImageView) findViewById(R.id.mapview);
		mapview.setOnClickListener(new View.OnClickListener() 
		{
		@Override
		public void onClick(View v) {
			Intent i = new Intent(CompleteJobList.this, CompleteMapActivity.class);
			startActivity(i);
			CompleteJobList.this.finish();
		}
		});
		
		// Posting defers the first fetch until the layout is attached, so the refresh spinner can
		// be shown on it.
		swipeRefreshLayout.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				swipeRefreshLayout.setRefreshing(true);
				// Fetching data from server
				GetTaskInfo();
			}
		});
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor
				("#21282c")));
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * Builds three menu groups, each with a name and a drawable, and returns them in the order
	 * Dashboard, Refresh Tasks, Logout rather than the order they were created.
	 */
	public ArrayList<Group> SetStandardGroups() 
	{
		 
	    Group gr1 = new Group();
	    gr1.setName("Refresh Tasks");
	    gr1.setImage(R.drawable.loop);
		
	    Group gr2 = new Group();
	    gr2.setName("Dashboard");
		gr2.setImage(R.drawable.dashboard);
		
		Group gr3 = new Group();
		gr3.setName("Logout");
		gr3.setImage(R.drawable.poweroff);
		
		ArrayList<Group> list = new ArrayList<Group>();
	 
	    list.add(gr2);
	    list.add(gr1);
	    list.add(gr3);
	    return list;
	}
	
	/**
	 * Sets the spinner itself, so manual pulls and the initial post share one path; the request is
	 * asynchronous and its callbacks update the list and stop the spinner.
	 */
	private void GetTaskInfo()
	{
		
		swipeRefreshLayout.setRefreshing(true);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		
		params.put("tag", "taskinfo");
		params.put("emp_id", db.getUserIdformDB());
		
		System.out.println("getting driver info");
		
		client.get(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) 
			{
				String s = new String(responseBody);
				// Cleared before parsing so each refresh replaces the rows instead of appending. A
				// literal "null" body or a JSON error therefore leaves an empty or partial list.
				AllList.clear();
				System.out.println(s);
				try 
				{
					if(!s.equals("null"))
					{
						// Expects an object with a status string and, when that is "true", an info
						// array of order objects.
						JSONObject jo = new JSONObject(s);
						String status = jo.getString("status");
						if(status.equals("true"))
						{
							JSONArray ja=jo.getJSONArray("info");
							System.out.println();
							for(int i=0;i<ja.length();i++)
							{
								CGS=new CompleteJobsGetterSetter();
								JSONObject jo1=ja.getJSONObject(i);
								String orderStatus = jo1.getString("order_status");
								// Entries with any other order_status are read but not added, so a
								// response of three entries with one complete gives one row.
								if(orderStatus.equals("complete"))
								{
									String dateToStr;
									// Dates arrive as month/day/year and are reformatted to
									// day-month-year. A date that does not parse is skipped and
									// the entry is still listed.
									try
									{
										Date formated = new SimpleDateFormat("MM/dd/yyyy").parse(jo1.optString("order_date"));
										dateToStr = new SimpleDateFormat("dd-MM-yyyy").format(formated);
									}
									catch (ParseException e)
									{
										e.printStackTrace();
									}
									
									// order_no and order_id use getString, so an entry missing
									// either throws JSONException, which ends the loop with only
									// the earlier rows kept; the other fields use optString and
									// fall back to empty text.
									CGS.setOrder_no(jo1.getString("order_no"));
									CGS.setId(jo1.getString("order_id"));
									CGS.setDestination(jo1.optString("cust_name") + " - " + jo1.optString("location"));
									CGS.setBuilding(jo1.optString("bldg_name"));
									CGS.setFloor(jo1.optString("floor_no"));
									CGS.setFlatno(jo1.optString("room_no"));
									CGS.setJob(jo1.optString("order_desc"));
									CGS.setStatus(jo1.optString("order_status"));
									CGS.setPhoneno(jo1.optString("cust_phone"));
									CGS.setLat(jo1.optString("latitude"));
									CGS.setLon(jo1.optString("longitude"));
									// The space in lastdatetime becomes a line break so the date
									// and time parts display on separate lines.
									CGS.setTime(jo1.optString("lastdatetime").replace(" ", "\n"));
									CGS.setShipmentid(jo1.optString("shipmentId"));
									AllList.add(CGS);
								}
							}
						}
						else
						{
							// A status other than "true" leaves the list empty and shows this
							// message.
							Toast.makeText(CompleteJobList.this, "Username or password is incorrect.", Toast.LENGTH_SHORT).show();
						}
					}
					
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				} 
				
				// Runs after JSON errors too, so whatever was collected is shown and the
				// spinner stops.
				adapterAll.notifyDataSetChanged();
				swipeRefreshLayout.setRefreshing(false);
			}
		
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On a network or HTTP failure the rows already shown stay as they were; only the
				// spinner is stopped.
				swipeRefreshLayout.setRefreshing(false);
				Toast.makeText(CompleteJobList.this, "Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
			}
		});
	}

	
	
	 @Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch(item.getItemId()){
		case android.R.id.home:
			// The up arrow opens the dashboard and finishes this screen instead of relying on the
			// back stack.
			Intent i = new Intent(CompleteJobList.this,DashBoardActivity.class);
			startActivity(i);
			finish();
			return true;
		case R.id.chat:
			// selection stays -1 until a row is tapped; a chosen row passes its order id to the
			// chat screen under the "id" extra.
			if(selection > -1)
			{
				Intent chat = new Intent(CompleteJobList.this, ChatActivity.class);
				chat.putExtra("id", AllList.get(selection).getId());
				startActivity(chat);
				return true;
			}
			else
			{
				Toast.makeText(this, "Please select a task.", Toast.LENGTH_SHORT).show();
				return false;
			}
		case R.id.logout:
			logoutUser();
			return true;
		}
		return super.onOptionsItemSelected(item); 
	}
	 
	
	private void logoutUser() 
	{
		 // The status update is sent before deleteUsers because it reads the user id from the same
		 // database.
		 session.setLogin(false);
		 updatechatstatus(db.getUserIdformDB()+"");
		 db.deleteUsers();
		 Intent intent = new Intent(CompleteJobList.this, LoginActivity.class);
		 intent.putExtra("logout", "logout");
		 startActivity(intent);
		 finish();
	}
	 
	 /**
	  * Fire-and-forget POST telling the server this employee's chat status is 0; both callbacks
	  * are empty, so the outcome is not checked.
	  */
	 private void updatechatstatus(String id)
	 {
		 AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			
			params.put("tag", "updatechatstatus");
			params.put("emp_id", id);
			params.put("status", 0);
			
			System.out.println("getting driver info");
			
			client.post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) 
				{
				}
			
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					
				}
			});
	 }
	 
	 @Override
	 public void onBackPressed()
	 {
		   super.onBackPressed();
	 }
	

	@Override
	public void onRefresh() 
	{
		// Called by the swipe gesture; it reuses the same fetch as the first load, which replaces
		// rather than appends rows.
		GetTaskInfo(); 
	}
	 

}
