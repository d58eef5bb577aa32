/*
 * Second-level editing panel that shows one of three views chosen by setType: a grid of thumbnail
 * choices for cover, poster or filter, a crop button row, or a rotate button row. Each grid cell
 * draws the same small bitmap, given through setImagePath or setImageBitmap, either with a cover
 * or poster drawable or with a filter. Grid taps and button clicks are turned into drawable ids or
 * Filter, Crop and Rotate values and passed to an EditSubPanelListener. setType also clears the
 * selection and resizes the panel, collapsing it to zero height for HIDE.
 */
package com.velleto.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.velleto.R;
import com.velleto.utils.UnitConverter;
import com.velleto.views.ImageHandlingEnums.Crop;
import com.velleto.views.ImageHandlingEnums.Filter;
import com.velleto.views.ImageHandlingEnums.Rotate;

public class EditSubPanel extends FrameLayout implements View.OnClickListener {

	/**
	 * reset is called for grid taps when the type is none of cover, poster or filter.
	 */
	public interface EditSubPanelListener {
		public void filterSelected(Filter filter);

		public void cropSelected(Crop crop);

		public void rotateSelected(Rotate rotate);

		public void coverDrawableSelected(int resId);

		public void reset();
	}

	private View normalSubPanel;
	private View cropPanel;
	private View rotatePanel;

	private GridView gridView;

	private View cropResetButton;
	private View cropMagazineButton;
	private View cropConfirmButton;

	private View rotateResetButton;

	/**
	 * Thumbnail shared by every grid cell; null when decoding failed.
	 */
	private Bitmap bitmap;

	/**
	 * -1 means no highlighted cell; setType sets it back to -1.
	 */
	private int selectedPosition = -1;
	private EditPanelType type = EditPanelType.HIDE;
	private EditSubPanelListener mListener;

