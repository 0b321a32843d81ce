/*
 * Builds the approval question dialog, plus a pop-up chooser of people that writes the picked
 * entry into the dialog's people_selecter text. getInstance creates the dialog with no title and
 * no cancel on back or outside touch. It wires the close icon and makes the people field call
 * setPeopleSpinner with the list captured when the dialog was built.
 */
package com.belrovik.onetouch.main.eapplication.approval;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;

import java.util.List;

/**
 * Keeps a single dialog in a static field. getInstance hands back that same dialog until its close
 * icon clears it or a context from another activity is passed.
 */
public class ApprovalQuestionDialog {
	
	private static Dialog questionDialog;
	private ApprovalQuestionDialog() {
		super();
	}
	
	public static Dialog getInstance(final Context context, final List<String> peopleList) {
		if (context == null) {
			// With no context, the stored dialog is returned as is, which may be null.
			return questionDialog;
		}
		
		// Both contexts are unwrapped to their Activity, so a wrapper around the same activity
		// reuses the dialog. A reused dialog keeps the peopleList it was built with, and the list
		// passed now is not used.
		if (questionDialog == null || unwrap(questionDialog.getContext()) != unwrap(context)) {
			questionDialog= new Dialog(context, R.style.NoMarginDialog);
			questionDialog.setCancelable(false);
			questionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			questionDialog.setContentView(R.layout.approval_question_dialog);
			
			View iv_close = questionDialog.findViewById(R.id.iv_close);
			iv_close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					questionDialog.cancel();
					// Clearing the field makes the next getInstance build a fresh dialog.
					questionDialog = null;
				}
			});

			TextView people_selecter = (TextView) questionDialog.findViewById(R.id.people_selecter);
			people_selecter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setPeopleSpinner(context, peopleList);
				}
			});
		
			return questionDialog;
		}else {
			return questionDialog;
		}
	}
	
	private static Context unwrap(Context c) {
		// Stops at the first Activity in the wrapper chain, or at a context that is not a
		// ContextWrapper.
		while (c instanceof ContextWrapper && !(c instanceof Activity)) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return c;
	}
	
	public static void setPeopleSpinner(final Context context, final List<String> peopleList) {
		ChoiceSpinner spinner = new ChoiceSpinner(context);
		// An empty list returns without opening a chooser.
		if(peopleList.size() == 0){
			return;
		}
		spinner.setContentList(peopleList);
		spinner.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
			
			@Override
			public String getNothingChosenString() {
				return "";
			}
			
			@Override
			public void onChoiceSelected(int position, Object choice) {
				// questionDialog is read at selection time. If the close icon has cleared it
				// meanwhile, the lookup throws and the exception is caught and printed.
				try {
					TextView people_selecter = (TextView) questionDialog.findViewById(R.id.people_selecter);
					people_selecter.setText(choice.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			
			@Override
			public String getChosenString(Object choice) {
				return choice.toString();
			}
		});
		// The spinner is not added to any layout here; it is used only to run its click action.
		spinner.performClick();
	}
	
	interface OnQuestionSelected{
		public void onSelect(String s);
	}
}
