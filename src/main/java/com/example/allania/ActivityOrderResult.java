/*
 * Shows the outcome of a placed order from four string extras, which ActivityOrderReview fills
 * from the server reply and its own stored values. Both the close button and the Back key return
 * to ActivityMain instead of to the review screen.
 */
package com.example.allania;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.allania.R;

public class ActivityOrderResult extends AppCompatActivity
{
    TextView txtOrderResultReference;
    TextView txtOrderResultID;
    TextView txtOrderResultDate;
    TextView txtOrderResultName;
    TextView txtOrderResultTotal;
    LinearLayout btnOrderResultClose;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_result);

        txtOrderResultReference = findViewById(R.id.txtOrderResultReference);
        txtOrderResultID = findViewById(R.id.txtOrderResultID);
        txtOrderResultDate = findViewById(R.id.txtOrderResultDate);
        txtOrderResultName = findViewById(R.id.txtOrderResultName);
        txtOrderResultTotal = findViewById(R.id.txtOrderResultTotal);
        btnOrderResultClose = findViewById(R.id.btnOrderResultClose);

        // Each extra key must match the name ActivityOrderReview puts on its intent. For example,
        // "orderTotal" carries the already formatted total string and not a number.
        Intent getData = getIntent();
        txtOrderResultReference.setText(getData.getStringExtra("orderReference"));
        txtOrderResultDate.setText(getData.getStringExtra("orderDate"));
        txtOrderResultName.setText(getData.getStringExtra("orderName"));
        txtOrderResultTotal.setText(getData.getStringExtra("orderTotal"));

        btnOrderResultClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
                // FLAG_ACTIVITY_CLEAR_TOP finishes the activities stacked above an existing
                // ActivityMain, such as this screen and the review screen, so the finished order
                // can't be reopened by going back.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is not called, so Back does not simply pop this screen. It takes the
        // same route home as the close button.
        Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
