package com.lanvero.mb9;

import android.app.Application;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Application subclass that holds book and display state shared between activities, obtained by
 * casting getApplicationContext().
 */
public class SharedClass extends Application{
	
	int NbofPages;
	List<String> textArray;
	List<Integer> SPM; //Segment To Page Map for segment number to page number mapping
	List<String> soundArray;
	double[] timeArray;
	String BookTitle;
	char indicator_page;
	boolean ReaderON;
	public static final String PREFS_NAME = "MyPrefsFile";
	String Language;
	int fontSize;
	boolean AppIsUnlocked;
	int ScreenSize_width;
	int ScreenSize_height;
	/**
	 * Stays 10 until init() sets the real SDK level. SelectionWindowViewController calls init()
	 * before reading it.
	 */
	int API = 10;
	boolean UsedRecommend;
	
	
	public void init(){
		//Initialize all the global variables
		Language = "_en";
		BookTitle = " ";
		NbofPages = 0;
		textArray = new ArrayList<String>();
		SPM = new ArrayList<Integer>();
		soundArray = new ArrayList<String>();
		indicator_page = ' ';
		ReaderON = true; //If user has not toggle off the way, it should be active by default
		// Non-zero default, kept until setOptimalFontSize stores the computed size.
		fontSize = 99; // Don't put 0 (to avoid /0)
		AppIsUnlocked = false;
		API = Build.VERSION.SDK_INT;
		UsedRecommend = false;
	}
	
}
