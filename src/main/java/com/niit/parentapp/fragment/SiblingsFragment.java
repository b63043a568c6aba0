/*
 * Shows the parent's sibling students in a two-column grid and switches the app to the one tapped.
 * onCreateView sets up the grid and starts the sibling request, whose callback replaces the list
 * and adapter when siblings come back. A tap copies the tapped row into the stored student_id and
 * into the student fields of the cached login JSON, saves that JSON back, and starts MenuActivity
 * with the siblingPic extra and FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.niit.parentapp.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.niit.parentapp.R;
import com.niit.parentapp.adapter.SiblingsAdapter;
import com.niit.parentapp.menudrawer.MenuActivity;
import com.niit.parentapp.model.StudentProfile;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.utils.RecyclerItemClickListener;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SiblingsFragment extends Fragment {

    private View rowView;
    private ImageView ivLogo;
    private RecyclerView rvSiblings;
    /**
     * Set in onAttach, which runs before onCreateView, so callsibling can already use it.
     */
    private Context mContext;
    /**
     * setUiData replaces this with a new list. The tap handler reads the field at tap time, so it
     * indexes the same rows the current adapter shows.
     */
    private List<StudentProfile> list = new ArrayList<>();
    private SiblingsAdapter mAdapter;
    private Context context;
    /**
     * Parsed in callsibling, changed in place by each tap, then saved back, so a tap depends on
     * callsibling having run first.
     */
    private ApiResponse loginapiResponse;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rowView = inflater.inflate(R.layout.fragment_siblings, null);
        setId();
        callsibling();

        // The listener passes the position of the tapped row, which is used as an index into list.
        rvSiblings.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {


                // The raw studentID is stored first, without the null check that the profile copy
                // below applies.
                CommonUtils.saveStringPreferences(mContext, "student_id", list.get(position).studentID);
                // Each field below follows the same rule: a null or blank value in the row becomes
                // an empty string in the profile, so no value from the previously selected student
                // remains.
                if (list.get(position).studentID != null && !list.get(position).studentID.equalsIgnoreCase(""))
                    loginapiResponse.studentProfile.studentID = list.get(position).studentID;
                else
                    loginapiResponse.studentProfile.studentID = "";

                if (list.get(position).studentPicture != null && !list.get(position).studentPicture.equalsIgnoreCase(""))
                    loginapiResponse.studentProfile.studentPicture = list.get(position).studentPicture;
                else
                    loginapiResponse.studentProfile.studentPicture = "";


                if (list.get(position).studentName != null && !list.get(position).studentName.equalsIgnoreCase(""))
                    loginapiResponse.studentProfile.studentName = list.get(position).studentName;
                else
                    loginapiResponse.studentProfile.studentName = "";


                if (list.get(position).classTeacherName != null && !list.get(position).classTeacherName.equalsIgnoreCase(""))
                    loginapiResponse.studentProfile.classTeacherName = list.get(position).classTeacherName;
                else
                    loginapiResponse.studentProfile.classTeacherName = "";


                // The row's classTeacherID goes into the profile's classTeacherId field.
                if (list.get(position).classTeacherID != null && !list.get(position).classTeacherID.equalsIgnoreCase(""))
                    loginapiResponse.studentProfile.classTeacherId = list.get(position).classTeacherID;
                else
                    loginapiResponse.studentProfile.classTeacherId = "";


                if (list.get(position).classTeacherPhoto != null && !list.get(position).classTeacherPhoto.equalsIgnoreCase(""))
                    loginapiResponse.studentProfile.classTeacherPhoto = list.get(position).classTeacherPhoto;
                else
                    loginapiResponse.studentProfile.classTeacherPhoto = "";

                // Saving the edited JSON means screens that read loginResponseData see the newly
                // selected student.
                CommonUtils.savePreferencesString(mContext, "loginResponseData", new Gson().toJson(loginapiResponse));
                Intent intent = new Intent(mContext, MenuActivity.class);
                intent.putExtra("siblingPic", "siblingPic");
                // CLEAR_TOP finishes any activities above an existing MenuActivity in the task, so
                // that instance comes back to the front.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);
            }
        }));

        return rowView;

    }


    private void setId() {

        ivLogo = rowView.findViewById(R.id.ivLogo);
        rvSiblings = rowView.findViewById(R.id.rvSibling);

        // Two columns per row.
        rvSiblings.setLayoutManager(new GridLayoutManager(getContext(), 2));
    }

    private void callsibling() {

        final ProgressDialog progressDialog = ProgressDialog.show(mContext, "", "Please wait.");
        // Used without a null check, so stored login data must exist before this runs.
        loginapiResponse = new Gson().fromJson(CommonUtils.getPreferences(mContext, "loginResponseData"), ApiResponse.class);
        RequestApi requestApi = new RequestApi();
        requestApi.userID = loginapiResponse.userID;
        requestApi.schoolID = loginapiResponse.schoolID;
        // The stored student_id must parse as a long, or Long.valueOf throws before the request is
        // sent.
        requestApi.studentID = Long.valueOf(CommonUtils.getPreferences(mContext, "student_id"));
        requestApi.sessionID = loginapiResponse.studentProfile.sessionID;
        requestApi.schoolUrl = CommonUtils.getPreferences(mContext, "schoolUrl");

        Call<JsonObject> call = APIExecutor.getApiService().callSiblings(requestApi);
        System.out.println(getString(R.string.request) + new Gson().toJson(requestApi));
        System.out.println(getString(R.string.url) + call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (response.body() != null) {
                    // The raw JsonObject body is mapped onto ApiResponse to reach siblingList.
                    ApiResponse siblingsResponse = new Gson().fromJson(response.body(), ApiResponse.class);
                    System.out.println(mContext.getString(R.string.api_data) + new Gson().toJson(response.body()));
                    setUiData(siblingsResponse);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setUiData(ApiResponse apiResponse) {

        // A missing or empty sibling list leaves the grid unchanged.
        if (apiResponse != null && apiResponse.siblingList != null && apiResponse.siblingList.size() > 0) {
            list = new ArrayList<>();
            list.addAll(apiResponse.siblingList);
            mAdapter = new SiblingsAdapter(mContext, list);
            rvSiblings.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }

    }


    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);
        this.mContext = mContext;
    }
}
