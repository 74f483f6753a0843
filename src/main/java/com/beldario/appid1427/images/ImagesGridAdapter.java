/*
 * Grid adapter over parallel picture arrays: urls sets the item count and each cell's image, while
 * authors, names and licenses are only passed on when a cell is tapped. getView recycles
 * SquareImageView cells and loads each URL with Picasso. On a tap it opens MapGalleryActivity with
 * all four arrays and the tapped index.
 */
package com.beldario.appid1427.images;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.beldario.appid1427.R;
import com.beldario.appid1427.map_module.MapGalleryActivity;

final class ImagesGridAdapter extends BaseAdapter {

    final Context context;
    String[] urls = null;
    String[] authors = null;
    String[] names = null;
    String[] licenses = null;


    public ImagesGridAdapter(Context context, String[] urls, String[] authors, String[] names, String[] licenses){
        this.context = context;
        this.urls = urls;
        this.authors = authors;
        this.names = names;
        this.licenses = licenses;

    }

    public String getUrl(int position){
        return urls[position];
    }

    @Override
    public int getCount() {
        return urls.length;
    }

    @Override
    public Object getItem(int position) {
        return getUrl(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled views are always SquareImageView because this adapter creates no other kind, so
        // the cast holds; the scale type is set only on new cells because it survives reuse.
        SquareImageView imageView = (SquareImageView) convertView;
        if (imageView == null) {
            imageView = new SquareImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        String url = getUrl(position);

        // fit() sizes the decode to the cell's measured size; the placeholder and error images are
        // the same drawable, so a failed load looks like one still pending.
        Picasso.with(context)
                .load(url)
                .fit()
                .placeholder(R.drawable.ic_noimage_small)
                .error(R.drawable.ic_noimage_small)
                .centerCrop()
                .into(imageView);

        // The listener is replaced on every bind, so a recycled cell opens the position it now
        // shows.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing when authors is null or empty, so grids without attribution data
                // are view-only.
                if (authors!=null && authors.length>0){
                    Intent intent = new Intent(context, MapGalleryActivity.class);

                    intent.putExtra("pics_urls", urls);
                    intent.putExtra("pics_authors", authors);
                    intent.putExtra("pics_names", names);
                    intent.putExtra("pics_licenses" , licenses);
                    intent.putExtra("pic_position", position);
                    context.startActivity(intent);
                }
            }
        });


        return imageView;
    }
}
