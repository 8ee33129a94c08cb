/*
 * Shows one image full screen with an up button and an optional title. startActivity packs the
 * URL, local path, file name and title into the intent. onCreate loads the local file when
 * external storage is readable and the file exists. Otherwise it downloads the URL into a
 * MyImageTarget that is given the same path and name.
 */
package br.com.galvonia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

public class ImageActivity extends AppCompatActivity{

    private ImageView imageView;
    private ImageManager imageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imageManager = ((App) getApplication()).getImageManager();
        imageView = findViewById(R.id.iv_image);
        Intent intent = getIntent();

        // All three extras must be present; without them the image view stays empty, and only the
        // title step below still runs.
        if( intent.hasExtra("image") && intent.hasExtra("imgPath") && intent.hasExtra("imgName") ) {

            String imgPath = intent.getStringExtra("imgPath");
            String imgName = intent.getStringExtra("imgName");

            File file=new File(imgPath, imgName);

            // The local copy is used only if storage is readable and the file exists; otherwise
            // the image falls back to the network URL.
            if(Utils.isExternalStorageReadable() && file.exists()) {
                Picasso.with(this)
                        .load ( file )
                        .placeholder(R.drawable.ic_image)
                        .fit()
                        .centerInside()
                        .into(imageView);
            } else {

                String imageUrl = intent.getStringExtra("image");

                MyImageTarget target = new MyImageTarget(imgPath, imgName, imageView, ImageView.ScaleType.CENTER_INSIDE);
                // Picasso keeps only a weak reference to a Target. Storing it as the view's tag
                // keeps it alive until the download finishes.
                imageView.setTag( target );

                Picasso.with(this)
                        .load ( imageUrl )
                        .placeholder(R.drawable.ic_image)
                        .error(R.drawable.ic_image)
                        .into(target);
            }
        }

        if( intent.hasExtra("title") ) {
            getSupportActionBar().setTitle( intent.getStringExtra("title") );
        }

    }

    /**
     * Always puts all four extras, so an activity started this way passes the hasExtra checks in
     * onCreate.
     */
    public static void startActivity(Context context, String imgPath, String imgName, String imageUrl, String title) {

        Intent intent = new Intent(context, ImageActivity.class);
        intent
        .putExtra("image", imageUrl)
        .putExtra("imgPath", imgPath)
        .putExtra("imgName", imgName)
        .putExtra("title", title);

        context.startActivity(intent);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Makes the toolbar's up arrow act the same as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
