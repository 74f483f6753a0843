package com.beldario.appid1427.map_module.contact_page;

import android.content.DialogInterface;
import android.content.Intent;

import com.google.b.a.a.ak;

class ContactPageFragment$2
  implements DialogInterface.OnClickListener
{
  final ContactPageFragment fragment;

  ContactPageFragment$2(ContactPageFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    this.fragment.tracker.a(ak.a("contact page", "photo", "add photo press", null).a());
    // Remember which place the picked picture belongs to
    this.fragment.activity.pendingBitmapMarkerId = this.fragment.serverId;
    Intent intent = new Intent();
    intent.setType("image/*");
    intent.setAction("android.intent.action.GET_CONTENT");
    Intent chooser = Intent.createChooser(intent, "Select Picture");
    // Started on the activity, not the fragment, so the result with request code 799 reaches the
    // activity, where pendingBitmapMarkerId was stored.
    this.fragment.activity.startActivityForResult(chooser, 799);
  }
}
