/*
 * Feeds a ListView with rows for completed jobs, using the same job_row layout as the other job
 * adapters plus a shipment id field. getView either inflates a row and caches its child views in a
 * ViewHolder kept as the view's tag, or refills a recycled row found through that tag. Every row
 * gets the complete icon and label whatever the job holds, and the row at position selection gets
 * the highlighted background. Tapping llmoredetails shows or hides the row's llmore section.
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
import dravanix.godotask.com.driverapp.gettersetters.CompleteJobsGetterSetter;

import java.util.List;

public class CompleteJobsAdapter extends BaseAdapter
{
    Context context;
    /**
     * Highlighted position. The -1 default matches no row, but the constructor always overwrites
     * it.
     */
    int selection = -1;
    private List<CompleteJobsGetterSetter> jobs;
    /**
     * Shared across getView calls and reset on each one, so only the row's tag reliably gives the
     * holder of a particular row.
     */
    ViewHolder holder;

    public CompleteJobsAdapter(Context context, List<CompleteJobsGetterSetter> jobs, int selection)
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
        // Position doubles as the id, so ids shift when the list changes order.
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
            // shipmentid is the one view these rows fill that AllJobsAdapter's rows do not.
            holder.shipment = (TextView) vi.findViewById(R.id.shipmentid);


            // Only the selected case is handled for a fresh row, which otherwise keeps the
            // layout's own background.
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
            // Icon and label are fixed here rather than taken from a status field, so every row
            // reads as complete.
            holder.img.setImageResource(R.drawable.completepackage);
            holder.status.setText(R.string.complete_update_str);

            vi.setTag(holder);
        }
        else
        {
            vi = convertView;
            // The recycled row still holds another job's data, so all fields below are written
            // again.
            holder = (ViewHolder) vi.getTag();

            holder.destination.setText(jobs.get(position).getDestination());
            holder.floor.setText(jobs.get(position).getFloor());
            holder.flatno.setText(jobs.get(position).getFlatno());
            holder.building.setText(jobs.get(position).getBuilding());
            holder.time.setText(jobs.get(position).getTime());
            holder.order_no.setText(jobs.get(position).getOrder_no());
            holder.job.setText(jobs.get(position).getJob());
            holder.shipment.setText(jobs.get(position).getShipmentid());

            // The else case is needed to clear a highlight left from the row's earlier position.
            // For example, with selection 0, a row reused from position 0 for position 7 goes back
            // to rowbackgroundunselected.
            if (selection == position)
            {
                holder.llmain.setBackgroundResource(R.drawable.rowbackground);

            }
            else
            {
                holder.llmain.setBackgroundResource(R.drawable.rowbackgroundunselected);

            }
            holder.img.setImageResource(R.drawable.completepackage);
            holder.status.setText(R.string.complete_update_str);
            // A recycled row starts with its details folded, as a new row does.
            holder.llmore.setVisibility(View.GONE);

        }

        // Replaces any listener from an earlier bind. Each tap flips llmore between GONE and
        // VISIBLE.
        holder.llmoredetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The tag, not the adapter's holder field, gives this row's views, because the
                // field follows whichever row was bound last.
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
     * Child views of one job_row, looked up once at inflation and reused through the view's tag.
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
