/*
 * An activity that asks for one line of text. It shows a title, a hint and optional prefilled text
 * taken from its intent extras. On OK it returns the entered text, with the module extra echoed
 * back unchanged, as its result to the activity that started it for a result.
 */
package com.dorrino.college.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrino.college.R;

public class CustomEditDialog extends AppCompatActivity implements View.OnClickListener{

    private TextView titleTv,okTv,cancelTv;
    private EditText nameET;
    private String title;
    private String hint;
    private String data;
    private int module;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle b = getIntent().getExtras();
        // With no extras, title, hint and data stay null and module stays 0.
        if (b != null) {
            title = b.getString("title");
            hint = b.getString("hint");
            data = b.getString("data");
            module = b.getInt("module");
        }

        setContentView(R.layout.custom_search_dialogue);

        titleTv = findViewById(R.id.title);
        titleTv.setText(title);

        nameET = findViewById(R.id.contact_name);
        nameET.setHint(hint);

        // Prefills only non-empty data, so an empty string keeps the hint showing.
        if(data != null && data.length() > 0){
            nameET.setText(data);
        }

        okTv = findViewById(R.id.ok);
        okTv.setOnClickListener(this);

        cancelTv = findViewById(R.id.cancel);
        cancelTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Cancel and any other view finish without calling setResult, which leaves the activity's
        // default result, RESULT_CANCELED.
        switch(v.getId()){
            case R.id.ok:
                backFunction();
                break;
            case R.id.cancel:
                finish();
                break;
            default:
                finish();
        }
    }

    // Returns the entered text to the caller, or cancels if nothing was entered
    private void backFunction()
    {
        String dt = nameET.getText().toString();

        Intent i = new Intent();

        // Empty input returns RESULT_CANCELED with an intent that carries no data or module extra.
        if(dt.length() > 0) {
            i.putExtra("data", dt);
            i.putExtra("module",module);
            setResult(RESULT_OK, i);
        }else{
            setResult(RESULT_CANCELED, i);
        }
        finish();
    }

}
