/*
 * Runs the book screen: a ViewPager of page fragments, background music, page-turn and per-page
 * sounds, a narration auto-reader, a slide-in settings sidebar and an in-app purchase that unlocks
 * the book. Book text is read from a per-language asset file, packed into segments of at most two
 * measured lines, and given per-segment display times taken from each page's narration length; the
 * results live in the shared application object that the fragments also read. A settled swipe
 * updates currentPageNumber and calls pageDidTurn, which stops the old sounds and reader and
 * starts the new page's. onPause releases every player and onPostResume rebuilds them, also
 * delivering any purchase result that arrived while paused.
 */
package com.lanvero.mb9;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Purchase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements four callback interfaces: page-loaded notices from segment fragments, sidebar icon
 * actions, and the purchase-finished and setup-finished results of the billing helper.
 */
public class Bookviewcontroller extends FragmentActivity implements Segmentvc.PageLoadedListener, Sidebar.SidebarListener, IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnIabSetupFinishedListener {
    /**
     * The pager widget, which handles animation and allows swiping horizontally
     * to access previous and next pages.
     */
    private ViewPager mPager;
    /**
     * Set in onPause and cleared in onPostResume; pageDidTurn, the deferred purchase result and
     * the delayed reader task all check it.
     */
    private Boolean AppisPaused;
    /**
     * Makes the startup work in PageLoaded run once, however many times fragments report loading.
     */
    private Boolean BookisReady;
    
    /**
     * Zero-based pager index of the page last settled on; the scroll listener and Button2Pressed
     * keep it equal to mPager's current item.
     */
    int currentPageNumber;
    private BookvcAdapter mAdapter;

    /**
     * Application-wide object that holds the text, timing, language, reader and unlock state
     * shared with the fragments.
     */
    SharedClass Shared;
    
    Sidebar sidebarLeft;
    ImageView IconSettings;
    MediaPlayer musicplayer;
    MediaPlayer pageturnplayer;
    /**
     * Player for the current page's own sound; PlaySoundForPage replaces it, and onPause releases
     * it and sets it to null.
     */
    MediaPlayer soundplayer;
    AnimationSet animationSidebarOpen, animationSidebarClose;
    
    /**
     * False while a sidebar animation runs, so a tap cannot reopen or reclose the sidebar halfway
     * through a slide.
     */
    boolean userInteractionEnabled;


    // Googleplay & InApp Billing Setup
    IabHelper mHelper;
    /**
     * Set by onIabSetupFinished; Button1Pressed does nothing until it is true.
     */
    boolean inapp_setupDONE;
    /**
     * Largest line count, as measured by the hidden TextView, that a merged text segment may take.
     */
    final int NbLinesAvailable = 2;
    /**
     * The three purchase states: NOTDONE means no result is waiting; FAILURE or SUCCESS hold a
     * result until it is delivered, possibly deferred to onPostResume.
     */
    final static int INAPP_PURCHASE_FAILURE = -1;
    final static int INAPP_PURCHASE_NOTDONE = 0;
    int inapp_purchaseOK = INAPP_PURCHASE_NOTDONE;
    final static int INAPP_PURCHASE_SUCCESS = 1;
    
