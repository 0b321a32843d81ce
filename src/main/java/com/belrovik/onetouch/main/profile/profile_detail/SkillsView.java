/*
 * Read-only display of a profile's skills in up to three tabs: language ratings, expertise groups
 * and experience groups. setSkills builds one row per entry through setLanguages, setExpertise and
 * setExperience. Each of these hides its tab when its list is null or empty and records in its
 * arrow's tag whether it has data. setSkills then opens the first tab that has data, or shows the
 * empty layout if none has any. changeContentTab reads those arrow tags, so setSkills must run
 * before it; init does this with all nulls.
 */
package com.belrovik.onetouch.main.profile.profile_detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.SkillExperienceGroup;
import com.belrovik.onetouch.common.model.internal.SkillExpertise;
import com.belrovik.onetouch.common.model.internal.SkillExpertiseGroup;
import com.belrovik.onetouch.common.model.internal.SkillLanguage;
import com.belrovik.onetouch.common.utils.DP;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.view.StarRatingView;

import java.util.List;

public class SkillsView extends FrameLayout {

    /**
     * Tab ids shared with EditSkillsFragment, which uses the same three values.
     */
    public static final int TAB_LANGUAGE = 11;
    public static final int TAB_EXPERTISE = 12;
    public static final int TAB_EXPERIENCE = 13;

    LinearLayout contentLayout;
    LinearLayout emptyLayout;

    TextView tabLanguage;
    TextView tabExpertise;
    TextView tabExperience;

    LinearLayout langaugesLayout;
    LinearLayout expertiseLayout;
    LinearLayout experienceLayout;

    ImageView arrowLanguage;
    ImageView arrowExpertise;
    ImageView arrowExperience;

    TextView addSkillsTV;
    public OnStatusChangedListener onSkillSaveListener;

    LayoutInflater inflater;
    int starMargin;

    /**
     * isEmptyViewShown is true when no list had entries. hasCalledSetSkillByOutside tells whether
     * a caller has supplied skills since init ran.
     */
    private boolean isEmptyViewShown;
    /**
     * Starts at 0, which matches no tab id, so the first changeContentTab call always applies its
     * layout.
     */
    private int currentTab;
    private boolean hasCalledSetSkillByOutside;

    public SkillsView(Context context) {
        super(context);
        setup();
    }

    public SkillsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public SkillsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    /**
     * Shared by all three constructors. It inflates the layout, finds the views, adds the layout
     * as the only child and then runs init.
     */
    private void setup() {
        inflater = LayoutInflater.from(getContext());
        starMargin = DP.dpToPixel(1, getContext());

        View view = inflater.inflate(R.layout.skills_layout, null);

        tabLanguage = (TextView) view.findViewById(R.id.skills_tab1);
        tabExpertise = (TextView) view.findViewById(R.id.skills_tab2);
        tabExperience = (TextView) view.findViewById(R.id.skills_tab3);

        langaugesLayout = (LinearLayout) view.findViewById(R.id.skills_languages_layout);
        expertiseLayout = (LinearLayout) view.findViewById(R.id.skills_expertise_layout);
        experienceLayout = (LinearLayout) view.findViewById(R.id.skills_expericence_layout);

        arrowLanguage = (ImageView) view.findViewById(R.id.skills_arrow_1);
        arrowExpertise = (ImageView) view.findViewById(R.id.skills_arrow_2);
        arrowExperience = (ImageView) view.findViewById(R.id.skills_arrow_3);

        contentLayout = (LinearLayout) view.findViewById(R.id.skills_content_layout);
        emptyLayout = (LinearLayout) view.findViewById(R.id.skills_empty_layout);

        addSkillsTV = (TextView) view.findViewById(R.id.myprofile_skills_addskill);

        addView(view);

        init();
    }

    /**
     * Lets the host react to a tap on the add-skills text.
     */
    public void setAddSkillListener(OnClickListener listener) {
        addSkillsTV.setOnClickListener(listener);
    }

