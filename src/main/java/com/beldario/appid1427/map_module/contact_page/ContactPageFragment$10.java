package com.beldario.appid1427.map_module.contact_page;

import android.view.View;

class ContactPageFragment$10
  implements View.OnClickListener
{
  final ContactPageFragment fragment;

  ContactPageFragment$10(ContactPageFragment fragment)
  {
    this.fragment = fragment;
  }

  /**
   * Opens the same add-photo dialog as the ContactPageFragment$9 listener.
   */
  public void onClick(View view)
  {
    this.fragment.showAddPhotoDialog();
  }
}