    // Hidden text view used to measure the number of lines of a segment
    TextView textViewTMP;

    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    /**
     * Builds the views, sidebar, pager, music and page-turn players and the sidebar animations,
     * then starts billing setup while the app is locked; the page sound player is first created in
     * PageLoaded, not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String PackageName = getPackageName();
       
        // The cast requires the application class to be SharedClass; otherwise it throws
        // ClassCastException.
        Shared = (SharedClass)this.getApplicationContext();
        
        currentPageNumber = 0;
        AppisPaused = false;
        BookisReady = false;
    	userInteractionEnabled = true;
    	inapp_purchaseOK = INAPP_PURCHASE_NOTDONE;
        

        setContentView(R.layout.bookviewcontroller);

        textViewTMP = (TextView) findViewById(R.id.textSegmentTMP);       
        IconSettings = (ImageView) findViewById(R.id.IconSettings);
        
// Initialisation of Sidebar
        sidebarLeft = new Sidebar(getApplicationContext());
        // Names of the asset root files handed to the sidebar; the list stays null if listing
        // fails.
        List<String> AssetFilesList = null;
		try {
			AssetFilesList = Arrays.asList(this.getAssets().list(""));
		} catch (IOException e) {
			e.printStackTrace();
		}
        sidebarLeft.init(this, PackageName, AssetFilesList, Shared.Language, Shared.ReaderON);
        ViewGroup layout = (ViewGroup) findViewById(R.id.LayoutSidebar);
        ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(sidebarLeft, layoutParam); 
        // The sidebar starts hidden; the open animation's start callback makes it visible.
        sidebarLeft.setVisibility(View.INVISIBLE);
      
        // Instantiate a ViewPager and a PagerAdapter.
        mAdapter = new BookvcAdapter(getSupportFragmentManager(), PackageName, getApplicationContext());

        // Pager Settings
        mPager = (ViewPager) findViewById(R.id.pagerPage);
        mPager.setAdapter(mAdapter);
        this.setOnPageChangeListener();
        
        // Sound
        musicplayer = new MediaPlayer();
        loadAudio(musicplayer, "Background_music.mp3");
        musicplayer.setLooping(true);
        if (musicplayer != null) {
            musicplayer.start();
        }
        pageturnplayer = new MediaPlayer();
        loadAudio(pageturnplayer, "page_turn.mp3");

        // Initialize sidebar animations
    	TranslateAnimation translateAnimation = new TranslateAnimation (0, -100, 0, 0);
        // Both slides move the sidebar 100 pixels horizontally over 300 ms; the close slide goes
        // from 0 to -100.
        translateAnimation.setDuration (300);

    	animationSidebarClose = new AnimationSet (true);
        animationSidebarClose.addAnimation (translateAnimation);
        // Close listener blocks touches during the slide, then marks the sidebar hidden and
        // invisible once it ends, so it vanishes only after sliding away.
        animationSidebarClose.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation arg0) {
				userInteractionEnabled = false;
			}
			public void onAnimationRepeat(Animation arg0) {
			}			
			public void onAnimationEnd(Animation arg0) {
				userInteractionEnabled = true;
				sidebarLeft.IsSidebarDisplayed = false;
				sidebarLeft.setVisibility(View.INVISIBLE);
			}
		});
        
    	TranslateAnimation translateAnimation2 = new TranslateAnimation (-100, 0,  0, 0);
        translateAnimation2.setDuration (300);

    	animationSidebarOpen = new AnimationSet (true);
        animationSidebarOpen.addAnimation (translateAnimation2);
        // Open listener marks the sidebar displayed and visible as the slide starts, so it is seen
        // sliding in.
        animationSidebarOpen.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation arg0) {
				userInteractionEnabled = false;
				sidebarLeft.IsSidebarDisplayed = true;
				sidebarLeft.setVisibility(View.VISIBLE);
			}
			public void onAnimationRepeat(Animation arg0) {
			}			
			public void onAnimationEnd(Animation arg0) {
				userInteractionEnabled = true;
			}
		});
        
        
        // Google play setup
        inapp_setupDONE = false;
        // When the app is already unlocked no helper is made and mHelper stays null, which
        // finishGooglePlay tolerates.
        if (Shared.AppIsUnlocked == false){
        	setupGooglePlay();
        }
        
    	// Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    /**
     * Loads an asset into the player through its descriptor, passing offset and length because the
     * asset sits inside the package file, then prepares it synchronously. On IOException the trace
     * is printed and the player is left unprepared; looping is reset to false, so callers that
     * want a loop set it afterwards.
     */
    public void loadAudio(MediaPlayer audioplayer, String file_name) {
      AssetFileDescriptor afd;
      try {
        afd = getAssets().openFd(file_name);
        audioplayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        afd.close();
    	audioplayer.prepare();
        audioplayer.setLooping(false);        
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    /**
     * Reloads the text for Shared.Language, then fills Shared.SPM with one page index per segment.
     */
    public void initLocalizedParameters(){
//      Map each segment to the index of the page it belongs to
    	loadtextArrayWithTextOfFile("textbook" + Shared.Language + ".txt");  
    	
    	Shared.SPM.clear();
    	
        // P starts at -1, so the first page-start segment maps to page 0 and any segments before
        // it map to -1. With '#' as marker, segments "Title", "#A", "b", "#!1", "#C" map to -1, 0,
        // 0, 0, 1, because "#!1" does not start a page.
        int P = -1;
        for (int Seg=0; Seg < Shared.textArray.size(); Seg++){
        	if (this.isNewPageAtSegment(Seg)){
        		P = P + 1;
        	}
        	Shared.SPM.add(P);        	
        }    	
    }
    
    public void loadtextArrayWithTextOfFile(String file_name) {
        AssetManager am = getAssets();
        List<String> textArraytmp = new ArrayList<String>();
        {
            try {
              InputStream inputStream = am.open(file_name);
              InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
              BufferedReader buf = new BufferedReader(inputStreamReader);
              String readString = new String();
  
              while ((readString = buf.readLine()) != null) {
                  textArraytmp.add(readString);
              }
              buf.close();
            } catch (IOException e) {
            }
          }
//  	    Storage data
//          Title
//          char indicator_page
//	        list of segments
        int i, j;

        Shared.BookTitle = textArraytmp.get(0);          
        Shared.indicator_page = textArraytmp.get(1).charAt(0);
    	
        Shared.textArray.clear();        
        // The first content line always opens segment 0; i tracks the last segment and j the next
        // file line.
        Shared.textArray.add(textArraytmp.get(2));
        i=0; j=3;
        while (j < textArraytmp.size()){
        	// A line starting with the marker is dropped, and the line after it becomes a new
        	// segment with the marker put in front. For example, with '#', the lines "#" and "!12"
        	// give the segment "#!12".
        	if (textArraytmp.get(j).charAt(0) == Shared.indicator_page) {
        		j++;
        		Shared.textArray.add(Shared.indicator_page + textArraytmp.get(j));
        		i++; j++;
        	} else {
	        	// Other lines join the current segment while the joined text fits NbLinesAvailable
	        	// lines, or else start a new one. For example, "A" plus "B" measures 2 lines and
	        	// merges; adding "C" measures 3 and starts segment "C".
	        	if (NbofLinesInlabelUsedByString(Shared.textArray.get(i) + '\n'+ textArraytmp.get(j)) <= NbLinesAvailable && textArraytmp.get(j).charAt(0) != Shared.indicator_page) {
		       		Shared.textArray.set(i, Shared.textArray.get(i) + '\n' + textArraytmp.get(j));
                    j++;
	        	} else {
	        		Shared.textArray.add(textArraytmp.get(j));
                    i++; j++;
	        	}
        	}
        }
        
//        Array divided into segments -> textArray
//        Last segment present: i        
        
        // Compute number of words and Time by page in the new array textArray
        this.computeNbofWordsInArray();
        this.computeTimeInArray();        
    }

    /**
     * Fills Shared.timeArray with each segment's word count, splitting only on single spaces.
     * Newlines do not separate words, so "one two\nthree" counts 2; computeTimeInArray then turns
     * these counts into seconds.
     */
    private void computeNbofWordsInArray() {      
        String[] timeArraytmp;

        Shared.timeArray = new double[Shared.textArray.size()];
        for (int i = 0; i < Shared.textArray.size(); i++) {
           timeArraytmp = Shared.textArray.get(i).split(" ");
           Shared.timeArray[i] = timeArraytmp.length;
        } 
    }           
    /**
     * Turns word counts into seconds per segment. Segments before the first marker get 0,
     * page-number segments (marker then '!') get 1, and other segments get their share of the page
     * narration in proportion to their words.
     */
    private void computeTimeInArray() {      
        double time4segment, NbWordsPage;
        int lasti = 0, pageNb = 0;
        int i = 0;
        
        // Zeroes the segments ahead of the first marker segment; the loop stops only at a segment
        // that starts with the marker.
        while (Shared.textArray.get(i).charAt(0) != Shared.indicator_page){
         	// no time for page number segments
        	Shared.timeArray[i] = 0;
            i++;
        	
        }
        // pageNb is 1-based to match narration names such as "Page 1_en.mp3".
        lasti = i; pageNb++;
        
        while (i < Shared.textArray.size()){
            NbWordsPage =0;
            // Gathers one group from a marker segment up to the next one; the NbWordsPage == 0
            // test lets the group's own opening marker segment in.
            while ((i < Shared.textArray.size()) && 
            	   ((Shared.textArray.get(i).charAt(0) != Shared.indicator_page) || (NbWordsPage == 0))){	
          	   // accumulate number of words in page
            	NbWordsPage = NbWordsPage + Shared.timeArray[i];
	           i++;
            }
            while (lasti < i){
                        // Passing by page number segments
            	if (Shared.textArray.get(lasti).substring(0, 2).equals(Shared.indicator_page + "!")) {
            		time4segment = 1;
            		Shared.timeArray[lasti] = time4segment;
            		lasti++;
            	} else {
                	String FileNametmp = "Page " + pageNb + Shared.Language + ".mp3";          	            		
            		// Example: a group of two 2-word segments with an 8 s narration gives
            		// NbWordsPage 4 and each segment 2 * 8 / 4 = 4 s. The duration is read again
            		// for every segment.
            		time4segment = Shared.timeArray[lasti] * getDurationofAudioFile(FileNametmp) / NbWordsPage;
            		Shared.timeArray[lasti] = time4segment;
            		lasti++;
            	}
	        }
         	// A group ending in a page-number segment does not advance pageNb, so it uses no
         	// narration file number.
         	if (!Shared.textArray.get(lasti -1).substring(0, 2).equals(Shared.indicator_page + "!")) {          	            		
         		pageNb++;
	    		}
        }
    }
    /**
     * Returns an asset's audio length in seconds. From API 10 it reads the duration metadata in
     * milliseconds, and missing metadata counts as 10000 ms, that is 10 s. Below API 10 it
     * prepares a MediaPlayer and reads getDuration. An IOException in either branch gives 2 s.
     */
    @SuppressLint({ "InlinedApi", "NewApi" })
    private double getDurationofAudioFile(String NameMP3File) {
        AssetFileDescriptor afd;
        double duration;
        double time; 
    	String time_string;
    	
        if (Shared.API >= 10) {
	        try {
                afd = getAssets().openFd(NameMP3File);
	            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
	            retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),	afd.getLength());
	            afd.close();
	    		time_string = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);	    		
	    		if (time_string == null || time_string.equals("")){
	    			time = 10000;
	    		} else {
	    			time = Long.parseLong(time_string);
	    		}
	    		duration = time/1000.0; 

	            retriever.release();	           
	        } catch (IOException e) {
	        	e.printStackTrace();
           		duration = 2;
	        }           	        
        } else { // for API below 10
            try {
               	afd = getAssets().openFd(NameMP3File);
        		MediaPlayer mp = new MediaPlayer();
	            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),	afd.getLength());
	            afd.close();
	            mp.prepare();
	    		duration = mp.getDuration()/1000.0; 

