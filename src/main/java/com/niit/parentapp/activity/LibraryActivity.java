/*
 * Shows library data as three tabs (issued books, history, reserve) that share the flLibrary
 * container. onCreate opens the issued-books tab. Tapping a tab gives it the red highlight, clears
 * the other two and swaps in its fragment through CommonUtils.setFragmentT. Pressing Back on
 * history or reserve returns to issued books and moves the highlight with it; pressing Back on
 * issued books closes the activity.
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
import androidx.fragment.app.FragmentActivity;

import com.niit.parentapp.R;
import com.niit.parentapp.fragment.HistoryFragment;
import com.niit.parentapp.fragment.IssuedBooksFragment;
import com.niit.parentapp.fragment.ReserveFragment;
import com.niit.parentapp.utils.CommonUtils;

public class LibraryActivity extends AppCompatActivity implements View.OnClickListener {
    public TextView tvHistory, tvIssuedBooks, tvReserve;
    private Context context;
    private ImageView ivLeft, ivRight;
    private View view;
    private Fragment fragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_library);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        context = this;
        // setIds must run first, since setListener uses the views it finds.
        setIds();
        setListener();
        // The cast works because context is this activity, and AppCompatActivity extends
        // FragmentActivity.
        CommonUtils.setFragmentT(new IssuedBooksFragment(), true,  (FragmentActivity)context, R.id.flLibrary);
    }

    private void setListener() {
        tvIssuedBooks.setOnClickListener(this);
        tvHistory.setOnClickListener(this);
        tvReserve.setOnClickListener(this);
        ivLeft.setOnClickListener(this);

    }

    private void setIds() {
        tvHistory = (TextView) findViewById(R.id.tvHistory);
        TextView tvHeader = (TextView) findViewById(R.id.tvHeader);
        ivLeft = (ImageView) findViewById(R.id.ivLeft);
        ivRight = (ImageView) findViewById(R.id.ivRight);
        tvIssuedBooks = (TextView) findViewById(R.id.tvIssuedBooks);
        tvReserve = (TextView) findViewById(R.id.tvReserve);
        FrameLayout flKeyboard = (FrameLayout) findViewById(R.id.flLibrary);

        tvHeader.setText(R.string.library);
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            // Each tab case sets exactly one of the three tabs to the red shape and the other two
            // to transparent, so only one tab appears selected. Tab taps pass false to
            // setFragmentT, while onCreate and Back pass true.
            case R.id.tvIssuedBooks:
                tvHistory.setBackgroundResource(R.color.transparent);
                tvReserve.setBackgroundResource(R.color.transparent);
                tvIssuedBooks.setBackgroundResource(R.drawable.red_rectangular_shape);
                CommonUtils.setFragmentT(new IssuedBooksFragment(), false,  (FragmentActivity)context, R.id.flLibrary);
                break;


            case R.id.tvHistory:
                tvHistory.setBackgroundResource(R.drawable.red_rectangular_shape);
                tvIssuedBooks.setBackgroundResource(R.color.transparent);
                tvReserve.setBackgroundResource(R.color.transparent);
                CommonUtils.setFragmentT(new HistoryFragment(), false,  (FragmentActivity)context, R.id.flLibrary);


                break;
            case R.id.tvReserve:
                tvHistory.setBackgroundResource(R.color.transparent);
                tvReserve.setBackgroundResource(R.drawable.red_rectangular_shape);
                tvIssuedBooks.setBackgroundResource(R.color.transparent);
                CommonUtils.setFragmentT(new ReserveFragment(), false,  (FragmentActivity)context, R.id.flLibrary);


                break;

        }
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().findFragmentById(R.id.flLibrary) != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flLibrary);

            // Back from history shows issued books, not the previous screen, and swaps the
            // highlight to match.
            if (fragment instanceof HistoryFragment) {
                this.fragment = new IssuedBooksFragment();
                // The highlight moves back to issued books with the content.
                tvHistory.setBackgroundResource(R.color.transparent);
                tvIssuedBooks.setBackgroundResource(R.drawable.red_rectangular_shape);
                CommonUtils.setFragmentT(new IssuedBooksFragment(), true,  (FragmentActivity)context, R.id.flLibrary);

            } else if (fragment instanceof IssuedBooksFragment) {
                // Issued books is the home tab, so Back from it closes the activity.
                finish();
            } else if (fragment instanceof ReserveFragment) {
                // Back from reserve works like Back from history: the reserve tab loses its
                // highlight and issued books is shown again.
                this.fragment = new IssuedBooksFragment();
                tvReserve.setBackgroundResource(R.color.transparent);
                tvIssuedBooks.setBackgroundResource(R.drawable.red_rectangular_shape);
                CommonUtils.setFragmentT(new IssuedBooksFragment(), true,  (FragmentActivity)context, R.id.flLibrary);

            }


        }
    }

}
