/*
 * Entry screen whose button opens the system picker for any image type. A successful pick forwards
 * the chosen URI, as a string in the "image_Uri" extra, to BrineNo_CropView.
 */
package com.brineno.photoeditor.movie3deffects;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class BrineNo_StartActivity extends AppCompatActivity {
    /**
     * Request code that onActivityResult matches to tell this pick apart from other results.
     */
    static final int pickRequestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brineno_activity_start);
        findViewById(R.id.pick_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_PICK);
                pick.setType("image/*");
                startActivityForResult(pick, pickRequestCode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled pick, or a result without data, starts nothing, so the user stays on this
        // screen.
        if (requestCode == pickRequestCode && resultCode == RESULT_OK && intent != null && intent.getData() != null) {
            Intent crop = new Intent(this, BrineNo_CropView.class);
            crop.putExtra("image_Uri", intent.getData().toString());
            startActivity(crop);
        }
    }
}
