/*
 * Binds a list of delivery jobs to list rows and handles what the driver does on a row: call the
 * customer, unfold extra details, open attachments, and start or cancel a job. Starting or
 * cancelling sends an asynchronous status update to the server with the device position and a
 * timestamped remark, then sets the job's local status and redraws the list. Starting also
 * registers a geofence around the job coordinates, and its transitions are delivered to
 * GeofenceTrasitionService with the order id. The device position is read once, in the
 * constructor, and which action buttons a row shows depends on the selected position, the job
 * status, its last remark and whether a status update has been sent yet.
 */
package dravanix.godotask.com.driverapp.adapters;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dravanix.godotask.com.driverapp.GeofenceTrasitionService;
import dravanix.godotask.com.driverapp.R;
import dravanix.godotask.com.driverapp.gettersetters.PendingJobsGetterSetter;
import dravanix.godotask.com.driverapp.utils.AppConfig;
import dravanix.godotask.com.driverapp.utils.DbHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Implements LocationListener only so getLocation can register for updates with itself, and
 * ResultCallback so it receives the outcome of adding a geofence.
 */
public class PendingJobsAdapter extends BaseAdapter implements LocationListener, ResultCallback<Status> {
	private Context context;
	private List<PendingJobsGetterSetter> jobs;
	/**
	 * Shared by every getView call and overwritten for each row bound. The details toggle
	 * therefore reads its row's holder back from the view tag instead of using this field.
	 */
	ViewHolder holder;
	/**
	 * loc1 holds the fix found by getLocation. jobLocation is rebuilt from the tapped job's
	 * coordinates by each start or cancel click, before updatestatus reads it.
	 */
	Location loc1,jobLocation;
	LocationManager locationManager;
    Location location_curr = null;
    /**
     * These three flags are written by getLocation. Nothing shown here reads them afterwards.
     */
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    boolean canGetLocation = false;
    /**
     * Order id of the job most recently started. It is set before startGeofence runs so that
     * createGeofencePendingIntent can put it into the service intent.
     */
    String s_orderid;
    /**
     * String sent to the server as update_status, recomputed on every updatestatus call.
     */
    String status="true";

	/**
	 * Position whose action panel is visible. -1, or any value that is not a valid position, shows
	 * action buttons on no row.
	 */
	int selection=-1;
    /**
     * Stays false until the first updatestatus call, then stays true for the adapter's lifetime.
     * While false, a selected non-pending job whose last remark lacks "*blank*" shows the combined
     * start/cancel panel. Once true, such a row shows only the cancel panel.
     */
    boolean notify=false;
    GoogleApiClient googleApiClient;
    /**
     * Every fence uses this same request id. Adding a fence for a second job therefore replaces
     * the first rather than adding another.
     */
    private static final String GEOFENCE_REQ_ID = "My Geofence";
    /**
     * Compared against Location.distanceTo, which also returns metres.
     */
    private static final float GEOFENCE_RADIUS = 200.0f; // in meters
    // PendingIntent delivered to the geofence transition service
    private PendingIntent geoFencePendingIntent;
    /**
     * Request code for PendingIntent.getService. Together with FLAG_UPDATE_CURRENT it makes each
     * new intent for this code update the extras of the existing one.
     */
    private final int GEOFENCE_REQ_CODE = 0;
    /**
     * 60 * 1000 = 60000 milliseconds, one minute.
     */
    private static final long GEO_DURATION = 60 * 1000;
    /**
     * Used here only to turn the adapter's status words into the value sent to the server.
     */
    DbHandler db;

    /**
     * googleApiClient is passed straight to the geofencing API in addGeofence. The list is kept by
     * reference, so setStatus calls in the click handlers change the caller's objects.
     */
    public PendingJobsAdapter(Context context, List<PendingJobsGetterSetter> results, int selection, GoogleApiClient googleApiClient) {
        this.context = context;
        this.jobs = results;
        this.selection=selection;
        // Needs context, so it must follow the assignment above. The fix found here, which may be
        // null, is the position used for every later status update.
        location_curr = getLocation();
        this.googleApiClient=googleApiClient;
        db=new DbHandler(context);
    }

