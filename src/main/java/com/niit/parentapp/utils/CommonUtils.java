// Static helpers shared by the screens: preferences, connectivity, toasts, fragments, validation, dates.
package com.niit.parentapp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Only static members; every preference helper reads and writes the one private file named by
 * PREF_NAME, so keys from all screens share a namespace and clearPreferences wipes them all.
 */
public class CommonUtils {
    private static final String PREF_NAME = "NiitParentAppPref";
    private static final String[] SERVER_DATE_PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};
    /**
     * One dialog tracked for the whole app; showProgressDialog dismisses and drops any earlier one
     * first, so at most one is tracked at a time.
     */
    private static ProgressDialog progressDialog;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getPreferences(Context context, String key) {
        // A missing key reads as an empty string, never null.
        return prefs(context).getString(key, "");
    }

    /** The request most screens send: the logged-in parent's user, school and session, and the chosen student. */
    public static RequestApi studentRequest(Context context) {
        // Rebuilt on every call from the stored login JSON; with nothing stored, login is null and
        // an empty RequestApi is returned.
        ApiResponse login = new Gson().fromJson(getPreferences(context, "loginResponseData"), ApiResponse.class);
        RequestApi request = new RequestApi();
        if (login != null) {
            request.userID = login.userID;
            request.schoolID = login.schoolID;
            // The chosen student's id is stored as text and converted to a Long here, while the
            // session comes from the login's student profile.
            request.studentID = Long.valueOf(getPreferences(context, "student_id"));
            request.sessionID = login.studentProfile.sessionID;
            request.schoolUrl = getPreferences(context, "schoolUrl");
        }
        return request;
    }

    public static String getPreferencesString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void savePreferencesString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void saveStringPreferences(Context context, String key, String value) {
        // Writes the same file and key as savePreferencesString.
        savePreferencesString(context, key, value);
    }

    public static void savePreferencesBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getPreferencesBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void saveIntPreferences(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getIntPreferences(Context context, String key) {
        // -1 is returned for an absent key, so a stored -1 cannot be told apart from none.
        return prefs(context).getInt(key, -1);
    }

    public static void clearPreferences(Context context) {
        prefs(context).edit().clear().apply();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    public static void showToast(Context context, String message) {
        android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static void Toast(Context context, String message) {
        showToast(context, message);
    }

    public static void showProgressDialog(Context context) {
        disMissProgressDialog(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void disMissProgressDialog(Context context) {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        progressDialog = null;
    }

    public static void exitDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage("Are you sure you want to exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((Activity) context).finishAffinity();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    public static void hide_keyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused a throwaway View is used, so a view is always available for its
        // window token.
        if (view == null)
            view = new View(activity);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void setFragment(Fragment fragment, boolean isRoot, FragmentActivity activity, FrameLayout container, String tag) {
        FragmentManager fm = activity.getSupportFragmentManager();
        if (isRoot) {
            // Root fragments clear the whole back stack first and are not added to it, so back has
            // no fragment entry to pop.
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fm.beginTransaction().replace(container.getId(), fragment, tag).commitAllowingStateLoss();
        } else {
            // Non-root fragments go on the back stack under their tag so back returns to the
            // previous one; commitAllowingStateLoss lets this run after state is saved, at the
            // cost of the change being lost on restore.
            fm.beginTransaction().replace(container.getId(), fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
        }
    }

    public static void setFragmentT(Fragment fragment, boolean addToBackStack, FragmentActivity activity, int containerId) {
        androidx.fragment.app.FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment);
        if (addToBackStack)
            ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    public static void setEditTextMaxLength(EditText editText, int max) {
        // Zero or a negative value leaves the filters untouched; a positive value replaces every
        // existing filter with this one length filter.
        if (max > 0)
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }

    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url))
            return false;
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            // A scheme other than http or https, or a URI with no host, gives false, as does text
            // that fails to parse.
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && !TextUtils.isEmpty(uri.getHost());
        } catch (URISyntaxException e) {
            return false;
        }
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isNewPassHave3IdenticalLetterOrDigit(String password) {
        // Checks every window of three; for "abccc1", at i = 4 the chars c, c, c match and it
        // returns true. Strings shorter than three never match.
        for (int i = 2; i < password.length(); i++) {
            if (password.charAt(i) == password.charAt(i - 1) && password.charAt(i) == password.charAt(i - 2))
                return true;
        }
        return false;
    }

    // True when newPassword holds a run of 4 or more consecutive characters found in oldPassword.
    public static boolean isNewPassHave3ConsecutiveSameValueAsOfOld(String oldPassword, String newPassword) {
        // Slides a four-character window over newPassword; old "pass1234" with new "xx1234" finds
        // "1234" at i = 2. A new password shorter than four never matches.
        for (int i = 0; i + 4 <= newPassword.length(); i++) {
            if (oldPassword.contains(newPassword.substring(i, i + 4)))
                return true;
        }
        return false;
    }

    private static Date parseServerDate(String serverDate) {
        // parse accepts a matching prefix, so the date-only pattern would also accept a full
        // timestamp and drop its time; trying the full pattern first keeps it, and the first
        // success wins.
        for (String pattern : SERVER_DATE_PATTERNS) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(serverDate);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    public static String changedFormat(String serverDate, String outPattern) {
        if (serverDate == null)
            return "";
        Date date = parseServerDate(serverDate.trim());
        // Unparseable text is returned unchanged; output uses the default locale, so "dd MMM"
        // gives a day and a short month name in the device language.
        return date == null ? serverDate : new SimpleDateFormat(outPattern).format(date);
    }

    public static String changeFullDateToDateMonth(String serverDate) {
        return changedFormat(serverDate, "dd MMM");
    }

    public static String getDate(Context context, String millis) {
        // millis is epoch milliseconds as decimal text, formatted in the default time zone.
        return new SimpleDateFormat("dd-MMM-yyyy").format(new Date(Long.parseLong(millis)));
    }

    public static Bitmap base64ToBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        // decodeByteArray returns null when the decoded bytes are not an image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static File getOutputMediaFile() {
        // Returns the Downloads/NIIT folder itself, creating it when missing, not a file inside
        // it.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "NIIT");
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }
}
