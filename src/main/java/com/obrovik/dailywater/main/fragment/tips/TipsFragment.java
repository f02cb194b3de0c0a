/*
 * Pages through tips one at a time, taking titles and bodies from two string-array resources.
 * onCreateView loads both arrays and wires the arrows, and onResume shows the first tip. The
 * arrows move a shared index forward or back, wrapping at both ends, and the label shows the index
 * plus one. Both arrays are read at the same index, so contents needs at least as many entries as
 * title, and title must not be empty.
 */
package com.obrovik.dailywater.main.fragment.tips;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.obrovik.dailywater.R;

public class TipsFragment extends SherlockFragment {
	
	private ImageView leftArrow;
	private ImageView rightArrow;
	private TextView tipTitle;
	private TextView tipNo;
	private TextView tipContents;
	private String[] title;
	private String[] contents;
	
	/**
	 * Zero-based position shared by both arrow listeners; it stays within 0 to title.length - 1.
	 */
	int index = 0;
	
	public static TipsFragment newInstance() {
		return new TipsFragment();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
									2.0F, getResources().getDisplayMetrics());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout frameLayout = new FrameLayout(getActivity());
		
		View view = inflater.inflate(R.layout.fragment_tips,
										container, false);
		
		title = getResources().getStringArray(R.array.tip_title);
		contents = getResources().getStringArray(R.array.tip_contents);
		frameLayout.setLayoutParams(params);
		params.setMargins(margin, margin, margin, margin);
		view.setLayoutParams(params);

		setListener(view);
		
		frameLayout.addView(view);
		
		return frameLayout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Each resume returns to the first tip. The arrays are already loaded because onCreateView
		// runs before this.
		index = 0;
		tipNo.setText("Tip #1");
		tipTitle.setText(title[0]);
		tipContents.setText(contents[0]);
	}
	
	private void setListener(View view) {
		leftArrow = (ImageView) view.findViewById(R.id.left_arrow);
		rightArrow = (ImageView) view.findViewById(R.id.right_arrow);
		tipNo = (TextView) view.findViewById(R.id.tip_no);
		tipTitle = (TextView) view.findViewById(R.id.tip_title);
		tipContents = (TextView) view.findViewById(R.id.tip_contents);
		
		leftArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Wrap around to the last tip when going back from the first
				index = (index == 0) ? (title.length-1) : ((index -1) % title.length);
				tipNo.setText("Tip #" + (index + 1));
				tipTitle.setText(title[index % title.length]);
				tipContents.setText(contents[index % title.length]);
			}
			
		});
		
		rightArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With five tips, index 4 becomes 0 and the label returns to Tip #1.
				index = (index + 1) % title.length;
				
				tipNo.setText("Tip #" + (index + 1));
				tipTitle.setText(title[index % title.length]);
				tipContents.setText(contents[index % title.length]);
			}
			
		});
	}
}
