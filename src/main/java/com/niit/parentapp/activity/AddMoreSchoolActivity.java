/*
 * Lists the schools stored in the local database as radio buttons and lets the user add a new
 * school URL or re-save a chosen one. Picking a button copies that school's URL, nickname and
 * Base64 image into the form. Add or Submit validates the form and derives a service base URL from
 * the entered address. It then posts the address to the server, and on a 200 reply inserts or
 * updates the local row and rebuilds the list. In submit mode it also moves on to login, depending
 * on the "From" extra. The selection listener, the request callback and setData share
 * schoolNameList, radioButtonID and isSelected, so setIds must run before setData.
 */
package com.niit.parentapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.database.DbHelper;
import com.niit.parentapp.model.School;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;
import com.niit.parentapp.webApi.WebRequest;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddMoreSchoolActivity extends AppCompatActivity implements View.OnClickListener{
    private Context context;
    private ImageView ivLeft,ivRight;
    private EditText etAddSchool,etNickName;
    private TextView tvHeader,tvSubmit,tvAdd;
    private RadioGroup rgSchoolSel;
    /**
     * Rows from the local table, in the same order setData adds their radio buttons, so a child
     * index in rgSchoolSel maps to the same index here.
     */
    private List<School> schoolNameList;
    /**
     * Id of the checked button, which setData took from the school's stored id; the callback
     * writes it into school.id, or resets it to 0 when nothing was picked.
     */
    private int radioButtonID;
    /**
     * Static, so the last picked index is shared by every instance of this screen.
     */
    private static int idx;
    private RadioButton radioButton;
    private SharedPreferences sharedPreferences;
    /**
     * isDisable is flipped by setDisableView on each ivRight tap. isSelected becomes true after a
     * radio pick and is cleared after every save. urlExistInDb picks update over insert.
     */
    private boolean isDisable = true, urlExistInDb= false,isSelected = false;
    private ImageView ivImage;
    /**
     * A fresh read of the table in the callback, used only to look for a stored row whose name
     * equals the entered URL.
     */
    private List<School> schoolNameDBList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_more_school);
        // Orientation is locked only when the portrait_only resource flag is true, so other
        // configurations keep the default.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        context=this;
        // The view lookups must come first, because setData fills rgSchoolSel and setListener
        // registers the views found here.
        setIds();
        setData();
        setListener();
        // Submit is visible only when launched from splash or from login_home. The second test
        // puts the resource string first, so a missing extra yields false rather than a crash.
        if(getIntent()!= null && getIntent().getStringExtra("From")!= null && getIntent().getStringExtra("From").equalsIgnoreCase(getString(R.string.splash))){
            tvSubmit.setVisibility(View.VISIBLE);
        }else if(getIntent()!= null && getString(R.string.login_home).equalsIgnoreCase(getIntent().getStringExtra("From"))){
            tvSubmit.setVisibility(View.VISIBLE);
        }else{
            tvSubmit.setVisibility(View.GONE);
        }
        rgSchoolSel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                // get selected radio button from radioGroup
                radioButtonID = radioGroup.getCheckedRadioButtonId();

                // find the radiobutton by returned id
                radioButton = (RadioButton) radioGroup.findViewById(radioButtonID);

                // idx is a static variable to identify the selcected item
                idx = radioGroup.indexOfChild(radioButton);

                // Relies on the group's children matching schoolNameList one to one. For example,
                // checking the third button gives idx 2 and loads schoolNameList.get(2).
                etAddSchool.setText(schoolNameList.get(idx).name);
                etNickName.setText(schoolNameList.get(idx).nickname);
                String schoolImage = schoolNameList.get(idx).schoolImage;
                setSchoolImage(schoolImage);

                radioButton.setChecked(true);
                isSelected = true;

                rgSchoolSel.check(radioButtonID);

                // The checked id is kept in preferences under "radio_button_id" so it outlives
                // this screen.
                CommonUtils.saveIntPreferences(context, "radio_button_id",radioButtonID);
            }
        });
    }

    /**
     * The stored image is Base64 text. Null or empty text shows the app logo, while decoded bytes
     * go to Glide as a bitmap, and any exception Glide throws also falls back to the logo.
     */
    private void setSchoolImage(String schoolImage) {
        if (schoolImage != null && !schoolImage.equalsIgnoreCase("")) {
            byte[] decodeString = Base64.decode(schoolImage, Base64.DEFAULT);
            try {
                Glide.with(context).load(decodeString).asBitmap().into(ivImage);
            } catch (Exception e) {
                e.printStackTrace();
                ivImage.setImageResource(R.mipmap.logo);
            }
        } else {
            ivImage.setImageResource(R.mipmap.logo);
        }
    }

    /**
     * Acts as a toggle. onClick passes isDisable, so the first tap disables both fields and sets
     * isDisable false, and the next tap enables them again.
     */
    private void setDisableView(boolean disable) {
        if(disable){
            etAddSchool.setEnabled(false);
            etNickName.setEnabled(false);
            isDisable = false;
        }else{
            etAddSchool.setEnabled(true);
            etNickName.setEnabled(true);
            isDisable = true;
        }
    }

    private void setListener() {
        tvSubmit.setOnClickListener(this);
        tvAdd.setOnClickListener(this);
        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);
    }

    /**
     * Reloads schoolNameList from the table and rebuilds one radio button per row. If the table is
     * empty, the list is replaced but the existing buttons are left in place.
     */
    private void setData() {
        DbHelper db = new DbHelper(context);
        try {

            // On the first call the list is still null, so size() throws; the catch absorbs it and
            // the fetch below assigns the list.
            if(schoolNameList.size()>0)
                schoolNameList.clear();
        }catch (Exception e){
            e.printStackTrace();
        }

        schoolNameList = db.fetchFromTable();
        if(schoolNameList != null && schoolNameList.size() > 0) {
            if(rgSchoolSel.getViewTreeObserver()!=null) {
                // Old buttons are removed so that calling this again after a save does not
                // duplicate entries.
                rgSchoolSel.removeAllViews();
            }

            for (int i = 0; i < schoolNameList.size(); i++) {
                AppCompatRadioButton radioButtonSel = new AppCompatRadioButton(this);
                radioButtonSel.setText(schoolNameList.get(i).nickname);
                // The button id is the school's id parsed as an integer, so
                // getCheckedRadioButtonId later returns the stored school id.
                radioButtonSel.setId(Integer.valueOf(schoolNameList.get(i).id));
                radioButtonSel.setPadding(5,5,5,5);
                radioButtonSel.setTextColor(ContextCompat.getColor(this,R.color.black));
                // The same colour is given to the unchecked and checked states, so the button tint
                // does not change with selection.
                radioButtonSel.setSupportButtonTintList(new ColorStateList(
                        new int[][] {
                                new int[] { -android.R.attr.state_checked },
                                new int[] { android.R.attr.state_checked }
                        },
                        new int[] {
                                ContextCompat.getColor(this,R.color.colorPrimaryDark),
                                ContextCompat.getColor(this,R.color.colorPrimaryDark)
                        }
                ));
                rgSchoolSel.addView(radioButtonSel);
            }
        }

    }

    private void setIds() {
        rgSchoolSel = (RadioGroup)findViewById(R.id.rgSchoolSel);
        etAddSchool = (EditText)findViewById(R.id.etAddSchool);
        etNickName = (EditText)findViewById(R.id.etNickName);
        tvSubmit = (TextView)findViewById(R.id.tvSubmit);
        tvAdd = (TextView)findViewById(R.id.tvAdd);
        tvHeader = (TextView)findViewById(R.id.tvHeader);
        ivLeft = (ImageView)findViewById(R.id.ivLeft);
        ivRight = (ImageView)findViewById(R.id.ivRight);
        ivImage = (ImageView)findViewById(R.id.ivImage);
        rgSchoolSel = (RadioGroup)findViewById(R.id.rgSchoolSel);
        ivLeft.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.VISIBLE);
        // The edit icon is set but the view is then made INVISIBLE, so the edit toggle starts
        // hidden.
        ivRight.setImageResource(R.mipmap.edit);
        tvHeader.setText(R.string.addschool);
        ivRight.setVisibility(View.INVISIBLE);
        // The character filter runs alongside length caps of 100 for the URL and 20 for the
        // nickname.
        etAddSchool.setFilters(new InputFilter[] {filter, new InputFilter.LengthFilter(100)});
        etNickName.setFilters(new InputFilter[] {filter, new InputFilter.LengthFilter(20)});
    }


    /**
     * Checks run in order: empty URL, CommonUtils.isValidUrl, then empty nickname. The first
     * failure shows a snackbar and returns false, so later checks are skipped.
     */
    private boolean checkValidation() {
        if (etAddSchool.getText().toString().trim().equalsIgnoreCase("")) {
            Snackbar.make(etAddSchool, R.string.enter_call_url, Snackbar.LENGTH_SHORT).show();
            etAddSchool.setFocusable(true);
            etAddSchool.setSelection(0);
            return false;
        }else if (!CommonUtils.isValidUrl(etAddSchool.getText().toString().trim())) {
            Snackbar.make(etNickName, R.string.valid_school_url, Snackbar.LENGTH_SHORT).show();
            etAddSchool.setFocusable(true);
            return false;
        } else if (etNickName.getText().toString().trim().equalsIgnoreCase("")) {
            Snackbar.make(etNickName, R.string.valid_nick_name, Snackbar.LENGTH_SHORT).show();
            etNickName.setFocusable(true);
            etNickName.setSelection(0);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.ivLeft:
                finish();
                break;
            case R.id.ivRight:
                // ivRight toggles whether the two fields can be edited; tvAdd and tvSubmit differ
                // only in the type string they pass on.
                setDisableView(isDisable);
                break;
            case R.id.tvAdd:
                if(checkValidation()) {
                    getToSaveBaseUrl(getString(R.string.add_add));
                }
                break;
            case R.id.tvSubmit:
                if(checkValidation()){
                    getToSaveBaseUrl(getString(R.string.submit_add));
                }
                break;
        }

    }

    /**
     * <p>Method to save the base URl.</p>
     */
    private void getToSaveBaseUrl(String type) {
        // set base url here.
        String schoolName = etAddSchool.getText().toString().trim();
        CommonUtils.savePreferencesString(context, "school_URL_rad", schoolName);
        String[] splitUrl = schoolName.split("/");
        if (splitUrl.length >= 3) {
            WebRequest.BASE_URL = splitUrl[0].trim() + "/" + splitUrl[1] + "/" + splitUrl[2] + "/mobileappservice/Api/";
            // The base URL is saved to preferences only when type equals "submit", ignoring case.
            // In add mode the stored value stays as it was.
            if(type.trim().equalsIgnoreCase("submit")) {
                CommonUtils.savePreferencesString(context, "base_URL", WebRequest.BASE_URL);
            }
            System.out.println("Base Url::;"+ WebRequest.BASE_URL);
            callvalidateSchoolUrl(type);
        }
    }

    /**
     * <p>Method to call to save school url. </p>
     */
    private void callvalidateSchoolUrl(String type) {
        // A modal progress dialog covers the screen while the trimmed URL is sent asynchronously.
        // Retrofit on Android delivers the callbacks on the main thread, which lets them touch the
        // views.
        final ProgressDialog dialog = ProgressDialog.show(AddMoreSchoolActivity.this, "", getString(R.string.school_check));
        RequestApi requestApi = new RequestApi();
        requestApi.schoolURL = etAddSchool.getText().toString().trim();
        Call<ApiResponse> apiResponseCall = APIExecutor.getApiService().callAddSchool(requestApi);
        System.out.println(getString(R.string.request)+ new Gson().toJson(requestApi));
        apiResponseCall.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> apiResponseCall, Response<ApiResponse> response) {
                System.out.println(getString(R.string.api_data)+ new Gson().toJson(response.body()));
                try {
                    if (dialog != null)
                        dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (response.body() != null) {
                    // A 500 reply only shows the server's message. Codes other than 200 and 500
                    // change nothing.
                    if (response.body().responseCode == 500) {
                        CommonUtils.showToast(context, response.body().responseMessage);
                    }
                    if (response.body().responseCode == 200) {
                        // BASE_URL is restored from the stored preference. In add mode that is the
                        // earlier saved value, so the address set just for this check is dropped.
                        WebRequest.BASE_URL = CommonUtils.getPreferences(AddMoreSchoolActivity.this, "base_URL");
                        DbHelper db = new DbHelper(context);
                        School school = new School();
                        // Submit mode saves the URL preferences and then leaves. From splash it
                        // opens login; from login_home it opens login with From=addMoreSchool;
                        // otherwise it just finishes. finish() does not return, so the database
                        // save below still runs.
                        if(type.trim().equalsIgnoreCase(getString(R.string.submit_add))) {
                            school.name = etAddSchool.getText().toString();
                            school.nickname = etNickName.getText().toString();
                            if (response.body().schoolPhoto != null)
                                school.schoolImage = response.body().schoolPhoto;
                            CommonUtils.savePreferencesString(context, "school_URL_rad", etAddSchool.getText().toString());
                            CommonUtils.savePreferencesString(context, "schoolUrl", etAddSchool.getText().toString().trim());
                            if (getIntent() != null && getIntent().getStringExtra("From") != null && getIntent().getStringExtra("From").equalsIgnoreCase(getString(R.string.splash))) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            } else if (getIntent() != null && getString(R.string.login_home).equalsIgnoreCase(getIntent().getStringExtra("From"))) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("From","addMoreSchool");
                                startActivity(intent);
                                finish();
                            } else {
                                finish();
                            }
                        }

                        ivImage.setImageResource(R.mipmap.logo);
                        // With no radio pick the id is "0"; otherwise it is the checked button's
                        // id, which came from the stored school id.
                        if (!isSelected) {
                            radioButtonID = 0;
                            school.name = etAddSchool.getText().toString();
                            school.nickname = etNickName.getText().toString();
                            if (response.body().schoolPhoto != null)
                                school.schoolImage = response.body().schoolPhoto.toString();
                            school.id = String.valueOf(radioButtonID);

                        } else {
                            school.name = etAddSchool.getText().toString();
                            school.nickname = etNickName.getText().toString();
                            if (response.body().schoolPhoto != null) {
                                school.schoolImage = response.body().schoolPhoto;
                            }

                            school.id = String.valueOf(radioButtonID);
                        }

                        // The entered URL is compared, ignoring case, with each stored name. On a
                        // match the flag takes isSelected, so a matching URL is updated only when
                        // a row was picked and is otherwise inserted. With an empty table the flag
                        // keeps its value from the previous reply.
                        schoolNameDBList = db.fetchFromTable();
                        if (schoolNameDBList != null && schoolNameDBList.size() > 0) {
                            for (int i = 0; i < schoolNameDBList.size(); i++) {
                                if (etAddSchool.getText().toString().equalsIgnoreCase(schoolNameDBList.get(i).name)) {
                                    urlExistInDb = isSelected;
                                    break;
                                } else {
                                    urlExistInDb = false;
                                }
                            }
                        }
                        // After either write, the selection is cleared, the radio list is rebuilt
                        // from the table and both fields are emptied for the next entry.
                        if(!urlExistInDb){
                            db.insert(school);
                            isSelected = false;
                            setData();
                            etAddSchool.setText("");
                            etNickName.setText("");
                        }else{
                            db.updateToTable(school);
                            isSelected = false;
                            setData();
                            etAddSchool.setText("");
                            etNickName.setText("");
                        }
                    }
                } else {
                    // A reply with no body is reported as the server not responding; the try keeps
                    // a snackbar failure from ending the callback.
                    try {
                        Snackbar.make(tvHeader, getString(R.string.server_not_responding), Snackbar.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> apiResponseCall, Throwable t) {
                // A network or parse failure closes the dialog and asks for a correct URL.
                dialog.dismiss();
                Snackbar.make(tvAdd, R.string.enter_correct_url, Snackbar.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Rejects a whole inserted chunk if any character is a surrogate or of type OTHER_SYMBOL,
     * which covers characters outside the Basic Multilingual Plane and many symbols. Returning ""
     * drops the insertion, and null accepts it unchanged, so pasting "ab" followed by an emoji
     * inserts nothing.
     */
    private final InputFilter filter = new InputFilter() {

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for(int index = start; index < end; index++) {
                int type = Character.getType(source.charAt(index));

                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            return null;
        }
    };
}
