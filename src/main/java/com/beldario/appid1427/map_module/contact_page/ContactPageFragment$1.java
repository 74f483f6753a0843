package com.beldario.appid1427.map_module.contact_page;

import android.content.DialogInterface;

class ContactPageFragment$1
  implements DialogInterface.OnClickListener
{
  final ContactPageFragment fragment;

  ContactPageFragment$1(ContactPageFragment fragment)
  {
    this.fragment = fragment;
  }

  /**
   * Empty handler: this dialog button changes no fragment state.
   */
  public void onClick(DialogInterface dialog, int which)
  {
  }
}
