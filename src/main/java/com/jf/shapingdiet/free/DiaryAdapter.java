package com.jf.shapingdiet.free;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.jf.shapingdiet.free.adapters.CursorTreeAdapter;
import com.jf.shapingdiet.free.database.ShapingDietDatabase;
import com.jf.shapingdiet.free.model.DietSettings;
import com.jf.shapingdiet.free.model.NutrientValues;
import com.jf.shapingdiet.free.views.MultiStyleRelativeLayout;

/**
 * Class to implement SimpleCursorTreeAdapater 
 * 
 */
public final class DiaryAdapter extends CursorTreeAdapter {
	/**
	 * Owning diary activity; supplies views, the shared click listener, settings context and
	 * cursor management.
	 */
	private FoodDiary diary;
	/**
	 * Calls parent and updates views.
	 * 
	 * @param releaseCursors
	 */
	@Override
	public void notifyDataSetChanged(boolean releaseCursors) {
		// Norms and toggles are refreshed before the parent notifies, so the rebinding that
		// follows sees current values.
		diary.updateNorms();
		diary.updateToggles();
		super.notifyDataSetChanged(releaseCursors);
	}

	/** {@inheritDoc} */
	@Override
	public int getGroupCount() {
		int count = super.getGroupCount();
		// Called on every count query, so the bottom panel hides whenever there are no groups;
		// INVISIBLE still keeps its space in the layout.
		ViewGroup layout = (ViewGroup) diary.findViewById(R.id.bottomPanel);
		if (count == 0) {
			layout.setVisibility(View.INVISIBLE);
		} else {
			layout.setVisibility(View.VISIBLE);
		}
		return count;
	}

	/**
	 * Updates views and calls parent.
	 */
	@Override
	public void notifyDataSetChanged() {
		diary.updateNorms();
		diary.updateToggles();
		super.notifyDataSetChanged();
	}

	/**
	 * Constructs adapter.
	 * 
	 * @param diary2
	 *            Activity with view.
	 * @param c
	 *            Cursor.
	 * @param context
	 *            Context passed to binding operations.
	 * @param groupFrom
	 *            List of column names representing the data to bind to the UI with groups.
	 *            Can be null if the cursor passed does not contain any group data.
	 * @param groupTo
	 *            List of view IDs representing the group views to which the data must be bound.
	 *            Can be null if the cursor passed does not contain any group data.
	 * @param childrenFrom
	 *            List of column names representing the data to bind to the UI of children.
	 *            Can be null if the cursor passed does not contain any children data.
	 * @param childrenTo
	 *            List of view IDs representing the children views to which the data must be bound.
	 *            Can be null if the cursor passed does not contain any children data.
	 */
	public DiaryAdapter(final FoodDiary diary2, final Cursor c, final Context context, final String[] groupFrom, final int[] groupTo,
			final String[] childrenFrom, final int[] childrenTo) {
		// Group and child rows always use these two fixed layouts.
		super(context, c, R.layout.row_group_diary, groupFrom, groupTo, R.layout.row_child_diary, childrenFrom, childrenTo);
		this.diary = diary2;
	}

