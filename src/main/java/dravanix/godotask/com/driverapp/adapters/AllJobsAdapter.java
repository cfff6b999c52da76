/*
 * Feeds a ListView with one row per job, where a job's status can be pending, complete, incomplete
 * or in progress. getView either inflates job_row and caches its child views in a ViewHolder
 * stored as the view's tag, or refills a recycled row found through that tag. It then writes the
 * job's text fields, picks an icon and a status label from the status string, and highlights the
 * row whose position equals selection. Tapping a row's llmoredetails area shows or hides its
 * llmore section.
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
import dravanix.godotask.com.driverapp.gettersetters.AllJobsGetterSetter;

import java.util.List;

public class AllJobsAdapter extends BaseAdapter
{
    Context context;
    /**
     * Position of the highlighted row. -1 matches no position because list positions start at 0,
     * but the constructor always replaces it with the caller's value.
     */
    int selection = -1;
    private List<AllJobsGetterSetter> jobs;
    /**
     * Holder of the row bound most recently. It is overwritten on every getView call, so code that
     * runs later, such as the click listener, must take its holder from the row's tag instead.
     */
    ViewHolder holder;

    public AllJobsAdapter(Context context, List<AllJobsGetterSetter> jobs, int selection)
    {
        this.context = context;
        // The caller's list is kept by reference, so later changes to it show up in getCount and
        // getView.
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
        // The id is just the position, so it does not stay with a job if the list is reordered.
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


            // A fresh row only ever gets the selected background here. An unselected fresh row
            // keeps whatever background job_row defines.
            if (selection == position)
            {
                holder.llmain.setBackgroundResource(R.drawable.rowbackground);
            }
            holder.destination.setText(jobs.get(position).getDestination());
            holder.floor.setText(jobs.get(position).getFloor());
            holder.flatno.setText(jobs.get(position).getFlatno());
            holder.building.setText(jobs.get(position).getBuilding());
            holder.time.setText(jobs.get(position).getTime());
            holder.status.setText(jobs.get(position).getStatus());
            holder.order_no.setText(jobs.get(position).getOrder_no());
            holder.job.setText(jobs.get(position).getJob());

            // Replaces the raw status text set above with a label resource and picks the icon. For
            // example, "complete" gives completepackage and complete_update_str. A status outside
            // the four cases keeps the raw string as its label. A null status makes the String
            // switch throw a NullPointerException.
            switch (jobs.get(position).getStatus())
            {
                case "pending":
                    holder.img.setImageResource(R.drawable.pendingpackage);
                    holder.status.setText(R.string.peding_jobs_str);
                    break;

                case "complete":
                    holder.img.setImageResource(R.drawable.completepackage);
                    holder.status.setText(R.string.complete_update_str);
                    break;

                case "incomplete":
                    holder.img.setImageResource(R.drawable.incompletepackage);
                    holder.status.setText(R.string.incomplete_jobs_str);
                    break;

                // In-progress jobs share the pending icon and differ only in their label.
                case "inprogress":
                    holder.img.setImageResource(R.drawable.pendingpackage);
                    holder.status.setText(R.string.inprogress_str);
                    break;


            }



            // Keeping the holder as the tag is what lets the recycled branch and the click
            // listener reach these child views without another findViewById.
            vi.setTag(holder);
        }
        else
        {
            vi = convertView;
            // A recycled row still shows the job it held before, so every field, the background,
            // the status and the details section are rewritten below.
            holder = (ViewHolder) vi.getTag();

            holder.destination.setText(jobs.get(position).getDestination());
            holder.floor.setText(jobs.get(position).getFloor());
            holder.flatno.setText(jobs.get(position).getFlatno());
            holder.building.setText(jobs.get(position).getBuilding());
            holder.time.setText(jobs.get(position).getTime());
            holder.order_no.setText(jobs.get(position).getOrder_no());
            holder.job.setText(jobs.get(position).getJob());
            // As in a new row: the raw status first, details folded.
            holder.status.setText(jobs.get(position).getStatus());
            holder.llmore.setVisibility(View.GONE);

            // Both cases are set because a recycled row may carry a highlight from its earlier
            // position. With selection 2, a row that showed position 2 and is reused for position
            // 5 is reset to rowbackgroundunselected.
            if (selection == position)
            {
                holder.llmain.setBackgroundResource(R.drawable.rowbackground);
            }
            else
            {
                holder.llmain.setBackgroundResource(R.drawable.rowbackgroundunselected);
            }


            switch (jobs.get(position).getStatus())
            {
                case "pending":
                    holder.img.setImageResource(R.drawable.pendingpackage);
                    holder.status.setText(R.string.peding_jobs_str);
                    break;

                case "complete":
                    holder.img.setImageResource(R.drawable.completepackage);
                    holder.status.setText(R.string.complete_update_str);
                    break;

                case "incomplete":
                    holder.img.setImageResource(R.drawable.incompletepackage);
                    holder.status.setText(R.string.incomplete_jobs_str);
                    break;

                case "inprogress":
                    holder.img.setImageResource(R.drawable.pendingpackage);
                    holder.status.setText(R.string.inprogress_str);
                    break;

            }

        }

        // A new listener is set on every bind and replaces the old one. It flips llmore between
        // GONE and VISIBLE, so after a recycled bind, which folds the details, the first tap opens
        // them.
        holder.llmoredetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Takes the holder from this row's tag, because by the time of the tap the
                // adapter's holder field may point to another row.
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
     * Cached child views of one job_row, filled once when the row is inflated and reused each time
     * the row is recycled.
     */
    public class ViewHolder
    {
        TextView destination, floor, building, flatno, time,status,order_no,job;
        ImageView img;
        LinearLayout llinfo;
        LinearLayout llmore;
        LinearLayout llmoredetails;
        RelativeLayout llmain;
    }
}
