/*
 * Shows the driver's job list fetched from the server, lets the driver tap a job to mark it as the
 * current one, and leads to the dashboard, chat or login screens. onCreate wires the list, the
 * swipe-to-refresh control and the map button, then posts a first fetch. GetTaskInfo, whether
 * called at start or from a swipe, clears and refills the shared AllList in place and calls
 * notifyDataSetChanged on the adapter. The tapped row index is stored in selection, which the chat
 * menu item reads to choose which job id to pass on.
 */
package dravanix.godotask.com.driverapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import dravanix.godotask.com.driverapp.adapters.AllJobsAdapter;
import dravanix.godotask.com.driverapp.gettersetters.AllJobsGetterSetter;
import dravanix.godotask.com.driverapp.gettersetters.Group;
import dravanix.godotask.com.driverapp.utils.AppConfig;
import dravanix.godotask.com.driverapp.utils.DbHandler;
import dravanix.godotask.com.driverapp.utils.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllJobsList extends ActionBarActivity  implements SwipeRefreshLayout.OnRefreshListener {
	

	CircleImageView mapview;
	/**
	 * Every adapter built here gets this same list object, so the fetch clears and refills it in
	 * place rather than swapping in a new list.
	 */
	private List<AllJobsGetterSetter > AllList = new ArrayList<AllJobsGetterSetter >();
	AllJobsGetterSetter  AGS;
	ListView lv;
	DbHandler db;
	/**
	 * A value of -1 means no row is chosen yet; the chat menu item refuses to open until this is 0
	 * or higher.
	 */
	int selection=-1;
	private AllJobsAdapter adapterAll;
	DrawerLayout mDrawerLayout;
	ActionBarDrawerToggle mDrawerToggle;
    String mActivityTitle;
	private ExpandableListView ExpandList;
    private ArrayList<Group> ExpListItems;
    private NavigatioExpandableAdapter ExpAdapter;
    NavigationView mNavigationView;
    private SessionManager session;
    private SwipeRefreshLayout swipeRefreshLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_list_layout);
		db=new DbHandler(this);
		setSupportActionBar((Toolbar)findViewById(R.id.my_awesome_toolbar_dashboard));
		session=new SessionManager(this);
		mActivityTitle = getTitle().toString();
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setColorSchemeResources(R.color.appcolor);
		swipeRefreshLayout.setOnRefreshListener(this);
		lv=(ListView)findViewById(R.id.list);
		// The adapter takes the selection index when it is built, so a changed selection is shown
		// by building a new adapter, as the click listener does.
		adapterAll=new AllJobsAdapter(this, AllList,selection);
		lv.setAdapter(adapterAll);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				selection=position;
				System.out.println(position);				
				lv=(ListView)findViewById(R.id.list);	
				// rebuild the adapter so the chosen row is highlighted
				adapterAll=new AllJobsAdapter(AllJobsList.this, AllList,selection);
				lv.setAdapter(adapterAll);
				// Moves the list back to the tapped row, since setting a new adapter resets the
				// list's position.
				lv.setSelection(position);
			}
		});
		mapview=(CircleImageView)findViewById(R.id.mapview);
		mapview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent dash=new Intent(AllJobsList.this,DashBoardActivity.class);
	    		startActivity(dash);
	    		// Finishing here means pressing back on the dashboard does not return to this
	    		// list.
	    		finish();
			}
		});
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21282c")));

		// Posted to the view's message queue so the spinner and the first fetch start once the
		// layout is attached.
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
				GetTaskInfo();
			}
		});
	}
	
	/**
	 * The three groups are added in the order Dashboard, Refresh Tasks, Logout; the add calls, not
	 * the order the groups are created in, decide that order.
	 */
	public ArrayList<Group> SetStandardGroups() {

		Group gru4 = new Group();
	    gru4.setName("Refresh Tasks");
	    gru4.setImage(R.drawable.loop);
	    
	    Group gru1 = new Group();
	    gru1.setName("Dashboard");
	    gru1.setImage(R.drawable.dashboard);
	    
	    Group gru2 = new Group();
	    gru2.setName("Logout");
	    gru2.setImage(R.drawable.poweroff);
	    
	    ArrayList<Group> list = new ArrayList<Group>();
	    list.add(gru1);
	    list.add(gru4);
	    list.add(gru2);
	    return list;
	} 
	/**
	 * Sends a GET to AppConfig.URL_REGISTER with tag "taskinfo" and the employee id read from the
	 * local database; the callback fills AllList and stops the spinner.
	 */
	private void GetTaskInfo() {
		swipeRefreshLayout.setRefreshing(true);
		AsyncHttpClient client = new AsyncHttpClient();
		 RequestParams params = new RequestParams();
	        params.put("tag", "taskinfo");
	        params.put("emp_id", db.getUserIdformDB());
	        System.out.println("getting driver info");
	        client.get(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
	            @Override
	            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
	                String responseString = new String(response);
	                // The list is emptied before parsing, so a "null" body, a non-true status or
	                // an unparseable reply leaves the list empty rather than stale.
	                AllList.clear();
					System.out.println(responseString);
	                try {
	                	if(!responseString.equals("null")){
		                    JSONObject json = new JSONObject(responseString);
		                    String sta=json.getString("status");
		                    // Only a status of exactly "true" fills the list; any other status
		                    // shows a credentials toast and leaves the list empty.
		                    if (sta.equals("true")) {
		                       
		                    	JSONArray jsonArray = json.getJSONArray("info");
				                System.out.println();
				               for (int i=0;i<jsonArray.length();i++){
				            	   // A fresh object is made for each array element, so every list
				            	   // entry is distinct even though the AGS field is reused.
				            	   AGS=new AllJobsGetterSetter();
				            	   JSONObject inside=jsonArray.getJSONObject(i);
				            	   // order_no and order_id use getString, so a missing key throws
				            	   // and ends the loop, keeping only the entries added so far; the
				            	   // other fields use optString and become empty text when absent.
				            	   AGS.setOrder_no(inside.getString("order_no"));
				            	   AGS.setId(inside.getString("order_id"));
				            	   // For cust_name "A" and location "B" this gives "A - B"; if
				            	   // both are missing it gives " - ".
				            	   AGS.setDestination(inside.optString("cust_name")+" - "+inside.optString("location"));
				            	   AGS.setBuilding(inside.optString("bldg_name"));
				            	   AGS.setFloor(inside.optString("floor_no"));
				            	   AGS.setFlatno(inside.optString("room_no"));
				            	   AGS.setJob(inside.optString("order_desc"));
				            	   AGS.setStatus(inside.optString("order_status"));
				            	   AGS.setPhoneno(inside.optString("cust_phone"));
				            	   AGS.setLat(inside.optString("latitude"));
				            	   AGS.setLon(inside.optString("longitude"));
				            	   AGS.setTime(inside.optString("order_time"));
				            	   AllList.add(AGS);
				               }
		                    }
		                    else {
		                    	Toast.makeText(AllJobsList.this, "Username or password is incorrect.", Toast.LENGTH_SHORT).show();
		                    }
	                	}
	                } catch (JSONException e) {
						e.printStackTrace();
					}
	                // Runs after the try block, so the list refreshes and the spinner stops even
	                // when parsing threw.
	                adapterAll.notifyDataSetChanged();
	                swipeRefreshLayout.setRefreshing(false);
	            }

				@Override
	            public void onFailure(int statusCode, Header[] headers,
	                                  byte[] errorResponse, Throwable e) {
	                // On failure the list keeps whatever it showed before; the spinner is stopped
	                // and a toast tells the driver.
	                swipeRefreshLayout.setRefreshing(false);
	                Toast.makeText(AllJobsList.this, "Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
	            }
	        });
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.menu, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    if(id==android.R.id.home) {
			Intent dash=new Intent(this,DashBoardActivity.class);
    		startActivity(dash);
    		finish();
    		return true;
		}else if (id == R.id.chat) {
			// The chosen row's order id is sent to ChatActivity as the "id" extra.
			if (selection>-1) {
				Intent dash=new Intent(this,ChatActivity.class);
	    		dash.putExtra("id", AllList.get(selection).getId());
				startActivity(dash);	
				return true;
			} else {
				Toast.makeText(this, R.string.plsselecttask, Toast.LENGTH_SHORT).show();
				// Returns false after the toast because the menu action did not open the chat.
				return false;
			}
		}else if (id == R.id.logout) {
			logoutUser();
			return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
  
    private void logoutUser() {
        // The session's login flag is cleared before the login screen opens with the "logout"
        // extra, and finish takes this screen off the back stack.
        session.setLogin(false);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("logout", "logout");
        startActivity(intent);
        finish();
    }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Called by the swipe gesture; GetTaskInfo sets the spinner on again itself, so the same
	 * method serves both the first load and later refreshes.
	 */
	@Override
	public void onRefresh() {
			GetTaskInfo();
	}

}
