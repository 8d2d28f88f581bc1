/*
 * Builds the account page. When a user is logged in it shows name, phone and email; otherwise it
 * hides the profile block. One click handler sends each row by view id to an activity, a call, or
 * logout. Orders, subscriptions and the zoom entry need a login; without one they put a message in
 * a shared error view instead. Login state is read only while the view is created, so the page
 * shows the state as it was at that time.
 */
package com.dorrino.college.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrino.college.R;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.model.LoadRemote;

public class MyAccountFragment extends Fragment implements View.OnClickListener {
    /**
     * All views are found in onCreateView; loginParent is set only when a user is logged in.
     */
    private TextView loginErrorTV, userNameTV, emailTv, phoneTv, loginTV, logoutTV, registerTV;
    private View ordersTv, zoomsTv, helpTv, subscriptionsTV, callSupportTV, aboutTV, loginParent;
    private UserLocalStore userLocalStore;
    private Activity context;

    public MyAccountFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        context = getActivity();
        // The store is created again for each new view, so login state is re-read each time the
        // view is rebuilt.
        userLocalStore = new UserLocalStore(context);
        View view = inflater.inflate(R.layout.fragment_my_account, container, false);
        userNameTV = view.findViewById(R.id.username);
        phoneTv = view.findViewById(R.id.phone_number);
        emailTv = view.findViewById(R.id.email);

        // Logged in: the not-logged-in block is hidden, the logout block shown, and the profile
        // filled in.
        if (userLocalStore.isUserLoggedIn()) {
            view.findViewById(R.id.not_login_parent).setVisibility(View.GONE);
            view.findViewById(R.id.logout_parent).setVisibility(View.VISIBLE);
            userNameTV.setText(userLocalStore.getLoggedInUser().getName());
            // The country code and number are joined with no separator, so a code of "+1" and
            // number "5550100" show as "+15550100".
            phoneTv.setText(userLocalStore.getLoggedInUser().getCountryCode() + userLocalStore.getLoggedInUser().getPhone());
            emailTv.setText(userLocalStore.getLoggedInUser().getEmail());
            loginParent = view.findViewById(R.id.login_parent);
            // Only this branch gives the profile block a click listener, so the login_parent case
            // in onClick can only be reached when logged in.
            loginParent.setOnClickListener(this);
        } else {
            // Logged out: only the profile block is hidden; the layout's defaults decide the other
            // blocks.
            view.findViewById(R.id.login_parent).setVisibility(View.GONE);
        }
        // These listeners are set whatever the login state; which rows can be seen depends on the
        // parent blocks.
        loginTV = view.findViewById(R.id.login);
        loginTV.setOnClickListener(this);

        logoutTV = view.findViewById(R.id.logout);
        logoutTV.setOnClickListener(this);

        aboutTV = view.findViewById(R.id.about_us);
        aboutTV.setOnClickListener(this);

        subscriptionsTV = view.findViewById(R.id.my_subscriptions);
        subscriptionsTV.setOnClickListener(this);

        helpTv = view.findViewById(R.id.help);
        helpTv.setOnClickListener(this);

        callSupportTV = view.findViewById(R.id.call_support);
        callSupportTV.setOnClickListener(this);
        loginErrorTV = view.findViewById(R.id.login_error);

        registerTV = view.findViewById(R.id.register);
        registerTV.setOnClickListener(this);

        ordersTv = view.findViewById(R.id.my_orders);
        ordersTv.setOnClickListener(this);

        zoomsTv = view.findViewById(R.id.my_zoom);
        zoomsTv.setOnClickListener(this);
        return view;

    }

    /**
     * Dispatches on the clicked view's id; ids with no case are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_us:
                UserFunctions.startAboutActivity(context);
                break;
            case R.id.call_support:
                UserFunctions.makeCall(context,"+10000000000");
                break;
            case R.id.help:
                UserFunctions.startHelpActivity(context);
                break;

            case R.id.register:
                UserFunctions.startRegisterActivity(context);
                break;
            case R.id.login:
                UserFunctions.startLoginActivity(context);

                break;
            case R.id.logout:
                // The error view is passed so the logout call can report there.
                new LoadRemote(context).logout(userLocalStore, loginErrorTV);

                break;
            case R.id.my_orders:
                // With no logged-in user, the shared error view shows the orders message instead
                // of opening the screen; the next two gated rows reuse the same view.
                if (userLocalStore.isUserLoggedIn()) {
                    UserFunctions.startOrdersActivity(context);
                } else {
                    loginErrorTV.setText(getResources().getString(R.string.orders_login_error));
                    loginErrorTV.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.my_subscriptions:
                if (userLocalStore.isUserLoggedIn()) {
                    UserFunctions.startSubscriptionsActivity(context);
                } else {
                    loginErrorTV.setText(getResources().getString(R.string.subscriptions_login_error));
                    loginErrorTV.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.login_parent:
                UserFunctions.startMyProfileActivity(context);

                break;
            case R.id.my_zoom:
                if (userLocalStore.isUserLoggedIn()) {
                    UserFunctions.startZoomsActivity(context);
                } else {
                    loginErrorTV.setText(getResources().getString(R.string.zoom_login_error));
                    loginErrorTV.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
