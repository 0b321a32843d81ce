/*
 * Lets a signed-in user change their password through two server calls. Tapping submit runs
 * validate, which checks the three fields in order and stops at the first problem with an alert.
 * Only when all checks pass does getSessionId ask the server for a session id with the user's
 * token. Its success callback passes that id, the old password and the confirm field to
 * changePassword. That result is shown in a dialog that closes this page only on success. The
 * field views are shared state, read both by validate and by the first callback.
 */
package com.belrovik.onetouch.main.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.ChangePasswordCheckEmailResponse;
import com.belrovik.onetouch.common.model.apiresponse.ChangePasswordResponse;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.main._AbstractMainFragment;

public class SettingChnagePasswordFragment extends _AbstractMainFragment{

	EditText et_old_password;
	EditText et_new_password;
	EditText et_confirm_new_password;
	TextView tv_submit;

	/**
	 * Returns a new instance with an empty argument bundle; nothing is read from it in this class.
	 */
	public static Fragment newInstance() {
		Fragment fragment = new SettingChnagePasswordFragment();

		Bundle args = new Bundle();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.setting_reset_password_fragement, null);
		
		GALogger.logScreenName(getActivity(),"ChangePassword");
		
		// Views must be bound before initView attaches the submit listener to tv_submit, since
		// that field would otherwise still be null.
		findViewById(rootView);
		initView();
		initData();
		
		return rootView;
	}

	private void findViewById(ViewGroup view){
		et_old_password = view.findViewById(R.id.et_old_password);
		et_new_password = view.findViewById(R.id.et_new_password);
		et_confirm_new_password = view.findViewById(R.id.et_confirm_new_password);
		tv_submit = view.findViewById(R.id.tv_submit);
	}
	
	private void initView(){
		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both network calls are chained from here, so a form that fails validation never
				// reaches the server.
				if(validate()){
					getSessionId();
				}
			}
		});
	}

	protected void initData() {

	}

	private boolean validate() {
		// Empty means exactly "", so a field holding only spaces passes. The branches run in
		// order: with old "a", new "" and confirm "", only the missing-new-password alert appears.
		if(et_old_password.getText().toString().equals(""))
		{
			alert(getString(R.string.change_password_alert_no_old_password));
			return false;
		}
		else if(et_new_password.getText().toString().equals("")){
			alert(getString(R.string.change_password_alert_no_new_password));
			return false;
		}
		else if(et_confirm_new_password.getText().toString().equals("")){
			alert(getString(R.string.change_password_alert_no_confirm_password));
			return false;
		}
		else if(!et_new_password.getText().toString().equals(et_confirm_new_password.getText().toString())){
			alert(getString(R.string.password_reset_step_4_password_error));
			return false;
		}
		else
			return true;
	}

	//1.Get Check Email
	private void getSessionId(){
		APIService.ChangePasswordCheckEmail(this, new APIService.VolleyCallback() {
			@Override
			public void onRequestStart() {
				showLoadingDialog();
			}

			@Override
			public void onResponse(Object result, String header) {
				closeLoadingDialog();
				ChangePasswordCheckEmailResponse response = (ChangePasswordCheckEmailResponse)result;

				// A null result ends the flow with no message, after the loading dialog has
				// already been closed.
				if(response != null){
					String session_id = response.session_id;
					// The fields are read when this response arrives, not when submit was tapped.
					// The confirm field is sent as the new password, which validate required to
					// equal the new-password field.
					changePassword(session_id, et_old_password.getText().toString(), et_confirm_new_password.getText().toString());
				}
			}

			@Override
			public void onError(String content, int httpcode) {
				closeLoadingDialog();
				// The server's error text is shown as it is, and the password step is not
				// attempted.
				alert(content);

			}
		},getToken());
	}

	//2.Change password
	private void changePassword(String session_id, String old_password, String new_password){
		APIService.ChangePasswordSubmit(this, new APIService.VolleyCallback() {
			@Override
			public void onRequestStart() {
				showLoadingDialog();
			}

			@Override
			public void onResponse(Object result, String header) {
				final ChangePasswordResponse res = (ChangePasswordResponse)result;

				// Title, message and outcome flag all come from the server response.
				closeLoadingDialog();
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
						.setTitle(res.title) 
						.setMessage(res.content)
						.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								// Only a success value of exactly "1" pops this fragment through
								// FragmentHelper; any other value just dismisses the dialog and
								// leaves the form open for another try.
								if(res.success.equals("1")){
									dialog.dismiss();
									FragmentHelper.closeTopFragment(getActivity());
								}
								else
									dialog.dismiss();
							}
						});
				alertDialogBuilder.create().show();
			}

			@Override
			public void onError(final String content, int httpcode) {
				// Failures use a local title, with the server's error text as the message.
				closeLoadingDialog();
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
						.setTitle(getString(R.string.change_password_fail_dialog_title))
						.setMessage(content)
						.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
							}

						});
				alertDialogBuilder.create().show();
			}
		}, getToken(), session_id, old_password, new_password);
	}

	@Override
	protected int getSectionForUpdateUI() {
		return Constants.SECTION_SETTING;
	}

	@Override
	protected boolean isDetailPage() {
		return true;
	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}

	@Override
	protected boolean isMenuDisplay(){
		return false;
	}
}