	/**
	 * Binds single element of group with some data.
	 * 
	 * @param view
	 *            Link to view to bind value in it.
	 * @param context
	 *            Application&#39;s context. Can be used to access resources of localized strings.
	 * @param cursor
	 *            Link to cursor with data.
	 * @param isExpanded
	 *            True, if section is expanded.
	 */
	@Override
	protected void bindGroupView(final View view, final Context context, final Cursor cursor, final boolean isExpanded) {
		// Both the add image and the time label carry the group's Time as their tag, so the shared
		// click listener can tell which group was tapped.
		View imageView = view.findViewById(R.id.imgAdd);
		if (imageView != null) {
			imageView.setOnClickListener(this.diary.clickListener);
			imageView.setTag(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("Time"))));
		}
		View textView = view.findViewById(R.id.time);
		if (textView != null) {
			textView.setOnClickListener(this.diary.clickListener);
			textView.setTag(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("Time"))));
		}
		// 1 marks a group row
		view.setTag(Integer.valueOf(1));

		MultiStyleRelativeLayout diaryRoot = (MultiStyleRelativeLayout) view.findViewById(R.id.root);
		// Inflated only to borrow the red style's background drawable.
		TextView dummy = (TextView) this.diary.getLayoutInflater().inflate(R.layout.textview_total_red_style, null);
		Drawable overLimitBackground = dummy.getBackground();
		NutrientValues atOnceIntake = DietSettings.getInstance(this.diary.getApplicationContext()).getAtOnceIntake();
		
		// A group is over its per-meal limit if any value exceeds that limit by more than a
		// tolerance: 50 for energy, 0.5 for the others. With an energy limit of 400, 451 marks the
		// group but 450 does not. A negative limit turns off the check for that value.
		if ((cursor.getFloat(cursor.getColumnIndex("Energy")) > atOnceIntake.getEnergy() + 50f 
				&& atOnceIntake.getEnergy() >= 0) 
			|| (cursor.getFloat(cursor.getColumnIndex("Fats")) > atOnceIntake.getFats() + 0.5 
				&& atOnceIntake.getFats() >= 0)
			|| (cursor.getFloat(cursor.getColumnIndex("Proteins")) > atOnceIntake.getProteins() + 0.5 
				&& atOnceIntake.getProteins() >= 0)
			|| (cursor.getFloat(cursor.getColumnIndex("monosacchar")) > atOnceIntake.getMonosacchars() + 0.5 
				&& atOnceIntake.getMonosacchars() >= 0)
			|| (cursor.getFloat(cursor.getColumnIndex("starch")) > atOnceIntake.getStarch() + 0.5 
				&& atOnceIntake.getStarch() >= 0) ) {
			diaryRoot.setBackgroundDrawable(overLimitBackground);
		} else {
			diaryRoot.setBackgroundDrawable(diaryRoot.getBackgroundDrawable());
		}
		
		// the first child is the total row, so it is not counted
		int entries = getChildrenCount(cursor.getPosition()) - 1;
		// A negative count means the group has no children, not even the total row. The group
		// cursor is then requeried, and both the count text and the parent binding are skipped.
		if (entries < 0) {
			cursor.requery();
		} else {
			TextView count = ((TextView) view.findViewById(R.id.count));			
			count.setText(entries + "");
			super.bindGroupView(view, context, cursor, isExpanded);
		}
	}
	
	/**
	 * Binds single child element with some data.
	 * 
	 * @param view
	 *            Link to view to bind value in it.
	 * @param context
	 *            Application&#39;s context. Can be used to access resources of localized strings.
	 * @param cursor
	 *            Link to cursor with data.
	 * @param isLastChild
	 *            True, if it's last child of section.
	 */
	@Override
	protected void bindChildView(final View view, final Context context, final Cursor cursor, final boolean isLastChild) {
		// 2 marks a child row
		view.setTag(Integer.valueOf(2));
		
		ViewSwitcher childRowSwitcher = (ViewSwitcher) view.findViewById(R.id.switcher);
				
		// id -1 is the total row added in getChildrenCursor
		if ( cursor.getLong(cursor.getColumnIndexOrThrow("_id")) == -1 ) {
			// The total row's switcher slides its views in and out to the left when it flips.
			Animation in = AnimationUtils.loadAnimation(view.getContext(), R.anim.push_left_in);
			Animation out = AnimationUtils.loadAnimation(view.getContext(), R.anim.push_left_out);
			childRowSwitcher.setInAnimation(in);
			childRowSwitcher.setOutAnimation(out);
			
			// Only when the target is 0 does the switcher's next view show the per-meal limits. A
			// limit of 0 or less leaves its field as laid out. Nutrients show one decimal and
			// energy none, e.g. 12.35 shows as "12.4" (rounding depends on the default locale's
			// format).
			if (DietSettings.getInstance(diary.getApplicationContext()).getTarget() == 0) {
				NutrientValues atOnce = DietSettings.getInstance(diary.getApplicationContext()).getAtOnceIntake();
				View topView =  childRowSwitcher.getNextView();
				if ( atOnce.getFats() > 0 ) {
					((TextView) topView.findViewById(R.id.fats)).setText(String.format("%.1f", atOnce.getFats() ));
				}
				
				if ( atOnce.getProteins() > 0 ) {
					((TextView) topView.findViewById(R.id.proteins)).setText(String.format("%.1f", atOnce.getProteins() ));
				}
				
				if ( atOnce.getMonosacchars() > 0 ) {
					((TextView) topView.findViewById(R.id.monosacchar)).setText(String.format("%.1f", atOnce.getMonosacchars() ));
				}
				
				if ( atOnce.getStarch() > 0 ) {
					((TextView) topView.findViewById(R.id.starch)).setText(String.format("%.1f", atOnce.getStarch() ));
				}
				
				if ( atOnce.getEnergy() > 0 ) {
					((TextView) topView.findViewById(R.id.energy)).setText(String.format("%.0f", atOnce.getEnergy() ));
				}
			}			
		}
		
		// Parent binding runs last, after the tag and switcher setup.
		super.bindChildView(view, context, cursor, isLastChild);
	}
	/**
	 * Loads entries of the group and adds row with total.
	 * 
	 * @return Cursor with group entries and additional row with total of entries.
	 * @param cursor
	 *            Link to cursor with data.
	 */
	@Override
	protected Cursor getChildrenCursor(final Cursor cursor) {
		// Children are the diary entries recorded at this group's Time.
		Cursor childCursor = ShapingDietDatabase.queryDiaryEntriesAtTime(cursor.getLong(cursor.getColumnIndexOrThrow("Time")));
		// With no entries there is no total row, and null is returned.
		if (childCursor.getCount() > 0) {
			// The total row reuses the entry columns so the merged cursor has one schema. Its
			// values must follow that column order: id -1, label, the group's sums, then null for
			// the last column.
			MatrixCursor totalRowCursor = new MatrixCursor(childCursor.getColumnNames());
			totalRowCursor.addRow(new Object[] { -1,
					this.diary.getResources().getString(R.string.total_at_once),
					cursor.getFloat(cursor.getColumnIndexOrThrow("Fats")),
					cursor.getFloat(cursor.getColumnIndexOrThrow("Proteins")),
					cursor.getFloat(cursor.getColumnIndexOrThrow("monosacchar")),
					cursor.getFloat(cursor.getColumnIndexOrThrow("starch")),
					cursor.getFloat(cursor.getColumnIndexOrThrow("Energy")),
					cursor.getFloat(cursor.getColumnIndexOrThrow("Weight")), 
					null });

			// Total row goes first, so child position 0 is always the total; bindGroupView
			// subtracts one for it.
			Cursor mergedCursor = new MergeCursor(new Cursor[] { totalRowCursor, childCursor });
			// The activity manages the merged cursor's lifecycle.
			diary.startManagingCursor(mergedCursor);
			return mergedCursor;
		}
		childCursor.close();
		return null;
	}
}
