/*
 * Runs a four-step password reset flow, showing each step as a _PasswordResetFragment that
 * FragmentHelper swaps into this activity. The fragments fill the static fragment_map and max_step
 * as the user moves forward, and the step tabs let the user jump back to any step up to max_step.
 * Each fragment calls set_step_tab_selected on resume so the tab strip follows the step on screen,
 * and any index outside 0–3 hides the strip. init_data resets both counters and onDestroy clears
 * the map, so a new launch starts from step 1.
 */
package com.belrovik.onetouch.login.passwordreset;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.utils.FragmentHelper;

import java.util.LinkedHashMap;
import java.util.Map;

public class PasswordResetActivity extends FragmentActivity {


    /**
     * Maps a step index to its fragment and is filled by the fragments through next_step. It is
     * static, so it outlives the activity instance until onDestroy clears it. Lookups here are
     * only by key.
     */
    public static Map<Integer,_PasswordResetFragment> fragment_map = new LinkedHashMap<>();

    /**
     * current_step is the step whose tab is highlighted. max_step is the highest step reached and
     * caps which tabs select_step will honour. Both start at 0 in init_data.
     */
    public static int current_step,
                      max_step;

    ImageView iv_back;
    LinearLayout linearlayout_step;
    TextView tv_step_1,
             tv_step_2,
             tv_step_3,
             tv_step_4;

    /**
     * These step indices are the fragment_map keys and the values returned by the fragments'
     * GET_STEP; tab n is index n-1.
     */
    static final int INT_STEP_1 = 0,
                     INT_STEP_2 = 1,
                     INT_STEP_3 = 2,
                     INT_STEP_4 = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must be looked up before init_view attaches listeners to them, and init_data shows
        // step 1 last.
        setContentView(R.layout.password_reset_activity);
        findViewById();
        init_view();
        init_data();
    }

    protected void findViewById(){
        iv_back               = (ImageView) findViewById(R.id.iv_back);

        linearlayout_step     = (LinearLayout) findViewById(R.id.linearlayout_step);
        tv_step_1             = (TextView) findViewById(R.id.tv_step_1);
        tv_step_2             = (TextView) findViewById(R.id.tv_step_2);
        tv_step_3             = (TextView) findViewById(R.id.tv_step_3);
        tv_step_4             = (TextView) findViewById(R.id.tv_step_4);
    }

    protected void init_view(){

        // The on-screen back arrow acts exactly like the system back key.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each tab asks select_step for its own index, and taps on steps not yet reached are
        // ignored there.
        tv_step_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_step(INT_STEP_1);
            }
        });
        tv_step_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_step(INT_STEP_2);
            }
        });
        tv_step_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_step(INT_STEP_3);
            }
        });
        tv_step_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_step(INT_STEP_4);
            }
        });
    }

    protected void init_data(){
        current_step = 0;
        max_step = 0;
        // Step 1 is pre-filled from the "email" intent extra, which is null if the caller set
        // none.
        _PasswordResetFragment fragment = PasswordResetStep1Fragment.newInstance(getIntent().getStringExtra("email"));
        // The fragment is registered under key 0 so the first tab can bring it back later.
        FragmentHelper.changeSection(this, fragment);
        fragment_map.put(0, fragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static map drops the fragments it holds, so the next instance of this
        // activity cannot reattach an old flow's steps.
        fragment_map.clear();
    }

    /**
     * Reattaches the stored fragment for a step already reached. For example, with max_step 2,
     * tapping tab 3 (index 2) shows the step 3 fragment again, while tab 4 (index 3) does nothing.
     * Indices outside 0–3 are also ignored.
     */
    public void select_step(int step){

        if(step<=max_step) {
            if (step == 0) {
                FragmentHelper.detach_and_attach_Section(this, fragment_map.get(0));
            } else if (step == 1) {
                FragmentHelper.detach_and_attach_Section(this, fragment_map.get(1));
            } else if (step == 2) {
                FragmentHelper.detach_and_attach_Section(this, fragment_map.get(2));
            } else if (step == 3) {
                FragmentHelper.detach_and_attach_Section(this, fragment_map.get(3));
            }
        }

    }

    /**
     * The parameter shadows the static field, so this.current_step is what writes the field. All
     * four tabs are cleared first so at most one ends up selected. Any index outside 0–3, such as
     * the -1 from the finish screen, hides the whole strip instead.
     */
    public void set_step_tab_selected(int current_step){
        this.current_step = current_step;
        tv_step_1.setSelected(false);
        tv_step_2.setSelected(false);
        tv_step_3.setSelected(false);
        tv_step_4.setSelected(false);

        linearlayout_step.setVisibility(View.VISIBLE);
        if(current_step==0) {
            tv_step_1.setSelected(true);
        }
        else if(current_step==1) {
            tv_step_2.setSelected(true);
        }
        else if(current_step==2) {
            tv_step_3.setSelected(true);
        }
        else if(current_step==3) {
            tv_step_4.setSelected(true);
        }
        else{
            linearlayout_step.setVisibility(View.GONE);
        }
    }

}