    /**
     * Wires the tab clicks and draws the empty state with null lists. The flag is reset afterwards
     * because that setSkills call sets it true; this keeps isShowSkillReady false until a caller
     * passes data.
     */
    public void init() {
        tabLanguage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeContentTab(TAB_LANGUAGE);
            }
        });

        tabExpertise.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeContentTab(TAB_EXPERTISE);
            }
        });

        tabExperience.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeContentTab(TAB_EXPERIENCE);
            }
        });

        setSkills(null,null,null);

        hasCalledSetSkillByOutside = false;
    }

    public boolean isShowSkillReady() {
        return hasCalledSetSkillByOutside;
    }

    public boolean isEmptySkill() {
        return isEmptyViewShown;
    }

    /**
     * Returns 0 until a tab has been opened.
     */
    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Each setter adds rows and returns whether its list had entries. Tab priority is language,
     * then expertise, then experience; for example, with no languages but some expertise,
     * TAB_EXPERTISE opens. Rows are appended to the existing content layouts.
     */
    public void setSkills(List<SkillLanguage> languages, List<SkillExpertiseGroup> expertise, List<SkillExperienceGroup> experience) {

        hasCalledSetSkillByOutside = true;

        boolean isLanguageShown = setLanguages(languages);
        boolean isExpertiseShown = setExpertise(expertise);
        boolean isExperienceShown = setExperience(experience);

        if (!isLanguageShown && !isExpertiseShown && !isExperienceShown) {
            emptyLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            isEmptyViewShown = true;
        } else {
            if (isLanguageShown) {
                changeContentTab(TAB_LANGUAGE);
            }else if(isExpertiseShown) {
                changeContentTab(TAB_EXPERTISE);
            }else {
                changeContentTab(TAB_EXPERIENCE);
            }
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            isEmptyViewShown = false;
        }
    }

    /**
     * The arrow tag, set by setLanguages, setExpertise and setExperience, decides how an
     * unselected arrow is hidden. It becomes INVISIBLE if its tab has data, so it still takes
     * space beside its visible tab, and GONE if the tab is hidden. The Boolean cast needs the tag
     * to be set, which setSkills ensures before calling here.
     */
    private void changeContentTab(int newTab) {

        if(currentTab == newTab) return;
        switch (newTab){
            case TAB_LANGUAGE:
                tabLanguage.setSelected(true);
                tabExpertise.setSelected(false);
                tabExperience.setSelected(false);
                langaugesLayout.setVisibility(View.VISIBLE);
                expertiseLayout.setVisibility(View.GONE);
                experienceLayout.setVisibility(View.GONE);
                arrowLanguage.setVisibility(View.VISIBLE);
                if((Boolean)arrowExpertise.getTag()){
                    arrowExpertise.setVisibility(View.INVISIBLE);
                }else{
                    arrowExpertise.setVisibility(View.GONE);
                }
                if((Boolean)arrowExperience.getTag()){
                    arrowExperience.setVisibility(View.INVISIBLE);
                }else {
                    arrowExperience.setVisibility(View.GONE);
                }
                break;

            case TAB_EXPERTISE:
                tabLanguage.setSelected(false);
                tabExpertise.setSelected(true);
                tabExperience.setSelected(false);
                langaugesLayout.setVisibility(View.GONE);
                expertiseLayout.setVisibility(View.VISIBLE);
                experienceLayout.setVisibility(View.GONE);
                if((Boolean)arrowLanguage.getTag()){
                    arrowLanguage.setVisibility(View.INVISIBLE);
                }else{
                    arrowLanguage.setVisibility(View.GONE);
                }
                arrowExpertise.setVisibility(View.VISIBLE);
                if((Boolean)arrowExperience.getTag()){
                    arrowExperience.setVisibility(View.INVISIBLE);
                }else {
                    arrowExperience.setVisibility(View.GONE);
                }
                break;

            case TAB_EXPERIENCE:
                tabLanguage.setSelected(false);
                tabExpertise.setSelected(false);
                tabExperience.setSelected(true);
                langaugesLayout.setVisibility(View.GONE);
                expertiseLayout.setVisibility(View.GONE);
                experienceLayout.setVisibility(View.VISIBLE);
                if((Boolean)arrowLanguage.getTag()){
                    arrowLanguage.setVisibility(View.INVISIBLE);
                }else{
                    arrowLanguage.setVisibility(View.GONE);
                }
                if((Boolean)arrowExpertise.getTag()){
                    arrowExpertise.setVisibility(View.INVISIBLE);
                }else {
                    arrowExpertise.setVisibility(View.GONE);
                }
                arrowExperience.setVisibility(View.VISIBLE);
                break;
        }

        currentTab = newTab;
    }

    /**
     * Inflates one row per language, with read-only stars drawn from the stored spoken and written
     * values. Returns true if at least one row was added.
     */
    private boolean setLanguages(List<SkillLanguage> listing) {

        if (listing != null && listing.size() > 0) {
            for (SkillLanguage item : listing) {
                View view = inflater.inflate(R.layout.skills_language_item, null);
                TextView name = (TextView) view.findViewById(R.id.skill_language_name);
                StarRatingView spoken = (StarRatingView) view.findViewById(R.id.skill_language_spoken_star);
                StarRatingView written = (StarRatingView) view.findViewById(R.id.skill_language_written_star);

                name.setText(item.name);
                spoken.setStar(true,item.spoken,0);
                written.setStar(true,item.written,0);
                langaugesLayout.addView(view);
            }

            tabLanguage.setVisibility(View.VISIBLE);
            // A true tag marks the language tab as present, for changeContentTab's arrow handling.
            arrowLanguage.setTag(true);

            return true;
        } else {
            tabLanguage.setVisibility(View.GONE);
            arrowLanguage.setTag(false);

        }

        return false;
    }

    /**
     * Adds one row per group. The title is "category - difficulty" and the value lists the group's
     * item names, one per line.
     */
    private boolean setExpertise(List<SkillExpertiseGroup> expertise) {

        if (expertise != null && expertise.size() > 0) {
            for (SkillExpertiseGroup group : expertise) {
                View view = inflater.inflate(R.layout.skills_expertise_item, null);
                TextView name = (TextView) view.findViewById(R.id.skill_expertise_name);
                TextView value = (TextView) view.findViewById(R.id.skill_expertise_value);

                name.setText(group.category + " - " + group.difficulty);

                String temp = "";

                // Joins the names with newlines and adds none after the last. Names A, B and C
                // give three lines with no trailing newline; an empty group gives an empty string.
                for (int i = 0; i < group.list.size(); i++) {
                    SkillExpertise item = group.list.get(i);
                    temp += item.name;
                    if(i < group.list.size() - 1)
                        temp += "\n";
                }

                value.setText(temp);

                expertiseLayout.addView(view);
            }

            tabExpertise.setVisibility(View.VISIBLE);
            arrowExpertise.setTag(true);

            return true;
        } else {
            tabExpertise.setVisibility(View.GONE);
            arrowExpertise.setTag(false);
        }

        return false;
    }

    /**
     * Same pattern as setExpertise, except that each row's title is "category - region".
     */
    private boolean setExperience(List<SkillExperienceGroup> experience) {

        if (experience != null && experience.size() > 0) {
            for (SkillExperienceGroup skillExperienceGroup : experience) {
                SkillExperienceGroup item = skillExperienceGroup;

                View view = inflater.inflate(R.layout.skills_experience_item, null);
                TextView name = (TextView) view.findViewById(R.id.skill_experience_name);
                TextView value = (TextView) view.findViewById(R.id.skill_experience_value);

                name.setText(item.category + " - " + item.region);

                String temp = "";

                for (int i = 0; i < item.list.size(); i++) {
                    temp += item.list.get(i).name;
                    if(i < item.list.size() - 1)
                        temp += "\n";
                }

                value.setText(temp);

                experienceLayout.addView(view);
            }

            tabExperience.setVisibility(View.VISIBLE);
            // A true tag marks the experience tab as present; the false tag below makes
            // changeContentTab remove its arrow from the layout with GONE.
            arrowExperience.setTag(true);
            return true;
        } else {
            tabExperience.setVisibility(View.GONE);
            arrowExperience.setTag(false);
        }

        return false;

    }

}
