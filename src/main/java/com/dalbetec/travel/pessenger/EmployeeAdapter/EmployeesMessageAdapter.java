/*
 * Shows chat messages, putting the signed-in user's own messages in a right-side layout and
 * everyone else's in a left-side layout. getItemViewType compares each message's sender with the
 * current user's uid, and RecyclerView passes that type into onCreateViewHolder. Both layouts must
 * supply tv_show_message and tv_name because one holder class serves both. After the caller
 * changes the shared list, refresh rebinds everything.
 */
package com.dalbetec.travel.pessenger.EmployeeAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dalbetec.travel.pessenger.EmployeeModels.EmployeeChat;
import com.dalbetec.travel.pessenger.R;

import java.util.ArrayList;

public class EmployeesMessageAdapter extends RecyclerView.Adapter<EmployeesMessageAdapter.IdeaHolder> {

    public Context mcontext;
    ArrayList<EmployeeChat> dataset;
    FirebaseUser user;
    /**
     * These two constants are the only view types getItemViewType returns.
     */
    public static final int MSG_LEFT = 0;
    public static final int MSG_RIGHT = 1;

    public EmployeesMessageAdapter(Context mcontext, ArrayList<EmployeeChat> dataset) {
        this.mcontext = mcontext;
        this.dataset = dataset;
    }

    @Override
    public IdeaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Any type other than MSG_RIGHT gets the left layout.
        if (viewType == MSG_RIGHT) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_right_item, parent, false);
            return new IdeaHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.employee_chat_left_item, parent, false);
            return new IdeaHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull IdeaHolder holder, int position) {
        // The message text and the sender name are bound the same way for both layouts.
        holder.tvShowMessage.setText(dataset.get(position).getMessage());
        holder.tvName.setText(dataset.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The current user is looked up on every call. A message whose sender equals that uid gets
        // MSG_RIGHT; any other sender gets MSG_LEFT.
        user = FirebaseAuth.getInstance().getCurrentUser();
         if (dataset.get(position).getSender().equals(user.getUid())) {
             return MSG_RIGHT;
         } else {
             return MSG_LEFT;
        }
    }

    /**
     * notifyDataSetChanged rebinds every visible row and recomputes its view type.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public class IdeaHolder extends RecyclerView.ViewHolder {

        TextView tvShowMessage, tvName;

        public IdeaHolder(View itemView) {
            super(itemView);

            tvShowMessage = itemView.findViewById(R.id.tv_show_message);
            tvName = itemView.findViewById(R.id.tv_name);

        }

    }
}
