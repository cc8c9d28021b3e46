/*
 * Shows one picture page: a background image and a ViewPager of text segments from PagevcAdapter,
 * with optional narration that moves the pager forward on a timer. newInstance packs the arguments
 * into a Bundle, onCreate reads them back, and onCreateView builds the adapter and the page
 * listener. A startAutoReader call made before the view exists is stored and replayed by
 * onCreateView or reset. Every page selection, by timer or by swipe, passes through
 * onPageSelected, which rechecks font size and can show a comment picture with its sound on the
 * last segment. DisableAutoReader and onDestroy cancel the timer and release the players.
 */
package com.lanvero.mb9;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;

public class Pagevc extends Fragment {

    /**
     * Bundle keys written in newInstance and read back in onCreate, so both sides must use these
     * same constants.
     */
    private static final String PACKAGENAME = "PackageName";
    private static final String LANGUAGE = "language";

    private static final String IMAGE = "ImageID";

    private static final String TEXT = "textArray";

    private static final String TIME = "timeArray";

    private static final String FONTSIZE = "fontSize";

    private static final String INDICATOR = "indicator_page";

    String PackageName, language;
    int ImageID;

    String [] textArray;

    double [] timeArray;

    int fontSize;

    /**
     * When a segment text begins with this character, it is skipped before the '!' marker and the
     * comment character are read.
     */
    char indicator_page;

    private ViewPager mPager;
    private PagevcAdapter mAdapter;
    FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;

    /**
     * currentSegment is the pager index on screen. previousSegment starts at -1, so the first
     * selection of index 0 still counts as a change.
     */
    int currentSegment, previousSegment;
    /**
     * shouldStartAutoReader and afdTMP hold a narration request made while isViewCreated was
     * false.
     */
    boolean shouldStartAutoReader = false, isViewCreated;
    AssetFileDescriptor afdTMP = null;

    MediaPlayer mokaplayer, readerplayer;
    boolean wasMokacomments;
    ImageView ImageMokacomments;

    Context context;

    private Handler handler;

    /**
     * The values go into the arguments Bundle rather than fields, so a fragment that the framework
     * rebuilds through the empty constructor gets them again in onCreate.
     */
    static Pagevc newInstance(String PackageName, String language, int ImageID, String [] textArray, double [] timeArray, int fontSize, char indicator_page) {
        Pagevc fragment = new Pagevc();
        Bundle args = new Bundle();
        args.putString(PACKAGENAME, PackageName);
        args.putString(LANGUAGE, language);
        args.putInt(IMAGE, ImageID);
        args.putStringArray(TEXT, textArray);
        args.putDoubleArray(TIME, timeArray);
        args.putInt(FONTSIZE, fontSize);
        args.putChar(INDICATOR, indicator_page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs mAdapter, so onCreateView must have run first. notifyDataSetChanged makes the pager
     * ask getItemPosition, which returns POSITION_NONE for fragments dropped from the cleared
     * cache, so every page is rebuilt from the new texts.
     */
    public void reset(String language, String[] textArray, double [] timeArray) {
        this.language = language;
        this.textArray = textArray;
        this.timeArray = timeArray;
        currentSegment = 0;
        previousSegment = -1;
        mAdapter.reset(textArray,timeArray);
        mAdapter.notifyDataSetChanged();
        isViewCreated = true;
        wasMokacomments = false;

        if (shouldStartAutoReader) {
            shouldStartAutoReader = false;
            startAutoReader(afdTMP);
        }
    }

    public Pagevc() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            PackageName = getArguments().getString(PACKAGENAME);
            language = getArguments().getString(LANGUAGE);
            ImageID = getArguments().getInt(IMAGE);
            textArray = getArguments().getStringArray(TEXT);
            timeArray = getArguments().getDoubleArray(TIME);
            fontSize = getArguments().getInt(FONTSIZE);
            indicator_page = getArguments().getChar(INDICATOR);
        }
        // Stays false until onCreateView finishes, so an early startAutoReader only stores its
        // descriptor.
        isViewCreated = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.pagevc, container, false);


        ImageView Image = (ImageView) view.findViewById(R.id.ImageV);

        ImageMokacomments = (ImageView) view.findViewById(R.id.Mokacomments);


