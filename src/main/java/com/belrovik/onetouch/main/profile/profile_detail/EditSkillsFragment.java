/*
 * Lets the user edit their language ratings and expertise selections on two tabs, then saves them.
 * onCreateView binds the views, shows the tab named in the arguments and calls getUserSkills. The
 * response fills languageSkills and expertiseSkillsGroupList in place, copies the stored values
 * into the editable fields through resetToOriginal, and refreshes both adapters. Adapter rows
 * write the user's edits straight into those same model objects (spokenInput, writtenInput,
 * enabledEdit), and updateUserSkills sends both full lists. A successful save sets the static
 * isDataUpdated flag and closes the page; onDestroy then asks MainActivity to reload the profile
 * before calling the listener given to newInstance.
 */
package com.belrovik.onetouch.main.profile.profile_detail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetSkillResponse;
import com.belrovik.onetouch.common.model.internal.SkillExpertise;
import com.belrovik.onetouch.common.model.internal.SkillExpertiseGroup;
import com.belrovik.onetouch.common.model.internal.SkillLanguage;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.StarRatingView;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * The page for editing skills
 *
 */
public class EditSkillsFragment extends _AbstractMainFragment {

    /**
     * Set true only by a successful save and cleared each time the view is created; onDestroy
     * reads it to decide whether to refresh the profile. Because it is static, every instance of
     * this fragment shares it.
     */
    public static boolean isDataUpdated;

    /**
     * Tab ids use the same values as SkillsView's public constants, so a tab id taken from there
     * opens the matching tab here. This page has no experience controls: TAB_EXPERIENCE only hides
     * both content layouts.
     */
    private static final int TAB_LANGUAGE = 11;
    private static final int TAB_EXPERTISE = 12;
    private static final int TAB_EXPERIENCE = 13;

    // controller
    OnStatusChangedListener _onSkillSaveListener;

    TextView tabLanguage;
    TextView tabExpertise;
    ImageView arrowLanguage;
    ImageView arrowExpertise;

    LinearLayout langaugesLayout;
    ListView languageListView;
    /**
     * The loaded language rows. The adapter keeps a reference to this same list, so the list is
     * refilled with clear and addAll rather than replaced.
     */
    List<SkillLanguage> languageSkills;
    LanguageAdapter mLanguageAdapter;

    LinearLayout expertiseLayout;
    ListView expertiseListView;
    /**
     * Every expertise group from the server; all groups are sent on save, not only the one
     * currently shown in the list.
     */
    List<SkillExpertiseGroup> expertiseSkillsGroupList;
    /**
     * Items of the group picked in the spinner. They are the same objects held in
     * expertiseSkillsGroupList, so ticking a row changes the item that is later saved.
     */
    List<SkillExpertise> expertiseListToShow;
    ExpertiseAdapter mExpertiseAdapter;
    LinearLayout expertiseChoiceLayout;
    ChoiceSpinner expertiseChoice;

    LinearLayout experienceChoiceLayout;
    ChoiceSpinner experienceChoice;

    TextView saveTV;
    TextView resetTV;

    /**
     * Starts at 0, which matches no tab id, so the first changeContentTab call always applies its
     * layout.
     */
    private int currentTab;

    /**
     * The listener is stored on the instance field directly; only the tab id goes into the
     * arguments Bundle.
     */
    public static Fragment newInstance(int defaultTab, OnStatusChangedListener _onSkillSaveListener) {
        EditSkillsFragment frag = new EditSkillsFragment();
        frag._onSkillSaveListener = _onSkillSaveListener;
        Bundle bd = new Bundle();
        bd.putInt("defaultTabIndex", defaultTab);
        frag.setArguments(bd);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.skills_edit_fragment, null);
        GALogger.logScreenName(getActivity(), "EditSkills");

        // Cleared here so a save made by an earlier instance does not trigger a profile refresh
        // when this instance is destroyed.
        isDataUpdated = false;

        tabLanguage = (TextView) v.findViewById(R.id.editskills_tab1);
        tabExpertise = (TextView) v.findViewById(R.id.editskills_tab2);
        arrowLanguage = (ImageView) v.findViewById(R.id.editskills_arrow_1);
        arrowExpertise = (ImageView) v.findViewById(R.id.editskills_arrow_2);