    @Override
    public int getCount() {
        return jobs.size();
    }

    @Override
    public Object getItem(int position) {
        return jobs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; the job's own id is not used here.
        return position;
    }

    /**
     * A new row inflates its layout and caches the child views in a ViewHolder stored as the
     * view's tag. A recycled row takes the holder back from the tag. Both branches fill the texts,
     * choose the action panel and set the status label. All click listeners are attached again on
     * every call, so each captures the position currently bound to the row.
     */
    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView,
            ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                // Inflated with no parent, so layout parameters from the row's root element are
                // not applied against the list.
                convertView = mInflater.inflate(R.layout.job_row_pending, null);
                holder = new ViewHolder();
                holder.llinfo=(LinearLayout)convertView.findViewById(R.id.llinfo);
                holder.llmain=(RelativeLayout)convertView.findViewById(R.id.llmain);
                holder.rlstart=(RelativeLayout)convertView.findViewById(R.id.rlstart);
                holder.rlcancel=(RelativeLayout)convertView.findViewById(R.id.rlcancel);
                holder.rlboth=(RelativeLayout)convertView.findViewById(R.id.rlboth);
                holder.llmoredetails=(LinearLayout)convertView.findViewById(R.id.llmoredetails);
                holder.llmore=(LinearLayout)convertView.findViewById(R.id.llmore);
                holder.llattachment=(LinearLayout)convertView.findViewById(R.id.llattachment);
                holder.call=(LinearLayout)convertView.findViewById(R.id.call);
                holder.img = (ImageView)convertView.findViewById(R.id.photo);
                holder.destination=(TextView)convertView.findViewById(R.id.destination);
                holder.floor=(TextView) convertView.findViewById(R.id.floor);
                holder.flatno=(TextView) convertView.findViewById(R.id.flatno);
                holder.building=(TextView) convertView.findViewById(R.id.building);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.status=(TextView)convertView.findViewById(R.id.status);
                holder.order_no=(TextView)convertView.findViewById(R.id.order_no);
                holder.start=(Button)convertView.findViewById(R.id.startbutton);
                holder.cancel=(Button)convertView.findViewById(R.id.cancelbutton);
                holder.startb=(Button)convertView.findViewById(R.id.startbuttonb);
                holder.cancelb=(Button)convertView.findViewById(R.id.cancelbuttonb);
                holder.job=(TextView) convertView.findViewById(R.id.job);
                holder.shipment=(TextView) convertView.findViewById(R.id.shipmentid);

