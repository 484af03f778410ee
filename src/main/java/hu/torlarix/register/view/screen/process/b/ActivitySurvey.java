/*
 * Runs a patient's survey screen in one of two layouts. In portrait, every survey view is stacked
 * in a scroll view and checked together when the finish button is pressed. In landscape, each
 * survey is a page of a view pager, with a drawer list that tracks how far the patient has got.
 * The static surveyBundle and patient are shared by every instance and outlive each redraw, until
 * finish() clears the bundle. Both paths end by checking the required phone numbers, asking the
 * user when one is invalid, and handing the bundle to SurveySendPresenter, whose answer arrives in
 * showSuccess.
 */
package hu.torlarix.register.view.screen.process.b;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import hu.torlarix.register.R;
import hu.torlarix.register.adapter.SurveyProgressListAdapter;
import hu.torlarix.register.database.DatabaseHelper;
import hu.torlarix.register.model.Document;
import hu.torlarix.register.model.Patient;
import hu.torlarix.register.model.Survey;
import hu.torlarix.register.model.SurveyBundle;
import hu.torlarix.register.model.SurveyGroupType;
import hu.torlarix.register.model.SurveyType;
import hu.torlarix.register.mvp.MVPView;
import hu.torlarix.register.presenter.EjectPatientPresenter;
import hu.torlarix.register.presenter.SurveySendPresenter;
import hu.torlarix.register.util.DeviceIdentifiers;
import hu.torlarix.register.util.DialogHelper;
import hu.torlarix.register.util.IntentHelper;
import hu.torlarix.register.util.SettingsOpener;
import hu.torlarix.register.view.screen.etc.ActivityStopBroadcast;
import hu.torlarix.register.view.screen.etc.ActivityWaitingForPatient;
import hu.torlarix.register.view.screen.etc.FragmentSurvey;
import hu.torlarix.register.view.screen.process.c.ActivityPrintSurvey;
import hu.torlarix.register.view.screen.process.c.ActivityShowDocument;
import hu.torlarix.register.view.survey.base.BaseSurveyView;
import hu.torlarix.register.view.survey.base.SurveyViewListener;
import hu.torlarix.register.view.survey.patient.SurveyPhonePrimaryView;
import hu.torlarix.register.view.survey.patient.SurveyPhoneSecView;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Besides being the MVP view for the send and eject presenters, the activity listens to survey
 * views, pager paging, drawer list clicks and the portrait finish button.
 */
