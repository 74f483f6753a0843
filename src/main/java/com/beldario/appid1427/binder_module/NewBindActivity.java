package com.beldario.appid1427.binder_module;

/**
 * The apps list ("apps_relations"): BindActivity's request for the extra "url", whose result
 * (a JSON array of objects with "name" and "package") MyTaskGet hands to handleResult.
 */
public class NewBindActivity extends BindActivity {

	public void handleResult(Object result) {
		if (result == null || listView == null) {
			return;
		}
		adapter = new BinderListAdapter();
		adapter.context = this;
		adapter.items = (org.json.simple.JSONArray) result;
		listView.setAdapter(adapter);
	}
}