        langaugesLayout = (LinearLayout) v.findViewById(R.id.editskills_languages_layout);
        languageListView = (ListView) v.findViewById(R.id.editskills_languages_listview);
        languageSkills = new ArrayList<>();
        mLanguageAdapter = new LanguageAdapter(getActivity(), languageSkills);
        languageListView.setAdapter(mLanguageAdapter);

        expertiseLayout = (LinearLayout) v.findViewById(R.id.editskills_expertise_layout);
        expertiseListView = (ListView) v.findViewById(R.id.editskills_expertise_listview);
        expertiseSkillsGroupList = new ArrayList<>();
        expertiseListToShow = new ArrayList<>();
        mExpertiseAdapter = new ExpertiseAdapter(getActivity(), expertiseListToShow);
        expertiseListView.setAdapter(mExpertiseAdapter);
        expertiseChoiceLayout = (LinearLayout) v.findViewById(R.id.editskills_expertise_choice_layout);
        expertiseChoice = (ChoiceSpinner) v.findViewById(R.id.editskills_expertise_choice);

        resetTV = (TextView) v.findViewById(R.id.editskills_reset);
        saveTV = (TextView) v.findViewById(R.id.editskills_save);

        tabLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeContentTab(TAB_LANGUAGE);
            }
        });

        tabExpertise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeContentTab(TAB_EXPERTISE);
            }
        });

        saveTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUserSkills();
            }
        });

        resetTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Reset clears only the current tab's edits, to zero stars or unticked; it does
                // not restore the server values, which resetToOriginal does. On TAB_EXPERIENCE
                // nothing changes.
                switch (currentTab) {
                    case TAB_LANGUAGE:
                        resetLanguage();
                        break;
                    case TAB_EXPERTISE:
                        resetExpertise();
                        break;
                }

                // Both adapters are refreshed whatever the tab, so the rows redraw from the
                // changed model.
                mLanguageAdapter.notifyDataSetChanged();
                mExpertiseAdapter.notifyDataSetChanged();
            }
        });

        // If no tab was passed in, the language tab opens.
        changeContentTab(getArguments().getInt("defaultTabIndex", TAB_LANGUAGE));

        // The lists stay empty until this request answers, so both lists first show no rows.
        getUserSkills(getProfileResponse().userDetail.userId);

        return v;
    }

    /**
     * Copies the server values (spoken, written, enabled) into the editable fields that the
     * adapters bind to and that the save sends. For example, spoken 3 makes spokenInput 3, so the
     * row shows three spoken stars.
     */
    private void resetToOriginal() {
        for (SkillLanguage item : languageSkills) {
            item.spokenInput = item.spoken;
            item.writtenInput = item.written;
        }

        for (SkillExpertiseGroup group : expertiseSkillsGroupList) {
            for (SkillExpertise item : group.list) {
                item.enabledEdit = item.enabled;
            }
        }
    }

    private void resetLanguage() {
        for (SkillLanguage item : languageSkills) {
            item.spokenInput = 0;
            item.writtenInput = 0;
        }
    }

    private void resetExpertise() {
        for (SkillExpertiseGroup group : expertiseSkillsGroupList) {
            for (SkillExpertise item : group.list) {
                item.enabledEdit = false;
            }
        }
    }

    /**
     * Binds languageSkills rows. Star taps write into the item's spokenInput or writtenInput and
     * leave spoken and written as loaded.
     */
    private class LanguageAdapter extends BaseAdapter {

        List<SkillLanguage> mLanguageList;

        public LanguageAdapter(Context c, List<SkillLanguage> mLanguageList) {
            this.mLanguageList = mLanguageList;
        }

        @Override
        public int getCount() {
            return mLanguageList.size();
        }

        @Override
        public Object getItem(int position) {
            // getView binds rows by position from mLanguageList, so getItem and getItemId return
            // null and 0 and are not used for binding.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are. The text, listeners and stars are all set
            // again below, so a reused row never keeps the previous item's data.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.skills_edit_language_item, null);
            }

            TextView langName = (TextView) convertView.findViewById(R.id.editskills_language_name);
            StarRatingView spokenRatingView = (StarRatingView) convertView.findViewById(R.id.editskills_language_spoken_star);
            StarRatingView writtenRatingView = (StarRatingView) convertView.findViewById(R.id.editskills_language_written_star);

            final SkillLanguage language = mLanguageList.get(position);

            langName.setText(language.name);
            spokenRatingView.setRateStarEnable(true);
            writtenRatingView.setRateStarEnable(true);
            // A new listener is attached on every bind, so taps go to the item this row currently
            // shows rather than one it showed before scrolling.
            spokenRatingView.setRateStarListener(new StarRatingView.RateStarListener() {
                @Override
                public void onRateStar(int newStar) {
                    language.spokenInput = newStar;
                }
            });
            writtenRatingView.setRateStarListener(new StarRatingView.RateStarListener() {
                @Override
                public void onRateStar(int newStar) {
                    language.writtenInput = newStar;
                }
            });

            // Stars are drawn from the edit fields, so unsaved changes survive scrolling and
            // rebinding.
            spokenRatingView.setStar(true, language.spokenInput, 0);
            writtenRatingView.setStar(true, language.writtenInput, 0);
            return convertView;
        }
    }

    /**
     * Binds the items of the expertise group currently chosen in the spinner; tapping a row flips
     * that item's enabledEdit.
     */
    private class ExpertiseAdapter extends BaseAdapter {

        List<SkillExpertise> mExpertiseList;

        public ExpertiseAdapter(Context c, List<SkillExpertise> mExpertiseList) {
            this.mExpertiseList = mExpertiseList;
        }

        @Override
        public int getCount() {
            return mExpertiseList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.skills_edit_expertise_item, null);
            }

            TextView nameTV = (TextView) convertView.findViewById(R.id.editskills_expertise_name);
            ImageView ticked = (ImageView) convertView.findViewById(R.id.editskills_expertise_tick);

            final SkillExpertise expertise = mExpertiseList.get(position);

            nameTV.setText(expertise.name);
            // The tick's selected state mirrors enabledEdit, so the tick always shows the edited
            // value, not the stored one.
            ticked.setSelected(expertise.enabledEdit);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expertise.enabledEdit = !expertise.enabledEdit;
                    // Redraws the list so the tick reflects the toggled value.
                    notifyDataSetChanged();
                }
            });

            return convertView;

        }
    }

    /**
     * Fills the spinner with all expertise groups, each labelled "category - difficulty". Choosing
     * a group replaces expertiseListToShow's contents with that group's items. Tapping the
     * surrounding layout also opens the spinner. When at least one group exists, the first one is
     * chosen.
     */
    private void setupExpertiseSpinners(List<SkillExpertiseGroup> expertiseSkillsGroupList) {
        expertiseChoice.setContentList(expertiseSkillsGroupList);
        expertiseChoice.setChoiceSpinnerController(new ChoiceSpinner.ChoiceSpinnerController() {
            @Override
            public String getNothingChosenString() {
                return "";
            }

            @Override
            public String getChoiceString(Object item) {
                SkillExpertiseGroup group = (SkillExpertiseGroup) item;
                return group.category + " - " + group.difficulty;
            }

            @Override
            public String getChosenString(Object item) {
                SkillExpertiseGroup group = (SkillExpertiseGroup) item;
                return group.category + " - " + group.difficulty;
            }

            @Override
            public void onChoiceSelected(int position, Object item) {
                SkillExpertiseGroup group = (SkillExpertiseGroup) item;

                // Cleared and refilled rather than reassigned, because mExpertiseAdapter holds
                // this list object.
                expertiseListToShow.clear();
                expertiseListToShow.addAll(group.list);

                mExpertiseAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected() {
            }

            @Override
            public void onEmptyListPressed() {
            }
        });
        expertiseChoiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expertiseChoice.performClick();
            }
        });

        if(expertiseSkillsGroupList != null && expertiseSkillsGroupList.size() > 0)
            expertiseChoice.setChoice(0);

    }

    /**
     * Sends both complete lists together with their edit fields. A loading dialog shows while the
     * request runs and is closed on either outcome.
     */
    private void updateUserSkills() {

        APIService.VolleyCallback callback = new APIService.VolleyCallback() {
            @Override
            public void onResponse(Object response, String type) {
                // Marks the save for onDestroy, then closes this page.
                isDataUpdated = true;
                closeLoadingDialog();
                FragmentHelper.closeTopFragment(getActivity());
            }

            @Override
            public void onError(String error, int error_code) {
                closeLoadingDialog();
                // Error code 103 is treated as an expired login. Any other error shows the
                // server's message and leaves the page open so the user can try again.
                if (error_code == 103)
                    showLoginExpired();
                else
                    alert(error);
            }

            @Override
            public void onRequestStart() {
                showLoadingDialog();
            }
        };

        APIService.updateSkill(this, callback, getToken(), languageSkills, expertiseSkillsGroupList, null);
    }

    @Override
    public void onDestroy() {
        // Runs only after a successful save and only if a listener was given. MainActivity reloads
        // the profile, and the listener is told once that reload reports success. The cast
        // requires the host activity to be MainActivity.
        if (isDataUpdated && _onSkillSaveListener != null) {
            ((MainActivity) getActivity()).updateProfile(new OnStatusChangedListener() {
                @Override
                public void OnSuccess(Object data) {
                    _onSkillSaveListener.OnSuccess(null);
                }
            });
        }
        super.onDestroy();
    }

    /**
     * On error the lists stay as they were. Code 103 shows the expired login; any other error
     * shows the server's message and disables saving.
     */
    private void getUserSkills(String userId) {

        APIService.VolleyCallback callback = new APIService.VolleyCallback() {
            @Override
            public void onResponse(Object response, String type) {

                // Replaces the lists' contents in place, so the adapters, which hold these list
                // objects, see the new rows.
                GetSkillResponse resp = (GetSkillResponse) response;
                languageSkills.clear();
                expertiseSkillsGroupList.clear();

                languageSkills.addAll(resp.language);
                expertiseSkillsGroupList.addAll(resp.expertise);

                // Order matters: the spinner is set up and the editable fields are copied from the
                // stored values before the adapters redraw, so the first draw shows the saved
                // ratings and ticks.
                setupExpertiseSpinners(expertiseSkillsGroupList);

                resetToOriginal();

                mLanguageAdapter.notifyDataSetChanged();
                mExpertiseAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error, int error_code) {
                if (error_code == 103)
                    showLoginExpired();
                else {
                    alert(error);
                    saveTV.setEnabled(false);
                }
            }

            @Override
            public void onRequestStart() {
            }
        };

        APIService.getSkill(this, callback, getToken(), userId, false);
    }

    /**
     * Switches the highlighted tab, its arrow and the visible content. A request for the tab
     * already shown does nothing. With TAB_EXPERIENCE both tabs are deselected and both content
     * layouts are hidden.
     */
    private void changeContentTab(int newTab) {

        if (currentTab == newTab) return;
        switch (newTab) {
            case TAB_LANGUAGE:
                tabLanguage.setSelected(true);
                tabExpertise.setSelected(false);
                langaugesLayout.setVisibility(View.VISIBLE);
                expertiseLayout.setVisibility(View.GONE);
                arrowLanguage.setVisibility(View.VISIBLE);
                arrowExpertise.setVisibility(View.INVISIBLE);
                break;

            case TAB_EXPERTISE:
                tabLanguage.setSelected(false);
                tabExpertise.setSelected(true);
                langaugesLayout.setVisibility(View.GONE);
                expertiseLayout.setVisibility(View.VISIBLE);
                arrowLanguage.setVisibility(View.INVISIBLE);
                arrowExpertise.setVisibility(View.VISIBLE);
                break;

            case TAB_EXPERIENCE:
                tabLanguage.setSelected(false);
                tabExpertise.setSelected(false);
                langaugesLayout.setVisibility(View.GONE);
                expertiseLayout.setVisibility(View.GONE);
                arrowLanguage.setVisibility(View.INVISIBLE);
                arrowExpertise.setVisibility(View.INVISIBLE);
                break;
        }

        currentTab = newTab;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_MYPROFILE;
    }
}