                // The remark is a pipe-separated history, and only its last entry decides the
                // panel. split takes a regex, which is why the pipe is escaped. For
                // "|a^*blank*^pending|b^note^arrived" the pieces are "", "a^*blank*^pending" and
                // "b^note^arrived", so lastRemark is "b^note^arrived". Trailing empty pieces are
                // dropped by split.
                final String[] remarks = jobs.get(position).getRemark().split("\\|");
                String lastRemark = remarks[remarks.length - 1];
                Log.e(  "Last Remark" , "" + "\n" + lastRemark);
                // Selected pending job: start panel only. Selected job in any other status: cancel
                // panel, or the combined panel when the last remark has no "*blank*" and no update
                // has been sent yet. Remarks written by updatestatus always contain "^*blank*^",
                // so a job last updated from this adapter gets the cancel panel.
                if (selection == position) {
                    if(jobs.get(position).getStatus().equals("pending")){
                        holder.rlstart.setVisibility(View.VISIBLE);
                        holder.rlcancel.setVisibility(View.GONE);
                holder.rlboth.setVisibility(View.GONE);}
                    else{
                        holder.rlstart.setVisibility(View.GONE);
                        holder.rlcancel.setVisibility(View.VISIBLE);
                        holder.rlboth.setVisibility(View.GONE);
                        if(!lastRemark.contains("*blank*") && notify==false){
                            holder.rlstart.setVisibility(View.GONE);
                            holder.rlcancel.setVisibility(View.GONE);
                            holder.rlboth.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    holder.rlstart.setVisibility(View.GONE);
                    holder.rlcancel.setVisibility(View.GONE);
                }
                holder.destination.setText(jobs.get(position).getDestination());
                holder.floor.setText(jobs.get(position).getFloor());
                holder.flatno.setText(jobs.get(position).getFlatno());
                holder.building.setText(jobs.get(position).getBuilding());
                holder.time.setText(jobs.get(position).getTime());
                holder.job.setText(jobs.get(position).getJob());
                holder.shipment.setText(jobs.get(position).getShipmentid());
                holder.order_no.setText(jobs.get(position).getOrder_no());
                // The local strings "pending", "In Progress" and "arrived" pick the label. Any
                // other status matches no case and leaves the icon and label as inflated, or as
                // they were for the view's previous job.
                switch (jobs.get(position).getStatus()) {
                    case "pending":
                        holder.img.setImageResource(R.drawable.pendingpackage);
                        holder.status.setText(R.string.peding_jobs_str);
                        break;
                    case "In Progress" :
                        holder.img.setImageResource(R.drawable.pendingpackage);
                        holder.status.setText(R.string.inprogress_str);
                        break;
                    case "arrived":
                        holder.img.setImageResource(R.drawable.pendingpackage);
                        holder.status.setText(R.string.arrived_jobs_str);
                        break;
                }
                // Stored so a recycled row and the details toggle can retrieve this holder later.
                convertView.setTag(holder);
            }
            else{
                // Recycled row. It repeats the binding of the new-row branch and also hides rlboth
                // on unselected rows.
                holder = (ViewHolder) convertView.getTag();
                holder.destination.setText(jobs.get(position).getDestination());
                holder.floor.setText(jobs.get(position).getFloor());
                holder.flatno.setText(jobs.get(position).getFlatno());
                holder.building.setText(jobs.get(position).getBuilding());
                holder.time.setText(jobs.get(position).getTime());
                holder.job.setText(jobs.get(position).getJob());
                holder.shipment.setText(jobs.get(position).getShipmentid());
                holder.order_no.setText(jobs.get(position).getOrder_no());
                final String[] remarks = jobs.get(position).getRemark().split("\\|");
                String lastRemark = remarks[remarks.length - 1];
                Log.e(  "Last Remark" , "" + "\n" + lastRemark);
                if (selection == position) {
                    if(jobs.get(position).getStatus().equals("pending")){
                        holder.rlstart.setVisibility(View.VISIBLE);
                        holder.rlcancel.setVisibility(View.GONE);
                        holder.rlboth.setVisibility(View.GONE);}
                    else {
                        holder.rlstart.setVisibility(View.GONE);
                        holder.rlcancel.setVisibility(View.VISIBLE);
                        holder.rlboth.setVisibility(View.GONE);
                        if(!lastRemark.contains("*blank*") && notify==false){
                            holder.rlstart.setVisibility(View.GONE);
                            holder.rlcancel.setVisibility(View.GONE);
                            holder.rlboth.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    holder.rlstart.setVisibility(View.GONE);
                    holder.rlcancel.setVisibility(View.GONE);
                    holder.rlboth.setVisibility(View.GONE);
                }
                // a recycled row starts with its details folded, as a new row does
                holder.llmore.setVisibility(View.GONE);
                switch (jobs.get(position).getStatus()) {
                    case "pending":
                        holder.img.setImageResource(R.drawable.pendingpackage);
                        holder.status.setText(R.string.peding_jobs_str);
                        break;
                    case "In Progress" :
                        holder.img.setImageResource(R.drawable.pendingpackage);
                        holder.status.setText(R.string.inprogress_str);
                        break;
                    case "arrived":
                        holder.img.setImageResource(R.drawable.pendingpackage);
                        holder.status.setText(R.string.arrived_jobs_str);
                        break;
                }
        }


        holder.call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + jobs.get(position).getPhoneno()));
                    context.startActivity(callIntent);
            }
        });

        // A final copy that the anonymous listener can capture. It reads its holder from this
        // view's tag, not from the shared holder field, which a later row may have replaced.
        final View finalConvertView = convertView;
        holder.llmoredetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ViewHolder holderdetails =(ViewHolder) finalConvertView.getTag();
                // Each tap flips the extra-details section between shown and hidden.
                if(holderdetails.llmore.getVisibility()==View.GONE){
                    holderdetails.llmore.setVisibility(View.VISIBLE);
                }
                else{
                    holderdetails.llmore.setVisibility(View.GONE);
                }
            }

        });

        holder.start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// jobLocation must be set before updatestatus runs, because updatestatus measures
            	// the distance from location_curr to jobLocation.
            	jobLocation = new Location("");
                // If getLat or getLon is not a number, parseDouble throws here, and the click ends
                // before any update is sent.
                jobLocation.setLatitude(Double.parseDouble(jobs.get(position).getLat()));
                jobLocation.setLongitude(Double.parseDouble(jobs.get(position).getLon()));
                	updatestatus(jobs.get(position).getId(),"inprogress");
                    // The local status "In Progress" matches the label switch in getView, while
                    // the server receives "inprogress" converted by DbHandler.
                    jobs.get(position).setStatus("In Progress");
                    notifyDataSetChanged();
                // Must come before startGeofence, because the pending intent built there carries
                // this id as the orderid extra.
                s_orderid=jobs.get(position).getId();
                Log.e("Status",jobs.get(position).getLat()+" "+jobs.get(position).getLon());
                startGeofence(Double.parseDouble(jobs.get(position).getLat()),Double.parseDouble(jobs.get(position).getLon()));

            }
        });

        // Start from the combined panel. It runs the same steps in the same order as the start
        // button.
        holder.startb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jobLocation = new Location("");
                jobLocation.setLatitude(Double.parseDouble(jobs.get(position).getLat()));
                jobLocation.setLongitude(Double.parseDouble(jobs.get(position).getLon()));
                updatestatus(jobs.get(position).getId(),"inprogress");
                jobs.get(position).setStatus("In Progress");
                notifyDataSetChanged();
                s_orderid=jobs.get(position).getId();
                Log.e("Status",jobs.get(position).getLat()+" "+jobs.get(position).getLon());
                startGeofence(Double.parseDouble(jobs.get(position).getLat()),Double.parseDouble(jobs.get(position).getLon()));
            }
        });

        // Cancel puts the job back to pending. If the row is still selected, the redraw then shows
        // the start panel.
        holder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // jobLocation is still set on cancel because updatestatus reads it for the distance
                // check.
                jobLocation = new Location("");
                jobLocation.setLatitude(Double.parseDouble(jobs.get(position).getLat()));
                jobLocation.setLongitude(Double.parseDouble(jobs.get(position).getLon()));
                updatestatus(jobs.get(position).getId(),"pending");
                jobs.get(position).setStatus("pending");
                notifyDataSetChanged();
            }
        });

        // Cancel from the combined panel, with the same steps as the cancel button.
        holder.cancelb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jobLocation = new Location("");
                jobLocation.setLatitude(Double.parseDouble(jobs.get(position).getLat()));
                jobLocation.setLongitude(Double.parseDouble(jobs.get(position).getLon()));
                updatestatus(jobs.get(position).getId(),"pending");
                jobs.get(position).setStatus("pending");
                notifyDataSetChanged();
            }
        });
        holder.llattachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
                builderSingle.setTitle("Attachment List : ");
                //Array containing file names
                final String[] words = jobs.get(position).getFile().split("\\|");
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context,android.R.layout.select_dialog_item);
                // The first pipe-separated piece is skipped. For a file value "|a.jpg|b.pdf",
                // words is "", "a.jpg", "b.pdf" and the dialog lists Attachment1 and Attachment2.
                for(int i=1;i<words.length;i++){
                    arrayAdapter.add("Attachment"+i);
                }

                builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Adds one to undo the skipped first piece, so tapping list index 1 opens
                        // words[2], "b.pdf" in the example above.
                        String filename=words[which+1];
                        System.out.println(filename.substring(filename.indexOf(".")+1));
                        // The extension is everything after the first dot and is matched
                        // case-sensitively. So "photo.v2.png" gives "v2.png" and "PHOTO.JPG" gives
                        // "JPG", and both go to the PDF branch.
                        String s_ext=filename.substring(filename.indexOf(".")+1);
                        if(s_ext.equals("jpg") || s_ext.equals("jpeg") || s_ext.equals("png")){
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The full URL is the configured image base followed by the stored
                            // file name. The system picks an app that can view images of that URL.
                            intent.setDataAndType(Uri.parse(AppConfig.order_image+filename),"image/*");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        }else{
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(AppConfig.order_image+filename), "application/pdf");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        }
                    }
                });
                builderSingle.show();
            }
        });
        return convertView;
    }

    @Override
    public void onResult(@NonNull Status status) {
        // Receives the outcome of addGeofences. It is only logged, so a failed registration is not
        // shown to the driver.
        Log.e("Result", "onResult: "+status );
    }

    /**
     * Network is tried first, and GPS is only queried when the network gave no last known fix.
     * Either result may be null. Updates are requested with zero minimum time and distance, but
     * the listener callbacks do nothing, so only the last known location returned here is used,
     * and the updates are removed again once it is read.
     */
    public Location getLocation() {
        // Catches anything thrown by the location calls, such as a SecurityException when location
        // permission is missing. In that case it returns whatever loc1 already held, which is null
        // on the first call.
        try {
            locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // With both providers disabled, nothing is requested and loc1 is returned unchanged.
            if (isGPSEnabled || isNetworkEnabled) {
                this.canGetLocation = true;
                if (isNetworkEnabled) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            0,
                            0, this);
                    Log.d("Network", "Network");
                    if (locationManager != null) {
                        loc1 = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }
                if (isGPSEnabled) {
                    if (loc1 == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                0,
                                0, this);
                        Log.d("GPS Enabled", "GPS Enabled");
                        if (locationManager != null) {
                            loc1 = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        }
                    }
                }
                // Reached only when at least one provider was enabled, so requestLocationUpdates
                // has run and its registration is dropped here.
                locationManager.removeUpdates(this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return loc1;
    }

    /**
     * Builds and sends one status update for an order. It does not change the job list; the click
     * handlers do that after calling it.
     */
    private void updatestatus(final String orderid, final String orderstatus) {
        // Set before the request goes out, so the redraw the caller triggers already uses the
        // post-update panel rules in getView.
        notify=true;
        // distanceTo gives metres, the unit of GEOFENCE_RADIUS. location_curr is read once in
        // the constructor and is not refreshed here, so the distance is measured from where the
        // device was when the adapter was built. With no fix at all the update counts as off-site.
        status="true";
        // For example, a fix 150 m from the job keeps "true", and one 250 m away gives "false".
        if(location_curr==null || location_curr.distanceTo(jobLocation)>GEOFENCE_RADIUS){
        status="false";
    }

        // Format dd-MM-yyyy HH:mm:ss (24-hour) with the English locale. The same string goes into the remark
        // and into lastdatetime.
        String currentDateTimeString = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",
                Locale.ENGLISH).format(Calendar.getInstance().getTime());


        AsyncHttpClient client=new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag", "updatetaskstatus");
        // orderstatus is "inprogress" or "pending" from the click handlers. The same raw word also
        // ends the remark below.
        params.put("status",db.ConvertStatus(orderstatus));
        params.put("orderid", orderid);
        // status is "false" when the device is more than 200 m from the job or has no fix, else
        // "true". Without a fix the coordinates are sent empty.
        params.put("update_status", status);
        // Each value starts with "|", matching the pipe-separated history format that getView
        // splits.
        params.put("latitude", "|"+(location_curr==null ? "" : location_curr.getLatitude()));
        params.put("longitude", "|"+(location_curr==null ? "" : location_curr.getLongitude()));
        // Produces "|" + time + "^*blank*^" + status. The "*blank*" marker is what getView looks
        // for to choose the cancel panel over the combined one.
        params.put("remarks","|"+currentDateTimeString+"^*blank*^"+orderstatus);
        params.put("lastdatetime",currentDateTimeString);
        System.out.println("Date and time :"+currentDateTimeString);
        // The request is asynchronous. The local status is changed by the caller without waiting
        // for the response; a failure is shown in a toast.
        client.get(AppConfig.URL_REGISTER,params,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                System.out.println("On success");
                try {
                    // Decoded with the platform default charset and only printed; the response
                    // content does not affect the adapter.
                    String response= new String(responseBody);
                    System.out.println(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // String.valueOf turns a null message into the text "null" rather than throwing.
                String response= String.valueOf(error.getMessage());
                System.out.println(response);
                Log.e("Login false",response);
                Toast.makeText(context, "Status not updated. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
            }});
    }

    /**
     * Boxed Doubles are unboxed into the LatLng. Builds a 200 m circular fence around the job and
     * registers it.
     */
    private void startGeofence(Double lat,Double lng) {
        Log.e("startGeofence()", "startGeofence()" );

            Geofence geofence =createGeofence(new LatLng(lat,lng),GEOFENCE_RADIUS );
            GeofencingRequest geofenceRequest =createGeofenceRequest(geofence);
            addGeofence(geofenceRequest);
    }

    @SuppressWarnings("ResourceType")
    private void addGeofence(GeofencingRequest request) {
        Log.e("addGeofence","addGeofence");
        // Without fine location permission, nothing is registered and no message is shown.
        if(checkPermission())
        LocationServices.GeofencingApi.addGeofences(googleApiClient, request, createGeofencePendingIntent()).setResultCallback(this);
    }


    /**
     * The fence never expires and reports both entering and leaving. It uses the shared request
     * id, so it replaces the previous job's fence.
     */
    private Geofence createGeofence( LatLng latLng, float radius ) {

        Log.e("createGeofence","createGeofence");
        return new Geofence.Builder()
                .setRequestId(GEOFENCE_REQ_ID)
                .setCircularRegion( latLng.latitude, latLng.longitude, radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT )
                .build();
    }
    private GeofencingRequest createGeofenceRequest(Geofence geofence ) {
        Log.e("createGeofenceRequest","createGeofenceRequest");
        // INITIAL_TRIGGER_ENTER fires an enter transition at once if the device is already inside
        // the fence when it is added.
        return new GeofencingRequest.Builder()
                .setInitialTrigger( GeofencingRequest.INITIAL_TRIGGER_ENTER )
                .addGeofence( geofence )
                .build();
    }
    private boolean checkPermission() {
        Log.e("checkPermission()","checkPermission()" );
        // Only ACCESS_FINE_LOCATION is checked, because the geofencing API needs fine location.
        return ContextCompat.checkSelfPermission( context, Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the cached intent when one is set. Otherwise it builds an intent for the transition
     * service carrying the current s_orderid.
     */
    private PendingIntent createGeofencePendingIntent() {
        Log.e("GeofencePendingIntent","createGeofencePendingIntent");
        if ( geoFencePendingIntent != null )
            return geoFencePendingIntent;
        Intent intent = new Intent( context, GeofenceTrasitionService.class );
        intent.putExtra("orderid",s_orderid);
        // FLAG_UPDATE_CURRENT keeps a single pending intent for request code 0 and replaces its
        // extras. The service therefore receives the order id of the most recent start.
        return PendingIntent.getService(
                context, GEOFENCE_REQ_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT );
    }

    /**
     * Left empty. Fixes delivered between the request and removeUpdates in getLocation are
     * ignored; only the last known location is used.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * A non-static inner class that caches a row's child views, so a recycled row is rebound
     * without repeated findViewById lookups.
     */
    public class ViewHolder {
		/**
		 * status here is the row's label view and is separate from the adapter's status string
		 * field.
		 */
		TextView destination,floor,flatno,building,time,status,order_no,job,shipment;
        ImageView img;
        LinearLayout llinfo;
        RelativeLayout llmain;
        RelativeLayout rlstart,rlcancel,rlboth;
        LinearLayout llattachment;
        LinearLayout llmoredetails,llmore,call;
        Button start,cancel,startb,cancelb;
	}
}
