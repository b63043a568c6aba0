/*
 * Runs the app's main screen, made of a header bar, a fragment container and a side drawer whose
 * one attached item holds a recycler list of menu rows. onCreate looks up the views, builds the
 * drawer, attaches the item and shows HomeFragment. A tap on a list row is matched by its text,
 * and then either swaps the fragment in the container or opens another activity. Each onResume
 * calls the student-profile API and compares the password it returns with the saved one; a
 * mismatch, a blank value, an empty body or a failed call shows a dialog whose only button runs
 * callLogout. callLogout posts a logout request built from the stored login response and, when the
 * reply has a body, restarts at LoginActivity.
 */
package com.niit.parentapp.menudrawer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.activity.AboutUsActivity;
import com.niit.parentapp.activity.AddMoreSchoolActivity;
import com.niit.parentapp.activity.ContactUsActivity;
import com.niit.parentapp.activity.CovidActivity;
import com.niit.parentapp.activity.FeedbackActivity;
import com.niit.parentapp.activity.LoginActivity;
import com.niit.parentapp.activity.NotificationActivity;
import com.niit.parentapp.activity.SwitchSessionActivity;
import com.niit.parentapp.eventmodel.NotificationEvent;
import com.niit.parentapp.fragment.HomeFragment;
import com.niit.parentapp.fragment.MoreFragment;
import com.niit.parentapp.fragment.MyProfileFragment;
import com.niit.parentapp.fragment.SiblingsFragment;
import com.niit.parentapp.fragment.StudentProfileFragment;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.utils.RecyclerItemClickListener;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import de.greenrobot.event.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MenuActivity extends AppCompatActivity implements View.OnClickListener {

    private String strLogout;
    private String data;
    private TextView tvHeader;
    private ResideMenu resideMenu;
    /**
     * Always this activity; it is kept in a field so the anonymous listeners and callbacks below
     * can pass it as a context.
     */
    private MenuActivity mContext;
    private ResideMenuItem itemHome;
    private ResideMenuItem itemProfile;
    private ResideMenuItem itemCalender;
    private ResideMenuItem itemAddSchool;
    private ResideMenuItem itemActivity;
    private ResideMenuItem itemPhoto;
    private ResideMenuItem itemExamination;
    private ResideMenuItem itemLibrary;
    private ResideMenuItem itemInfirmary;
    private ResideMenuItem itemDiscipline;
    private ResideMenuItem itemLogout;
    private ResideMenuItem itemCommunication;
    private ResideMenuItem itemSiblings;
    private ResideMenuItem itemMore;
    private ResideMenuItem itemUser;
    /**
     * The main_fragment frame. Every fragment swap in this class targets it, through
     * CommonUtils.setFragment or changeFragment.
     */
    private FrameLayout flContainer;
    private Intent intent;
    private Fragment fragment;
    private ImageView ivLeft, ivRight;
    private TextView tvNotificationCount;
    /**
     * True when the launching intent carries a siblingPic extra; it is recomputed on every
     * onCreate.
     */
    private boolean isSibling = false;
    private String studentID;
    private String dataTwo;
    /**
     * Starts true and is cleared by the first drawer row tap.
     */
    private boolean isClicked = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_drawer);
        // The portrait lock and the EventBus registration are both inside this branch, so
        // registration only happens when the portrait_only resource is true. A failed registration
        // is printed and ignored, and setup continues.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            try {
                EventBus.getDefault().register(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mContext = this;
        // The order matters. getId fills ivRight, tvHeader and flContainer, setUpDrawerItem
        // creates resideMenu, and setUpMenu creates itemUser, all before setListener uses ivRight,
        // itemUser and resideMenu together.
        getId();
        setUpDrawerItem();
        setUpMenu();
        setListener();
        // Records "menu" under the Where preference key, for whichever code reads it.
        CommonUtils.saveStringPreferences(mContext, "Where", "menu");
        if (getIntent().hasExtra("siblingPic")) {
            isSibling = true;
        } else {
            isSibling = false;
        }

        // No row can have been tapped before this point, so isClicked is still true here and
        // HomeFragment is always shown when the activity is created.
        if (isClicked) {
            CommonUtils.setFragment(new HomeFragment(), true, this, flContainer, getString(R.string.home_fragment));
        }
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(R.mipmap.notification);


        // Row taps in the drawer item's list are dispatched by the row's text, menuData at the
        // tapped position, rather than by the position itself. So the order of the rows can change
        // without touching this code, but the texts must equal one of the string resources below.
        itemUser.rvMenue.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                isClicked = false;
                // Matching ignores case and the first matching branch wins. For example, a row
                // text of "HOME" against a resource value of "Home" still selects this branch.
                if (itemUser.menuData.get(position).equalsIgnoreCase(getString(R.string.home_menu))) {//home
                    CommonUtils.setFragment(new HomeFragment(), true, MenuActivity.this, flContainer, getString(R.string.home_fragment));
                    tvHeader.setText(getString(R.string.home));
                    ivRight.setVisibility(View.VISIBLE);
                    ivRight.setImageResource(R.mipmap.notification);
                } else if (itemUser.menuData.get(position).equalsIgnoreCase(getString(R.string.my_profile_menu))) {//myprofile
                    tvHeader.setText(R.string.profile);
                    ivRight.setVisibility(View.INVISIBLE);
                    tvNotificationCount.setVisibility(View.INVISIBLE);
                    CommonUtils.setFragment(new MyProfileFragment(), false, MenuActivity.this, flContainer, "My_Profile_Fragment");
                } else if (itemUser.menuData.get(position).equalsIgnoreCase(getString(R.string.add_school_menu))) {//addschool
                    // Each activity branch uses the same pattern: CLEAR_TOP plus a From extra set
                    // to "menu", so the target screen can tell it was opened from the drawer.
                    Intent intent = new Intent(MenuActivity.this, AddMoreSchoolActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("From", "menu");
                    startActivity(intent);
                } else if (itemUser.menuData.get(position).equalsIgnoreCase(getString(R.string.about_school))) {//about us
                    Intent intent = new Intent(MenuActivity.this, AboutUsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("From", "menu");
                    startActivity(intent);
                } else if (itemUser.menuData.get(position).equalsIgnoreCase(getString(R.string.contact_us))) {//contact us
                    Intent intent = new Intent(MenuActivity.this, ContactUsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("From", "menu");
                    startActivity(intent);
                } else if (itemUser.menuData.get(position).equalsIgnoreCase(getString(R.string.feedback))) {//feedback
                    Intent intent = new Intent(MenuActivity.this, FeedbackActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("From", "menu");
                    startActivity(intent);
                } else if (itemUser.menuData.get(position).equalsIgnoreCase(getString(R.string.switch_session_menu))) {//switch session
                    Intent intent = new Intent(MenuActivity.this, SwitchSessionActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("From", "menu");
                    startActivity(intent);
                } else if (itemUser.menuData.get(position).equalsIgnoreCase(getString(R.string.covid_menu))) {//covid
                    Intent intent = new Intent(MenuActivity.this, CovidActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("From", "menu");
                    startActivity(intent);
                } else if (itemUser.menuData.get(position).equalsIgnoreCase(getString(R.string.switch_sibling_menu))) {//switchsibling
                    tvHeader.setText(R.string.sibling);
                    ivRight.setVisibility(View.INVISIBLE);
                    tvNotificationCount.setVisibility(View.INVISIBLE);
                    CommonUtils.setFragment(new SiblingsFragment(), false, MenuActivity.this, flContainer, "sibling_Fragment");
                } else if (itemUser.menuData.get(position).equalsIgnoreCase(getString(R.string.setting))) {   //setting
                    tvHeader.setText(R.string.setting);
                    ivRight.setVisibility(View.INVISIBLE);
                    tvNotificationCount.setVisibility(View.INVISIBLE);
                    CommonUtils.setFragment(new MoreFragment(), false, MenuActivity.this, flContainer, "moore_Fragment");
                } else if (itemUser.menuData.get(position).equalsIgnoreCase(getString(R.string.logout_menu))) { //logout

                    // Only shows the confirmation dialog. No preference is cleared and no request
                    // is sent until the user picks Yes.
                    Logout();

                } else if (view == ivRight) {//notification
                    Intent intent = new Intent(MenuActivity.this, NotificationActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                // The drawer closes after every row tap, including a tap whose text matched no
                // branch.
                resideMenu.closeMenu();
            }
        }));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the password check is repeated each time. An
        // exception thrown while building the request is printed and the screen stays as it is.
        try {
            callMyProfile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListener() {
        // Both the drawer's user item and the bell icon are routed to this activity's onClick,
        // which tells them apart by reference.
        itemUser.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        // left side of the drawer
        resideMenu.addMenuItem(itemUser, 0);
    }

    private void setUpDrawerItem() {
        // The drawer is attached to this activity and given menuListener here, before setListener
        // adds any item to it.
        resideMenu = new ResideMenu(this);
        resideMenu.setUse3D();
        resideMenu.setBackground();
        resideMenu.attachToActivity(this);
        resideMenu.setMenuListener(menuListener);
        resideMenu.setScaleValue();
    }

    private void getId() {
        ivRight = findViewById(R.id.ivRight);
        tvHeader = findViewById(R.id.tvHeader);
        tvNotificationCount = findViewById(R.id.tvNotificationCount);
        ivLeft = findViewById(R.id.ivLeft);
        flContainer = findViewById(R.id.main_fragment);
        ivLeft.setImageResource(R.mipmap.menu);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden first. The drawer opens only when CommonUtils reports a
                // network connection; otherwise a toast asks the user to check the connection.
                CommonUtils.hide_keyboard(mContext);
                if (CommonUtils.isNetworkAvailable(mContext)) {
                    // left side of the drawer
                    resideMenu.openMenu(0);
                } else {
                    CommonUtils.showToast(mContext, getString(R.string.check_your_internet));
                }
            }
        });

    }

    private void setUpMenu() {
        itemUser = new ResideMenuItem(this, R.layout.row_first_drawer);
    }

    /**
     * Both callbacks are empty; opening or closing the drawer changes no state in this class.
     */
    private final ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
        @Override
        public void openMenu() {
        }

        @Override
        public void closeMenu() {
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch on the activity is handed to resideMenu, and its return value decides
        // whether the event counts as consumed.
        return resideMenu.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(final View view) {
        // A tap on the drawer's user item shows StudentProfileFragment and hides the bell and its
        // count, as the profile-type rows in the list do.
        if (view == itemUser) {
            ivRight.setVisibility(View.INVISIBLE);
            tvNotificationCount.setVisibility(View.INVISIBLE);
            CommonUtils.setFragment(new StudentProfileFragment(), false, this, flContainer, "student_profile_Fragment");
            tvHeader.setText(getString(R.string.student_profile));
        } else if (view == ivRight) { //notification
            // The count is hidden before NotificationActivity opens.
            tvNotificationCount.setVisibility(View.INVISIBLE);
            Intent intent = new Intent(this, NotificationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // Runs after either branch, so the drawer is closed whichever view was tapped.
        resideMenu.closeMenu();
    }

    /**
     * Builds a full-width, vertically centred confirmation dialog from logout_dialog. It can be
     * dismissed by a touch outside or by back, and either way nothing is cleared.
     */
    public void Logout() {

        LayoutInflater factory = LayoutInflater.from(mContext);
        final Dialog mDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        // With FLAG_DIM_BEHIND set, 0.75 dims the screen behind the dialog to a quarter of its
        // brightness.
        lp.dimAmount = 0.75f;
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow();
        mDialog.getWindow().setAttributes(lp);
        View view = factory.inflate(R.layout.logout_dialog, null);
        mDialog.setContentView(view);
        TextView tvlogout = (TextView) view.findViewById(R.id.tv_logout);
        tvlogout.setText(R.string.wishtologout);
        TextView tvYes = (TextView) view.findViewById(R.id.tvYes);
        TextView tvNo = (TextView) view.findViewById(R.id.tvNo);

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session value and both dates are blanked before the request is sent, so they
                // stay blank even if the logout call then fails and the user remains on this
                // screen.
                CommonUtils.savePreferencesString(MenuActivity.this, "SAVE_SESSION_VALUE", "");
                CommonUtils.savePreferencesString(MenuActivity.this, "start_date", "");
                CommonUtils.savePreferencesString(MenuActivity.this, "end_date", "");
                callLogout();
                mDialog.dismiss();
            }
        });
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }


    /**
     * Adds rather than replaces, so the earlier fragment stays under the new one. Each call pushes
     * one back-stack entry tagged "fragment".
     */
    private void changeFragment(Fragment targetFragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.main_fragment, targetFragment, "fragment")
                .addToBackStack(null)
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    /**
     * Returns the drawer created in setUpDrawerItem, which is null until onCreate has run.
     */
    public ResideMenu getResideMenu() {
        return resideMenu;
    }

    private void callLogout() {

        // A blocking progress dialog is shown before the request is built, and both callbacks
        // dismiss it.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.login_out));
        Gson gson = new Gson();
        // Gson returns null for null or empty JSON, so the reads below need a stored login
        // response that includes a studentProfile.
        ApiResponse apiResponse = gson.fromJson(CommonUtils.getPreferences(this, "loginResponseData"), ApiResponse.class);

        RequestApi requestApi = new RequestApi();
        requestApi.userID = apiResponse.userID;
        requestApi.schoolID = apiResponse.schoolID;
        // student_id is stored as text and parsed here; a value that is not a valid long throws
        // NumberFormatException before any call is made.
        requestApi.studentID = Long.valueOf(CommonUtils.getPreferences(this, "student_id"));
        requestApi.sessionID = apiResponse.studentProfile.sessionID;
        requestApi.schoolUrl = CommonUtils.getPreferences(mContext, "schoolUrl");
        // The same deviceType constant "1" is sent by callMyProfile.
        requestApi.deviceType = "1";
        requestApi.deviceToken = CommonUtils.getPreferences(this, "deviceToken");
        Call<ApiResponse> call = APIExecutor.getApiService().callLogout(requestApi);
        System.out.println("request" + new Gson().toJson(requestApi));
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Navigation happens only when the reply has a body. An error reply with no body,
                // or a network failure, leaves the user on this screen with the preferences
                // already cleared.
                if (response.body() != null) {

                    System.out.println(getString(R.string.api_data) + new Gson().toJson(response.body()));
                    // The server's responseMessage is shown briefly, anchored to the header view.
                    Snackbar.make(tvHeader, response.body().responseMessage, Snackbar.LENGTH_SHORT).show();

                    // CLEAR_TOP plus CLEAR_TASK, followed by finish(), removes this screen so that
                    // back from the login screen does not return here. The From extra tells
                    // LoginActivity that it was reached by a logout.
                    intent = new Intent(mContext, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("From", "logout");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With any back-stack entry present, back shows HomeFragment instead of popping the stack.
        // Only with an empty stack does it ask, through CommonUtils.exitDialog, whether to exit.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            CommonUtils.setFragment(new HomeFragment(), true, this, flContainer, "home_Fragment");

        } else
            CommonUtils.exitDialog(mContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * greenrobot EventBus delivers posted NotificationEvent objects to a method with this name on
     * the main thread, once this activity is registered in onCreate. The body takes no action on
     * them.
     */
    public void onEventMainThread(NotificationEvent notificationEvent) {

    }

    private void callMyProfile() {
        // A progress dialog is shown on every resume. It is dismissed in either callback, and in
        // onResponse only if it is still showing.
        final ProgressDialog progressDialog = ProgressDialog.show(mContext, "", getString(R.string.please_wait));
        Gson gson = new Gson();
        ApiResponse apiResponse = gson.fromJson(CommonUtils.getPreferences(mContext, "loginResponseData"), ApiResponse.class);
        RequestApi requestApi = new RequestApi();
        requestApi.deviceType = "1";
        requestApi.userID = apiResponse.userID;
        requestApi.schoolID = apiResponse.schoolID;
        // Parsed the same way as in callLogout, so a non-numeric student_id throws here; onResume
        // catches the exception.
        requestApi.studentID = Long.valueOf(CommonUtils.getPreferences(mContext, "student_id"));
        requestApi.sessionID = apiResponse.studentProfile.sessionID;
        requestApi.schoolUrl = CommonUtils.getPreferences(mContext, "schoolUrl");
        Call<ApiResponse> call = APIExecutor.getApiService().callStudentProfile(requestApi);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                try {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing())
                        {
                            progressDialog.dismiss();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (response.body() != null) {
                  // The server's RecentPassword is saved and then read back, so serverPassword
                  // below is the stored copy and not the raw response field.
                  String  RecentPassword =  response.body().RecentPassword;
                    System.out.println("check recentpass" + " >>>>>>>>>>>>>>>>>> " + "1");
                    CommonUtils.savePreferencesString(MenuActivity.this, "Recent_Password", RecentPassword);
                    String serverPassword = CommonUtils.getPreferences(MenuActivity.this, "Recent_Password");
                    // SAVE_PASSWORD is the password held locally for comparison; it is not written
                    // anywhere in this class.
                    String pass = CommonUtils.getPreferences(MenuActivity.this, "SAVE_PASSWORD");
                    System.out.println("check recentpass" + " >>>>>>>>>>>>>>>>>> " + "received");
                    // a server password that differs from the saved one forces a logout
                    if (serverPassword != null && !serverPassword.equals("")) {
                        // Only a non-blank server value that differs from the saved one triggers
                        // this dialog. For example, a server value of "abc" against a saved "abd"
                        // shows it, while "abc" against "abc" shows nothing and the user stays
                        // signed in.
                        if (!serverPassword.equals(pass))
                        {
                            if (serverPassword != null)
                            {
                                System.out.println("check recentpass" + " >>>>>>>>>>>>>>>>>> " + "3");
                                AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
                                builder.setMessage("Password not matching, request you to please login again or contact school administrator.");
                                // The dialog cannot be cancelled, so its only exit is OK, which
                                // runs callLogout.
                                builder.setCancelable(false);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        callLogout();
                                    }
                                });
                                builder.show();
                            }
                        }
                    }
                    else {
                        // Reached when the stored server password is null or empty. The user is
                        // told to contact the school and is logged out on OK.
                        System.out.println("check recentpass" + " >>>>>>>>>>>>>>>>>> " + "2");
                        AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
                        builder.setMessage("Please contact school administrator.");
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callLogout();
                            }
                        });
                        builder.show();
                    }

                }
                else {
                    // Reached when the profile call returns no body. It ends in the same
                    // forced-logout dialog as a blank password.
                    System.out.println("check recentpass" + " >>>>>>>>>>>>>>>>>> " + "4");
                    AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
                    builder.setMessage("Please contact school administrator.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callLogout();
                        }
                    });
                    builder.show();
                }
            }


            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // A failed profile call also ends in the forced-logout dialog, after the progress
                // dialog is dismissed.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    System.out.println("check recentpass" + " >>>>>>>>>>>>>>>>>> " + "5");
                    AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
                    builder.setMessage("Please contact school administrator.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callLogout();
                        }
                    });
                    builder.show();
                }
            }
        });
    }

}
