/*
 * Base for an on-screen key panel drawn as a view: subclasses build keys in init and wire each one
 * with addOnClickListener, which injects the key code as if typed. registerEdittext shows the
 * panel while an edit field has focus and hides it otherwise. attachTo stacks the panel under a
 * content view.
 */
package com.belrovik.onetouch.common.view;

import android.app.Instrumentation;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

public abstract class CustomKeyboard extends LinearLayout {

    public CustomKeyboard(Context context) {
        super(context);

        // init runs from this constructor, before a subclass's own field initializers, so init
        // cannot rely on those fields.
        hide();
        init();
    }

    protected abstract void init();

    protected void addOnClickListener(View view, final int KEYCODE) {

        view.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                sendCharacterSync(KEYCODE);
            }
        });
    }

    protected void sendCharacterSync(final int KEYCODE) {

        // Instrumentation.sendCharacterSync cannot run on the main thread, so each key is sent
        // from a new thread to the focused window.
        new Thread(new Runnable(){

            @Override
            public void run() {

                (new Instrumentation()).sendCharacterSync(KEYCODE);
            }
        }).start();

    }
    public boolean isHidden() {

        return getVisibility() == GONE;
    }
    public void show() {

        try {
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE
            );

            // The system soft keyboard is closed first so the two do not show together; failures
            // are ignored.
            imm.hideSoftInputFromWindow(getWindowToken(), 0);

            setVisibility(VISIBLE);

        } catch (Exception e) {

        }
    }

    public void hide() {

        try {
            setVisibility(GONE);
        } catch (Exception e) {

        }
    }

    public ViewGroup attachTo(ViewGroup mainView) {

        LinearLayout linearLayout = new LinearLayout(getContext());

        LinearLayout.LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        );
        linearLayout.setLayoutParams(lp);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // Zero height with weight 1 lets the content fill what the keyboard leaves; mainView must
        // have no parent yet, or addView throws.
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
        mainView.setLayoutParams(lp);

        linearLayout.addView(mainView);
        linearLayout.addView(this);

        return linearLayout;
    }

    public void registerEdittext(EditText editText) {

        editText.setOnFocusChangeListener(new OnFocusChangeListener(){

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) CustomKeyboard.this.show();
                else CustomKeyboard.this.hide();
            }
        });

        // Returning true stops the field's own touch handling, so onTouchEvent is called by hand
        // first to keep focus and cursor placement, then the keyboard is shown.
        editText.setOnTouchListener(new OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                v.onTouchEvent(event);
                if(v.isFocused()) {
                    CustomKeyboard.this.show();
                }
                return true;
            }
        });

    }

}
