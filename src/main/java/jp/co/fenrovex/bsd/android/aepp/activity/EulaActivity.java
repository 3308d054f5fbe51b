/*
 * Gatekeeper activity for shared content. On creation it reads an accepted flag from the eula
 * preferences and either shows the licence text with accept and refuse buttons or goes straight to
 * the launching intent. Send and view intents collect one or more content URIs into sharedUris and
 * hand them to a background ImageUriLoader behind a cancellable progress dialog. Any other action
 * opens SplashActivity and closes this one.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import jp.co.fenrovex.bsd.android.aepp.common.AppLog;
import jp.co.fenrovex.bsd.android.aepp.common.DialogHelper;
import jp.co.fenrovex.bsd.android.aepp.common.FullscreenHelper;
import jp.co.fenrovex.bsd.android.aepp.common.MediaFileUtils;

public class EulaActivity extends Activity {
    ArrayList sharedUris = null;

    Intent printIntent;

    ArrayList loadedUris = new ArrayList();

    AlertDialog progressDialog = null;

    boolean cancelled = false;

    Handler handler = new Handler();
    
    private void processSharedFiles() {
        
        String message = getString(R.string.n24_3_msg_processing);
        progressDialog = DialogHelper.createProgressDialog(this, message, true);
        progressDialog.setOnCancelListener(new EulaCancelListener(this));
        progressDialog.show();
        // The loader runs on its own thread so the progress dialog can be shown and cancelled
        // while it works.
        new Thread(new ImageUriLoader(this)).start();
        
    }

    private void showEula() {
        FullscreenHelper.enterFullscreen(this);
        setContentView(R.layout.eula);

        Button btn_accept = (Button) findViewById(R.id.eula_btn_accept);
        btn_accept.setOnClickListener(new EulaAcceptListener(this));

        Button btn_refuse = (Button) findViewById(R.id.eula_btn_refuse);
        btn_refuse.setOnClickListener(new EulaDeclineListener((this)));

        TextView eulaTextView = (TextView) findViewById(R.id.text_eula);

        StringBuilder eula = readEulaText();
        // Without licence text the user can neither accept nor refuse, so both buttons are
        // disabled and the text view is left as the layout defines it.
        if (eula == null) {
            btn_accept.setEnabled(false);
            btn_refuse.setEnabled(false);
        } else {
            eulaTextView.setText(eula);
        }

    }

    final void handleIncomingIntent() {
        sharedUris = null;

        setContentView(R.layout.black_screen);

        Intent intent = getIntent();
        String action = intent.getAction();

        // Passes one day in milliseconds: 24*60*60*1000 = 86,400,000.
        MediaFileUtils.cleanTempFiles(Long.valueOf(24*60*60*1000));
        
        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_VIEW.equals(action)) {
            sharedUris = new ArrayList();
            sharedUris.clear();
            // A view intent usually carries its URI in getData rather than EXTRA_STREAM, hence the
            // fallback; if both are absent, null is added as the only entry.
            Uri uri = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri == null) {
                uri = intent.getData();
            }
            sharedUris.add(uri);
            processSharedFiles(); 
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            sharedUris = new ArrayList();
            // The list comes straight from the extra, replacing the empty list made on the line
            // above.
            sharedUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            processSharedFiles(); 
        } else {
            Intent launchIntent = new Intent(this, SplashActivity.class);
            startActivity(launchIntent);
            finish();
        }
        
    }

    private StringBuilder readEulaText() 
    {
        BufferedReader reader = null;
        String str;

        StringBuilder text = null;

        String aName = getString(R.string.eula_filename);

        StringBuilder builder = new StringBuilder();

        try {
            // The file name comes from a string resource and is looked up as a raw resource. An
            // unknown name yields id 0, openRawResource then throws, and the method returns null.
            int id = getResources().getIdentifier(aName, "raw",
                getPackageName());
            InputStream stream = null;
            stream = getResources().openRawResource(id);

            reader = new BufferedReader(new InputStreamReader(stream));
            for (;;) {
                str = reader.readLine();

                if (str == null) {
                    break;
                }
                // readLine drops line endings, so each line gets a newline back; three more are
                // appended after the last line.
                builder.append(str);
                builder.append('\n');
            }

            builder.append("\n\n\n");
            text = builder;
        } catch (Exception e) {
            AppLog.log(e.toString());
        }

        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                AppLog.log(e.toString());
            }
        }

        return text;
    }

    private boolean isEulaAccepted() {
        // Mode 0 is MODE_PRIVATE; a missing key reads as false, so the licence shows on first run.
        SharedPreferences prefs = getSharedPreferences("eula", 0);
        return prefs.getBoolean("eula.accepted", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isEulaAccepted()) {
            handleIncomingIntent();
        } else {
            showEula();
        }
    }
}
