/*
 * Feeds a ListView with rows for incomplete jobs, sharing the job_row layout and shipment id field
 * with the complete-jobs adapter. getView inflates a new row and stores a ViewHolder of its child
 * views as the tag, or takes a recycled row and its holder from that tag. It writes the job's text
 * fields, sets the incomplete icon and label on every row, and highlights the row at position
 * selection. Tapping llmoredetails shows or hides llmore.
 */
package dravanix.godotask.com.driverapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dravanix.godotask.com.driverapp.R;
import dravanix.godotask.com.driverapp.gettersetters.IncompleteJobsGetterSetter;

import java.util.List;

public class IncompleteJobsAdapter extends BaseAdapter
{
    Context context;
    /**
     * Highlighted position. -1 matches no row, and the constructor always sets the real value.
     */
    int selection = -1;
    private List<IncompleteJobsGetterSetter> jobs;
    /**
     * Reassigned by every getView call, so it names only the last bound row and is not used to
     * find a row's views later.
     */
    ViewHolder holder;

    public IncompleteJobsAdapter(Context context, List<IncompleteJobsGetterSetter> jobs, int selection)
    {
        this.context = context;
        this.jobs = jobs;
        this.selection = selection;
    }

    @Override
    public int getCount() {
        return this.jobs.size();
    }

    @Override
    public Object getItem(int position) {
        return this.jobs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, not a value tied to the job.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View vi;
        if (convertView == null)
        {
            vi = inflater.inflate(R.layout.job_row, null);

            holder = new ViewHolder();
            holder.llinfo = (LinearLayout) vi.findViewById(R.id.llinfo);
            holder.llmain = (RelativeLayout) vi.findViewById(R.id.llmain);
            holder.llmoredetails = (LinearLayout) vi.findViewById(R.id.llmoredetails);
            holder.llmore = (LinearLayout) vi.findViewById(R.id.llmore);
            holder.img = (ImageView) vi.findViewById(R.id.photo);
            holder.destination = (TextView) vi.findViewById(R.id.destination);
            holder.floor = (TextView) vi.findViewById(R.id.floor);
            holder.flatno = (TextView) vi.findViewById(R.id.flatno);
            holder.building = (TextView) vi.findViewById(R.id.building);
            holder.time = (TextView) vi.findViewById(R.id.time);
            holder.status = (TextView) vi.findViewById(R.id.status);
            holder.order_no = (TextView) vi.findViewById(R.id.order_no);
            holder.job = (TextView) vi.findViewById(R.id.job);
            holder.shipment = (TextView) vi.findViewById(R.id.shipmentid);


            // A fresh row only receives the selected background. Unselected fresh rows keep the
            // one set in job_row.
            if (selection == position)
            {
                holder.llmain.setBackgroundResource(R.drawable.rowbackground);
            }
            holder.destination.setText(jobs.get(position).getDestination());
            holder.floor.setText(jobs.get(position).getFloor());
            holder.flatno.setText(jobs.get(position).getFlatno());
            holder.building.setText(jobs.get(position).getBuilding());
            holder.time.setText(jobs.get(position).getTime());
            holder.order_no.setText(jobs.get(position).getOrder_no());
            holder.job.setText(jobs.get(position).getJob());
            holder.shipment.setText(jobs.get(position).getShipmentid());
            // The icon and label do not depend on the job, so every row in this list shows as
            // incomplete.
            holder.img.setImageResource(R.drawable.incompletepackage);
            holder.status.setText(R.string.incomplete_jobs_str);

            vi.setTag(holder);
        }
        else
        {
            vi = convertView;
            // The holder comes from the recycled view's tag, and every field is then rewritten
            // because the view still shows its previous job.
            holder = (ViewHolder) vi.getTag();

            holder.destination.setText(jobs.get(position).getDestination());
            holder.floor.setText(jobs.get(position).getFloor());
            holder.flatno.setText(jobs.get(position).getFlatno());
            holder.building.setText(jobs.get(position).getBuilding());
            holder.time.setText(jobs.get(position).getTime());
            holder.order_no.setText(jobs.get(position).getOrder_no());
            holder.job.setText(jobs.get(position).getJob());
            holder.shipment.setText(jobs.get(position).getShipmentid());

            // Setting the unselected background too removes a highlight the row may carry from
            // before. For example, with selection 3, a row reused from position 3 for position 9
            // loses it.
            if (selection == position)
            {
                holder.llmain.setBackgroundResource(R.drawable.rowbackground);

            }
            else
            {
                holder.llmain.setBackgroundResource(R.drawable.rowbackgroundunselected);
            }
            holder.img.setImageResource(R.drawable.incompletepackage);
            holder.status.setText(R.string.incomplete_jobs_str);
            // A recycled row starts with its details folded, as a new row does.
            holder.llmore.setVisibility(View.GONE);

        }

        // Set anew on each bind, replacing the earlier listener. Each tap switches llmore between
        // GONE and VISIBLE.
        holder.llmoredetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Reads the holder from this row's tag, since the adapter's holder field may
                // belong to another row when the tap happens.
                ViewHolder holder = (ViewHolder) vi.getTag();
                if (holder.llmore.getVisibility() == View.GONE)
                {
                    holder.llmore.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.llmore.setVisibility(View.GONE);
                }

            }
        });



        return vi;
    }

    /**
     * Child views of one job_row, found once when the row is inflated and reused whenever the row
     * is recycled.
     */
    public class ViewHolder
    {
        TextView destination, floor, building, flatno, time,status,order_no,job,shipment;
        ImageView img;
        LinearLayout llinfo;
        LinearLayout llmore;
        LinearLayout llmoredetails;
        RelativeLayout llmain;
    }
}