	            mp.release();        		
	        } catch (IOException e) {
	        	 e.printStackTrace();
	        	duration = 2;
	        }           			
        }              
		return duration;
	}
     
    /**
     * Measures by setting the text on the hidden TextView and reading its line count, so the
     * result depends on that view's current layout and its displayed text is replaced.
     */
    public int NbofLinesInlabelUsedByString(String InputString) {
        textViewTMP.setText(InputString);
        return textViewTMP.getLineCount();
    }

    /**
     * direction is the new index minus the old one and currentPageNumber is already updated, so
     * currentPageNumber - direction is the page just left. With direction 0, as in
     * onResultGooglePlay, the current page's reader is turned off, then its sound and reader are
     * started again.
     */
    public void pageDidTurn(int direction) {          
        // Run things only if the app is not in pause mode
    	if (!AppisPaused) {
	    	if (pageturnplayer != null) {
	            pageturnplayer.start();
	        }
	        if (soundplayer.isPlaying()) {
            	soundplayer.stop();
	        }
           
	        // Disabling the reader of the previous page;
	        if ((currentPageNumber - direction >= 0) && (currentPageNumber - direction <= (Shared.NbofPages - 1))){
		        Fragment PagePrevious = mAdapter.getItem(currentPageNumber - direction);
		        if(PagePrevious instanceof Pagevc) {
		        	((Pagevc) PagePrevious).DisableAutoReader();
		        }
	        }
	       
	        // Checking the change of font size
	        Fragment Page = mAdapter.getItem(currentPageNumber);
	        if (Page instanceof PurchaseRequestVC){ 
	        	((PurchaseRequestVC) Page).CheckFontSize();
	        }
	        
	        // Start the Audio and Reader
	    	this.PlaySoundForPage(currentPageNumber);
	        if (Shared.ReaderON) {
	        	this.EnableAutoReader();
	        }       
    	}
    }
    
	/**
	 * True when the segment starts with the page marker and its second character is not '!';
	 * indexes out of range give false. A segment in range must hold at least two characters.
	 */
	private boolean isNewPageAtSegment(int Segment){
		String text2display;
		char firstChar, secondChar;
		boolean isNewPage = false;
		
		if ((Segment >= 0) && (Segment < Shared.textArray.size())) {
	        text2display = Shared.textArray.get(Segment);
	        firstChar = text2display.charAt(0);
	        secondChar = text2display.charAt(1);
	        if ((firstChar == Shared.indicator_page) && (secondChar != '!') ){
	        	isNewPage = true;
	        }
		}
        return isNewPage;	
	}
	
	/**
	 * Sets ReaderON even when nothing can be started. The narration file uses the 1-based page
	 * number: index 2 in "_fr" opens "Page 3_fr.mp3". The open descriptor goes to the page
	 * fragment when the current item is a Pagevc; a missing file only prints a trace.
	 */
	void EnableAutoReader() {
        Shared.ReaderON = true;
        if (currentPageNumber < Shared.NbofPages){
        	String FileNametmp = "Page " + (currentPageNumber + 1) + Shared.Language + ".mp3";
		    AssetFileDescriptor afd;
	        try {
	          afd = this.getAssets().openFd(FileNametmp);
		      Fragment Page = mAdapter.getItem(currentPageNumber);
	          if (Page instanceof Pagevc) {
	          	((Pagevc) Page).startAutoReader(afd);
	          }		              		        			
	        } catch (IOException e) {
	        	e.printStackTrace();
	        }
	    }
	}    

	/**
	 * Stops the current page sound, then plays Shared.soundArray[page] plus ".mp3" in a new
	 * player. An empty name means no sound, and the stopped player is kept. Index 9, which the
	 * billing code treats as the purchase page, plays only once the app is unlocked.
	 */
	public void PlaySoundForPage(int page){
        if (soundplayer != null) {
            if (soundplayer.isPlaying()) {
            	soundplayer.stop();
            }
        }
        if (page < Shared.NbofPages){
        	if (Shared.AppIsUnlocked || (page != 9)){
            	String sound2play = Shared.soundArray.get(page);
            	if (!sound2play.equals("")) {
            		// The player of the page before is let go as this one takes its place.
            		if (soundplayer != null) {
            			soundplayer.release();
            		}
                	soundplayer = new MediaPlayer();
                	this.loadAudio(soundplayer, sound2play + ".mp3");
                  	if (soundplayer != null) {
                  		soundplayer.start();
                  	}					
            	}
        	}	
        }
	}

	/**
	 * Stops and releases all three players and sets them to null, so onPostResume must rebuild
	 * them before any use. It also turns off the current page's reader.
	 */
	@Override
	public void onPause() {
		super.onPause();
		AppisPaused = true;

		// stop all sounds
        if (musicplayer.isPlaying()) {
        	musicplayer.stop();
        }
        musicplayer.release();musicplayer=null;
        
        if (soundplayer.isPlaying()) {
        	soundplayer.stop();
        }
        soundplayer.release();soundplayer=null;
        
        if (pageturnplayer.isPlaying()) {
        	pageturnplayer.stop();
        }
        pageturnplayer.release();pageturnplayer=null;
       
        // Disabling the reader
        Fragment Page = mAdapter.getItem(currentPageNumber);
        if(Page instanceof Pagevc){
            // Disable Autoreader on page
        	((Pagevc) Page).DisableAutoReader();
        }
	}
	
	/**
	 * Runs its work only after a real pause, since onCreate already built the players. A fresh
	 * empty soundplayer is made first because pageDidTurn and PlaySoundForPage call isPlaying on
	 * it. A purchase result held while paused is delivered here and then cleared.
	 */
	@Override
	public void onPostResume() {
		super.onPostResume();
		if (AppisPaused) {	
			AppisPaused = false;
	
	        musicplayer = new MediaPlayer();
	        loadAudio(musicplayer, "Background_music.mp3");
	        musicplayer.setLooping(true);
	        if (musicplayer != null) {
	            musicplayer.start();
	        }
	        pageturnplayer = new MediaPlayer();
	        loadAudio(pageturnplayer, "page_turn.mp3");
	        
	        if (inapp_purchaseOK != INAPP_PURCHASE_NOTDONE) {
	        	//  If App was paused after GooglePlay Buy
	        	soundplayer = new MediaPlayer();
	        	onResultGooglePlay(inapp_purchaseOK==INAPP_PURCHASE_SUCCESS);
	        	inapp_purchaseOK = INAPP_PURCHASE_NOTDONE;
	        } else {
	        	// If standard situation when coming back on App
	    		soundplayer = new MediaPlayer();
	        	PlaySoundForPage(currentPageNumber);
		        if (Shared.ReaderON) {
		        	EnableAutoReader();
		        }
	        }
		}
	}    
	
