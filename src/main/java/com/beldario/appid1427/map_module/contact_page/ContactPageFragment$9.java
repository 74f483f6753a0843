package com.beldario.appid1427.map_module.contact_page;

import android.view.View;

class ContactPageFragment$9
  implements View.OnClickListener
{
  final ContactPageFragment fragment;

  ContactPageFragment$9(ContactPageFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(View view)
  {
    // Opens the same add-photo dialog as the ContactPageFragment$10 listener.
    this.fragment.showAddPhotoDialog();
  }
}
