package com.beldario.appid1427.map_module.contact_page;

import android.content.ContentValues;
import android.view.View;

import com.google.b.a.a.ak;
import com.beldario.appid1427.database.MarkersTable;
import com.beldario.appid1427.helper.MyTaskPost;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

class ContactPageFragment$4
  implements View.OnClickListener
{
  final ContactPageFragment fragment;

  ContactPageFragment$4(ContactPageFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(View view)
  {
    // Only one vote per place
    if (this.fragment.ratedState == 0)
    {
      this.fragment.tracker.a(ak.a("contact page", "rating", "add good", null).a());
      // The vote is marked and persisted before any UI, database or network work, so repeat taps
      // are ignored even if a later step throws.
      this.fragment.ratedState = 1;
      // Key is per place. 1 stores a good vote here, and -1 a bad one in the other listener.
      this.fragment.preferencesManager.saveIntPreferences("contact_page_fragment_is_rated" + this.fragment.serverId, 1);
      // With markers loaded, the local count goes up by one, e.g. ratingPlus 4 is shown and stored
      // as 5. Otherwise the view shows 1.
      if (this.fragment.activity.markerCount > 0)
      {
        this.fragment.ratingGoodView.setText(String.valueOf(1 + this.fragment.ratingPlus));
        MarkersTable markersTable = new MarkersTable(this.fragment.activity, this.fragment.activity.mainDbFileName);
        ContentValues values = new ContentValues();
        values.put("ratingPlus", Integer.valueOf(1 + this.fragment.ratingPlus));
        markersTable.update(values, "server_id=?", new String[] { this.fragment.serverId });
        markersTable.closeDatabase();
        this.fragment.activity.setCategoriesAfterChanges();
      }
      else
      {
        this.fragment.ratingGoodView.setText("1");
      }
      // The server always receives add=1, whichever local branch ran.
      List params = new ArrayList();
      params.add(new BasicNameValuePair("type", "rating"));
      params.add(new BasicNameValuePair("add", "1"));
      params.add(new BasicNameValuePair("server_id", this.fragment.serverId));
      MyTaskPost task = new MyTaskPost(this.fragment.activity, "add_rating_to_object", params, null);
      String[] urls = new String[1];
      urls[0] = "http://mapserver.example/map/api/saveDataFromApp";
      task.execute(urls);
    }
  }
}
