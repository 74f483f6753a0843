// Stand-in for the support-library v4 Fragment. Its lifecycle is run by a platform
// android.app.Fragment (Host) that the platform FragmentManager attaches to the activity.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * Runs this fragment's lifecycle through a nested platform Host fragment that forwards its
 * callbacks and most getters, so it is added and removed by the platform FragmentManager rather
 * than by a support-library manager. getFragmentManager here wraps the host's manager in a new
 * object on each call, while the support library returns one manager.
 */
public class Fragment {
    /** The platform fragment that carries this one; public and static so the platform accepts it. */
    public static class Host extends android.app.Fragment {
        Fragment f;
        @Override public void onAttach(Activity a) { super.onAttach(a); f.onAttach(a); }
        @Override public View onCreateView(LayoutInflater i, ViewGroup c, Bundle s) { return f.onCreateView(i, c, s); }
        @Override public void onActivityCreated(Bundle s) { super.onActivityCreated(s); f.onActivityCreated(s); }
        @Override public void onStart() { super.onStart(); f.onStart(); }
        @Override public void onResume() { super.onResume(); f.onResume(); }
        @Override public void onPause() { super.onPause(); f.onPause(); }
        @Override public void onStop() { super.onStop(); f.onStop(); }
        @Override public void onSaveInstanceState(Bundle out) { super.onSaveInstanceState(out); f.onSaveInstanceState(out); }
        @Override public void onLowMemory() { super.onLowMemory(); f.onLowMemory(); }
        @Override public void onDestroyView() { super.onDestroyView(); f.onDestroyView(); }
        @Override public void onDestroy() { super.onDestroy(); f.onDestroy(); }
        @Override public void onDetach() { super.onDetach(); f.onDetach(); }
        @Override public void onCreateOptionsMenu(Menu m, MenuInflater i) { f.onCreateOptionsMenu(m, i); }
        @Override public boolean onOptionsItemSelected(MenuItem item) { return f.onOptionsItemSelected(item); }
    }

    final Host host = new Host();
    private Bundle mArguments;
    /** Kept non-final: callers clear it by reflection. */
    FragmentManager mChildFragmentManager;

    { host.f = this; }

    public Activity getActivity() { return host.getActivity(); }
    public Bundle getArguments() { return mArguments; }
    public void setArguments(Bundle args) { mArguments = args; }
    public Resources getResources() { return host.getResources(); }
    public String getString(int resId) { return host.getString(resId); }
    public boolean isVisible() { return host.isVisible(); }
    public void setHasOptionsMenu(boolean has) { host.setHasOptionsMenu(has); }
    public void setRetainInstance(boolean retain) { host.setRetainInstance(retain); }
    public void startActivity(Intent intent) { host.startActivity(intent); }
    public void startActivityForResult(Intent intent, int requestCode) { host.startActivityForResult(intent, requestCode); }

    /** The manager this fragment was added to, or null when it is not added. */
    public FragmentManager getFragmentManager() {
        android.app.FragmentManager fm = host.getFragmentManager();
        return fm == null ? null : new FragmentManager(fm);
    }

    public void onAttach(Activity activity) {}
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return null; }
    public void onActivityCreated(Bundle savedInstanceState) {}
    public void onStart() {}
    public void onResume() {}
    public void onPause() {}
    public void onStop() {}
    public void onSaveInstanceState(Bundle outState) {}
    public void onLowMemory() {}
    public void onDestroyView() {}
    public void onDestroy() {}
    public void onDetach() {}
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {}
    public boolean onOptionsItemSelected(MenuItem item) { return false; }
}
