/*
 * Supplies one list row per muscle and keeps a selection of muscles that is shown by text colour.
 * getView builds each row only once per muscle id and keeps it in mMapView. Later calls reuse that
 * stored row instead of convertView. A tap on a row does one of two things. Normally it toggles
 * the muscle in mListSelected, recolours every stored row and notifies the selection listener.
 * When mIsItemClick is set, it instead hands the muscle to the item-click listener. The selection
 * can be read back as a copy or as ids joined by semicolons.
 */
package com.ds410.learnmuscles.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds410.learnmuscles.MainActivity;
import com.ds410.learnmuscles.R;
import com.ds410.learnmuscles.core.Muscle;
import com.ds410.learnmuscles.event.OnItemClickedListener;
import com.ds410.learnmuscles.event.OnSelectionChangedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MuscleAdapter extends BaseAdapter {
	/**
	 * Starts empty. The second and third constructors and setSelected replace it with the caller's
	 * list itself, so taps and clearSelected change that caller's list too.
	 */
	ArrayList<Muscle> mListSelected = new ArrayList<Muscle>();
	/**
	 * Rows are never removed from this map. updateSelected can only recolour rows held here, and
	 * muscles that share an id share one row.
	 */
	Map<String, View> mMapView = new HashMap<String, View>();
	SparseBooleanArray mSparseBooleanArray;
	Context mContext;
	LayoutInflater mInflater;
	ArrayList<Muscle> mListMuscle;
	/**
	 * Positions whose row shows a header letter. The first two constructors leave it empty, so
	 * their rows get no header.
	 */
	ArrayList<Integer> mListIndexAnphaBeta;
	private OnSelectionChangedListener mOnSelectionChangedListener;
	private OnItemClickedListener mOnItemClickedListener;

	/**
	 * When true, a tap reports the muscle instead of toggling the selection. It is false by
	 * default.
	 */
	boolean mIsItemClick = false;

	public MuscleAdapter(Context context, ArrayList<Muscle> muscles) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mSparseBooleanArray = new SparseBooleanArray();
		mListIndexAnphaBeta = new ArrayList<Integer>();
		// Keeps the caller's list itself, so later changes to it show up in getCount and getView.
		mListMuscle = muscles;
	}

	public MuscleAdapter(Context context, ArrayList<Muscle> muscles,
			ArrayList<Muscle> selected) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mSparseBooleanArray = new SparseBooleanArray();
		mListIndexAnphaBeta = new ArrayList<Integer>();
		mListMuscle = muscles;
		mListSelected = selected;
	}

	public MuscleAdapter(Context context, ArrayList<Muscle> muscles,
			ArrayList<Muscle> selected, ArrayList<Integer> anphaBeta) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mSparseBooleanArray = new SparseBooleanArray();
		mListIndexAnphaBeta = anphaBeta;
		mListMuscle = muscles;
		mListSelected = selected;
	}

	public void setOnSelectionChangedListener(
			OnSelectionChangedListener onSelectionChangedListener) {
		this.mOnSelectionChangedListener = onSelectionChangedListener;
	}

	public void setOnItemClickedListener(
			OnItemClickedListener onItemClickedListener) {
		this.mOnItemClickedListener = onItemClickedListener;
	}

	/**
	 * Empties the list in place, so a list passed in by the caller is emptied as well, and then
	 * recolours the rows.
	 */
	public void clearSelected() {
		mListSelected.clear();
		updateSelected();
	}

	public void setIsItemClick(boolean isClick) {
		mIsItemClick = isClick;
	}

	public boolean getIsItemClick() {
		return mIsItemClick;
	}

	public void setSelected(ArrayList<Muscle> selected) {
		mListSelected = selected;
		updateSelected();
	}

	/**
	 * Ids "A", "B", "C" give "A;B;C", and an empty selection gives "".
	 */
	public String getStringSelected() {
		boolean isFirst = true;
		StringBuilder str = new StringBuilder();
		for (Muscle m : mListSelected) {
			if (!isFirst)
				str.append(";");
			str.append(m.getId());
			isFirst = false;
		}
		return str.toString();
	}

	/**
	 * Returns a copy, so a caller adding or removing items does not change the selection.
	 */
	public ArrayList<Muscle> getListSelected() {
		return new ArrayList<Muscle>(mListSelected);
	}

	@Override
	public int getCount() {
		return mListMuscle.size();
	}

	@Override
	public Object getItem(int position) {
		return mListMuscle.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View view;
		final Muscle muscle = mListMuscle.get(position);
		if (!mMapView.containsKey(muscle.getId())) {// one cached view per muscle id
			view = mInflater.inflate(R.layout.item_imagetext, null);

			View linearLayout = view.findViewById(R.id.layoutItem);
			TextView tvHeaderItem = (TextView) view
					.findViewById(R.id.tvHeaderItem);
			TextView tvItem = (TextView) view.findViewById(R.id.tvItem);
			ImageView imgItem = (ImageView) linearLayout
					.findViewById(R.id.imgItem);
			mMapView.put(muscle.getId(), view);

			linearLayout.setTag(muscle);

			// The header is the first character of the id, so an id of "Biceps" shows "B". It is
			// decided only when the row is first built, because later calls reuse the stored row.
			if (mListIndexAnphaBeta != null && mListIndexAnphaBeta.contains(position)) {
				tvHeaderItem.setText(muscle.getId().charAt(0) + "");
				tvHeaderItem.setVisibility(View.VISIBLE);
			}

			tvItem.setText(muscle.getName());
			// The image is looked up by the drawable name from getImage(). It is then loaded
			// through the app-wide data stream provider with a factor of 0.08.
			int resID = mContext.getResources().getIdentifier(
					muscle.getImage(), "drawable",
					mContext.getPackageName());
			Bitmap bmItem = MainActivity.getDataStreamProvider()
					.getBitmapFromDrawable(mContext.getResources(), resID, 0.08);
			imgItem.setImageBitmap(bmItem);

			linearLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!mIsItemClick) {
						if (mListSelected.contains(v.getTag())) {
							mListSelected.remove(v.getTag());
						} else
							mListSelected.add((Muscle) v.getTag());
						updateSelected();
						if (mOnSelectionChangedListener != null)
							mOnSelectionChangedListener.onEvent();
					} else {
						if (mOnItemClickedListener != null)
							mOnItemClickedListener.onEvent(v.getTag());
					}
				}
			});
		} else
			view = mMapView.get(muscle.getId());

		// Runs on every call, so a reused row always shows the current selection colour.
		updateSelected();

		return view;
	}

	/**
	 * Paints every stored row white first and then paints the selected rows red. The second pass
	 * must come last so that it overrides the first.
	 */
	private void updateSelected() {
		for (Muscle m : mListMuscle) {
			View view = mMapView.get(m.getId());
			if (view != null) {
				TextView tvItem = (TextView) view.findViewById(R.id.tvItem);
				tvItem.setTextColor(Color.WHITE);
			}
		}
		for (Muscle m : this.getListSelected()) {
			View view = mMapView.get(m.getId());
			if (view != null) {
				TextView tvItem = (TextView) view.findViewById(R.id.tvItem);
				tvItem.setTextColor(Color.RED);
			}
		}
	}
}
