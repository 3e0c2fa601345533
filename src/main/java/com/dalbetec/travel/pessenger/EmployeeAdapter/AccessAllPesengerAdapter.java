/*
 * Fills passenger ride cards from a list of AccessPessengerModel records: text fields, an image
 * loaded by Picasso, and a countdown to each record's timer string. A Handler reposts the
 * countdown every second while the card still shows that row. Tapping the image opens ViewImage
 * with the record's imageUri, and the chat button opens PakMessageActivity with the record's ids
 * and name; both then finish the host screen. The context must be an AccessAllPessengerData
 * activity, because the tick and both click handlers cast it and would otherwise throw
 * ClassCastException.
 */
package com.dalbetec.travel.pessenger.EmployeeAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalbetec.travel.pessenger.EmployeeActivities.AccessAllPessengerData;
import com.dalbetec.travel.pessenger.EmployeeActivities.PakMessageActivity;
import com.dalbetec.travel.pessenger.EmployeeActivities.ViewImage;
import com.dalbetec.travel.pessenger.EmployeeModels.AccessPessengerModel;
import com.dalbetec.travel.pessenger.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AccessAllPesengerAdapter extends RecyclerView.Adapter<AccessAllPesengerAdapter.IdeaHolder> {
    public Context mcontext;
    ArrayList<AccessPessengerModel> mdataset;
    long milliseconds;
    long startTime;
    long diff;
    String name;
    /**
     * Replaced on every bind. Each running countdown reads this field when it reposts, so every
     * tick goes through the most recently created Handler, which the no-argument constructor ties
     * to the binding thread's looper.
     */
    private Handler handler;
    private String endDateTime;

    public AccessAllPesengerAdapter(Context context, ArrayList<AccessPessengerModel> mdataset) {

        // Keeps the caller's list by reference, so later edits to it reach getItemCount, the binds
        // and the running countdowns.
        this.mcontext = context;
        this.mdataset = mdataset;
    }

    @Override
    public IdeaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.access_all_data_model, parent, false);
        return new IdeaHolder(view);
    }

    @Override
    public void onBindViewHolder(final IdeaHolder holder, final int position) {

        holder.Pessenger_name.setText(mdataset.get(position).pessenger_name);
        holder.CellNo.setText(mdataset.get(position).cell_no);
        holder.FromDestination.setText(mdataset.get(position).from_destination);
        holder.ToDestination.setText(mdataset.get(position).to_destination);

        holder.tvStatus.setText(Html.fromHtml("<b>" + mcontext.getResources().getString(R.string.status) + "</b>" + mdataset.get(position).vehicle_type));

        // The placeholder shows until the load finishes; fit() waits until the ImageView is
        // measured and sizes to its bounds, and centerCrop fills those bounds and trims what
        // overflows.
        Picasso.get()
                .load(mdataset.get(position).imageUri)
                .placeholder(R.drawable.dummy_image)
                .centerCrop()
                .fit()
                .into(holder.imgAccessObjectImage);

        // A fresh Handler and Runnable on each bind; a runnable left over from an earlier bind of
        // this card ends itself through the position check below.
        handler = new Handler();
        // Refreshes the countdown to the ride's timer every second
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Stops once the card is rebound to another row or recycled, or the screen is
                // finishing. Otherwise the next tick is scheduled before parsing; a bad or null timer
                // throws, and the catch below clears the countdown views.
                if (holder.getAdapterPosition() != position || ((AccessAllPessengerData) mcontext).isFinishing()) {
                    return;
                }
                handler.postDelayed(this, 1000);
                try {
                    // Parsed in the device's default time zone, so the timer string is taken as
                    // local time.
                    SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                    endDateTime = mdataset.get(position).timer; //should be in above format
                    Date endDate = formatter.parse(endDateTime);

                    Date currentDateTime = new Date();

                    if (currentDateTime.after(endDate)) {
                        holder.Days.setText("#");
                        holder.Hours.setText("Ride");
                        holder.Mints.setText("Complete");
                        holder.Seconds.setText("# #");

                    } else {
                        // Splits the remaining milliseconds into whole units by truncating
                        // division, removing each unit before the next. Example: 93,784,000 ms
                        // gives 1 day (86,400,000), leaving 7,384,000; 2 hours (7,200,000),
                        // leaving 184,000; 3 minutes (180,000), leaving 4,000; then 4 seconds.
                        long diff = endDate.getTime() - currentDateTime.getTime();
                        /**
                         * Calculate the diffrenc between current date and last date
                         */
                        long days = diff / (24 * 60 * 60 * 1000);
                        diff -= days * (24 * 60 * 60 * 1000);
                        long hours = diff / (60 * 60 * 1000);
                        diff -= hours * (60 * 60 * 1000);
                        long minutes = diff / (60 * 1000);
                        diff -= minutes * (60 * 1000);
                        long seconds = diff / 1000;

                        // %02d pads to at least two digits, so 4 shows as 04, while a count above
                        // 99 such as 120 prints in full.
                        final String formateDay = String.format("%02d", days);
                        final String formateHour = String.format("%02d", hours);
                        final String formateMinute = String.format("%02d", minutes);
                        final String formateSecond = String.format("%02d", seconds);

                        holder.Days.setText(formateDay + " Days: ");
                        holder.Hours.setText(formateHour + " Hours: ");
                        holder.Mints.setText(formateMinute + " Mints: ");
                        holder.Seconds.setText(formateSecond + " Sec");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.Days.setText("");
                    holder.Hours.setText("");
                    holder.Mints.setText("");
                    holder.Seconds.setText("");
                }
            }
        };
        // The first tick runs one second after binding, so until then a recycled card keeps the
        // countdown text of the row it showed before.
        handler.postDelayed(runnable, 1000);

    }

    @Override
    public int getItemCount() {
        return mdataset.size();
    }

    /**
     * Looks each child view up once per inflated card; the click listeners read the position at
     * click time, so they act on whichever row the card is bound to then.
     */
    public class IdeaHolder extends RecyclerView.ViewHolder {
        TextView Pessenger_name, CellNo, FromDestination, ToDestination, tvStatus, Days, Hours, Mints, Seconds, tvDeadlineText;

        ImageView imgAccessObjectImage;
        LinearLayout timeLayout;
        Button btnStartChat;

        public IdeaHolder(View itemView) {
            super(itemView);

            Pessenger_name = itemView.findViewById(R.id.tv_access_pessenger_name);
            btnStartChat = itemView.findViewById(R.id.start_chat);
            Days = itemView.findViewById(R.id.days);
            Hours = itemView.findViewById(R.id.hours);
            Mints = itemView.findViewById(R.id.minutes);
            Seconds = itemView.findViewById(R.id.seconds);
            timeLayout = itemView.findViewById(R.id.time_layout);
            tvDeadlineText = itemView.findViewById(R.id.deadline_text);

            CellNo = itemView.findViewById(R.id.tv_access_cell_no);

            FromDestination = itemView.findViewById(R.id.tv_access_from_destination);
            ToDestination = itemView.findViewById(R.id.tv_access_to_destination);
            tvStatus = itemView.findViewById(R.id.tv_access_type);
            imgAccessObjectImage = itemView.findViewById(R.id.imag_access_object_image);


            imgAccessObjectImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(mcontext, ViewImage.class);
                    intent.putExtra("imageUri", mdataset.get(IdeaHolder.this.getAdapterPosition()).imageUri);
                    // Finishing the host screen right after the launch takes it off the back
                    // stack, so leaving the image viewer does not return to this list.
                    mcontext.startActivity(intent);

                    ((AccessAllPessengerData) mcontext).finish();
                }
            });

            btnStartChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A static flag on the message screen's class, set before it starts; false
                    // here for passenger chats, while the transporter list sets it true.
                    PakMessageActivity.chat = false;
                    Intent pk_message = new Intent(mcontext, PakMessageActivity.class);
                    // Sends the record's parentid as "id", the passenger name as "name" and the
                    // record's own id as "postid", then finishes the host screen as the image tap
                    // does.
                    pk_message.putExtra("id", mdataset.get(IdeaHolder.this.getAdapterPosition()).parentid);
                    pk_message.putExtra("name", mdataset.get(IdeaHolder.this.getAdapterPosition()).pessenger_name);
                    pk_message.putExtra("postid", mdataset.get(IdeaHolder.this.getAdapterPosition()).id);
                    mcontext.startActivity(pk_message);
                    ((AccessAllPessengerData) mcontext).finish();
                }
            });

        }
    }
}
