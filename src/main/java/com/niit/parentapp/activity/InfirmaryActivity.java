/*
 * Shows infirmary and vaccination records as two tabs that share the flInfirmary container.
 * onCreate shows InfirmaryFragment. Tapping a tab moves the red highlight and swaps in that tab's
 * fragment through CommonUtils.setFragmentT. Pressing Back on vaccination returns to infirmary,
 * and pressing Back on infirmary closes the screen.
 */
package com.niit.parentapp.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.niit.parentapp.R;
import com.niit.parentapp.fragment.InfirmaryFragment;
import com.niit.parentapp.fragment.VaccinationFragment;
import com.niit.parentapp.model.InfirmaryModel;
import com.niit.parentapp.utils.CommonUtils;

import java.util.ArrayList;

public class InfirmaryActivity extends AppCompatActivity implements View.OnClickListener {
    public TextView tvInfirmary, tvVaccination;
    private Context context;
    private ImageView ivLeft;
    private View view;
    private Fragment fragment;
    private ArrayList<InfirmaryModel> list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_infirmary);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        context = this;
        // getIds must run before setListener, which registers listeners on the views it looks up.
        getIds();
        setListener();

        // The first fragment is passed false for setFragmentT's flag, while tab taps and Back pass
        // true.
        CommonUtils.setFragmentT(new InfirmaryFragment(), false, InfirmaryActivity.this, R.id.flInfirmary);
    }


    private void setListener() {
        tvInfirmary.setOnClickListener(this);
        tvVaccination.setOnClickListener(this);
        ivLeft.setOnClickListener(this);
    }

    private void getIds() {

        tvInfirmary = (TextView) findViewById(R.id.tvInfirmary);
        tvVaccination = (TextView) findViewById(R.id.tvVaccination);
        TextView tvHeader = (TextView) findViewById(R.id.tvHeader);
        ivLeft = (ImageView) findViewById(R.id.ivLeft);
        FrameLayout flKeyboard = (FrameLayout) findViewById(R.id.flInfirmary);
        tvHeader.setText(R.string.infirmary);
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ivLeft:
                finish();
                break;
            // Each tab case gives the red shape to the tapped tab and a transparent background to
            // the other tab before swapping the fragment.
            case R.id.tvInfirmary:
                tvInfirmary.setBackgroundResource(R.drawable.red_rectangular_shape);
                tvVaccination.setBackgroundResource(R.color.transparent);
                CommonUtils.setFragmentT(new InfirmaryFragment(), true, InfirmaryActivity.this, R.id.flInfirmary);

                break;
            case R.id.tvVaccination:
                tvInfirmary.setBackgroundResource(R.color.transparent);
                tvVaccination.setBackgroundResource(R.drawable.red_rectangular_shape);
                CommonUtils.setFragmentT(new VaccinationFragment(), true, InfirmaryActivity.this, R.id.flInfirmary);
                break;
        }
    }



    @Override

    public void onBackPressed() {
        if (getSupportFragmentManager().findFragmentById(R.id.flInfirmary) != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flInfirmary);
            // Leaving vaccination shows a new InfirmaryFragment rather than closing, so a second
            // Back closes the activity.
            if (fragment instanceof VaccinationFragment) {
                this.fragment = new InfirmaryFragment();
                CommonUtils.setFragmentT(new InfirmaryFragment(), true, InfirmaryActivity.this, R.id.flInfirmary);

            } else if (fragment instanceof InfirmaryFragment) {
                finish();
            }

        }
    }



}
