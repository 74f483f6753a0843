package com.beldario.appid1427.map_module.contact_page;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.b.a.a.ak;
import com.beldario.appid1427.map_module.MapActivity;

class ContactPageFragment$7
  implements View.OnClickListener
{
  final ContactPageFragment fragment;

  ContactPageFragment$7(ContactPageFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(View view)
  {
    this.fragment.tracker.a(ak.a("contact page", "routing", "show on map press", null).a());
    // position must be a valid index into activity.markers. The log line and all three extras read
    // that same marker.
    Log.d("ContactPageFragment", "user_point= " + (String)this.fragment.activity.markers[this.fragment.position].attributes.get("user_point"));
    Intent intent = new Intent(this.fragment.activity, MapActivity.class);
    intent.putExtra("server_id", this.fragment.activity.markers[this.fragment.position].attributes.get("server_id"));
    intent.putExtra("url", this.fragment.activity.markers[this.fragment.position].attributes.get("map_id"));
    intent.putExtra("user_point", this.fragment.activity.markers[this.fragment.position].attributes.get("user_point"));
    int offlineMapAccess = this.fragment.preferencesManager.loadIntPreferences("offline_map_access");
    String isOfflineMapPaid = this.fragment.preferencesManager.loadStringPreferences("is_offline_map_paid");
    // Use the offline map when access was granted or it is free
    String mapTrigger;
    // The flag must equal exactly "0". For example, access 0 with flag "1" gives online_map, and
    // access 1 gives offline_map whatever the flag.
    if ((offlineMapAccess == 1) || (isOfflineMapPaid.equals("0")))
      mapTrigger = "offline_map";
    else
      mapTrigger = "online_map";
    intent.putExtra("map_trigger", mapTrigger);
    intent.putExtra("is_need_map_center", true);
    intent.setFlags(1048576);
    this.fragment.startActivity(intent);
  }
}
