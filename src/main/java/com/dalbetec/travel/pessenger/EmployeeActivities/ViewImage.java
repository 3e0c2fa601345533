/*
 * Shows a single image. onCreate reads the "imageUri" extra and has Picasso load it into the
 * preview, with a placeholder while it loads. The toolbar arrow only finishes, which returns to
 * whichever screen opened the preview.
 */
package com.dalbetec.travel.pessenger.EmployeeActivities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dalbetec.travel.pessenger.R;
import com.squareup.picasso.Picasso;

public class ViewImage extends AppCompatActivity {
    ImageView ImagePreview;
    String imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        ImagePreview=findViewById(R.id.image_preview);
        Toolbar toolbar=findViewById(R.id.toolbar_ImageView);
        toolbar.setTitle(R.string.app_name);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            imageUri=bundle.getString("imageUri");}
        // imageUri stays null when the activity is started without extras.
        Picasso.get()
                .load(imageUri)
                .placeholder(R.drawable.dummy_image)
                .into(ImagePreview);
    }
}
