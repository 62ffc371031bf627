/*
 * Shows the image whose URI string arrives in the "imageToShare-uri" extra. The share button hands
 * that same URI to a system chooser as a PNG send intent.
 */
package com.brineno.photoeditor.movie3deffects;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

public class BrineNo_SaveNShareActivity extends AppCompatActivity {
    /**
     * Kept in a field so the click listener sends the same URI that the preview shows.
     */
    Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brineno_activity_save_n_share);
        imageUri = Uri.parse(getIntent().getStringExtra("imageToShare-uri"));
        ((ImageView) findViewById(R.id.share_image)).setImageURI(imageUri);
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/png");
                // The image travels as a URI reference in EXTRA_STREAM, not as bytes inside the
                // intent.
                share.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(share, "Share image via"));
            }
        });
    }
}
