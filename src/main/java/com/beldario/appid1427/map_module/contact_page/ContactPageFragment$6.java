package com.beldario.appid1427.map_module.contact_page;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.b.a.a.ak;
import com.beldario.appid1427.map_module.AddReviewActivity;

class ContactPageFragment$6
  implements View.OnClickListener
{
  final ContactPageFragment fragment;

  ContactPageFragment$6(ContactPageFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(View view)
  {
    Log.d("ContactPageFragment", "Click A");
    this.fragment.tracker.a(ak.a("contact page", "review", "add review press", null).a());
    Log.d("ContactPageFragment", "Click B");
    Intent intent = new Intent(this.fragment.activity, AddReviewActivity.class);
    intent.putExtra("server_id", this.fragment.serverId);
    Log.d("ContactPageFragment", "Click C = " + this.fragment.serverId);
    // Started on the fragment, not the activity, so the result with request code 1846 comes back
    // to this fragment's onActivityResult.
    this.fragment.startActivityForResult(intent, 1846);
  }
}
