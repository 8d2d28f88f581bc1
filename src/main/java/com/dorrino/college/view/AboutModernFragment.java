package com.dorrino.college.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrino.college.R;

import java.util.Calendar;

public class AboutModernFragment extends Fragment {
    private TextView copyrightTv;

    public AboutModernFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        copyrightTv = rootView.findViewById(R.id.policy_text);
        // The current year comes from Calendar at inflation time, so the range only grows when the
        // view is rebuilt. The period is added whether or not a range was appended.
        String text = "Copyright "+ getResources().getString(R.string.copy_right_symbol) + " 2018";
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.YEAR) > 2018) {
            text += "-" + now.get(Calendar.YEAR);
        }
        text += ".";

        copyrightTv.setText(text);

        return rootView;
    }


}
