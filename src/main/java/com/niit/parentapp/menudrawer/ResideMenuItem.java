// The drawer's content: the student header and the menu rows (MenueAdapter).
package com.niit.parentapp.menudrawer;

import android.content.Context;
import android.util.Base64;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.adapter.MenueAdapter;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Inflates the given layout into itself, fills the header from the stored login response and
 * builds the menu rows; the RecyclerView and label list are public for other code to reach.
 */
public class ResideMenuItem extends LinearLayout {

    public RecyclerView rvMenue;
    public List<String> menuData;

    /**
     * Passed together with menuData to MenueAdapter; both hold eleven entries in matching order,
     * so adding or moving a row means changing both.
     */
    private final int[] icons = {R.mipmap.menuicon, R.mipmap.icon, R.mipmap.icon2, R.mipmap.icon3,
            R.mipmap.icon4, R.mipmap.icon5, R.mipmap.icon6, R.mipmap.menuicon7, R.mipmap.menuicon8,
            R.mipmap.menuicon10, R.mipmap.menuicon11};

    public ResideMenuItem(Context context, int layoutRes) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(layoutRes, this, true);

        CircleImageView civStudent = findViewById(R.id.civStudent);
        TextView tvStudentName = findViewById(R.id.tvStudentName);
        rvMenue = findViewById(R.id.rvMenue);

        // Gson returns null for an empty stored value, so with no saved login the header keeps the
        // layout's defaults.
        ApiResponse apiResponse = new Gson().fromJson(CommonUtils.getPreferences(context, "loginResponseData"), ApiResponse.class);
        if (apiResponse != null && apiResponse.studentProfile != null) {
            tvStudentName.setText(apiResponse.studentProfile.studentName);
            String picture = apiResponse.studentProfile.studentPicture;
            // The picture is skipped when null, empty or the literal text "null".
            if (picture != null && !picture.equalsIgnoreCase("") && !picture.equalsIgnoreCase("null")) {
                try {
                    // The picture is Base64 image bytes; a malformed string makes decode throw,
                    // which is caught and printed, leaving the placeholder-free image view as
                    // inflated.
                    byte[] decodedString = Base64.decode(picture, Base64.DEFAULT);
                    Glide.with(context).load(decodedString).asBitmap().dontAnimate()
                            .placeholder(R.mipmap.place_holder).into(civStudent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Menu labels in display order, read from string resources so they follow the app's
        // language.
        menuData = new ArrayList<>();
        menuData.add(context.getString(R.string.home_menu));
        menuData.add(context.getString(R.string.my_profile_menu));
        menuData.add(context.getString(R.string.add_school_menu));
        menuData.add(context.getString(R.string.about_school));
        menuData.add(context.getString(R.string.contact_us));
        menuData.add(context.getString(R.string.feedback));
        menuData.add(context.getString(R.string.switch_session_menu));
        menuData.add(context.getString(R.string.covid_menu));
        menuData.add(context.getString(R.string.switch_sibling_menu));
        menuData.add(context.getString(R.string.setting));
        menuData.add(context.getString(R.string.logout_menu));

        rvMenue.setLayoutManager(new LinearLayoutManager(context));
        rvMenue.setAdapter(new MenueAdapter(context, menuData, icons));
    }
}
