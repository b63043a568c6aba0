/*
 * Shows a menu list whose rows each carry a title and an optional icon, matched to each other by
 * index. A tapped row is reported by posting a Menue event carrying that title on the default
 * EventBus, so the adapter does no navigation itself.
 */
package com.niit.parentapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.niit.parentapp.R;
import com.niit.parentapp.webApi.Menue;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MenueAdapter extends RecyclerView.Adapter<MenueAdapter.RecyclerViewHolders> {
	private final List<String> typeList;
	private final Context context;
	/**
	 * Drawable resource ids indexed like typeList; the array may be shorter than the title list.
	 */
	private final int[] menuImage;


	public MenueAdapter(Context context, List<String> typeList, int[] menuImage) {
		this.typeList = typeList;
		this.context = context;
		this.menuImage = menuImage;

	}

	@Override
	public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
		View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.residemenu_item, null);

		return new RecyclerViewHolders(layoutView);
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolders holders, final int position) {
		holders.tv_title.setText(typeList.get(position));
		// Rows past the end of the icon array show no icon, not one a recycled view already had.
		if (position < menuImage.length) {
			holders.iv_icon.setImageResource(menuImage[position]);
		} else {
			holders.iv_icon.setImageDrawable(null);
		}
		// Even rows use button_violet and odd rows button_grayLight as background.
		if (position % 2 == 0) {
			holders.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.button_violet));
		} else {
			holders.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.button_grayLight));
		}

		// Only menuName is set on the posted event. Subscribers on the default bus receive it;
		// with none registered, the tap has no effect here.
		holders.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Menue menue = new Menue();
				menue.menuName = typeList.get(position);
				EventBus.getDefault().post(menue);
			}
		});


	}

	@Override
	public int getItemCount() {
		return this.typeList.size();
	}

	public class RecyclerViewHolders extends RecyclerView.ViewHolder {
		public final TextView tv_title;
		public final ImageView iv_icon;

		public RecyclerViewHolders(View itemView) {
			super(itemView);
			tv_title = itemView.findViewById(R.id.tv_title);
			iv_icon = itemView.findViewById(R.id.iv_icon);

		}


	}
}
