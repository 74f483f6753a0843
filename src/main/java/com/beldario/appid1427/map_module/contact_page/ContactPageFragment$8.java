package com.beldario.appid1427.map_module.contact_page;

import android.content.Intent;
import android.view.View;

import com.google.b.a.a.ak;

class ContactPageFragment$8
  implements View.OnClickListener
{
  final ContactPageFragment fragment;

  ContactPageFragment$8(ContactPageFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(View view)
  {
    this.fragment.tracker.a(ak.a("contact page", "share press", "share press", null).a());
    Intent intent = new Intent();
    intent.setAction("android.intent.action.SEND");
    // Name plus raw stored coordinate strings, e.g. "Cafe (55.75, 37.61)". No number formatting is
    // applied.
    intent.putExtra("android.intent.extra.TEXT", (String)this.fragment.activity.markers[this.fragment.position].attributes.get("name") + " (" + (String)this.fragment.activity.markers[this.fragment.position].attributes.get("latitude") + ", " + (String)this.fragment.activity.markers[this.fragment.position].attributes.get("longitude") + ")");
    intent.setType("text/plain");
    this.fragment.activity.startActivity(intent);
  }
}
