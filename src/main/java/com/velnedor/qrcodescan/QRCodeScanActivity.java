package com.velnedor.qrcodescan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velnedor.aclassonemobile.R;

/**
 * Reads a course or class code and returns it to the caller as the scan result: RESULT_OK with the
 * text in the extra "scan_result". The caller's hint for the code field comes in the extra
 * "resultInputCodeHint". The camera scan is a device function; the manual entry field is the way
 * a code is given here. Back returns RESULT_CANCELED.
 */
public class QRCodeScanActivity extends Activity {

    public static final String EXTRA_RESULT_INPUT_CODE_HINT = "resultInputCodeHint";
    public static final String EXTRA_SCAN_RESULT = "scan_result";

    private EditText codeEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_scan);

        codeEditText = (EditText) findViewById(R.id.qrcode_scan_code_edit_text);
        String hint = getIntent().getStringExtra(EXTRA_RESULT_INPUT_CODE_HINT);
        if (hint != null) {
            codeEditText.setHint(hint);
        }

        Button okButton = (Button) findViewById(R.id.qrcode_scan_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnResult(codeEditText.getText().toString().trim());
            }
        });
    }

    private void returnResult(String code) {
        Intent data = new Intent();
        data.putExtra(EXTRA_SCAN_RESULT, code);
        setResult(RESULT_OK, data);
        finish();
    }
}