// Intercept Touch events to deal with the Sidebar and Segment Area	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    // Works on raw window touches before any child sees them. The settings icon is hit-tested
	    // at origin (0,0) with its own size. An open sidebar closes on an ACTION_UP outside its
	    // area, which starts below the icon, and that touch is consumed. With the sidebar hidden,
	    // an ACTION_UP on the icon opens it; otherwise touches inside the R.id.pager view stop
	    // mPager from taking them as swipes.
	    float originXSegment, originYSegment, lengthXSegment, lengthYSegment;
	    float originXIconSettings, originYIconSettings, lengthXIconSettings, lengthYIconSettings;
        boolean isTouchonIconSettings;

		originXIconSettings = 0;
		originYIconSettings = 0; 
        lengthXIconSettings = IconSettings.getWidth();
        lengthYIconSettings = IconSettings.getHeight();
        isTouchonIconSettings = this.isTouchonRectangle(ev.getX(), ev.getY(),
        										   originXIconSettings, originYIconSettings, lengthXIconSettings, lengthYIconSettings);

        if (sidebarLeft.IsSidebarDisplayed) {
        	
        	// If sidebar is Displayed
            lengthXSegment = sidebarLeft.getWidth();
            lengthYSegment = sidebarLeft.getHeight();
            originXSegment = 0;
            originYSegment = IconSettings.getHeight();

 			if (!this.isTouchonRectangle(ev.getX(), ev.getY(), originXSegment, originYSegment, lengthXSegment, lengthYSegment)) {
            	if (userInteractionEnabled && (ev.getAction() == MotionEvent.ACTION_UP)) {
            		// Close the sidebar
            		SidebarActionReceived(0);
       			
            		// returns true to prevent passing the touch event to lower layers
	        		return true;
	        	}
         	}
        } else {
        	
        	// if Sidebar is hidden and Settings Icon is pressed
        	if (isTouchonIconSettings && userInteractionEnabled && (ev.getAction() == MotionEvent.ACTION_UP)) {
    			this.onClick_IconSettings();
    			
                // returns true to prevent passing the touch event to lower layers
	       		return true;
	       	}
        	
        	// Default situation - activates swipe function for Fragments otherwise
			View PagerSegmentView = findViewById(R.id.pager);
			lengthXSegment = PagerSegmentView.getWidth();
			lengthYSegment = PagerSegmentView.getHeight();
			int position[] = new int[2];
			PagerSegmentView.getLocationOnScreen(position);
			originXSegment = 0;
			// Only the vertical offset is taken from the view's screen position; the left edge is
			// treated as 0.
			originYSegment = position[1]; 
			
	        if (this.isTouchonRectangle(ev.getX(), ev.getY(), originXSegment, originYSegment, lengthXSegment, lengthYSegment)) {
	        	// Intercepts the touch and it don't be applied to any of the views within the view group
	        	mPager.requestDisallowInterceptTouchEvent(true);
	        } else {
	        	mPager.requestDisallowInterceptTouchEvent(false);
	        }
     	}
        return super.dispatchTouchEvent(ev);	    
	}

	/**
	 * Inclusive on every edge. With origin (0,50) and size 100x40, the touch (100,90) is inside
	 * and (101,90) is outside.
	 */
	private boolean isTouchonRectangle(float touchX, float touchY, float originX, float originY, float lengthX, float lengthY) {
        // if touch on Rectangle, return true
        return ((touchX >= originX) && (touchX <= (originX + lengthX)) && 
        		(touchY >= originY) && (touchY <= (originY + lengthY)));	
	}
	
	/**
	 * A page change is acted on only when scrolling settles to idle, so a swipe that snaps back to
	 * the same page triggers nothing.
	 */
	private void setOnPageChangeListener(){
        // Watch for swipe of finger
		// define the method we want executed when we detect a page change
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // This method will be invoked when the current page is scrolled, either as part
                // of a programmatically initiated smooth scroll or a user initiated touch scroll.
            }

            // This method will be invoked when a new page becomes selected. 
            @Override
            public void onPageSelected(int position) {
            }

            // Called when the scroll state changes: 
            // SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING, SCROLL_STATE_SETTLING
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (mPager.getCurrentItem()!=currentPageNumber) {               
                        // Page has changed
                    	// next minus previous
                        int direction = mPager.getCurrentItem() - currentPageNumber;
                        // Example: settling from 3 to 4 gives direction 1 and sets
                        // currentPageNumber to 4 before pageDidTurn, which then treats 3 as the
                        // previous page.
                        currentPageNumber = currentPageNumber + direction;
                        pageDidTurn(direction);
                    } 
                }
            }
        });		
	}

	/**
	 * Runs only on the first load notice. A saved ReaderON is switched off and turned back on 2 s
	 * later by the timer task; the page sound player is created here for the first time.
	 */
	@Override
	public void PageLoaded() {
        // first page has been loaded - start animation
        if (!BookisReady){
        	BookisReady = true;
            if (Shared.ReaderON) {
            	// force the Reader to stop
                Shared.ReaderON = false;
                // Initiate auto-reading within 2 sec
            	TimerTaskEnableAutoReader myTask = new TimerTaskEnableAutoReader();
                // The Timer runs its task on a background thread; the task hands the work back to
                // the UI thread.
                new Timer().schedule(myTask, 2000);
            }
            // start the page sound
        	soundplayer = new MediaPlayer();
            PlaySoundForPage(currentPageNumber);
		}
	}

	/**
	 * Copies ReaderON into the sidebar so it opens with the current reader choice, silences the
	 * reader and page sound, slides the sidebar in and hides the segment.
	 */
	private void onClick_IconSettings() {
		// Save the Reader status when creating sidebar with the initial tickbox
		sidebarLeft.Reader = Shared.ReaderON;

		// Disable the Reader
		Fragment Page = mAdapter.getItem(currentPageNumber);
		if (Page instanceof Pagevc) {
			// Disable Autoreader on page
			((Pagevc) Page).DisableAutoReader();
		}
		if (soundplayer.isPlaying()) {
			soundplayer.stop();
		}
			
		// Open the Sidebar
		sidebarLeft.startAnimation(animationSidebarOpen);

		// Hiding the Segment
		if (Page instanceof Pagevc) {
			((Pagevc) Page).MakeSegmentDisappear();
		}
	}

	/**
	 * 1 ends the activity, 2 does nothing, 3 sends a recommendation, and any other code closes the
	 * sidebar. Closing applies a changed language, restores the segment and page sound, and makes
	 * the sidebar's reader choice current.
	 */
	@Override
	public void SidebarActionReceived(int iconClicked) {
		switch (iconClicked){
			case 1:
				// Go back to front book cover
				IconBackClicked();
				break;
				
			case 2:
				break;
				
			case 3:
				// Open Email Program to Recommend book
				IconRecommendClicked();
				break;
				
			default:
	        	// Close sidebar		
				String tmpLanguage = sidebarLeft.Language;
				// A new language is saved, the text is rebuilt, and a fresh adapter replaces the
				// old one at the same page without a scroll animation, since pages show the
				// rebuilt text.
				if (!tmpLanguage.equals(Shared.Language)) { 
		        	Shared.Language = tmpLanguage;
			        // SharedPreference record Language
			        SharedPreferences prefs = getSharedPreferences(SharedClass.PREFS_NAME, Context.MODE_PRIVATE);
			        prefs.edit().putString("MokaPreferredLanguage", tmpLanguage).commit();			       

			        // Add translated text into body part
					this.initLocalizedParameters();
					// Remove Pager and reload
	                mPager.setAdapter(null);
					mAdapter = new BookvcAdapter(getSupportFragmentManager(), getPackageName(), getApplicationContext());
					mPager.setAdapter(mAdapter);
					mPager.setCurrentItem(currentPageNumber, false);
		    	}	
				
				// put away the sidebar
		    	sidebarLeft.startAnimation(animationSidebarClose);
		    	
				// Put the Segment back in sequence
				Fragment Page = mAdapter.getItem(currentPageNumber);
	            if (Page instanceof Pagevc) {
            		((Pagevc) Page).MakeSegmentAppear();
	            }
						
				// Start the local audio					
				PlaySoundForPage(currentPageNumber);
                
	            // The sidebar's choice wins over ReaderON, which onClick_IconSettings copied into
	            // it on opening.
	            Shared.ReaderON = sidebarLeft.Reader;
	            if (sidebarLeft.Reader){
	            	EnableAutoReader();

	            }
	            break;
	    }
	}
	
    private void IconBackClicked(){
		finish();
    }
    private void IconRecommendClicked(){
		sidebarLeft.startAnimation(animationSidebarClose);
		
		// Put the Segment back in sequence
		Fragment Page = mAdapter.getItem(currentPageNumber);
		if (Page instanceof Pagevc) {
			((Pagevc) Page).MakeSegmentAppear();
		} 
        
		AssetManager am = this.getAssets();
        List<String> textArraytmp = new ArrayList<String>();
        {
            try {
              InputStream inputStream = am.open("email" + Shared.Language + ".txt");
              InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
              BufferedReader buf = new BufferedReader(inputStreamReader);
              String readString = new String();
  
              while ((readString = buf.readLine()) != null) {
                  textArraytmp.add(readString);
              }
            } catch (IOException e) {
            }
          }
        String emailSubject = textArraytmp.get(1);
        String AppstoreURL = "http://play.google.com/store/apps/details?id=" + this.getPackageName();
        String emailBody = textArraytmp.get(3) + '\n' +
            			   textArraytmp.get(4) + '\n' +
            			   AppstoreURL;
        
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
		    	    	
		try {
    		startActivity(Intent.createChooser(emailIntent, "Sending email..."));
	        SharedPreferences prefs = getSharedPreferences(SharedClass.PREFS_NAME, Context.MODE_PRIVATE);
	        prefs.edit().putBoolean("UsedRecommend", true).commit();
		} catch (ActivityNotFoundException ex) {
    		Toast.makeText(getApplicationContext(), "Sorry, there are no email clients installed.", Toast.LENGTH_LONG).show();
		}
    }
    /**
     * Chooses the text that matches a language code; an unknown code gets the English text.
     */
    private String display(String language, String text_en, String text_fr, String text_de, String text_es, String text_ru, String text_uk){
    	String String_language = text_en;
    	
    	if (language.equals("_en")) {String_language = text_en;}
    	if (language.equals("_fr")) {String_language = text_fr;}
    	if (language.equals("_de")) {String_language = text_de;}
    	if (language.equals("_es")) {String_language = text_es;}
    	if (language.equals("_ru")) {String_language = text_ru;}
    	if (language.equals("_uk")) {String_language = text_uk;}
		return String_language;    	
    }
    
    
 // GOOGLE PLAY IN APP BILLING    
	public void Button1Pressed(View v){
		// Click handler for a view's onClick. It works only while the app is locked and billing
		// setup has succeeded; it hides the buy button on page 9 so it cannot be pressed twice
		// while the flow runs.
		if (Shared.AppIsUnlocked == false){
			// get Handle on the purchase Fragment Page
			if (inapp_setupDONE){
				Fragment Page;
				Page = mAdapter.getItem(9);
				((PurchaseRequestVC) Page).hidePurchaseButton();
				// Button Pressed to start buying book
				lauchPurchaseGooglePlay();
			}	        		
		}	
	}
	public void Button2Pressed(View v){
		if (Shared.AppIsUnlocked == false){
			// get Handle on previous Fragment Page and Flip pager to that page
	   		currentPageNumber = currentPageNumber - 1;
    		// currentPageNumber is moved first, so when the scroll settles the listener finds no
    		// change and pageDidTurn runs only from this explicit call.
    		mPager.setCurrentItem(currentPageNumber, true);
    		pageDidTurn(-1);
		}
	}

	/**
	 * Setup runs asynchronously and reports back to onIabSetupFinished.
	 */
	public void setupGooglePlay(){
        String base64EncodedPublicKey = getPublicLicenseKey();

        mHelper = new IabHelper(this, base64EncodedPublicKey);         		
		mHelper.startSetup(this);
	}
	
	/**
	 * Request code 1001 must match the one checked in onActivityResult. If the helper throws
	 * IllegalStateException, it is disposed and rebuilt and the buy button shows again.
	 */
	public void lauchPurchaseGooglePlay(){
		try {
	        mHelper.launchPurchaseFlow(this, "com.lanvero.mb9", 1001, this);	
		} catch (IllegalStateException e){
    		Toast.makeText(this, "Connection problem. Please try again.", Toast.LENGTH_SHORT).show();
    		// reinitialize mHelper and redisplay buy Button
			finishGooglePlay();
			setupGooglePlay();
			Fragment Page = mAdapter.getItem(9);
			((PurchaseRequestVC) Page).showPurchaseButton();
		}
	}
 
	/**
	 * On success the unlock flag is saved to the "MyPrefsFile" preferences. Resetting the same
	 * adapter forces the pages to rebuild unlocked, and pageDidTurn(0) restarts the current page's
	 * sound and reader. On failure the buy button returns, a message in the current language is
	 * shown, and the helper is rebuilt.
	 */
	public void onResultGooglePlay(boolean isSuccess){
		String errorMessage;
		if (isSuccess){
	        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
	        prefs.edit().putBoolean("AppIsUnlocked", true).commit();
	        
	        Shared.AppIsUnlocked = true;
	        // Refresh pages on screen
	        mPager.setAdapter(null);
	        mPager.setAdapter(mAdapter);
	        mPager.setCurrentItem(currentPageNumber, false);
	        pageDidTurn(0);
	        
		} else {
			Fragment Page = mAdapter.getItem(9);
			((PurchaseRequestVC) Page).showPurchaseButton();
			
			errorMessage = this.display    (Shared.Language,
					"Transaction has failed.",
					"La transaction a \u00e9chou\u00e9e.",
					"Die Transaktion ist fehlgeschlagen.",
					"Ha fallado la transacci\u00f3n.",
					"\u041e\u043f\u0435\u0440\u0430\u0446\u0438\u044f \u043d\u0435 \u0431\u044b\u043b\u0430 \u043f\u0440\u043e\u0432\u0435\u0434\u0435\u043d\u0430.",	
					"\u041e\u043f\u0435\u0440\u0430\u0446\u0456\u044f \u043d\u0435 \u0432\u0438\u043a\u043e\u043d\u0430\u043d\u0430."
					);		

    		Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
    		// reinitialize mHelper 
			finishGooglePlay();
			setupGooglePlay();
		}
		
	}
	/**
	 * Disposes the billing helper before the activity goes away.
	 */
	@Override
	public void onDestroy() {
	    finishGooglePlay();
	    super.onDestroy();
	}

	/* Reversing String  */
	public String scramble(String key){
	  // Reverses the string by appending characters from last to first: "abc" gives "cba".
	  String key_scrambled;
	  int i;
	  key_scrambled = "";
	  for (i=key.length()-1; i>=0; i--){
	      key_scrambled = key_scrambled + key.charAt(i);
	  }
	  return key_scrambled;
	}
        
    /**
     * The key is stored reversed, and reversing it again gives the key handed to the helper.
     */
    public String getPublicLicenseKey(){
        String ScrambledPLK;
        String PublicLicenseKey;
        
        // RSA public key, stored reversed
        ScrambledPLK = "YOUR_SCRAMBLED_LICENSE_KEY";  
        PublicLicenseKey = this.scramble(ScrambledPLK);
        return PublicLicenseKey;
    }

    /**
     * Sets mHelper to null after disposing it, so calling this again, or with no helper, is
     * harmless.
     */
    public void finishGooglePlay(){
		if (mHelper!=null) {
			mHelper.dispose();
		}
		mHelper = null;
	}
	
	/**
	 * Starts from failure, so a null result counts as failed. While paused, the outcome stays in
	 * inapp_purchaseOK for onPostResume to deliver; otherwise it is delivered now and cleared.
	 */
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		inapp_purchaseOK = INAPP_PURCHASE_FAILURE;
		if (result != null) {
			// 7: item already owned, 0: OK
			if (	(result.getResponse() == 7) ||
					(result.getResponse() == 0)) {
				inapp_purchaseOK = INAPP_PURCHASE_SUCCESS;
			}
		}
		
		// start here if AppisPaused is false
		if (!AppisPaused) {
			onResultGooglePlay(inapp_purchaseOK == INAPP_PURCHASE_SUCCESS);
        	inapp_purchaseOK = INAPP_PURCHASE_NOTDONE;
		} 
	}

	/**
	 * A failed setup leaves inapp_setupDONE false, which keeps Button1Pressed inert, and shows a
	 * connection message in the current language.
	 */
	@Override
	public void onIabSetupFinished(IabResult result) {
        String errorMessage;
        
        if (!result.isSuccess()){
    		inapp_setupDONE = false;
    		
        	errorMessage = this.display    (Shared.Language,
        			"Please check your internet connection.",
        			"La connection \u00e0 Google Play a \u00e9chou\u00e9e. Merci de verifier votre connexion internet.",
        			"Keine Verbindung zum Google Play. Bitte \u00fcberpr\u00fcfen Sie Ihre Internetverbindung.",
        			"No se puede establecer una conexi\u00f3n con Google Play. Por favor, compruebe su conexi\u00f3n a Internet.",
        			"\u041d\u0435 \u0443\u0434\u0430\u0435\u0442\u0441\u044f \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0438\u0442\u044c\u0441\u044f \u043a Google play. \u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u0441\u0432\u043e\u0435 \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u0435 \u0441 \ufffd?\u043d\u0442\u0435\u0440\u043d\u0435\u0442\u043e\u043c.",
        			"\u041d\u0435 \u0432\u0434\u0430\u043b\u043e\u0441\u044f \u043f\u0456\u0434\u043a\u043b\u044e\u0447\u0438\u0442\u0438\u0441\u044f \u0434\u043e Google play. \u0411\u0443\u0434\u044c \u043b\u0430\u0441\u043a\u0430, \u043f\u0435\u0440\u0435\u0432\u0456\u0440\u0442\u0435 \u043f\u0456\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u043d\u044f \u0434\u043e \u0406\u043d\u0442\u0435\u0440\u043d\u0435\u0442\u0443." 
        	);

    		Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
        } else {
    		inapp_setupDONE = true;
        }
	}	
    /**
     * Marks a pending failure before dispatching. If onIabPurchaseFinished then runs, it
     * overwrites this mark; otherwise onPostResume reports the failure.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass the purchase result to the billing helper; other requests go to the default handling
    	inapp_purchaseOK = INAPP_PURCHASE_FAILURE;

        if (requestCode == 1001) {
            if (mHelper != null) {
                mHelper.handleActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
     }
    
    /**
     * Adds the language's bit to a usage mask: _en 64, _fr 32, _de 16, _es 8, _ru 4, _uk 2. For
     * example, a mask of 64 with "_de" becomes 64 | 16 = 80; unknown codes leave the mask
     * unchanged.
     */
    public int recordLanguage(String language, int listLanguagesUsed){
    	int languageCode = 0;
    	if (language.equals("_en")) {languageCode = 64;}
    	if (language.equals("_fr")) {languageCode = 32;}
    	if (language.equals("_de")) {languageCode = 16;}
    	if (language.equals("_es")) {languageCode =  8;}
    	if (language.equals("_ru")) {languageCode =  4;}
    	if (language.equals("_uk")) {languageCode =  2;}
		return (listLanguagesUsed|languageCode);
    }

	/**
	 * Runs on the Timer's thread and moves to the UI thread before reading the flags and calling
	 * EnableAutoReader, which touches fragments.
	 */
	class TimerTaskEnableAutoReader extends TimerTask{ 
        public void run(){ 
            runOnUiThread(new Runnable(){ 
                public void run(){ 
                	// Once the book is left or the sidebar open, the reader is only switched back on.
                	if (AppisPaused || sidebarLeft.IsSidebarDisplayed) {
                		Shared.ReaderON = true;
                	} else {
    					EnableAutoReader();
                	}
                } 
            }); 
        } 
    }

}
