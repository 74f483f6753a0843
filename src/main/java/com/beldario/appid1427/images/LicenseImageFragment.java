/*
 * One page of an image gallery: onCreateView reads the picture URL and its attribution strings
 * from the fragment arguments and hands them to a LicenseImageView inflated from gallery_fragment.
 */
package com.beldario.appid1427.images;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldario.appid1427.R;

public class LicenseImageFragment extends Fragment {

    LicenseImageView licenseImageView;

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                                         Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        String url = arguments.getString("pic_url");
        String author = arguments.getString("pic_author");
        // The "pic_name" argument is passed as the link text shown in the attribution dialog.
        String licenseLink = arguments.getString("pic_name");
        String license = arguments.getString("pic_license");

        View rootView = inflater.inflate(
                R.layout.gallery_fragment, container, false);

        licenseImageView = (LicenseImageView) rootView.findViewById(R.id.gallery_fragment_image);

        licenseImageView.setLicenseInfo(author, licenseLink, license);
        licenseImageView.setImageByUrl(url);
        // 3 selects FIT_CENTER in setImageScaleType, so the whole picture fits inside the view.
        licenseImageView.setImageScaleType(3);


        return rootView;
    }

}
