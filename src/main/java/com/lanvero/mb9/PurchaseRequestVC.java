package com.lanvero.mb9;

import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Fragment asking the reader to buy the full version. Text is picked by language suffix, and
 * positions are scaled from an 800x480 layout to the given screen size. It has no-op versions of
 * Pagevc's reader methods.
 */
public class PurchaseRequestVC extends Fragment {

    private static final String LANGUAGE = "language";
    private static final String WIDTH = "ScreenSize_width";
    private static final String HEIGHT = "ScreenSize_height";

    String Language;

    Button button1, button2;

    TextView textMokaSpeech;
    View view;

    int ScreenSize_width, ScreenSize_height;
    float fontSize;



    /**
     * Method to create a new instance of PurchaseRequestVC
     * @param language a string with the language of the book
     * @param ScreenSize_width an integer with the width of the screen
     * @param ScreenSize_height an integer with the height of the screen
     * @return A fragment with the attributes as arguments
     */
    static PurchaseRequestVC newInstance(String language, int ScreenSize_width, int ScreenSize_height) {
        PurchaseRequestVC fragment = new PurchaseRequestVC();
        Bundle args = new Bundle();
        args.putString(LANGUAGE, language);
        args.putInt(WIDTH, ScreenSize_width);
        args.putInt(HEIGHT, ScreenSize_height);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Method to create an instance of PurchaseRequestVC
     */
    public PurchaseRequestVC() {
        // Required empty public constructor
    }

    /**
     * Method onCreate which sets the attributes by parsing the arguments bundle
     * @param savedInstanceState which is the default parameter
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Language = getArguments().getString(LANGUAGE);
            ScreenSize_width = getArguments().getInt(WIDTH);
            ScreenSize_height = getArguments().getInt(HEIGHT);
        }
    }

    /**
     * Method onCreateView which inflates the view, changes the text according to the language of the book, update positions and text size
     * @param inflater which is the default parameter of the layout inflater
     * @param container which holds the view
     * @param savedInstanceState which is the default parameter
     * @return the final view to show
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.purchaserequestvc, container, false);

        textMokaSpeech = (TextView) view.findViewById(R.id.textMokaSpeech);

        button1 = (Button) view.findViewById(R.id.button1);
        button2 = (Button) view.findViewById(R.id.button2);

        String textMoka = display(Language,
                "Are you enjoying this story? It costs only $0,99 to activate the full version, and it takes only a second!",
                "Vous aimez cette histoire? Activer la version complète ne coute que €0,79, et ne prend qu'une seconde!",
                "Genießen Sie diese Geschichte? Aktivieren Sie die Vollversion zum Preis von nur €0,79, es dauert nur eine Sekunde!",
                "¿Está disfrutando de esta historia? ¡Activar la versión completa solo cuesta €0,79 y apenas le llevará un segundo!",
                "Вам понравилась сказка? Активируйте полную версию всего за $0,99 и 1 секунду времени!",
                "Чи сподобалася вам ця історія? Активація повної версії коштуватиме всього $0,99!");

        String textButton1 = display(Language, "Activate", "Activer", "Aktivieren", "Activar", "Активировать", "Активувати");
        String textButton2 = display(Language, "No, Thanks", "Non, merci", "Nein, danke", "No, gracias", "Нет, спасибо", "Ні, дякую");


        textMokaSpeech.setText(textMoka);
        button1.setText(textButton1);
        button2.setText(textButton2);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textMokaSpeech.getLayoutParams();
        // Margins and size are given for an 800x480 reference screen. Example: a width of 1600
        // gives a left margin of 50*1600/800 = 100 px.
        params.setMargins(50*ScreenSize_width/800,25*ScreenSize_height/480, 0, 0);

        params.width= 450*ScreenSize_width/800;
        params.height= 140*ScreenSize_height/480;

        textMokaSpeech.setLayoutParams(params);

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) button1.getLayoutParams();
        params1.setMargins(40*ScreenSize_width/800,90*ScreenSize_height/480, 0, 0);
        button1.setLayoutParams(params1);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) button2.getLayoutParams();
        // This margin is scaled by 480 rather than 800 horizontally, so it grows faster with width
        // than the others.
        params2.setMargins(70*ScreenSize_width/480,0, 0, 0);
        button2.setLayoutParams(params2);

        textMokaSpeech.post(new Runnable() { // Runs once the text view has been laid out
            @Override
            public void run() {
                 // The cast only works if getText returns a String, which holds for text set by
                 // setText with a String and no styling.
                 String calibrationtext = (String) textMokaSpeech.getText();

                double BoxWidth = textMokaSpeech.getWidth() - textMokaSpeech.getPaddingLeft() - textMokaSpeech.getPaddingRight();
                double BoxHeight = textMokaSpeech.getHeight() - textMokaSpeech.getPaddingTop() - textMokaSpeech.getPaddingBottom();

                // Grows the font 1 px at a time until the text needs more than the available
                // lines' total width, meaning the ratio passes 1.
                double error = 1000;
                double CurrentPadding = 0.0;
                double OptimalPadding = 1.0;
                fontSize = 1;

                while (error>0) {
                    fontSize = fontSize + 1;
                    textMokaSpeech.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                    // If the box is shorter than one line, this is 0 and the ratio becomes
                    // infinite, which ends the loop at once.
                    int NbofLinesAvailable = (int) (BoxHeight/textMokaSpeech.getLineHeight());
                    double calibrationtextLength = textMokaSpeech.getPaint().measureText(calibrationtext);
                    CurrentPadding = calibrationtextLength/(NbofLinesAvailable*BoxWidth);
                    error = OptimalPadding - CurrentPadding;
                    // Safety stop: after 200 px without a fit, 20 px is used instead, ending at 18
                    // after the -2.
                    if (fontSize > 200) {
                        fontSize = 20;
                        error = -10;
                    }
                }
                // Steps back past the first size that overfilled, leaving one pixel of margin. The
                // buttons then get two thirds of that size with integer division. Example: 27
                // gives 18.
                fontSize = fontSize - 2;
                textMokaSpeech.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                button1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 2* (int) (fontSize)/3 );
                button2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 2* (int) (fontSize)/3 );

            }
        });

        return view;
    }

    /**
     * Shrinks the text size step by step until the text fits in its box
     */
    public void CheckFontSize() {
        // The text test compares references, not contents; an empty text that is a different
        // object still passes.
        if ((textMokaSpeech != null) && (textMokaSpeech.getText() != "")){
            float BoxHeight = textMokaSpeech.getHeight() - textMokaSpeech.getPaddingTop() - textMokaSpeech.getPaddingBottom();
            int NbLinesUsed = textMokaSpeech.getLineCount();
            int NbofLinesAvailable = (int) (BoxHeight/textMokaSpeech.getLineHeight());
            // Shrinks by 1 px and checks again after relayout, repeating until the lines fit or
            // the size reaches 1.
            if ((NbLinesUsed > NbofLinesAvailable)&&(fontSize!=1)) {
                fontSize = fontSize - 1;
                textMokaSpeech.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                textMokaSpeech.post(new Runnable() { // Check again after the new size has been applied
                    @Override
                    public void run() {

                        CheckFontSize();
                    }
                });
            }
        }
    }

    /**
     * Method to select the right text according to the book language
     * @param language language of the book
     * @param text_en text in English
     * @param text_fr text in French
     * @param text_de text in German
     * @param text_es text in Spanish
     * @param text_ru text in Russian
     * @param text_uk text in Ukrainian
     * @return the final text to be displayed
     */
    private String display(String language, String text_en, String text_fr, String text_de, String text_es, String text_ru, String text_uk) {
        // Unknown or unlisted suffixes fall back to English. language must not be null.
        String String_language = text_en;
        if (language.equals("_en")) {String_language = text_en;}
        if (language.equals("_fr")) {String_language = text_fr;}
        if (language.equals("_de")) {String_language = text_de;}
        if (language.equals("_es")) {String_language = text_es;}
        if (language.equals("_ru")) {String_language = text_ru;}
        if (language.equals("_uk")) {String_language = text_uk;}
        return String_language;
    }

    /**
     * Method to hide the purchase related buttons
     */
    public void hidePurchaseButton() {
        if (button1 != null) {
            button1.setVisibility(View.INVISIBLE);
        }
        if (button2 != null) {
            button2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Method to show the purchase related buttons
     */
    public void showPurchaseButton() {
        if (button1 != null) {
            button1.setVisibility(View.VISIBLE);
        }
        if (button2 != null) {
            button2.setVisibility(View.VISIBLE);
        }
    }


    public void reset(String language, String[] textArray, double [] timeArray) {
    }

    void startAutoReader(AssetFileDescriptor afd) {
    }

    public void DisableAutoReader() {
    }



    public void makeTextScrollViewScrollToFirstSegment() {
    }

    public void MakeSegmentDisappear() {
    }

    public void MakeSegmentAppear() {

    }



}
