/*
 * Lists transporter vehicles, one row each with transporter name, cell number, registration
 * number, route, departure date and time, vehicle type and a picture fetched by Picasso. Row
 * holders route three actions. Update passes the row's fields as extras to UpdateTransporterData.
 * Tapping the image opens ViewImage. Delete confirms through a dialog before removing the record
 * from the signed-in user's "Transporter" branch and from "AllTransporter", deleting the Storage
 * image and restarting the list. Each action finishes the context cast to AccesssTransporterData,
 * so that activity must be the context passed in.
 */
package com.dalbetec.travel.pessenger.EmployeeAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.dalbetec.travel.pessenger.EmployeeActivities.AccesssTransporterData;
import com.dalbetec.travel.pessenger.EmployeeActivities.UpdateTransporterData;
import com.dalbetec.travel.pessenger.EmployeeActivities.ViewImage;
import com.dalbetec.travel.pessenger.EmployeeModels.PitchTransporterModel;
import com.dalbetec.travel.pessenger.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AccessTransporterAdapter extends RecyclerView.Adapter<AccessTransporterAdapter.IdeaHolder> {

    /**
     * Starts activities, builds the dialog and is finished after every navigation, so it has to be
     * an AccesssTransporterData instance.
     */
    public Context mcontext;
    /**
     * Holds the caller's list reference; the adapter never adds or removes entries itself.
     */
    ArrayList<PitchTransporterModel> mdataset;

    //for firebase
    DatabaseReference employeeDatabase;
    /**
     * These Firebase fields, together with employeeDatabase, stay unset until a deletion is
     * confirmed, when DeleteData assigns them.
     */
    private FirebaseAuth mAuth;
    FirebaseUser user;

    /**
     * Keeps both references without any loading or copying.
     */
    public AccessTransporterAdapter(Context mcontext, ArrayList<PitchTransporterModel> mdataset) {
        this.mcontext = mcontext;
        this.mdataset = mdataset;
    }

    @Override
    public IdeaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the transporter row layout; passing false leaves attaching the view to
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.update_delete_transporter_moddel, parent, false);
        return new IdeaHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull IdeaHolder holder, int position) {

        holder.ProjectName.setText(mdataset.get(position).transporter_name);
        holder.CellNo.setText(mdataset.get(position).cell_no);
        // The registration number is the field this row has that the passenger row lacks.
        holder.RegistrationNo.setText(mdataset.get(position).registration_no);
        holder.FromDestination.setText(mdataset.get(position).from_destination);
        holder.ToDestination.setText(mdataset.get(position).to_destination);
        // The bold label is rendered by Html.fromHtml, then the departure date and show_time
        // follow with one space between them and none after the colon.
        holder.tvDepartureDate.setText(Html.fromHtml("<b>Departure Date:</b>" + mdataset.get(position).departure_date + " " + mdataset.get(position).show_time));
        holder.tvType.setText(Html.fromHtml("<b>Vehicle Type:</b>" + mdataset.get(position).vehicle_type));

        // The car drawable stands in while the image loads or when no image is available; fit()
        // and centerCrop() size the result to the view.
        Picasso.get().load(mdataset.get(position).imageUri).placeholder(R.drawable.car).centerCrop().fit().into(holder.imgAccessObjectImage);
    }

    @Override
    public int getItemCount() {
        // The count is read live from the shared list on every call.
        return mdataset.size();
    }

    /**
     * Being inner lets the listeners use the adapter's context and list directly.
     */
    public class IdeaHolder extends RecyclerView.ViewHolder {

        TextView Update, Delete, ProjectName, CellNo, RegistrationNo, FromDestination, ToDestination, tvDepartureDate, tvType;
        ImageView imgAccessObjectImage;

        public IdeaHolder(View itemView) {
            super(itemView);

            ProjectName = itemView.findViewById(R.id.tv_access_pessenger_name);
            CellNo = itemView.findViewById(R.id.tv_access_cell_no);
            RegistrationNo = itemView.findViewById(R.id.tv_access_registration_no);
            FromDestination = itemView.findViewById(R.id.tv_access_from_destination);
            ToDestination = itemView.findViewById(R.id.tv_access_to_destination);
            tvDepartureDate = itemView.findViewById(R.id.tv_access_departure_date);
            tvType = itemView.findViewById(R.id.tv_access_type);
            // Update and Delete are TextViews acting as clickable actions.
            Update = itemView.findViewById(R.id.tv_update);
            Delete = itemView.findViewById(R.id.tv_delete);
            imgAccessObjectImage = itemView.findViewById(R.id.imag_access_object_image);

            Update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row's model is read with getAdapterPosition() when the click happens, so
                    // it matches the row's current position in the list.
                    Intent intent = new Intent(mcontext, UpdateTransporterData.class);
                    intent.putExtra("id",mdataset.get(getAdapterPosition()).id);
                    intent.putExtra("parentId",mdataset.get(getAdapterPosition()).parentid);
                    intent.putExtra("name",mdataset.get(getAdapterPosition()).transporter_name);
                    intent.putExtra("cell",mdataset.get(getAdapterPosition()).cell_no);
                    // The extra keys here differ from the passenger screen, for example
                    // "registration" and "show_date" in place of "date". UpdateTransporterData
                    // must read these exact names.
                    intent.putExtra("registration",mdataset.get(getAdapterPosition()).registration_no);
                    intent.putExtra("from",mdataset.get(getAdapterPosition()).from_destination);
                    intent.putExtra("to",mdataset.get(getAdapterPosition()).to_destination);
                    // calculate_time is forwarded alongside the displayed date and show_time so
                    // the edit screen receives both.
                    intent.putExtra("calculate_time",mdataset.get(getAdapterPosition()).calculate_time);
                    intent.putExtra("show_date",mdataset.get(getAdapterPosition()).departure_date);
                    intent.putExtra("show_time",mdataset.get(getAdapterPosition()).show_time);
                    intent.putExtra("type",mdataset.get(getAdapterPosition()).vehicle_type);
                    intent.putExtra("imageUri",mdataset.get(getAdapterPosition()).imageUri);
                    // The list activity is finished after launching the editor, so going back does
                    // not show the old list.
                    mcontext.startActivity(intent);
                    ((AccesssTransporterData)mcontext).finish();
                }
            });

            imgAccessObjectImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ViewImage receives only the image URI extra.
                    Intent intent = new Intent(mcontext, ViewImage.class);
                    intent.putExtra("imageUri",mdataset.get(getAdapterPosition()).imageUri);
                    mcontext.startActivity(intent);
                    ((AccesssTransporterData) mcontext).finish();
                }
            });

            Delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Delete only opens the confirmation; the data stays untouched until "yes" is
                    // pressed.
                    DeleteData();
                }
            });
        }

        /**
         * Shows a confirmation dialog, and the removals all live in the positive callback.
         */
        public void DeleteData() {
            AlertDialog.Builder alert = new AlertDialog.Builder(mcontext);
            alert.setMessage("Delete Vehicle ?");
            // Being cancelable, the dialog closes on back or an outside tap without removing
            // anything.
            alert.setCancelable(true);

            alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Firebase handles are obtained at confirmation and written into the adapter's
                    // fields.
                    employeeDatabase = FirebaseDatabase.getInstance().getReference();
                    mAuth = FirebaseAuth.getInstance();
                    // The signed-in user's uid forms part of the path. The record is removed at
                    // Transporter/uid/transporter name/id and at AllTransporter/id, and both
                    // removals are fired without waiting for their results.
                    user = mAuth.getCurrentUser();

                    // deleting from specific user
                    employeeDatabase.child("Transporter").
                            child(user.getUid()).
                            child(mdataset.get(getAdapterPosition()).transporter_name).
                            child(mdataset.get(getAdapterPosition()).id).removeValue();
                    //deleting from all transporters
                    employeeDatabase.child("AllTransporter").
                            child(mdataset.get(getAdapterPosition()).id).removeValue();

                    // Turns the saved image URL into a Storage reference; the asynchronous delete
                    // only writes a success or failure log line.
                    StorageReference photopath = FirebaseStorage.getInstance().getReferenceFromUrl(mdataset.get(getAdapterPosition()).imageUri);
                    photopath.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.e("firebasestorage", "onSuccess: deleted file");
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.e("firebasestorage", "onFailure: did not delete file");
                        }
                    });

                    // The toast is shown immediately, before the database or Storage tasks report
                    // back.
                    Toast.makeText(mcontext, "Vehicle Deleted Successfully", Toast.LENGTH_SHORT).show();
                    // Restarting AccesssTransporterData and finishing this instance refreshes the
                    // vehicle list.
                    Intent intent = new Intent(mcontext, AccesssTransporterData.class);
                    mcontext.startActivity(intent);
                    ((AccesssTransporterData) mcontext).finish();

                }
            });
            alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Dismisses the dialog and keeps the record.
                    dialogInterface.cancel();
                }
            });
            // Creates the dialog from the builder and shows it.
            AlertDialog alertDialog = alert.create();
            alertDialog.show();

        }
    }
}
