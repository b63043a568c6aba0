/*
 * Opens a report address, passed as the report_url extra, in a WebView with JavaScript and zoom
 * turned on. onCreate requests the window progress feature, reads the extra, then lets setIds
 * configure the view and start loading. Addresses whose extension matches the pdf string resource
 * go through an embedded online document viewer; all others load directly at a reduced scale. A
 * missing address closes the screen at once, and the header arrow leaves through the normal back
 * handling.
 */
package com.niit.parentapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.niit.parentapp.R;

/**
 * Shows a report in a web view.
 */

public class ShowReportActivity extends AppCompatActivity implements View.OnClickListener {
    private Context context;
    private String reportUrl;
    private ProgressDialog pd;
    private ImageView ivLeft;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // Window features must be requested before setContentView adds content, which is why
            // this call comes first.
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            setContentView(R.layout.activity_show_report);

            if (getResources().getBoolean(R.bool.portrait_only)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            context=this;
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
            // Without the extra, reportUrl stays null; setIds then throws on it inside its try
            // block, and its finally block closes the screen.
            if(getIntent()!=null&&getIntent().getStringExtra("report_url")!=null){

                reportUrl=getIntent().getStringExtra("report_url");

            }
            setIds();
            setListener();

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    private void setListener(){

        ivLeft.setOnClickListener(this);

    }

    private void setIds(){
        WebView webView = (WebView) findViewById(R.id.webView);
        ivLeft=(ImageView)findViewById(R.id.ivLeft);
        TextView tvHeader = (TextView) findViewById(R.id.tvHeader);

        tvHeader.setText(R.string.report);

        webView.getSettings().setJavaScriptEnabled(true);
        // Zoom In
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

        try{
            // The dialog is shown before loading and dismissed right after loadUrl returns, since
            // loadUrl only starts the page load and does not wait for it.
            pd=new ProgressDialog(context);
            pd.setMessage(getString(R.string.wait_loading));
            pd.show();
        }catch(Exception e){
            e.printStackTrace();
        }

        try{
            // Takes the text after the last dot: for an address ending in term1.PDF the extension
            // is PDF, compared without regard to case; with no dot, lastIndexOf gives -1, so the
            // whole address becomes the extension and the direct branch is used.
            String extension = reportUrl.substring(reportUrl.lastIndexOf('.') + 1);

            if(extension.equalsIgnoreCase(getString(R.string.pdf))){

                webView.loadUrl("http://drive.google.com/viewerng/viewer?embedded=true&url=" + reportUrl);
            }else{
                webView.loadUrl(reportUrl);
                // setInitialScale takes a percentage, so non-PDF pages open at 33 percent of their
                // size and can be zoomed in with the built-in controls.
                webView.setInitialScale(33);
            }
            pd.dismiss();

        }catch(Exception e){
            e.printStackTrace();
        }
        finally {
            // Closes at once only when there is no report address to show.
            if (reportUrl == null) finish();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.ivLeft:
                onBackPressed();
                break;
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);

            if (!pd.isShowing()) {
                pd.show();
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            System.out.println(getString(R.string.on_finish));
            if (pd.isShowing()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 4000);
            }
        }
    }
}
