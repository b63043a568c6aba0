/*
 * Startup screen that checks for a newer store version and then routes the user on by a saved
 * preference. onCreate reads the installed versionName and, when online, runs versionChecker,
 * whose result either opens the update dialog or calls openNextFlow; when offline it goes straight
 * to openNextFlow. openNextFlow waits three seconds and opens the add-school, login or menu screen
 * according to the Where preference, finishing this one. The dialog's Not Now button resumes the
 * same flow, and onDestroy cancels the version check.
 */
package com.niit.parentapp.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.niit.parentapp.R;
import com.niit.parentapp.database.DbHelper;
import com.niit.parentapp.menudrawer.MenuActivity;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.utils.VersionChecker;
import com.niit.parentapp.webApi.WebRequest;

import pl.droidsonroids.gif.GifImageView;

/*
 * Splash screen is a startup activity.
*/

public class SplashActivity extends AppCompatActivity{
    private String TAG = SplashActivity.class.getSimpleName();
    private Context context;
    private Intent intent;
    private GifImageView gifFile;
    private Dialog mDialog;
    private String version;
    private PackageInfo pInfo;
    private String latestVersion;
    // Reads the store page off the main thread; its answer shows the update prompt or goes on.
    private VersionChecker versionChecker = new VersionChecker() {
        @Override
        protected void onPostExecute(String result) {
            // Any difference between the two version strings prompts for an update, not only a
            // higher store version: installed 1.2 against store 1.3 or 1.1 both open the dialog,
            // while a null result continues the normal flow.
            latestVersion = result;
            if(latestVersion != null) {
                if (!version.equals(latestVersion)) {
                    updateAppOnPlayStore(latestVersion);
                } else
                    openNextFlow();
            } else
                openNextFlow();
        }
    };
    FirebaseAnalytics firebaseAnalytics;
    FirebaseCrashlytics crashlytics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebaseAnalytics = firebaseAnalytics.getInstance(this);
        crashlytics = crashlytics.getInstance();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        DbHelper dbHelper=new DbHelper(SplashActivity.this);
        SQLiteDatabase db=dbHelper.getReadableDatabase();

        context=this;

        String status=getString(R.string.transaction_success);
        System.out.println(" status >>>>>>>>>>>"+status);
        int b = 50;
        System.out.println("b value :" + b);




        try {
            // versionName is read once here and later compared as plain text with the store
            // result.
            pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // When offline, the toast is shown and openNextFlow still runs, where its own network
        // check decides whether any screen opens.
        if (CommonUtils.isOnline(context))
            versionChecker.execute();
        else {
            CommonUtils.showToast(context, getString(R.string.check_your_internet));
            openNextFlow();
        }
    }

    @Override
    public void onBackPressed() {
        // finishAffinity also closes the activities below this one in the same task, so pressing
        // back on the splash leaves the app.
        finish();
        finishAffinity();
    }

    private void openNextFlow() {
        mDialog = new Dialog(context);
        //To check the internet connectivity
        if (CommonUtils.isNetworkAvailable(context)) {
            Handler handler = new Handler();
            // After 3000 ms the Where preference picks the next screen. An empty value opens
            // AddSchoolActivity. The login_home and menu_home values first restore
            // WebRequest.BASE_URL from the base_URL preference, then open LoginActivity or
            // MenuActivity. Any other value opens nothing and leaves the splash in place.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (CommonUtils.getPreferences(context, "Where").equalsIgnoreCase("")) {
                        intent = new Intent(SplashActivity.this, AddSchoolActivity.class);
                        intent.putExtra("From", "splash");
                        startActivity(intent);
                        finish();
                    } else if (CommonUtils.getPreferences(context, "Where").equalsIgnoreCase(getString(R.string.login_home))) {
                        WebRequest.BASE_URL = CommonUtils.getPreferences(SplashActivity.this, "base_URL");
                        intent = new Intent(SplashActivity.this, LoginActivity.class);
                        intent.putExtra("From", "splash");
                        startActivity(intent);
                        finish();
                    }else if (CommonUtils.getPreferences(context, "Where").equalsIgnoreCase(getString(R.string.menu_home))) {
                        WebRequest.BASE_URL = CommonUtils.getPreferences(SplashActivity.this, "base_URL");
                        intent = new Intent(SplashActivity.this, MenuActivity.class);
                        intent.putExtra("From", "splash");
                        startActivity(intent);
                        finish();
                    }
                }
            }, 3000);
        } else {
            // Without a network no route is taken, so the splash stays on screen after the toast.
            CommonUtils.showToast(context, getString(R.string.check_your_internet));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Builds a dimmed, centred dialog that names the store version and offers to skip or update.
     */
    public void updateAppOnPlayStore(String latestVersion) {

        LayoutInflater inflater = LayoutInflater.from(context);
        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.dimAmount = 0.75f;
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow();
        mDialog.getWindow().setAttributes(lp);
        View view = inflater.inflate(R.layout.dialog_update_app, null);
        mDialog.setContentView(view);
        TextView tvStatus = (TextView) view.findViewById(R.id.tvStatus);
        tvStatus.setText("A new version " + latestVersion + " available of Quick School Parent.");
        TextView tvNotNow = (TextView) view.findViewById(R.id.tvNotNow);
        TextView tvUpdate = (TextView) view.findViewById(R.id.tvUpdate);

        // Not Now dismisses the dialog and resumes the same routing that runs when the versions
        // match.
        tvNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                openNextFlow();
            }
        });

        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = getPackageName();
                try {
                    // The market scheme opens the store app first; if no activity handles it,
                    // ActivityNotFoundException falls back to the web store page, and the dialog
                    // stays open behind it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        mDialog.show();
        // Set after show, so it replaces the earlier true: touching outside no longer closes the
        // dialog, though back still cancels it because cancelable stays true.
        mDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the version check to stop, allowing it to be interrupted, since its callback would
        // otherwise open a dialog or another screen from a destroyed activity.
        versionChecker.cancel(true);
    }
}
