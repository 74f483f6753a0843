package com.beldario.appid1427.map_module.contact_page;

import android.content.Intent;
import android.view.View;

import com.beldario.appid1427.map_module.MapGalleryActivity;

class ContactPageFragment$11
  implements View.OnClickListener
{
  final ContactPageFragment fragment;

  ContactPageFragment$11(ContactPageFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(View view)
  {
    // Extras are matched by key name, so renaming any of these four keys requires the same change
    // wherever MapGalleryActivity reads them.
    Intent intent = new Intent(this.fragment.activity, MapGalleryActivity.class);
    intent.putExtra("pics_urls", this.fragment.pictureUrls);
    intent.putExtra("pics_authors", this.fragment.authors);
    intent.putExtra("pics_names", this.fragment.picLinks);
    intent.putExtra("pics_licenses", this.fragment.pictureLicenses);
    this.fragment.activity.startActivity(intent);
  }
}
