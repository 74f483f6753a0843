/*
 * Feeds ContactPageActivity's pager with one ContactPageFragment per entry of pageItems, passing
 * each fragment its position as the "position" argument. Besides building pages, it writes the
 * activity's shared state: currentFragment in getItem, the fragments map and currentPosition in
 * instantiateItem. It also starts that page's more-info download every time a page is
 * instantiated.
 */
package com.beldario.appid1427.map_module.contact_page;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.beldario.appid1427.R;

class ContactPagerAdapter extends FragmentPagerAdapter {
    final ContactPageActivity activity;
    public ContactPagerAdapter(ContactPageActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }
    @Override
    public Fragment getItem(int i) {
        // currentFragment therefore follows the page created last, not the page on screen.
        activity.currentFragment = new ContactPageFragment();
        Bundle args = new Bundle();
        args.putInt("position", i);
        activity.currentFragment.setArguments(args);
        return activity.currentFragment;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
        // instantiateItem also runs for fragments the FragmentManager already holds. Each run
        // re-registers the page and fetches its more info again.
        activity.fragments.put(position, createdFragment);
        activity.currentPosition = position;
        activity.loadMoreInfo();
        return createdFragment;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed first, so a later setPageInfo for this position finds no fragment.
        activity.fragments.remove(position);
        super.destroyItem(container, position, object);
    }
    @Override
    public int getCount() {
        return activity.pageItems.length;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are numbered from 1: position 0 shows the contact_page_position string followed
        // by " 1".
        return activity.getString(R.string.contact_page_position) + " " + (position + 1);
    }
}
