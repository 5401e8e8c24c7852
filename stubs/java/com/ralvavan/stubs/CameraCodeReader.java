package com.ralvavan.stubs;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * STAND-IN for the camera and its code reader, a device that can't be had here: the code the
 * camera would read is typed in, and "Scan" hands it on as read.
 */
public class CameraCodeReader extends LinearLayout
{
    public interface Listener
    {
        void onCodeRead(String code);
    }
    
    public CameraCodeReader(Context context, final Listener listener)
    {
        super(context);
        setOrientation(VERTICAL);
        TextView label = new TextView(context);
        label.setText("Camera stand-in: type the code the camera would read");
        addView(label);
        final EditText code = new EditText(context);
        addView(code);
        Button scan = new Button(context);
        scan.setText("Scan");
        scan.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onCodeRead(code.getText().toString().trim());
            }
        });
        addView(scan);
    }
}
