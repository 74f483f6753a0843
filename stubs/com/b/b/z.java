// Stands in for Picasso (obfuscated name) and its RequestCreator; hands on to picasso 2.5.2.
package com.b.b;

import android.content.Context;
import android.widget.ImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class z {
    private final Picasso picasso;

    private z(Picasso picasso) { this.picasso = picasso; }

    public static z a(Context context) { return new z(Picasso.with(context)); }

    public Creator a(String path) { return new Creator(picasso.load(path)); }
    public Creator a(int resourceId) { return new Creator(picasso.load(resourceId)); }

    /** Picasso's RequestCreator (unnamed in the code). */
    public static class Creator {
        private final RequestCreator creator;
        Creator(RequestCreator creator) { this.creator = creator; }
        public Creator a(int placeholderResId) { creator.placeholder(placeholderResId); return this; }
        public Creator b(int errorResId) { creator.error(errorResId); return this; }
        public Creator c() { creator.fit(); return this; }
        public Creator a() { creator.centerCrop(); return this; }
        public void a(ImageView target) { creator.into(target); }
    }
}
