/*
 * Bottom bar of an image editor: a row of mode radio buttons that, once one is checked, shows
 * confirm and cancel and reports the choice to an EditPanelListener. Checking the edit button
 * swaps the normal row for the crop/rotate row and preselects crop. Confirm and cancel both
 * restore the starting state through reset before telling the listener.
 */
package com.velleto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velleto.R;

public class EditBottomPanel extends FrameLayout implements CompoundButton.OnCheckedChangeListener,
		View.OnClickListener {

	/**
	 * The crop/rotate group, shown in place of the normal group in edit mode.
	 */
	private RadioGroup editRadioGroup;
	/**
	 * Row shown at rest; reset makes it visible again.
	 */
	private RadioGroup normalRadioGroup;

	/**
	 * Confirm and cancel stay INVISIBLE, keeping their layout space, until a button is checked.
	 */
	private View confirm;
	private View cancel;

	public EditBottomPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public EditBottomPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public EditBottomPanel(Context context) {
		super(context);
		initView();
	}

	/**
	 * Every constructor calls this; reset at the end needs all fields already found, so it must
	 * stay last.
	 */
	private void initView() {
		View root = View.inflate(getContext(), R.layout.panel_edit_normal, null);

		cancel = root.findViewById(R.id.edit_cancel);
		cancel.setOnClickListener(this);
		confirm = root.findViewById(R.id.edit_confirm);
		confirm.setOnClickListener(this);

		normalRadioGroup = (RadioGroup) root.findViewById(R.id.edit_rg);
		RadioButton filterRadioButton = (RadioButton) root.findViewById(R.id.edit_filter);
		// All six radio buttons share this panel as listener and are told apart by id in
		// onCheckedChanged.
		filterRadioButton.setOnCheckedChangeListener(this);

		RadioButton posterRadioButton = (RadioButton) root.findViewById(R.id.edit_poster);
		posterRadioButton.setOnCheckedChangeListener(this);

		RadioButton coverRadioButton = (RadioButton) root.findViewById(R.id.edit_cover);
		coverRadioButton.setOnCheckedChangeListener(this);

		RadioButton editRadioButton = (RadioButton) root.findViewById(R.id.edit_edit);
		editRadioButton.setOnCheckedChangeListener(this);

		RadioButton rotateRadioButton = (RadioButton) root.findViewById(R.id.edit_rotate);
		rotateRadioButton.setOnCheckedChangeListener(this);

		RadioButton cropRadioButton = (RadioButton) root.findViewById(R.id.edit_crop);
		cropRadioButton.setOnCheckedChangeListener(this);

		editRadioGroup = (RadioGroup) root.findViewById(R.id.edit_crop_rg);

		addView(root);
		reset();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_cancel:
			// The panel is reset before the listener runs, so the listener sees the normal row
			// with nothing checked.
			reset();
			if (mListener != null) {
				mListener.cancelSelected();
			}
			break;
		case R.id.edit_confirm:
			reset();
			if (mListener != null) {
				mListener.confirmSelected();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * clearCheck fires onCheckedChanged with isChecked false, which the panel ignores, so
	 * resetting sends no listener calls.
	 */
	public void reset() {
		normalRadioGroup.clearCheck();
		normalRadioGroup.setVisibility(View.VISIBLE);
		editRadioGroup.clearCheck();
		editRadioGroup.setVisibility(View.GONE);

		confirm.setVisibility(View.INVISIBLE);
		cancel.setVisibility(View.INVISIBLE);
	}

	private EditPanelListener mListener;

	public void setEditPanelListener(EditPanelListener listener) {
		mListener = listener;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking is ignored; only a newly checked button acts.
		if (isChecked) {
			confirm.setVisibility(View.VISIBLE);
			cancel.setVisibility(View.VISIBLE);

			switch (buttonView.getId()) {
			case R.id.edit_cover:
				if (mListener != null) {
					mListener.coverSelected();
				}
				break;
			case R.id.edit_poster:
				if (mListener != null) {
					mListener.posterSelected();
				}
				break;
			case R.id.edit_filter:
				if (mListener != null) {
					mListener.filterSelected();
				}
				break;
			case R.id.edit_edit:
				normalRadioGroup.setVisibility(View.GONE);
				editRadioGroup.setVisibility(View.VISIBLE);
				// check fires onCheckedChanged for the crop button, so entering edit mode also
				// reports cropSelected.
				editRadioGroup.check(R.id.edit_crop);
				break;
			case R.id.edit_crop:
				if (mListener != null) {
					mListener.cropSelected();
				}
				break;
			case R.id.edit_rotate:
				if (mListener != null) {
					mListener.rotateSelected();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Set through setEditPanelListener; with none set, checks and clicks still change what the
	 * panel shows.
	 */
	public interface EditPanelListener {
		public void confirmSelected();

		public void cancelSelected();

		public void filterSelected();

		public void posterSelected();

		public void coverSelected();

		public void cropSelected();

		public void rotateSelected();
	}

}