public class ActivitySurvey extends ActivityStopBroadcast implements MVPView, SurveyViewListener, ViewPager.OnPageChangeListener,
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Pager, progress bar, drawer and list are set only in the landscape layout; the portrait
     * button, scroll view and container are set only in portrait.
     */
    ViewPager pager;
    SurveySendPresenter surveySendPresenter;
    EjectPatientPresenter ejectPatientPresenter;

    ProgressBar progressBar;
    ProgressDialog progressDialog;
    /**
     * Static, so each instance reads and replaces the same patient; drawGUI overwrites it from the
     * intent on every redraw.
     */
    public static Patient patient;
    Document document;
    String welcomeText;

    DrawerLayout drawer;
    ScreenSlidePagerAdapter screenSlidePagerAdapter;
    ActionBarDrawerToggle toggle;
    ListView listView;
    Toolbar toolbar;
    public SurveyProgressListAdapter surveyProgressListAdapter;
    /**
     * Holds the first failing view between the finish click and the posted scroll, which reads it
     * and then resets it to null so the next click picks again.
     */
    BaseSurveyView firstNotFilledBsv = null;

    /**
     * Filled by the pager adapter as fragments are created or restored, keyed by page index; a
     * page never instantiated has no entry.
     */
    Map<Integer, FragmentSurvey> fragmentSurveyMap = new HashMap<>();
    /**
     * Static on purpose: it survives the layout being rebuilt, so survey objects filled on one
     * orientation are the ones shown after the next.
     */
    public static SurveyBundle surveyBundle;

    /**
     * Request codes that onActivityResult tells apart: one for the settings screen, one for the
     * signing or printing screen.
     */
    final int SETTINGS_RC = 101;
    final int SIGNING_DONE_2 = 105;

    ScrollView surveyPortraitModeScrollView;
    LinearLayout landscapeViewsCont;
    Button sendSurveyPortraitModeBtn;
    PhoneNumberUtil phoneNumberUtil;

    boolean isLandscape;
    /**
     * Only ever cleared by checkPhoneValidityAndSetVariable, so each validation pass sets it back
     * to true before checking.
     */
    boolean phoneNumbersAreCheckedAndCanUpload = true;
    boolean canAllPageTowards = true;
    /**
     * Holds the last invalid number found in a pass; it is read only when the flag above is false,
     * so it was set in that same pass.
     */
    String badNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout, extras and bundle handling all live in drawGUI so that a configuration change
        // can repeat them.
        drawGUI();

        // Phone validation in checkPhoneValidityAndSetVariable depends on this instance, so it is
        // made before any finish path can run.
        phoneNumberUtil = PhoneNumberUtil.createInstance(this);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the whole screen for the new orientation while keeping the static bundle and
        // the single progress dialog.
        drawGUI();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar_for_document);
        // Fails fast when the inflated layout lacks the custom toolbar, since every later step on
        // it would fail anyway.
        if (toolbar == null)
            throw new RuntimeException("Toolbar is null.");

        setSupportActionBar(toolbar);

        TextView toolbar_custom_title = toolbar.findViewById(R.id.toolbar_custom_title);
        TextView toolbar_custom_back = toolbar.findViewById(R.id.toolbar_custom_back);
        toolbar_custom_back.setText(getLocalizedString(R.string.back));
        toolbar_custom_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through the confirmation dialog rather than closing directly.
                onBackPressed();
            }
        });

        // Needs document and patient already read from the intent, which drawGUI does before
        // calling this.
        if (document.isMasterData())
            toolbar_custom_title.setText(patient.getName() + " - " + getLocalizedString(R.string.masterdata));
        else
            toolbar_custom_title.setText(patient.getName() + " - " + getLocalizedString(R.string.history));
    }

    private void drawGUI() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        int orientation = getResources().getConfiguration().orientation;

        // Any orientation other than landscape gets the portrait layout.
        isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (!isLandscape) {
            setContentView(R.layout.activity_survey_portrait);
        } else {
            setContentView(R.layout.activity_survey_landscape);
        }

        // Created once, so a redraw while it shows keeps the dialog that the answer dismisses.
        if (progressDialog == null) progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("...");

        //get extras
        document = (Document) getIntent().getSerializableExtra("document");
        // patient and document are replaced from the intent on every redraw, unlike the bundle
        // below.
        patient = (Patient) getIntent().getSerializableExtra("patient");
        welcomeText = getIntent().getStringExtra("welcome_text");

        //Create only one instance from the povided Surveybundle instance.
        if (surveyBundle == null) {
            surveyBundle = (SurveyBundle) getIntent().getSerializableExtra("survey_bundle");
            Log.i("KONST_", "drawGUI() hash is -> " + surveyBundle.hashCode() + " (was null but now we have static instance)");
        } else {
            //replace the kept instance if it belongs to another document
            Log.i("KONST_", "drawGUI() hash is -> " + surveyBundle.hashCode() + " (already had an instance)");
            SurveyBundle instance = (SurveyBundle) getIntent().getSerializableExtra("survey_bundle");
            // Matching document ids keep the static bundle, so an orientation change does not
            // reload the unanswered copy from the intent.
            if (!surveyBundle.getDocumentId().equals(instance.getDocumentId())) {
                Log.i("KONST_", "but they aren't equal, refreshing instance");
                surveyBundle = instance;
            } else {
                Log.i("KONST_", "but they were equal, no instance refresh occur");
            }
        }

        //setting the custom toolbar for this activity
        initToolbar();

        //init presenters
        surveySendPresenter = new SurveySendPresenter(this);
        ejectPatientPresenter = new EjectPatientPresenter(this);

        if (!isLandscape) {
            sendSurveyPortraitModeBtn = findViewById(R.id.send_survey_portrait_mode_btn);
            sendSurveyPortraitModeBtn.setText(getLocalizedString(R.string.finish_survey));
            surveyPortraitModeScrollView = findViewById(R.id.survey_portrait_mode_scroll_view);
            landscapeViewsCont = findViewById(R.id.landscape_views_cont);

            sendSurveyPortraitModeBtn.setOnClickListener(this);

            // One view per survey, in bundle order; the finish click later walks these children
            // and casts each to BaseSurveyView.
            if (landscapeViewsCont.getChildCount() == 0) {
                for (int i = 0; i < surveyBundle.getSurveys().size(); i++) {
                    Log.i("SURVEY_", surveyBundle.getSurveys().get(i).toString());
                    BaseSurveyView bsv = BaseSurveyView.buildProperSurveyView(this, surveyBundle.getSurveys().get(i), null);
                    landscapeViewsCont.addView(bsv);
                }
            }

            //scroll to the top
            surveyPortraitModeScrollView.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so the scroll happens after the newly added views are laid out.
                    surveyPortraitModeScrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            });

        } else {
            pager = findViewById(R.id.pager);

            progressBar = findViewById(R.id.survey_progress_bar);
            // The first page counts as visited, so secondary progress is the 1-based count of the
            // furthest page reached; onItemClick and onPageSelected rely on this.
            progressBar.setProgress(1);
            progressBar.setSecondaryProgress(1);

            listView = findViewById(R.id.list_view);

            drawer = findViewById(R.id.drawer_layout);

            toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.open_placeholder, R.string.close_placeholder) {

                /** Called when a drawer has settled in a completely open state. */
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);

                    //closing the keyboard
                    closeKeyboard();

                }

                /** Called when a drawer has settled in a completely closed state. */
                @Override
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                }
            };
            drawer.addDrawerListener(toggle);
            toggle.syncState();

            initSurveyProgressListAdapter();

            listView.setAdapter(surveyProgressListAdapter);
            listView.setOnItemClickListener(this);

            int pagerCount = surveyBundle.getSurveys().size();
            progressBar.setMax(pagerCount);

            screenSlidePagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), surveyBundle);
            pager.setAdapter(screenSlidePagerAdapter);
            //Set number of pages that will be kept off screen in a idle state.
            pager.setOffscreenPageLimit(2);
            pager.addOnPageChangeListener(this);

            //we need to set manually the first item on the list
            surveyProgressListAdapter.setProgress(progressBar.getSecondaryProgress() - 1);
            surveyProgressListAdapter.notifyDataSetChanged();
        }
        logSurvey();
    }

    /**
     * Fills the drawer list in a fixed order: the clinic name, then the welcome, master data and
     * history headers, each followed by its surveys in bundle order. Surveys of any other group
     * type are not listed.
     */
    private void initSurveyProgressListAdapter() {
        surveyProgressListAdapter = new SurveyProgressListAdapter(this);
        List<Survey> historySurveies = new ArrayList<>();
        List<Survey> welcomeSurveies = new ArrayList<>();
        List<Survey> masterDataSurveies = new ArrayList<>();
        for (Survey survey : surveyBundle.getSurveys()) {
            if (survey.getSurveyGroupType().equals(SurveyGroupType.WELCOME)) {
                welcomeSurveies.add(survey);
            } else if (survey.getSurveyGroupType().equals(SurveyGroupType.HISTORY)) {
                historySurveies.add(survey);
            } else if (survey.getSurveyGroupType().equals(SurveyGroupType.MASTER_DATA)) {
                masterDataSurveies.add(survey);
            }
        }
        //at the begining of the list
        surveyProgressListAdapter.addSectionHeaderItem(DatabaseHelper.getInstance().readLoggedInUser().getClinicName());
        //add welcome elements
        surveyProgressListAdapter.addSectionHeaderItem(getLocalizedString(R.string.welcome));
        for (Survey survey : welcomeSurveies) {
            surveyProgressListAdapter.addItem(survey);
        }
        //add masterdata elemets
        surveyProgressListAdapter.addSectionHeaderItem(getLocalizedString(R.string.masterdata));
        for (Survey survey : masterDataSurveies) {
            surveyProgressListAdapter.addItem(survey);
        }
        //add history elements
        surveyProgressListAdapter.addSectionHeaderItem(getLocalizedString(R.string.history));
        for (Survey survey : historySurveies) {
            surveyProgressListAdapter.addItem(survey);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the clinic name header added first by initSurveyProgressListAdapter, and
        // tapping it asks to leave the screen.
        if (position == 0) {
            onBackPressed();

            return;
        }
        // Converts a list row into a pager index using the adapter's header offset for that row.
        int surveyPagerPosition = position + surveyProgressListAdapter.getOffsetByHeaders(position);

        // Only pages already reached can be jumped to: with secondary progress 3, pages 0 to 2
        // open and page 3 is ignored.
        if (progressBar.getSecondaryProgress() > surveyPagerPosition) {
            pager.setCurrentItem(surveyPagerPosition);
            drawer.closeDrawers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.survey_menu, menu);
        return true;
    }

    private void closeKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings_menu_item) {
            // The settings result comes back in onActivityResult under SETTINGS_RC, where it can
            // start ejecting the patient.
            SettingsOpener.openSettingsWithPassword(this, SETTINGS_RC);
        }
        // Every item is reported as handled, including ids other than settings.
        return true;
    }


    /**
     * Pages a fragment per survey in bundle order, and registers this activity as listener on each
     * fragment whether it is newly created or restored.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        SurveyBundle surveyBundle;

        public ScreenSlidePagerAdapter(FragmentManager fm, SurveyBundle surveyBundle) {
            super(fm);
            this.surveyBundle = surveyBundle;

            //Log all surveies stored in the bundle
            Log.i("IN_ADAPTER_SURVEY", "survey bundle hash code: " + surveyBundle.hashCode());
            for (Survey s : surveyBundle.getSurveys()) {
                Log.i("IN_ADAPTER_SURVEY", s.toString());
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class may return a fragment restored by the fragment manager without
            // calling getItem, so the map entry and listeners are set again here.
            FragmentSurvey fs = (FragmentSurvey) super.instantiateItem(container, position);
            fragmentSurveyMap.put(position, fs);
            fs.addListener(ActivitySurvey.this);
            if (fs.getBaseSurveyView() != null) {
                fs.getBaseSurveyView().addListener(ActivitySurvey.this);
            }
            return fs;
        }

        @Override
        public FragmentSurvey getItem(int position) {
            // With five surveys, position 4 gives 4 + 1 == 5, so only the final page is marked as
            // the last.
            boolean isLastElement = surveyBundle.getSurveys().size() == position + 1;
            FragmentSurvey fragmentSurvey = FragmentSurvey.newInstance(surveyBundle.getSurveys().get(position), isLastElement);
            fragmentSurveyMap.put(position, fragmentSurvey);
            fragmentSurvey.addListener(ActivitySurvey.this);
            return fragmentSurvey;
        }

        public FragmentSurvey getInstanceAt(int index) {
            // Returns null for a page that has not been instantiated, which callers that read
            // getBaseSurveyView from it do not expect.
            return fragmentSurveyMap.get(index);
        }

        @Override
        public int getCount() {
            return surveyBundle.getSurveys().size();
        }
    }

    private void increaseFragmentHistoryLimit() {
        // Each call widens the kept range by one page, so visited pages are not destroyed and can
        // still be saved and validated later.
        pager.setOffscreenPageLimit(pager.getOffscreenPageLimit() + 1);
    }

    private void logSurvey() {
        for (Survey survey : surveyBundle.getSurveys())
            Log.i("SURVEY_LOG", survey.toString());
    }

    private void startSurveyUpload() {
        //log current survey
        logSurvey();
        String loggedUserToken = DatabaseHelper.getInstance().readLoggedInUser().getUserToken();
        // Uses the logged-in user's token and the stored language; the presenter reports through
        // showLoading, showError and showSuccess.
        surveySendPresenter.startSurveyUpload(this, loggedUserToken, patient, surveyBundle, sharedPreffer.loadPreferences("lang"));
    }

    private void pageToPrev() {
        // On the first page, going back means leaving the screen, and that goes through the
        // confirmation dialog.
        if (pager.getCurrentItem() != 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        } else {
            onBackPressed();
        }
    }

    /*******************************************************/
    /**
     * SurveyViewListener features.
     */
    @Override
    public void handleNextSurveyInvoked() {
        pageToNext();
    }

    @Override
    public void handlePrevSurveyInvoked() {
        pageToPrev();
    }

    /*******************************************************/
    /**
     * OnPageChangeListener features.
     */
    // Returns whether the survey view of the fragment at the given position allows paging forward.
    private boolean isFragmentAtPositionCanPageTowards(int position) {
        // Needs the fragment at position to be in the map with its survey view built.
        return screenSlidePagerAdapter.getInstanceAt(position).getBaseSurveyView().canPageTowards();
    }

    private void showFragmentErrorMessageAtViewPagerPosition(int position) {
        // Moves the pager back to that page before showing its warning, so the message appears on
        // the visible page.
        pager.setCurrentItem(position);
        screenSlidePagerAdapter.getInstanceAt(position).getBaseSurveyView().showWarningMessage();
    }

    private int getPositionOfPhoneNumberFragment() {
        int position = 0;
        // Returns the index of the first PHONE_PRIMARY survey, or 0 if there is none; a bundle
        // with that survey at index 3 gives 3.
        for (Survey survey : surveyBundle.getSurveys()) {
            if (survey.getSurveyType().equals(SurveyType.PHONE_PRIMARY)) {
                return position;
            }

            ++position;
        }

        return 0;
    }

    private void showFragmentAtViewPagerPosition(int position) {
        pager.setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While moving away from page position - 1, the pager is snapped back to it if its view
        // refuses forward paging, so an unfilled page cannot be skipped by swiping.
        if (position > 0) {
            if (!isFragmentAtPositionCanPageTowards(position - 1)) {
                showFragmentErrorMessageAtViewPagerPosition(position - 1);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Runs before the save below so the page being left stays in the kept range.
        increaseFragmentHistoryLimit();
        //a fragmentek 0-tol indulna
        int currentFragmentPosition = position + 1;
        // Selecting page 2 gives 3 as the 1-based current page and 1 as the page whose survey is
        // saved.
        int prevFragmentPosition = position - 1;

        //gordules felirata
        if (progressBar.getSecondaryProgress() < currentFragmentPosition) {
            //ennyinel jart mar a fuzer
            progressBar.setSecondaryProgress(currentFragmentPosition);

            //the same but for listview
            surveyProgressListAdapter.setProgress(position);
            surveyProgressListAdapter.notifyDataSetChanged();
        }

        //az elozo oldal mentese
        if (prevFragmentPosition > -1) {
            // Saves the page before the selected index, whichever direction the pager moved; a
            // missing fragment is skipped without saving.
            FragmentSurvey fragmentSurvey = screenSlidePagerAdapter.getInstanceAt(prevFragmentPosition);
            if (fragmentSurvey != null) {
                fragmentSurvey.getBaseSurveyView().saveSurvey();
                logPage("SAVE_SURVEY -> ON_PAGE_SELECTED");
            } else {
                logPage("SAVE_SURVEY -> fragmentSurvey NULL, CANNOT SAVE.");
            }
        } else {
            logPage("SAVE_SURVEY -> A-a-a!");
        }

        // Primary progress follows the current page, while secondary progress keeps the furthest
        // page reached.
        progressBar.setProgress(currentFragmentPosition);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void logPage(Object pageName) {
    }

    private void checkPhoneValidityAndSetVariable(boolean isRequired, String typedPhoneNumber) {
        Log.i("TELO_", "Függvény indul: isRequired: " + isRequired + ", typedPhoneNumber: " + typedPhoneNumber);
        // An optional field never fails the check, whatever it holds.
        if (!isRequired) {
            Log.i("TELO_", "Nem kotelezo mező, így valid.");
            return;
        }
        Log.i("TELO_", "Ellenorzes kovetkezik.");
        Phonenumber.PhoneNumber phoneNumber = null;
        boolean hasException = false;
        try {
            // Numbers without a leading plus sign are read as Hungarian numbers; a number that
            // cannot be parsed counts as invalid, the same as one that parses but is not valid.
            phoneNumber = phoneNumberUtil.parse(typedPhoneNumber, "HU");
        } catch (NumberParseException e) {
            e.printStackTrace();
            hasException = true;
        }
        if (!hasException) {
            Log.i("TELO_", "Nem volt exception a telefonszámként értelmezés közben a telefonszám ellenörző lib szerint, így megnézzük valid-e a szám.");
            //ha nem valid
            if (!phoneNumberUtil.isValidNumber(phoneNumber)) {
                phoneNumbersAreCheckedAndCanUpload = false;
                badNumber = typedPhoneNumber;
                Log.i("TELO_", "NEM VALID: " + typedPhoneNumber);
                //ha valid
            } else {
                Log.i("TELO_", "Ez egy valid telefonszám: " + typedPhoneNumber);
            }
            //ha a parse-olas kozben hiba volt, nem valid a szam
        } else {
            Log.i("TELO_", "Volt exception, tehát nem tudta a telefonszám ellenörző lib telefonszámként értelmezni, tehát NEM valid telefonszám.");
            phoneNumbersAreCheckedAndCanUpload = false;
            badNumber = typedPhoneNumber;
        }
    }

    private void pageToNext() {
        //ha van kovetkezo page a ViewPagerben
        if (pager.getCurrentItem() + 1 < screenSlidePagerAdapter.getCount()) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);

            //nincs kovetkezo page a ViewPagerben, ki kell uploadolni a surveyt
        } else {
            BaseSurveyView baseSurveyView = screenSlidePagerAdapter.getInstanceAt(screenSlidePagerAdapter.getCount() - 1).getBaseSurveyView();
            //save current, the last one
            logPage("page to next");
            // The last page gets no later page selection to save it, so it is saved here before
            // the numbers are read.
            baseSurveyView.saveSurvey();

            //(teloszam ellenorzes)
            phoneNumbersAreCheckedAndCanUpload = true;
            for (Survey survey : surveyBundle.getSurveys()) {
                if (survey.getSurveyType().equals(SurveyType.PHONE_PRIMARY)) {
                    checkPhoneValidityAndSetVariable(survey.isRequired(), "+" + patient.getPhone());
                } else if (survey.getSurveyType().equals(SurveyType.PHONE_SEC)) {
                    checkPhoneValidityAndSetVariable(survey.isRequired(), "+" + patient.getPhone2());
                }
            }
            //ha hibas volt valamelyik telefonszam
            if (!phoneNumbersAreCheckedAndCanUpload) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                // The bad number is added under the message unless it is only the plus sign.
                alertDialog.setMessage(getLocalizedString(R.string.phone_input_has_error) + (badNumber.equals("+") ? ("") : ("" + "\n\n" + badNumber)));
                alertDialog.setPositiveButton(getLocalizedString(R.string.finish), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startSurveyUpload();
                    }
                });
                alertDialog.setNegativeButton(getLocalizedString(R.string.fix), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Fix jumps to the primary phone page, or to page 0 when the bundle has
                        // none; the upload is not started.
                        showFragmentAtViewPagerPosition(getPositionOfPhoneNumberFragment());
                    }
                });
                alertDialog.show();
            } else {
                startSurveyUpload();
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Portrait finish: every stacked view is checked in one pass, splitting them into failing
        // and passing lists and checking each phone view's typed number.
        if (v.equals(sendSurveyPortraitModeBtn)) {
            List<BaseSurveyView> notPageTowardsList = new ArrayList<>();
            List<BaseSurveyView> pageTowardsListLandscapeBsv = new ArrayList<>();

            //validation and phone number check
            phoneNumbersAreCheckedAndCanUpload = true;
            canAllPageTowards = true;
            for (int i = 0; i < landscapeViewsCont.getChildCount(); ++i) {
                BaseSurveyView bsv = (BaseSurveyView) landscapeViewsCont.getChildAt(i);

                if (!bsv.canPageTowards()) {
                    canAllPageTowards = false;
                    notPageTowardsList.add(bsv);
                } else {
                    pageTowardsListLandscapeBsv.add(bsv);
                }

                //access phone views
                Survey survey = null;
                String typedNumber = "";
                // The number is taken as typed in the view, with no plus sign added, unlike the
                // pager path, which reads the patient's stored numbers.
                if (bsv instanceof SurveyPhonePrimaryView || bsv instanceof SurveyPhoneSecView) {
                    if (bsv instanceof SurveyPhonePrimaryView) {
                        survey = ((SurveyPhonePrimaryView) bsv).getSurvey();
                        typedNumber = ((SurveyPhonePrimaryView) bsv).getTypedPhoneNumber();
                    } else if (bsv instanceof SurveyPhoneSecView) {
                        survey = ((SurveyPhoneSecView) bsv).getSurvey();
                        typedNumber = ((SurveyPhoneSecView) bsv).getTypedPhoneNumber();
                    }
                    checkPhoneValidityAndSetVariable(survey.isRequired(), typedNumber);
                }
            }

            //every field is filled correctly
            if (canAllPageTowards) {
                //but a phone number is invalid
                if (!phoneNumbersAreCheckedAndCanUpload) {
                    // Resets the highlight on all views, since none of them failed the field
                    // check.
                    for (BaseSurveyView bsv : pageTowardsListLandscapeBsv) {
                        bsv.changeBackColor();
                    }

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setMessage(getLocalizedString(R.string.phone_input_has_error) + (badNumber.equals("+") ? ("") : (("" + "\n\n" + badNumber))));
                    alertDialog.setPositiveButton(getLocalizedString(R.string.finish), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startSurveyUpload();
                        }
                    });
                    // Fix only closes the dialog, leaving the user on the stacked form to correct
                    // the number.
                    alertDialog.setNegativeButton(getLocalizedString(R.string.fix), null);
                    alertDialog.show();
                } else {
                    startSurveyUpload();
                }

                //there are fields which are not filled correctly
            } else {
                //highlight the wrong ones
                for (BaseSurveyView bsv : notPageTowardsList) {
                    //if still unspecified
                    if (firstNotFilledBsv == null) {
                        firstNotFilledBsv = bsv;
                    }
                    // Every failing view flashes, but only the first gets the warning message and
                    // the scroll.
                    bsv.flashAnimAndChangeColor();
                }

                //reset the color of the correct ones
                for (BaseSurveyView bsv : pageTowardsListLandscapeBsv) {
                    bsv.changeBackColor();
                }

                //show the warning and scroll to the first wrong field
                if (firstNotFilledBsv != null) {
                    firstNotFilledBsv.showWarningMessage();
                    // Posted so the view's Y position is read after layout; the field is cleared
                    // inside the runnable, not before it.
                    surveyPortraitModeScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            surveyPortraitModeScrollView.scrollTo(0, (int) (firstNotFilledBsv.getY()));
                            firstNotFilledBsv = null;
                        }
                    });
                }
            }
        }
    }

    @Override
    public void showLoading() {
        progressDialog.show();
    }

    @Override
    public void showError(String errorMessage, String code) {
        // The same dialog created in drawGUI is dismissed, so it still closes after a redraw.
        progressDialog.dismiss();
        DialogHelper.showError(this, errorMessage);
    }

    @Override
    public void showSuccess(Object... data) {
        progressDialog.dismiss();
        // Expects the API code first and a file path second; the path is used only for
        // send_survey.
        String apiCode = (String) data[0];
        String path = (String) data[1];
        if (apiCode.equals("send_survey")) {
            // When the clinic does not use the document, the flow ends here; otherwise the path
            // from data[1] is passed on as the signed PDF.
            if (!document.getClinicUseDocument()) {
                //exit this activity, finish all
                finishWithDone();
            } else {
                if (document.isDigitalSignMode()) {
                    Intent intentToShowDoc = new Intent(this, ActivityShowDocument.class);
                    intentToShowDoc.putExtra("patient", patient);
                    intentToShowDoc.putExtra("document", document);
                    intentToShowDoc.putExtra("signed_pdf", path);
                    intentToShowDoc.putExtra("survey_bundle", surveyBundle);
                    // Both the signing and printing screens report back under SIGNING_DONE_2,
                    // which finishes this screen with the returned document.
                    IntentHelper.launchIntent(this, intentToShowDoc, SIGNING_DONE_2);
                    Log.i("FOLYAMAT_", "ActivitySurvey -> ActivityShowDocument");
                } else {
                    // Continue with printing
                    Intent intentToPrintDoc = new Intent(this, ActivityPrintSurvey.class);
                    intentToPrintDoc.putExtra("document", document);
                    intentToPrintDoc.putExtra("signed_pdf", path);
                    intentToPrintDoc.putExtra("patient", patient);
                    IntentHelper.launchIntent(this, intentToPrintDoc, SIGNING_DONE_2);
                }
            }
        } else if (apiCode.equals("eject_patient")) {
            // After the patient is ejected, the waiting screen opens and this one closes.
            IntentHelper.launchIntent(this, new Intent(this, ActivityWaitingForPatient.class));
            finish();
        } else {
            DialogHelper.showError(this, "Wrong API code: " + apiCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == SETTINGS_RC) {
                // Only the eject_patient action from settings starts work here; any other action
                // is ignored.
                String bundle_action = data.getExtras().getString("action");
                if (bundle_action.equals("eject_patient")) {
                    String loggedinUserToken = DatabaseHelper.getInstance().readLoggedInUser().getUserToken();
                    ejectPatientPresenter.startEjectPatient(
                            this,
                            loggedinUserToken,
                            DeviceIdentifiers.getDeviceName(this),
                            DeviceIdentifiers.getDeviceId(this),
                            sharedPreffer.loadPreferences("lang")
                    );
                }
            } else if (requestCode == SIGNING_DONE_2) {
                // The document returned by the signing or printing screen replaces the local one,
                // so the caller receives it in the result.
                document = (Document) data.getSerializableExtra("document");
                finishWithDone();
            }
        }
    }

    private void finishWithDone() {
        Log.i("FOLYAMAT_", "onActivityResult() -> ActivityShowDocument -> ActivitySurvey");
        //no more
        surveyBundle = null;

        Intent resultIntent = new Intent();
        resultIntent.putExtra("document", document);
        // Hands the document back to the screen that started this one.
        setResult(RESULT_OK, resultIntent);

        Log.i("FOLYAMAT_", "ActivitySurvey.finish()");
        finish();
    }

    /**
     * However the screen is left (close, eject, done, or the stop broadcast when the patient is
     * taken off), the kept answers are dropped, so a later survey of the same document starts from
     * its intent's bundle.
     */
    @Override
    public void finish() {
        surveyBundle = null;
        super.finish();
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // setCancelable(false) stops the dialog from being dismissed by touching outside it or
        // pressing back, so the user must choose Close or Cancel.
        builder.setMessage(getLocalizedString(R.string.closed_description))
                .setCancelable(false)
                .setPositiveButton(getLocalizedString(R.string.close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ActivitySurvey.this.finish();
                    }
                })
                .setNegativeButton(getLocalizedString(R.string.cancel), new DialogInterface.OnClickListener() {
                    // Cancel only dismisses the dialog and keeps the survey open.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
