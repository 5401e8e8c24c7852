/*
 * Shows a camera code reader as its whole screen; when a code is read, it returns the parsed issue
 * id and location as the result and finishes.
 */
package com.ralvavan.dp.template.kiosk.component.scan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.stubs.CameraCodeReader;

/**
 * Reads an issue's code with the camera. A code is "issueId" or "issueId|encodedLocation"
 * (ReaderLocation.encode, e.g. "issue-1|readerLocation://0/0/2/0"); the result gives the issue
 * id and the decoded location (null without one).
 */
public class ScanActivity extends AppCompatActivity implements CameraCodeReader.Listener
{
    public static final String RESULT_EXTRA_ISSUEID = "RESULT_EXTRA_ISSUEID";
    public static final String RESULT_EXTRA_LOCATION = "RESULT_EXTRA_LOCATION";
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(new CameraCodeReader(this, this));
    }
    
    @Override
    public void onCodeRead(String code)
    {
        // Splits at the first '|' only: for "a|b|c" the id is "a" and "b|c" is passed to
        // ReaderLocation.decode. A code without '|' is used whole as the id.
        int divider = code.indexOf('|');
        Intent result = new Intent();
        result.putExtra(RESULT_EXTRA_ISSUEID, divider < 0 ? code : code.substring(0, divider));
        result.putExtra(RESULT_EXTRA_LOCATION, divider < 0 ? null : ReaderLocation.decode(code.substring(divider + 1)));
        // The result is always RESULT_OK once a code is read, and the location extra is null when
        // the code had no divider.
        setResult(RESULT_OK, result);
        finish();
    }
}
