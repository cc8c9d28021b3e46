package com.lanvero.mb9;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Title screen: plays the intro (separate video and audio players), then splits the localized book
 * text into pages and segments for Bookviewcontroller.
 */
public class SelectionWindowViewController extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

	SharedClass Shared; //to share variable across different files
	/**
	 * Incremented by onPrepared for each player. Playback starts only once it reaches 2, so
	 * neither stream starts ahead of the other.
	 */
	int playersready; //to track if both the video of the intro and the audio of the intro have been prepared before starting
	private MediaPlayer introplayerA; //for the intro background audio
	private VideoView introplayerV; //for the intro video background
	Uri videoUri;
	TextView textViewTMP2; //a temporary TextView object used to measure the text
	ImageView IconCredit, Image;
	Long TimeVideoLaunched; // To control when the intro launches 
	
    final View.OnClickListener OnClickListenerTitle = new View.OnClickListener() {
        public void onClick(View v) {
        	
        	// A non-null player means the intro is still on screen. The first tap skips it, and
        	// only a tap after the intro has ended opens the book.
        	if(introplayerV != null){
        		if(introplayerV.isPlaying()){
        			//skip to the end of it
        			introplayerV.stopPlayback();
            		// Runs the same cleanup as natural completion. playersready is already 2 here,
            		// so the low-quality flag is not written.
            		onCompletion(null);
        		}
        	}else{
        		StartBook();
        	}
        	
        }
    };
    
    final View.OnClickListener OnClickListenerCredit = new View.OnClickListener() {
        public void onClick(View v) {
                 	
        	Intent newintent = new Intent(getApplicationContext(), Credits.class);
			startActivity(newintent);         	
        	
        }
    };

	
	final int NbLinesAvailable = 2; //Number of lines used to load text (by default, set to 2)
	
	//===================================================================================================================
	
	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //load the XML file
		setContentView(R.layout.selectionwindowviewcontroller); //Load the main activity
		        
        //Recover from the memory all the preference set
        SharedPreferences settings = getSharedPreferences(SharedClass.PREFS_NAME, 0);
        String MokaPreferredLanguage = settings.getString("MokaPreferredLanguage", null);
        
        // Load the global variable Shared
        Shared = (SharedClass) getApplicationContext();
        Shared.init();
       
        // ---------- Determine the preferred language for the user
        if(MokaPreferredLanguage!=null){
        	Shared.Language = MokaPreferredLanguage;
        }else{
            // Get details on the current locale
        	String deviceLanguage = Locale.getDefault().getLanguage();
        	// Only these language codes get a language suffix for the "title", "Intro", "textbook"
        	// and "Page" assets. Any other locale falls back to "_en".
        	if(deviceLanguage.equals("fr") || deviceLanguage.equals("en") || deviceLanguage.equals("de") || deviceLanguage.equals("es") || deviceLanguage.equals("ru") || deviceLanguage.equals("uk")){
        		Shared.Language = "_" + deviceLanguage;
        	}else{ 
        		Shared.Language = "_en";
        	}
        }
                
    	Shared.AppIsUnlocked = settings.getBoolean("AppIsUnlocked", false);
    	
        //Get Device Information
        final Display display = getWindowManager().getDefaultDisplay(); //get the size of the screen
        if (Shared.API >= 13){
            	Point ScreenSize = new Point();
                display.getSize(ScreenSize);
            	Shared.ScreenSize_width = ScreenSize.x;
            	Shared.ScreenSize_height = ScreenSize.y;
        }else{
            Shared.ScreenSize_width = display.getWidth();
            Shared.ScreenSize_height = display.getHeight();
        }     
   
    	IconCredit = (ImageView) this.findViewById(R.id.IconCredit);      	
    	// Scales a 70px icon designed for 800x480 and takes the larger axis. For example, on
    	// 1280x720 this gives max(112, 105) = 112.
    	int icon_size = Math.max(Shared.ScreenSize_width*70/800, Shared.ScreenSize_height*70/480); //icon size set for a 800x480 display
    	IconCredit.getLayoutParams().height = icon_size;
    	IconCredit.getLayoutParams().width = icon_size;
    	
    	IconCredit.setOnClickListener(OnClickListenerCredit);
   	
    	// A value of 0 makes the 22-hour check in onResume pass on the first resume, so the intro
    	// always plays once after creation.
    	TimeVideoLaunched = 0L;

	}
	
	//===================================================================================================================
	
	@Override
    public void onResume() {
        super.onResume();
        
    	String filePathImage = new StringBuilder().append("title").append(Shared.Language).toString();
    	
    	Image = (ImageView) this.findViewById(R.id.Title);   	
    	
    	// getIdentifier returns 0 when no drawable matches, for example "title_de".
    	int ImageID = this.getResources().getIdentifier(filePathImage, "drawable", this.getPackageName());
    	
    	Image.setImageResource(ImageID);
    	Image.setOnClickListener(OnClickListenerTitle);
    	
    	// Get The time, convert it to millisec, compare it to TimeVideoLaunched
    	Time TimeNow = new Time();
    	TimeNow.setToNow();
    	
    	
    	// ============ If it has been 22 hours, then restart intro
    	if(TimeNow.toMillis(false) >= TimeVideoLaunched + 79200000){ //79200000 = 22 hours
    		TimeVideoLaunched = TimeNow.toMillis(false);
    	
	    	// ----------- Initialize the parameters to be used here
	    	playersready = 0; //To check that both sound and intro have been prepared
	        
	    	// ----------- Initialize the audio background of the intro movie 
	    	introplayerA = new MediaPlayer();
	    	loadAudio(introplayerA, "Intro" + Shared.Language + ".mp3");
	    	introplayerA.setOnPreparedListener(this);
	
	    	// ----------- Initialize the video background of the intro movie 
	    	introplayerV = (VideoView) findViewById(R.id.introplayerV);
	    	introplayerV.setVisibility(View.VISIBLE);
	        
	    	//Select the proper video according to the screen and opsys limitations
	    	
	
	    	int area_device = Shared.ScreenSize_width*Shared.ScreenSize_height;
	    	int area_video_HQ = 1024*768;
			
	    	SharedPreferences settings = getSharedPreferences(SharedClass.PREFS_NAME, 0);
	    	Boolean shouldUseLRvideo = settings.getBoolean("useLQvideo", false);
	    	
	    	// use the high resolution video only if it is not more than 6 times the screen area
	    	if (area_video_HQ >  6*area_device || shouldUseLRvideo == true){
	    		//video fit too far beyond the screen, use low resolution
	    		videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro_320x240);
	    	}else{
	    		videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro_1024x768);
	    	}
	    	
	    	introplayerV.setVideoURI(videoUri);
	    	introplayerV.setOnPreparedListener(this);
	    	introplayerV.setOnCompletionListener(this);
	    	introplayerV.setOnClickListener(OnClickListenerTitle);
	    	
    	}else{
    		//prepare the book without the intro
    		prepareBook();
    	}

    }

	@Override
	public void onStop() {
		super.onStop();
		// The intro's sound waits while the screen is hidden; the video reports prepared again
		// when it is back, and onPrepared starts both.
		if (introplayerA != null && introplayerA.isPlaying()) {
			introplayerA.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (introplayerA != null) {
			introplayerA.release();
			introplayerA = null;
		}
	}

	//===================================================================================================================

	
	public void initLocalizedParameters(){
		
		// ----------- Now, load the text in textArray according to the language
	   	loadtextArrayWithTextOfFile("textbook" + Shared.Language + ".txt");
	   	   
	   	// Compute the SPM
	   	Shared.SPM.clear();
	   	// Starts at -1 so that the first page marker maps to page 0. Segments before the first
	   	// marker get -1.
	   	int P = -1;
		for (int Seg = 0; Seg < Shared.textArray.size(); Seg++){
			if (isNewPageAtSegment(Seg) == true){
				P++;
			}
			Shared.SPM.add(P);
		}
		
	}
	
	//===================================================================================================================
	
    private boolean isNewPageAtSegment(int Segment){
    	boolean isNewPage=false;
    	if  ((Segment >= 0) && (Segment < Shared.textArray.size())) {
    		String text2display = Shared.textArray.get(Segment);
        	char firstChar = text2display.charAt(0);
        	char secondChar = text2display.charAt(1);
        	if ((firstChar == Shared.indicator_page) && (secondChar != '!') )  isNewPage = true;
    	}
    	return isNewPage;
    }
	
	//===================================================================================================================
	
	public void StartBook(){
		
		Intent newintent = new Intent(getApplicationContext(), Bookviewcontroller.class);
		startActivity(newintent);
		
	}
	
	//===================================================================================================================
	
	// This function sets the font so that it fits a fixed number of lines in the textView
	public int setOptimalFontSize(TextView tv){

		double BoxWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();				
		
		final String calibrationtext = "There once was an old dog, who lived on a farm. All his life, he had done his duty, looking after the farm and its animals.";
		
		// to find an optimal font size relying on a calibration txt, calculate a padding ratio (used as a threshold) that is representative for this text 
		double OptimalPadding = 1.43 *BoxWidth/(NbLinesAvailable*BoxWidth);
		
		int fontSize = 1;
		double error_old = 1000; 
		double error = 1000;		
		
		// Increases the size until the calibration text overflows the target fill ratio. After the
		// loop, error is at most 0.
		while(error > 0){
			error_old = error;
			fontSize = fontSize+1;
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize);
			int NbofLinesAvailable = (int) ((double)tv.getHeight()/(double)tv.getLineHeight());				
			double calibrationtextLength = tv.getPaint().measureText(calibrationtext);
			double CurrentPadding = calibrationtextLength/(NbofLinesAvailable*BoxWidth);
			error = OptimalPadding-CurrentPadding;
			
			// Gives up past 50px. The forced negative errors leave fontSize at 12, because |-20|
			// is not less than |-10|.
			if (fontSize > 50) {
				fontSize = 12;
				error = -10; 
				error_old = -20;
			}
		}
		
		// Steps back one size when the last size below the target was closer to it than the first
		// size over it.
		if (Math.abs(error_old) < Math.abs(error)) fontSize = fontSize-1; 
				
		
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize);

		return fontSize;
		
	}
	
	//===================================================================================================================
	
	public void loadtextArrayWithTextOfFile(String file_name){
		
		// load text
		AssetManager am = getAssets();
		  
		List<String> textArraytmp = new ArrayList<String>();	
		InputStream inputStream;

		try {
			inputStream = am.open(file_name);
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		    BufferedReader buf = new BufferedReader(inputStreamReader);
		    
		    String readString = new String(); 
		    while((readString = buf.readLine())!= null)
		      textArraytmp.add(readString);
		    buf.close();
		} catch (IOException e1) {
		}
		
		//Extract first line as book title, second line gives the page indicator character
		Shared.BookTitle = textArraytmp.get(0);
		Shared.indicator_page = textArraytmp.get(1).charAt(0);
		
		int i = 0;
		int j = 2;
		Shared.textArray.clear();
	
		Shared.textArray.add(textArraytmp.get(j));
		j++;
		String mergedText;
 
		
		while(j < textArraytmp.size()){
			// A marker line itself is dropped. The line after it becomes a new segment with the
			// indicator prefixed, so a marker cannot be the last line of the file.
			if(textArraytmp.get(j).charAt(0) == Shared.indicator_page){
				j++;
				Shared.textArray.add(Shared.indicator_page + textArraytmp.get(j));
				j++;
				i++;
			}else{ 
				

				// Lines are merged into the current segment while the merged text still fits
				// NbLinesAvailable lines in textViewTMP2. That view must already be laid out with
				// its final font size.
				mergedText = Shared.textArray.get(i) + "\n" + textArraytmp.get(j);
				
				if ( NbofLinesInlabelUsedByString(mergedText) <= NbLinesAvailable && textArraytmp.get(j).charAt(0) != Shared.indicator_page){
					Shared.textArray.set(i,mergedText);
					j++;
				}else{
					Shared.textArray.add(textArraytmp.get(j));
					i++;
					j++;				
				}
			}
		}
		
		Shared.NbofPages = ComputeNbofPages();
		computeNbofWordsInArray();
		computeTimeInArray();
		
	}
	
	//===================================================================================================================
	
	//Fill the timeArray with the nb of words per segment
	private void computeNbofWordsInArray(){
		
		// Holds word counts first. computeTimeInArray then overwrites them in place with seconds
		// per segment.
		Shared.timeArray = new double[Shared.textArray.size()];
		String[] timeArraytmp;
		
		for(int i = 0; i < Shared.textArray.size(); i++){ 	
			timeArraytmp = Shared.textArray.get(i).split(" ");
			Shared.timeArray[i] = timeArraytmp.length;
		}
	}
	
	//===================================================================================================================
	
	private void computeTimeInArray(){
		
		//first, find out from what index the first page starts
		double NbWordsPage;
		int i = 0;
		int pageNb = 0;
		double time4segment;
		
		// Throws IndexOutOfBounds if no segment starts with the page indicator.
		while (Shared.textArray.get(i).charAt(0) != Shared.indicator_page) { //loop until finding the page indicator
			Shared.timeArray[i] = 0; //set the time to 0 for all segments in between (not used)
			i++;
		}
		int lasti = i;
		pageNb++; //to initialize pageNb at 1
		
		while(i < Shared.textArray.size()){ //loop over the array
			
			NbWordsPage = 0; // reset the count for the number of words in this page
		
			// NbWordsPage == 0 lets the loop step past the page's own marker segment. Any later
			// marker ends the page.
			while((i < Shared.textArray.size()) && ( (Shared.textArray.get(i).charAt(0) != Shared.indicator_page) ||  (NbWordsPage == 0) ) ){ 
				//loop until the segment reach a new page (except would be the case at the very first page)
				NbWordsPage += Shared.timeArray[i];
				i++;
			} 
			
			while(lasti < i){
				// "indicator + !" segments are in-page breaks. They get a fixed 1 second and do
				// not advance the page audio number.
				if(Shared.textArray.get(lasti).substring(0,2).equals(Shared.indicator_page + "!")){
					// a here-page break has been inserted
					time4segment = 1;
					Shared.timeArray[lasti]= time4segment;
					
				} else {
					//load the mp3 corresponding to the page
					String FileNametmp = "Page " + pageNb + Shared.Language + ".mp3";	
					// Splits the page audio in proportion to word count. For example, 10 of 40
					// words on a 20 s "Page 1_en.mp3" gives 5 s.
					time4segment = Shared.timeArray[lasti]*getDurationofAudioFile(FileNametmp)/NbWordsPage;
					Shared.timeArray[lasti]= time4segment;
				}
				lasti++;
			}
			// Page numbering advances only when the page ended on a real page segment, so audio
			// files stay numbered by real pages.
			if (!Shared.textArray.get(lasti-1).substring(0,2).equals(Shared.indicator_page + "!")){
				pageNb++;
			}
		}
	}
	
	//===================================================================================================================
	
	@SuppressLint("NewApi")
	private double getDurationofAudioFile(String NameMP3File){
		
		double duration;
		
	    if(Shared.API >= 10) {  
			try {
				
				AssetFileDescriptor afd;
				afd = getAssets().openFd(NameMP3File);
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			
				//Return the duration of the file in msec
				String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		
				// 10 s fallback when the duration metadata is missing or empty. A missing file
				// gives 2 s instead.
				double timeInmillisec = 10*1000;
				if ((time != null) && (!time.equals(""))) timeInmillisec = Long.parseLong( time );
				
				//Convert it in seconds
				duration = timeInmillisec / 1000;
				
				retriever.release();
		
			} catch (IOException e) {
				e.printStackTrace();
				duration = 2;
			}
		
	    } else {
	    	// Use method with mediaPlayer to get an approximation of the duration
	    	try {
				
				AssetFileDescriptor afd;
				afd = getAssets().openFd(NameMP3File);
				MediaPlayer mp = new MediaPlayer();
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			
				//Return the duration of the file in msec
				int timeInmillisec;
				// getDuration needs a prepared player.
				mp.prepare();
				timeInmillisec = mp.getDuration(); 
				
				//Convert it in seconds
				duration = timeInmillisec / 1000.0;
								
				mp.release();
		
			} catch (IOException e) {
				e.printStackTrace();
				duration = 2;
			} 
	    	
	    }
				
		return duration;
		
	}
	
	//===================================================================================================================
	
	//Compute the number of pages by just going through the textArray and counting how many times there is a line starting with the indicator_page
	//character
	private int ComputeNbofPages(){
		
		int NbofPages = 0;
		String tmpsequence;
		
		for(int i = 0; i<Shared.textArray.size();i++){
			tmpsequence = Shared.textArray.get(i);
			if ((tmpsequence.charAt(0) == Shared.indicator_page)  && (tmpsequence.charAt(1) != '!')){
				NbofPages ++;
			}
		}
		return NbofPages;
	}
	
	//===================================================================================================================
	
	private void loadSoundArrayWithPagesNumbers(){
		
		// load text
		AssetManager am = getAssets();
		  
		List<String> soundArraytmp = new ArrayList<String>();	
		InputStream inputStream;
		
		// ==============================
		// load all audios
		try {
			inputStream = am.open("sounds.txt");
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		    BufferedReader buf = new BufferedReader(inputStreamReader);
		    
		    String readString = new String(); 
		    while((readString = buf.readLine())!= null)
		      soundArraytmp.add(readString);
		    buf.close();
		} catch (IOException e1) {
		}
		// Pre-filled with "" up to textArray's length, so set() by segment index works. An index
		// in sounds.txt at or past that length throws.
		Shared.soundArray.clear();
		
		// ==============================
		// make the array as long as the textarray, fill it with empty strings, 
		// (to make sure that first request the array do not return an out of bound exception)
		int i;
		for (i =0; i<Shared.textArray.size();i++){
			Shared.soundArray.add("");
		}
		
		String sound_number;
		int page_index_of_sound;
		
		for (i =0; i<soundArraytmp.size();i++){
			// Each line of sounds.txt is a segment index. Line n (1-based) assigns sound number n
			// to that segment.
			page_index_of_sound = Integer.parseInt(soundArraytmp.get(i));
			sound_number = (Integer.toString(i+1));
			Shared.soundArray.set(page_index_of_sound,sound_number);
		}
	}
	
	//===================================================================================================================
	
	public int NbofLinesInlabelUsedByString (String InputString){
		
		// Depends on textViewTMP2 having been assigned by prepareBook, and on its width being
		// known, for getLineCount to be meaningful.
		textViewTMP2.setText(InputString);	
		return textViewTMP2.getLineCount();
		
	}
	//===================================================================================================================
	
	public void loadAudio(MediaPlayer audioplayer, String file_name){
		try {  
		    AssetFileDescriptor afd = getAssets().openFd(file_name); 
		    audioplayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
		    afd.close();
		    
		    audioplayer.prepare();
		    audioplayer.setLooping(false);

		} catch (IOException e) {  

			e.printStackTrace();  
			// An intro without its sound waits only for the video.
			playersready++;
		}		
	}
	//===================================================================================================================
	@Override
	public void onPrepared(MediaPlayer mp) {
		playersready++;
		// Both the audio and the video are ready, so they start together and the book is prepared
		// during playback. A report after onCompletion has ended the intro starts nothing.
		if(playersready >= 2 && introplayerA != null){
			
			if (introplayerV == null) {
				videoUri = Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.intro_320x240);
		    	introplayerV.setVideoURI(videoUri);
			}
			
			introplayerV.start();
			introplayerA.start();
			
			prepareBook();
		}
	}
	//===================================================================================================================

	private void prepareBook(){
		//Define the Optimal font size
		
		textViewTMP2 = (TextView) findViewById(R.id.textSegmentTMP2);
		
		// Posted so that it runs after layout, when getWidth/getHeight are non-zero. Text loading
		// is posted again so it runs after the new font size is applied.
		textViewTMP2.post(new Runnable(){
			public void run() {
				Shared.fontSize = setOptimalFontSize(textViewTMP2); 
		
				textViewTMP2.post(new Runnable(){
					public void run() {
						initLocalizedParameters();
						loadSoundArrayWithPagesNumbers();
					}
				});
			}
		});
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// they should both be finished at the same time
		if (introplayerV != null){
			introplayerV.setVisibility(View.INVISIBLE);
			introplayerV = null;
		}
		if (introplayerA != null) {
			introplayerA.stop();
			introplayerA.release();
			introplayerA = null;
		}
		
		// Completion before both players were prepared is treated as a video failure. The
		// low-quality video is remembered for next time, and the book is prepared here because
		// onPrepared never did it.
		if(playersready < 2){
				        
			// the low quality video will be used due to memory constraints, 
			// tell shared preferences that only the lq one can safely be used
			SharedPreferences settings = getSharedPreferences(SharedClass.PREFS_NAME, 0);
	        settings.edit().putBoolean("useLQvideo", true).commit();
	        
			prepareBook();		
		}
	}	

}
