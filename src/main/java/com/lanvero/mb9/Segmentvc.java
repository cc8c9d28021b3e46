package com.lanvero.mb9;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Segmentvc extends Fragment {
	
	// Variables for the creation of the pages and the segment
	String textSegment;
	int fontSize;
    TextView textView;
    
    // Callback to the host activity
    PageLoadedListener mCallback;
    
    // Interface to Communicate with the Host
    public interface PageLoadedListener {
        public void PageLoaded();
    }
    
	@Override 
	public void onAttach(Activity activity) { 
			super.onAttach(activity); 
		// This makes sure that the container activity has implemented 
			// the callback interface. If not, it throws an exception 
			try { 
				mCallback = (PageLoadedListener) activity;
				// PageLoaded fires at attach time, before onCreate has read the arguments and
				// before any view exists.
				mCallback.PageLoaded();
			} catch (ClassCastException e) { 
				// A host that does not implement PageLoadedListener fails here instead of later at
				// the callback.
				throw new ClassCastException(activity.toString() + " must implement PageLoadedListener"); 
			} 
	} 

	// Factory method
	
	static Segmentvc newInstance(String textForSegment, int fontSizeForSegment) {
		// Values go through the arguments Bundle so they are read back in onCreate when the
		// fragment is recreated.
		Segmentvc f = new Segmentvc();
		// Supply values as an argument.
		Bundle args = new Bundle();
		args.putString("textSegment", textForSegment);
		args.putInt("fontSize", fontSizeForSegment);
		f.setArguments(args);
 
		return f;
	}

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	    
		// Get text and font size from arguments
	    if (getArguments() != null) {
	    	textSegment = getArguments().getString("textSegment");
	    	fontSize = getArguments().getInt("fontSize");
	    }	    
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
	}
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
	    
		
		// The size is in raw pixels (COMPLEX_UNIT_PX), not scaled units, so it matches the pixel
		// measurements in CheckFontSize.
		View view = inflater.inflate(R.layout.segmentvc, container, false);
        // Set the text in the TextV
        textView = (TextView) view.findViewById(R.id.textSegment);

        // Apply the font size in pixels
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        textView.setText(textSegment);
       
        return view;
	}
	
	// Make the segment disappear.
	public void MakeSegmentDisappear() {
		// textView stays null until onCreateView has run; calls before that do nothing.
		if (textView != null) {
			textView.setVisibility(View.INVISIBLE);
		}
	}
	
	// Make the segment reappear.
	public void MakeSegmentAppear() {
		if (textView != null) {
			textView.setVisibility(View.VISIBLE);
		}
	}
	
	// Shrink the font until the text fits in the box.
	public void CheckFontSize() {
		
		if (textView != null) {
			if (textView.getText().length() != 0) {

				float BoxHeight = textView.getHeight() - textView.getPaddingTop() - textView.getPaddingBottom();
				int NbLinesUsed = textView.getLineCount();
				int NbofLinesAvailable = (int)(BoxHeight / textView.getLineHeight());
				// Shrinks only while more lines are used than fit, and never below 1px. Example: a
				// box 100px high with a line height of 24px holds 4 lines, so 5 used lines drop
				// the size by 1.
				if ((NbLinesUsed > NbofLinesAvailable) && (fontSize != 1)) {
					
					
					// One pixel per pass; the new size is measured only after the next layout, so
					// the check re-posts itself until the text fits.
					fontSize--;
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
					
					// Measure again after the next layout pass, and repeat if needed.
					textView.post(new Runnable() {
					      public void run() {
					        CheckFontSize();
					      }
					    });
					
				}
			
			}
		}
		
		
	}
	
	
	
}
