/*
 * Crash screen that shows the app name and writes any stack trace from the ExceptionHandler_TRACE
 * extra to the log, line by line, under the AppCrash tag. The feedback button is labeled from
 * connectivity at creation: it either opens ReportBugDialog or closes the screen. The reset button
 * starts the app's launch activity and finishes, and the close icon just finishes.
 */
package br.com.mibevel.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.mibevel.base.dialog.ReportBugDialog;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.service.singleton.StoreTheme;

public class HelpActivity extends AppCompatActivity {

    Button btn_feedback;
    Button btn_reset;
    ImageView btn_close;
    TextView tv_app_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StoreTheme.init(this);
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_crash);

        if (getIntent() != null && getIntent().hasExtra("ExceptionHandler_TRACE")) {
            String stackTrace = getIntent().getStringExtra("ExceptionHandler_TRACE");
            if (stackTrace != null) {
                // The pattern splits on CRLF, LF or CR, so each trace line gets its own log entry.
                String[] stackTraceList = stackTrace.split("\\r\\n|\\n|\\r");
                for (String line : stackTraceList) Log.e("AppCrash", line);
            }
        }

        btn_feedback = findViewById(R.id.btn_feedback);
        btn_reset = findViewById(R.id.btn_reset);
        tv_app_name = findViewById(R.id.tv_app_name);
        btn_close = findViewById(R.id.btn_close);

        //config dialog
        tv_app_name.setText(getString(R.string.app_name));
        if (Methods.isNetworkConnected(this))
            btn_feedback.setText(R.string.txt_send_feedback);
        else
            btn_feedback.setText(R.string.txt_close);

        btn_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked again on tap, because the label set in onCreate may no
                // longer match.
                if (Methods.isNetworkConnected(HelpActivity.this)) {
                    Dialog dlg = new ReportBugDialog(HelpActivity.this);
                    // Sets this activity as the owner of the report dialog.
                    dlg.setOwnerActivity(HelpActivity.this);
                    dlg.show();
                } else {
                    finish();
                }
            }
        });

        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mStartActivity = getPackageManager().getLaunchIntentForPackage(getPackageName());
                startActivity(mStartActivity);
                finish();
            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpActivity.this.finish();
            }
        });
    }

}
