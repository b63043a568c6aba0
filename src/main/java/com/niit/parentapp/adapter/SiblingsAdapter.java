/*
 * Lists student profiles as rows showing a circular photo and a name. The picture arrives as a
 * Base64 string: it is decoded to bytes and loaded by Glide into a BitmapImageViewTarget. That
 * target's setResource wraps the bitmap in a RoundedBitmapDrawable set to circular before showing
 * it.
 */
package com.niit.parentapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.niit.parentapp.R;
import com.niit.parentapp.model.StudentProfile;
import com.niit.parentapp.webApi.ApiResponse;

import java.util.List;

public class SiblingsAdapter extends RecyclerView.Adapter<SiblingsAdapter.ViewHolder>
{

  private final List<StudentProfile> list;
  private ApiResponse loginapiResponse = new ApiResponse();
  private final Context context;

  public SiblingsAdapter(Context context, List<StudentProfile> list)
  {
    this.list = list;
    this.context = context;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    // Inflates with the parent's context, though image loading uses the constructor's context.
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_siblings, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, int position)
  {
    StudentProfile sibling = list.get(position);
    // A null or empty picture skips loading, so the image view keeps what the layout or an earlier
    // bind put there.
    if (sibling.studentPicture != null && !sibling.studentPicture.equalsIgnoreCase(""))
    {
      try
      {
        // The catch covers only NullPointerException, so other exceptions from decoding or loading
        // propagate to the caller.
        byte[] decodedString = Base64.decode(sibling.studentPicture, Base64.DEFAULT);
        Glide.with(context).load(decodedString).asBitmap().into(new BitmapImageViewTarget(holder.civSibling)
        {
          @Override
          protected void setResource(Bitmap resource)
          {
            RoundedBitmapDrawable circularBitmapDrawable =
                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
            circularBitmapDrawable.setCircular(true);
            holder.civSibling.setImageDrawable(circularBitmapDrawable);
          }
        });
      } catch (NullPointerException ex)
      {
        ex.printStackTrace();

      }
    } if (sibling.studentName != null)
    {
      holder.tvNameSibling.setText(sibling.studentName);
    }
  }

  @Override
  public int getItemCount()
  {
    return list.size();
  }


  /**
   * Holds the row's image, container and name views, looked up once per inflated row.
   */
  public class ViewHolder extends RecyclerView.ViewHolder
  {
    ImageView civSibling;
    LinearLayout llSibling;
    TextView tvNameSibling;


    public ViewHolder(View view)
    {
      super(view);
      civSibling = (ImageView) view.findViewById(R.id.civSibling);
      llSibling = (LinearLayout) view.findViewById(R.id.llSibling);
      tvNameSibling = (TextView) view.findViewById(R.id.tvNameSibling);


    }


  }
}