        // ImageID is a drawable resource id passed in through newInstance.
        Bitmap bMap = BitmapFactory.decodeResource(getResources(), ImageID);

        Image.setImageBitmap(bMap);

        currentSegment = 0;
        previousSegment = -1;
        // The child fragment manager keeps the segment fragments nested inside this page.
        mAdapter = new PagevcAdapter(getChildFragmentManager(), textArray, timeArray, fontSize, indicator_page);
        mPager = (ViewPager)view.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        setOnPageChangeListener();

        isViewCreated = true;
        wasMokacomments=false;

        // A deferred narration starts here, once mPager and mAdapter exist.
        if (shouldStartAutoReader) {
            shouldStartAutoReader = false;
            startAutoReader(afdTMP);
        }

        // A placeholder player; onPageSelected releases it and makes a new one for each comment
        // sound.
        mokaplayer = new MediaPlayer();

        context = view.getContext();

        return view;
    }

    /**
     * Requires timeArray to have at least one entry. afd is closed after setDataSource, so a
     * stored afdTMP can be played only once.
     */
    void startAutoReader(AssetFileDescriptor afd) {
        if (!isViewCreated) {
            afdTMP = afd;
            shouldStartAutoReader = true;
        }
        else {
            // Returns to segment 0 so that the first timed step moves to segment 1.
            makeTextScrollViewScrollToFirstSegment();
            readerplayer = new MediaPlayer();

            try {
                readerplayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                if (!readerplayer.isPlaying()) {
                    readerplayer.prepare();
                    readerplayer.setLooping(false);

                    readerplayer.start();

                    handler = new Handler();
                    // The first switch waits for the first segment's time plus 200 ms, e.g. 2.5
                    // gives 2700 ms; later switches in ReaderInterruption use the plain times.
                    handler.postDelayed(ReaderInterruption, (long) (timeArray[0] * 1000 + 200));

                }
        } catch (IOException e) {
            // On failure no timer is posted, so the pager stays on segment 0.
            e.printStackTrace();
        }
        }
    }

    /**
     * Setting readerplayer to null lets repeated calls do nothing, and lets startAutoReader create
     * a fresh player.
     */
    public void DisableAutoReader() {
        if ((ReaderInterruption != null)&&(handler != null)) {
            handler.removeCallbacks(ReaderInterruption);
        }
        if (readerplayer != null) {
            if (readerplayer.isPlaying()) {
                readerplayer.stop();
            }
            readerplayer.release();
            readerplayer = null;
        }
    }

    public void makeTextScrollViewScrollToFirstSegment() {
        // Smooth-scrolls to index 0, which fires onPageSelected when the index changes.
        mPager.setCurrentItem(0,true);
        currentSegment = 0;
        if (ImageMokacomments != null) {
            ImageMokacomments.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each run moves one segment forward and reposts itself with that segment's time. With 3
     * segments and times {2,3,4}, it moves to 1 at 2.2 s and to 2 three seconds later, then stops
     * because 3 is not below getCount. timeArray needs as many entries as the adapter has pages.
     */
    private Runnable ReaderInterruption = new Runnable()
    {
        @Override
        public void run()
        {
            // Counts from currentSegment, so a swipe by hand changes where the next timed step
            // lands.
            int NextSegment = currentSegment + 1;
            if (NextSegment < mAdapter.getCount()) {
                currentSegment = NextSegment;
                mPager.setCurrentItem(NextSegment,true);
                handler.postDelayed(this, (long) (timeArray[NextSegment] * 1000));
            }
        }
    };


    private void setOnPageChangeListener() {
        mPager.setOnPageChangeListener
                (
                        new ViewPager.OnPageChangeListener()
                        {
                            @Override
                            public void onPageScrollStateChanged(int state)
                            {
                                //nothing needs to be done here
                            }

                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                            {
                                //nothing needs to be done here
                            }

                            @Override
                            public void onPageSelected(int position)
                            {
                                // A swipe by hand moves the field currentSegment too.
                                currentSegment = position;
                                // Skips a repeat selection of the same index.
                                if (currentSegment != previousSegment) {

                                    // The comment picture is hidden on every change and shown
                                    // again only for a marked last segment.
                                    ImageMokacomments.setVisibility(View.INVISIBLE);
                                    Segmentvc Segment = (Segmentvc) mAdapter.getItem(currentSegment);
                                    // getItem returns the cached fragment or builds one; a '!'
                                    // segment gets a fresh, uncached one each time.
                                    Segment.CheckFontSize();
                                    // The last text must have at least 2 characters, or 3 with
                                    // indicator_page in front. For "!3", firstChar is '!' and
                                    // comment is '3', giving drawable "comment3"; with the
                                    // indicator in front, every position moves one to the right.
                                    if (currentSegment == mAdapter.getCount()-1) {
                                        int MokacommentsID;
                                        char firstChar = textArray[currentSegment].charAt(0);
                                        char comment = textArray[currentSegment].charAt(1);
                                        if (firstChar == indicator_page) {
                                            firstChar = comment;
                                            comment = textArray[currentSegment].charAt(2);

                                        }
                                        if (firstChar == '!') {
                                            StringBuilder filePathImage = new StringBuilder();
                                            filePathImage.append("comment").append(comment);
                                            String fName = filePathImage.toString();
                                             // getIdentifier returns 0 when no drawable of that
                                             // name exists in PackageName.
                                             MokacommentsID = getResources().getIdentifier(fName, "drawable", PackageName);
                                            ImageMokacomments.setImageResource(MokacommentsID);
                                            ImageMokacomments.setVisibility(View.VISIBLE);
                                            // Releasing the previous player first keeps at most
                                            // one comment sound playing.
                                            if (mokaplayer != null) {
                                                mokaplayer.release();
                                            }
                                            mokaplayer = new MediaPlayer();
                                            AssetFileDescriptor afd = null;

                                            try
                                            {
                                                // Appends to the same builder, so the asset name is
                                                // the drawable name plus language plus ".mp3", e.g.
                                                // "comment3" followed by the language text.
                                                filePathImage.append(language).append(".mp3");
                                                fName = filePathImage.toString();
                                                afd = context.getAssets().openFd(fName);
                                                mokaplayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                                                afd.close();
                                                if (!mokaplayer.isPlaying())
                                                {
                                                    mokaplayer.prepare();
                                                    mokaplayer.setLooping(false);
                                                    mokaplayer.start();
                                                }
                                            }
                                            catch (IOException e)
                                            {
                                                // If the asset is missing, the picture stays visible
                                                // with no sound.
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                }
                                // Recorded even when unchanged, so the next selection compares
                                // against the latest index.
                                previousSegment = currentSegment;
                            }
                        }
                );
    }

    /**
     * Records whether the comment picture was showing so that MakeSegmentAppear can restore it;
     * isShown is also false when a parent view is hidden.
     */
    public void MakeSegmentDisappear() {
        if (ImageMokacomments != null) {
            wasMokacomments = ImageMokacomments.isShown();
            ImageMokacomments.setVisibility(View.INVISIBLE);
        }
        // Uses the field currentSegment, the segment on screen.
        Segmentvc Segment = (Segmentvc) mAdapter.getItem(currentSegment);
        Segment.MakeSegmentDisappear();
    }

    public void MakeSegmentAppear() {
        // A page whose view is not built yet shows its first segment when it is built.
        if (!isViewCreated) {
            return;
        }
        // wasMokacomments is false after onCreateView or reset, so the picture returns only if
        // MakeSegmentDisappear saw it showing.
        if (wasMokacomments) {
        ImageMokacomments.setVisibility(View.VISIBLE);
        }
        Segmentvc Segment = (Segmentvc) mAdapter.getItem(currentSegment);
        // getItem returns null for an index outside 0..getCount-1.
        if (Segment != null) {
            Segment.MakeSegmentAppear();
        }
    }

    /**
     * Releases the players and removes a pending ReaderInterruption, so no switch drives the pager
     * once the page is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // handler exists only after a narration has started.
        if (handler != null) {
            handler.removeCallbacks(ReaderInterruption);
        }
        if (mokaplayer != null) {
            mokaplayer.release();
            mokaplayer = null;
        }

        if (readerplayer != null) {
            if (readerplayer.isPlaying()) {
                readerplayer.stop();
            }
            readerplayer.release();
            readerplayer = null;
        }

    }


}
