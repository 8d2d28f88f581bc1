/*
 * Shows a help screen with four tappable rows for Facebook, YouTube, email and the website. Every
 * row shares the single onClick handler, which sends the tap to a UserFunctions helper together
 * with the host activity captured when the view is built.
 */
package com.dorrino.college.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.dorrino.college.R;
import com.dorrino.college.common.UserFunctions;

public class HelpMoreFragment extends Fragment implements View.OnClickListener {

    private LinearLayout fb, youtube, email, website;

    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host activity is kept here so onClick can hand it to the UserFunctions helpers.
        activity = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_help, container, false);

        fb = rootView.findViewById(R.id.follow_fb);
        fb.setOnClickListener(this);

        youtube = rootView.findViewById(R.id.follow_youtube);
        youtube.setOnClickListener(this);

        email = rootView.findViewById(R.id.email);
        email.setOnClickListener(this);

        website = rootView.findViewById(R.id.website);
        website.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Each row is matched by its view id; any other id reaches default and does nothing.
        switch (v.getId()) {
            case R.id.follow_fb:
                UserFunctions.openFacebookPage(activity);
                break;

            case R.id.follow_youtube:
                UserFunctions.followYoutube(activity);
                break;

            case R.id.email:
                UserFunctions.sendEmail(activity);
                break;

            case R.id.website:
                UserFunctions.viewWebsite(activity);
                break;

            default:
                break;
        }
    }
}
