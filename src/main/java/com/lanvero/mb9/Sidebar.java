/*
 * A panel inflated from a layout with four clickable icons: a language flag, a reader-mode toggle,
 * and two icons that pass numbered actions to the hosting Activity. init must run after
 * construction and before any click, because the click handlers read the package name, language,
 * asset list and Activity that it stores. Language and reader mode live in fields that the clicks
 * change in place. The flag and reader images are looked up by drawable name in the given package
 * and redrawn to match.
 */
package com.lanvero.mb9;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

public class Sidebar extends LinearLayout {

	Activity activity;
	
	boolean IsSidebarDisplayed;

	ImageView ImageFlag;
	ImageView ImageReader;
	ImageView IconRecommend;
	ImageView IconBack;
	
	String PackageName;
	/**
	 * A language counts as available only if "Page 1" plus its code plus ".mp3" is a name in this
	 * list.
	 */
	List<String> AssetFilesList;
	/**
	 * Holds a code with a leading underscore, such as "_fr", which is appended to "flag" to form a
	 * drawable name.
	 */
	String Language;
	boolean Reader;
	
	 // Container Activity must implement this interface
	public interface SidebarListener {
		public void SidebarActionReceived(int which);
	}
	
	SidebarListener mCallback;
	
	public Sidebar(Context context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing true attaches the inflated views to this layout, so the findViewById calls below
		// can find the icons.
		inflater.inflate(R.layout.sidebar, this, true);
		
		IsSidebarDisplayed = false;
		
		ImageFlag = (ImageView) findViewById(R.id.IconFlag);
		ImageFlag.setOnClickListener(OnClickListenerImageFlag);

		ImageReader = (ImageView) findViewById(R.id.IconReader);
		ImageReader.setOnClickListener(OnClickListenerImageReader);

		IconRecommend = (ImageView) findViewById(R.id.IconRecommend);
		IconRecommend.setOnClickListener(OnClickListenerIconRecommend);

		IconBack= (ImageView) findViewById(R.id.IconBack);
		IconBack.setOnClickListener(OnClickListenerIconBack);
	}

	public void init(Activity act, String PkgName, List<String> Files, String Lang, boolean ReaderMode) {

		PackageName = PkgName;
		Language = Lang;
		Reader = ReaderMode;
		AssetFilesList = Files;
		activity = act;
		
		// For Lang "_en" this looks up the drawable "flag_en" in package PkgName.
		int ImageID = getResources().getIdentifier("flag"+Lang, "drawable", PkgName);
		Bitmap bMap = BitmapFactory.decodeResource(getResources(), ImageID);
		ImageFlag.setImageBitmap(bMap);
		
		if (ReaderMode)
			ImageID = getResources().getIdentifier("reader_yes", "drawable", PkgName);
		else
			ImageID = getResources().getIdentifier("reader_no", "drawable", PkgName);
		
		bMap = BitmapFactory.decodeResource(getResources(), ImageID);
		ImageReader.setImageBitmap(bMap);
	}
	
	final OnClickListener OnClickListenerImageFlag = new OnClickListener() {
		public void onClick(View v) {
			
			// The checks run in a fixed order: en, fr, de, es, ru, uk, then back to en. When a
			// code has no audio file, Language is left set to it, so the next test matches and the
			// cycle moves on. For example, starting at "_en" with only "Page 1_de.mp3" present,
			// "_fr" fails, "_de" is found, and the cycle stops.
			boolean haschanged = false;
			// Kept so that Language can be restored if no later code in the cycle is available.
			String previousLanguage = Language;
			
			if (Language.equals("_en") && !haschanged) {
				Language = "_fr";
				boolean isLanguageAvailable = AssetFilesList.contains("Page 1"+Language+".mp3");  
				if (isLanguageAvailable)
					haschanged = true;
			}
			
			if (Language.equals("_fr") && !haschanged) {
				Language = "_de";
				boolean isLanguageAvailable = AssetFilesList.contains("Page 1"+Language+".mp3");  
				if (isLanguageAvailable)
					haschanged = true;
			}
			
			if (Language.equals("_de") && !haschanged) {
				Language = "_es";
				boolean isLanguageAvailable = AssetFilesList.contains("Page 1"+Language+".mp3");  
				if (isLanguageAvailable)
					haschanged = true;
			}
			
			if (Language.equals("_es") && !haschanged) {
				Language = "_ru";
				boolean isLanguageAvailable = AssetFilesList.contains("Page 1"+Language+".mp3");  
				if (isLanguageAvailable)
					haschanged = true;
			}
			
			if (Language.equals("_ru") && !haschanged) {
				Language = "_uk";
				boolean isLanguageAvailable = AssetFilesList.contains("Page 1"+Language+".mp3");  
				if (isLanguageAvailable)
					haschanged = true;
			}
			
			if (Language.equals("_uk") && !haschanged) {
				Language = "_en";
				boolean isLanguageAvailable = AssetFilesList.contains("Page 1"+Language+".mp3");  
				if (isLanguageAvailable)
					haschanged = true;
			}
			
			// The flag image is redrawn only when an available language was found; else the
			// language before the click stays. A Language outside the six codes matches no test.
			if (haschanged){
				int ImageID = getResources().getIdentifier("flag"+Language, "drawable", PackageName);
				Bitmap bMap = BitmapFactory.decodeResource(getResources(), ImageID);
				ImageFlag.setImageBitmap(bMap);
			} else {
				Language = previousLanguage;
			}
		}
	};

	final OnClickListener OnClickListenerImageReader = new OnClickListener() {
		public void onClick(View v) {
			int ImageID;
			// Flips Reader and shows reader_yes or reader_no to match; nothing in this handler
			// reports the change elsewhere.
			if (Reader) {
				Reader = false;
				ImageID = getResources().getIdentifier("reader_no", "drawable", PackageName);
			} else {
				Reader = true;
				ImageID = getResources().getIdentifier("reader_yes", "drawable", PackageName);
			}
			
			Bitmap bMap = BitmapFactory.decodeResource(getResources(), ImageID);
			ImageReader.setImageBitmap(bMap);
		}
	};
	
	final OnClickListener OnClickListenerIconRecommend = new OnClickListener() {
		public void onClick(View v) {
			try {
				// The cast runs on each click, so a host that does not implement SidebarListener
				// fails only on the first click, with a message naming the Activity.
				mCallback = (SidebarListener) activity;
				// Recommend sends action 3.
				mCallback.SidebarActionReceived(3);
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString() + " must implement SidebarListener");
			}
		}
	};

	final OnClickListener OnClickListenerIconBack = new OnClickListener() {
		public void onClick(View v) {
			try {
				mCallback = (SidebarListener) activity;
				// Back sends action 1.
				mCallback.SidebarActionReceived(1);
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString() + " must implement SidebarListener");
			}
		}
	};	
	
}