	private BaseAdapter gridAdapter = new BaseAdapter() {

		// Besides the count, sets the grid's column count for the current type, so each
		// notifyDataSetChanged also refits the columns. HIDE, CROP and ROTATE give 0 items.
		@Override
		public int getCount() {
			switch (type) {
			case COVER:
				gridView.setNumColumns(5);
				return 5;
			case POSTER:
				gridView.setNumColumns(9);
				return 9;
			case FILTER:
				gridView.setNumColumns(8);
				return 7;
			default:
				gridView.setNumColumns(0);
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so every branch below sets the background, title visibility and
			// image again for a recycled cell.
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.view_item_filter, null);
			}
			FilterImageView imageView = (FilterImageView) convertView.findViewById(R.id.imageview);
			TextView title = (TextView) convertView.findViewById(R.id.filter_name);

			title.setVisibility(View.GONE);

			// Only the selected cell gets the checked background.
			if (position == selectedPosition) {
				convertView.setBackgroundResource(R.drawable.filter_bg_checked);
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}

			// cover and poster drawables are consecutive resource ids
			if (type == EditPanelType.COVER) {
				imageView.setImageBitmap(bitmap);
				// position is an offset from the first id, e.g. cover cell 3 uses img_cover_1 + 3.
				imageView.setSmallCoverResource(R.drawable.img_cover_1 + position);
			} else if (type == EditPanelType.POSTER) {
				imageView.setImageBitmap(bitmap);
				imageView.setSmallCoverResource(R.drawable.img_poster_1 + position);
			} else if (type == EditPanelType.FILTER) {
				Filter filter = null;
				title.setVisibility(View.VISIBLE);

				// Positions outside 0 to 6 fall to the default label and RESET, the same as
				// position 0.
				switch (position) {
				default:
				case 0:
					filter = Filter.RESET;
					title.setText(R.string.filter_normal);
					break;
				case 1:
					filter = Filter.BLACK_WHITE;
					title.setText(R.string.filter_black_white);
					break;
				case 2:
					filter = Filter.GRAY_WHITE;
					title.setText(R.string.filter_gray_white);
					break;
				case 3:
					filter = Filter.OLD;
					title.setText(R.string.filter_old);
					break;
				case 4:
					filter = Filter.FROSTED;
					title.setText(R.string.filter_frosted);
					break;
				case 5:
					filter = Filter.SKETCH;
					title.setText(R.string.filter_sketch);
					break;
				case 6:
					filter = Filter.LOMO;
					title.setText(R.string.filter_lomo);
					break;
				}
				imageView.setImageBitmapByFilter(bitmap, filter);
			} else {
				imageView.setImageBitmap(bitmap);
				imageView.setSmallCoverResource(0);
			}

			return convertView;
		}
	};

	public EditSubPanel(Context context) {
		super(context);
		initView();
	}

	public EditSubPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public EditSubPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		// Crop and rotate rows start hidden, leaving the grid panel visible until setType picks
		// one.
		View root = View.inflate(getContext(), R.layout.panel_edit_sub_scroll, null);

		normalSubPanel = root.findViewById(R.id.edit_sub_panel_normal);
		cropPanel = root.findViewById(R.id.edit_sub_panel_crop);
		rotatePanel = root.findViewById(R.id.edit_sub_panel_rotate);

		cropPanel.setVisibility(View.GONE);
		rotatePanel.setVisibility(View.GONE);

		cropResetButton = root.findViewById(R.id.crop_reset);
		cropResetButton.setOnClickListener(this);
		cropMagazineButton = root.findViewById(R.id.crop_magazine);
		cropMagazineButton.setOnClickListener(this);
		cropConfirmButton = root.findViewById(R.id.crop_confirm);
		cropConfirmButton.setOnClickListener(this);

		rotateResetButton = root.findViewById(R.id.rotate_reset);
		rotateResetButton.setOnClickListener(this);
		// The four direction buttons are not kept in fields; onClick tells them apart by id.
		root.findViewById(R.id.rotate_left).setOnClickListener(this);
		root.findViewById(R.id.rotate_right).setOnClickListener(this);
		root.findViewById(R.id.rotate_leftright).setOnClickListener(this);
		root.findViewById(R.id.rotate_updown).setOnClickListener(this);

		gridView = (GridView) root.findViewById(R.id.edit_sub_grid);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The highlight moves before the listener is called, and the grid is redrawn so
				// the old cell loses it.
				selectedPosition = position;
				gridAdapter.notifyDataSetChanged();

				if (mListener != null) {

					if (type == EditPanelType.COVER) {

						// Uses the same id offset as getView, so the chosen drawable matches the
						// tapped cell.
						mListener.coverDrawableSelected(R.drawable.img_cover_1 + position);
					} else if (type == EditPanelType.POSTER) {

						mListener.coverDrawableSelected(R.drawable.img_poster_1 + position);
					} else if (type == EditPanelType.FILTER) {
						Filter filter = null;

						// Same position-to-filter table as in getView; the two must be changed
						// together.
						switch (position) {
						default:
						case 0:
							filter = Filter.RESET;
							break;
						case 1:
							filter = Filter.BLACK_WHITE;
							break;
						case 2:
							filter = Filter.GRAY_WHITE;
							break;
						case 3:
							filter = Filter.OLD;
							break;
						case 4:
							filter = Filter.FROSTED;
							break;
						case 5:
							filter = Filter.SKETCH;
							break;
						case 6:
							filter = Filter.LOMO;
							break;
						}
						mListener.filterSelected(filter);
					} else {
						mListener.reset();
					}
				}
			}
		});

		addView(root);
	}

	public void setListener(EditSubPanelListener listener) {
		mListener = listener;
	}

	/**
	 * BitmapFactory rounds inSampleSize down to a power of two, so 5 acts as 4: a 4000x3000 file
	 * decodes to about 1000x750 before setImageBitmap scales it. A failed decode passes null on.
	 */
	public void setImagePath(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = true;
		options.inSampleSize = 5;
		setImageBitmap(BitmapFactory.decodeFile(path, options));
	}

	public void setImageBitmap(Bitmap bitmap) {
		// Only bitmaps wider than 60dp are scaled, always to 60x80dp. At density 2 that is
		// 120x160px. A file that did not decode gives null, which is kept as it is.
		if (bitmap != null && bitmap.getWidth() > UnitConverter.dip2px(getContext(), 60)) {
			this.bitmap = Bitmap.createScaledBitmap(bitmap, UnitConverter.dip2px(getContext(), 60),
					UnitConverter.dip2px(getContext(), 80), true);
		} else {
			this.bitmap = bitmap;
		}
	}

	/**
	 * Needs the view to have layout params already, since their height is changed in place.
	 */
	public void setType(EditPanelType type) {

		this.type = type;
		selectedPosition = -1;
		ViewGroup.LayoutParams params = getLayoutParams();
		// HIDE only collapses the height; the visibility of the three sub-panels is left as it
		// was.
		if (type == EditPanelType.HIDE) {
			params.height = 0;
		} else {
			normalSubPanel.setVisibility(View.GONE);
			cropPanel.setVisibility(View.GONE);
			rotatePanel.setVisibility(View.GONE);
			ViewGroup.LayoutParams gridParams = gridView.getLayoutParams();
			switch (type) {
			case COVER:
				normalSubPanel.setVisibility(View.VISIBLE);
				// The grid gets 65dp per column; POSTER at density 2 is 130 x 9 = 1170px wide.
				// CROP and ROTATE leave the grid width as it was.
				gridParams.width = UnitConverter.dip2px(getContext(), 65) * 5;
				break;
			case POSTER:
				normalSubPanel.setVisibility(View.VISIBLE);
				gridParams.width = UnitConverter.dip2px(getContext(), 65) * 9;
				break;
			case FILTER:
				normalSubPanel.setVisibility(View.VISIBLE);
				gridParams.width = UnitConverter.dip2px(getContext(), 65) * 8;
				break;
			case CROP:
				cropPanel.setVisibility(View.VISIBLE);
				break;
			case ROTATE:
				rotatePanel.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			gridView.setLayoutParams(gridParams);
			// Every visible type uses the same 100dp height.
			params.height = UnitConverter.dip2px(getContext(), 100);
		}
		setLayoutParams(params);
		// Redrawing the grid after the type change updates its item and column counts together.
		gridAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Without a listener, clicks do nothing.
		if (mListener != null) {
			switch (v.getId()) {
			case R.id.crop_reset:
				mListener.cropSelected(Crop.RESET);
				break;
			case R.id.crop_magazine:
				mListener.cropSelected(Crop.MAGAZINE);
				break;
			case R.id.crop_confirm:
				mListener.cropSelected(Crop.CONFIRM);
				break;
			case R.id.rotate_reset:
				mListener.rotateSelected(Rotate.RESET);
				break;
			case R.id.rotate_right:
				mListener.rotateSelected(Rotate.RIGHT);
				break;
			case R.id.rotate_left:
				mListener.rotateSelected(Rotate.LEFT);
				break;
			case R.id.rotate_updown:
				mListener.rotateSelected(Rotate.UPDOWN);
				break;
			case R.id.rotate_leftright:
				mListener.rotateSelected(Rotate.LEFTRIGHT);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * HIDE is the starting type.
	 */
	public enum EditPanelType {
		HIDE, COVER, POSTER, FILTER, ROTATE, CROP
	}
}
