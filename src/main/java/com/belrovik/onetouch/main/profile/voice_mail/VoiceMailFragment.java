/*
 * Shows the user's voicemail list seven messages per page, plays a message and deletes one or
 * several. onCreateView binds the views, wires the listeners and then calls init_data, which
 * fetches the total count and then page 1. Pages are appended to list_voice_mail, which
 * VoiceMailAdapter renders. Edit mode is entered by long-press or the menu, and each mail's
 * isSelected flag holds the selection. A delete sends the selected ids and then reloads from the
 * count. One MediaPlayer plays messages, and playing_position links the playing row to its play
 * icon.
 */
package com.belrovik.onetouch.main.profile.voice_mail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetApprovalCountResponse;
import com.belrovik.onetouch.common.model.internal.VoiceMail;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.JsonParser;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

public class VoiceMailFragment extends _AbstractMainFragment
{

	/**
	 * Menu labels for the more dialog, filled in init_data. Index 0 must stay the delete entry
	 * because iv_menu_more_onclick reacts only to which == 0.
	 */
	List<String> LIST_MENU_OPTION = new ArrayList<String>();

	ListView lv_voice_mail;
	TextView tv_title;
	ImageView iv_menu_more, iv_menu_delete;
	TextView tv_more_mail;

	/**
	 * Server-reported total number of voicemails. getVoiceMailList compares it with the loaded
	 * list size to decide whether the load-more view is shown.
	 */
	int MAX_MAIL_COUNT = 0;

	OnStatusChangedListener _OnStatusChangedListener;

	MediaPlayer mp = new MediaPlayer();
	VoiceMailAdapter mAdapter = new VoiceMailAdapter();

	/**
	 * Index of the row whose message is playing, or -1 for none. It is static, so it is shared by
	 * every instance, and onDestroy resets it.
	 */
	public static int playing_position = -1;

	public static Fragment newInstance(OnStatusChangedListener _OnStatusChangedListener)
	{
		VoiceMailFragment instance = new VoiceMailFragment();
		instance._OnStatusChangedListener = _OnStatusChangedListener;
		return instance;
	}

	@Override
	protected void onBackButtonClick()
	{
		// In edit mode, back only leaves edit mode and clears selections. Otherwise the listener
		// is told with a null result and the fragment is closed.
		if (isEditMode)
		{
			changeEditMode(false);
		} else
		{
			if (_OnStatusChangedListener != null)
			{
				_OnStatusChangedListener.OnSuccess(null);
			}
			FragmentHelper.closeTopFragment(getActivity());
		}
	}

	@Override
	protected int getSectionForUpdateUI()
	{
		return Constants.SECTION_EVENT_CALENDAR;
	}

	@Override
	protected boolean isDetailPage()
	{
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater _LayoutInflater, ViewGroup _ViewGroup, Bundle savedInstanceState)
	{
		// The order matters: views are found before init_view attaches listeners to them, and
		// init_data runs last because its callbacks use the adapter and the views.
		ViewGroup view = (ViewGroup) _LayoutInflater.inflate(R.layout.voice_mail_fragment, null);
		GALogger.logScreenName(getActivity(), "Voicemail");
		findViewById(view);
		init_view();
		init_data();
		return view;
	};

	protected void findViewById(ViewGroup view)
	{
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		iv_menu_more = (ImageView) view.findViewById(R.id.iv_menu_more);
		iv_menu_delete = (ImageView) view.findViewById(R.id.iv_menu_delete);
		lv_voice_mail = (ListView) view.findViewById(R.id.lv_voice_mail);
		tv_more_mail = (TextView) view.findViewById(R.id.tv_more_mail);

	}

	protected void init_view()
	{
		iv_menu_more.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				iv_menu_more_onclick();
			}
		});

		iv_menu_delete.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				confirm_delete();
			}
		});

		lv_voice_mail.setAdapter(mAdapter);
		lv_voice_mail.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (isEditMode)
				{
					// Toggles the tapped row's selection, then update_view refreshes the "N
					// selected" title and redraws the row's check icon.
					list_voice_mail.get(position).isSelected = !list_voice_mail.get(position).isSelected;

					update_view();
				}
			}
		});

		lv_voice_mail.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (!isEditMode)
				{
					// A long-press outside edit mode selects that row before entering edit mode,
					// so the title starts at "1 selected". Returning true consumes the event.
					list_voice_mail.get(position).isSelected = true;
					changeEditMode(true);
				}
				return true;
			}
		});

		tv_more_mail.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Requests the page after the highest one loaded. A repeated tap before the
				// response arrives is filtered out by the page check in the response handler.
				getVoiceMailList(current_page + 1);
			}
		});

		update_view();
	}

	protected void iv_menu_more_onclick()
	{
		String[] items = new String[LIST_MENU_OPTION.size()];
		LIST_MENU_OPTION.toArray(items);

		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (which == 0)
				{ // Delete
					changeEditMode(true);
				}
			}
		}).create();
		dialog.show();
	}

	boolean isEditMode = false;

	/**
	 * Leaving edit mode clears every isSelected flag, so a later edit session starts with nothing
	 * selected.
	 */
	public void changeEditMode(boolean isEditMode)
	{
		this.isEditMode = isEditMode;

		if (!isEditMode)
		{
			for (VoiceMail mail : list_voice_mail)
			{
				mail.isSelected = false;
			}
		}

		update_view();
	}

	public void update_view()
	{
		if (isEditMode)
		{
			// Counts the selected mails on each refresh instead of keeping a counter, so toggles,
			// long-presses and deletes all stay consistent with the title.
			int numSelected = 0;
			for (VoiceMail mail : list_voice_mail)
			{
				if (mail.isSelected)
				{
					numSelected++;
				}
			}

			tv_title.setText(numSelected + " " + getString(R.string.selected));

			iv_menu_more.setVisibility(View.GONE);
			iv_menu_delete.setVisibility(View.VISIBLE);
		} else
		{
			tv_title.setText(getString(R.string.voice_mail_fragment_title));
			iv_menu_more.setVisibility(View.VISIBLE);
			iv_menu_delete.setVisibility(View.GONE);
		}

		mAdapter.notifyDataSetChanged();
	}

	protected void init_data()
	{
		LIST_MENU_OPTION.add(getString(R.string.voice_mail_fragment_menu_delete));

		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{

			@Override
			public void onPrepared(MediaPlayer mp)
			{
				closeLoadingDialog();

				if (getActivity() != null)
				{
					((MainActivity) getActivity()).getVoiceMailUnreadCount();
				}

				mAdapter.notifyDataSetChanged();
			}
		});

		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{

			@Override
			public void onCompletion(MediaPlayer player)
			{
				stop_voice_mail();
			}
		});

		getVoiceMailCount();
	}

	/**
	 * Fetches the total first and only then loads page 1, so MAX_MAIL_COUNT is set before the list
	 * response compares against it. A response after the fragment is detached is ignored.
	 */
	public void getVoiceMailCount()
	{
		APIService.GetVoiceMailCount(getActivity(), new DefaultVolleyCallback((MainActivity) getActivity(),
				new DefaultVolleyCallback.OnCallBackListener()
		{

			@Override
			public void onResponse(Object response, String statute)
			{
				if (getActivity() == null)
				{
					return;
				}
				GetApprovalCountResponse _GetApprovalCountResponse = (GetApprovalCountResponse) response;
				MAX_MAIL_COUNT = _GetApprovalCountResponse.count;

				getVoiceMailList();
			}
		}), getToken(),
				getProfileResponse().userDetail.vmUserId);
	}

	public void getVoiceMailList()
	{
		getVoiceMailList(1);
	}

	/**
	 * Loads one page of seven mails. Page 1 replaces the list, and any higher page is appended.
	 */
	public void getVoiceMailList(final int page)
	{
		APIService.GetVoiceMailList(getActivity(), new DefaultVolleyCallback((MainActivity) getActivity(),
				new DefaultVolleyCallback.OnCallBackListener()
		{

			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(Object response, String statute)
			{
				// Drops stale or duplicate responses. For example, with current_page 2, a second
				// response for page 2 returns here. Page 1 is always accepted so a reload can
				// reset paging.
				if (page != 1 && page <= current_page)
				{
					return;
				}
				current_page = page;
				if (page == 1)
				{
					list_voice_mail.clear();
				}

				List<VoiceMail> list = (List<VoiceMail>) response;

				for (VoiceMail mail : list)
				{
					// Each mail gets an avatar URL built from the token and its avatarId, which
					// fillValues then loads into the row icon.
					mail.avatar_url = APIService.getAvatarUrl(getToken(), mail.avatarId);
				}

				list_voice_mail.addAll(list);

				mAdapter.notifyDataSetChanged();

				// The load-more view is hidden only when the loaded count equals the total. For
				// example, with a total of 10: page 1 gives 7 (shown), then page 2 adds 3 to reach
				// 10 (hidden).
				if (list_voice_mail.size() == MAX_MAIL_COUNT)
				{
					tv_more_mail.setVisibility(View.GONE);
				} else
				{
					tv_more_mail.setVisibility(View.VISIBLE);
				}
			}
		}), getToken(),
				getProfileResponse().userDetail.vmUserId, page, 7);
	}

	List<VoiceMail> list_voice_mail = new ArrayList<VoiceMail>();

	/**
	 * Swipe-enabled list adapter over list_voice_mail. generateView inflates a row and fillValues
	 * binds the mail at that position. getItem and getItemId are unused placeholders returning
	 * null and 0.
	 */
	public class VoiceMailAdapter extends BaseSwipeAdapter
	{

		@Override
		public int getCount()
		{
			return list_voice_mail.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public int getSwipeLayoutResourceId(int position)
		{
			return R.id.swipelayout;
		}

		@Override
		public View generateView(int position, ViewGroup parent)
		{
			View v = LayoutInflater.from(getContext()).inflate(R.layout.voice_mail_adapter_item, null);
			return v;
		}

		@Override
		public void fillValues(final int position, View convertView)
		{
			// The click listeners below capture this position and mail, so they act on the item
			// bound at the time the row was filled.
			final VoiceMail _VoiceMail = list_voice_mail.get(position);

			ImageView iv_read = (ImageView) convertView.findViewById(R.id.iv_read);

			ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			ImageView iv_icon_selected = (ImageView) convertView.findViewById(R.id.iv_icon_selected);
			TextView tv_caller_name = (TextView) convertView.findViewById(R.id.tv_caller_name);
			TextView tv_caller_phone = (TextView) convertView.findViewById(R.id.tv_caller_phone);
			TextView tv_mail_info = (TextView) convertView.findViewById(R.id.tv_mail_info);
			ImageView iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
			RelativeLayout rl_delete = (RelativeLayout) convertView.findViewById(R.id.rl_delete);

			if (_VoiceMail.read)
			{
				iv_read.setVisibility(View.INVISIBLE);
			} else
			{
				iv_read.setVisibility(View.VISIBLE);
			}

			UrlImageViewHelper.setUrlDrawable(iv_icon, _VoiceMail.avatar_url, Constants.PROFILE_ICON_DEFAULT);
			iv_icon_selected.setVisibility(_VoiceMail.isSelected ? View.VISIBLE : View.GONE);
			tv_caller_name.setText(_VoiceMail.caller_name);
			tv_caller_phone.setText(getString(R.string.voice_mail_adapter_item_caller_number_label) + " "
					+ _VoiceMail.caller_number);

			// Info line is the bold display time, a bar, then the size and duration separated by a
			// space.
			tv_mail_info.setText(Html.fromHtml("<b>" + _VoiceMail.display_time + "</b> | " + _VoiceMail.size + " "
					+ _VoiceMail.duration));
			// The selected state of the play icon marks the row that is currently playing.
			iv_play.setSelected(playing_position == position);

			iv_play.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Play taps are ignored in edit mode so that selecting rows cannot start
					// playback.
					if (isEditMode)
					{
						return;
					}

					// Tapping the playing row stops it. Tapping another row starts it, and
					// play_voice_mail stops any current playback first.
					if (playing_position == position)
					{
						stop_voice_mail();
					} else
					{
						play_voice_mail(position);
					}
				}
			});

			rl_delete.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					new AlertDialog.Builder(getActivity())
							.setMessage(R.string.voice_mail_adapter_item_delete_confirm)
							.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// Outside edit mode, changeEditMode(false) clears all
									// selections, so only this swiped mail is deleted. Inside edit
									// mode, it is deleted along with the existing selection.
									if (!isEditMode)
									{
										changeEditMode(false);
									}
									_VoiceMail.isSelected = true;
									do_delete();

									closeAllItems();

									dialog.dismiss();
								}
							})
							.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									closeAllItems();
									dialog.dismiss();
								}
							}).create().show();
				}
			});

		}

		/**
		 * Counts the mails in the loaded pages whose read flag is false.
		 */
		public int unRead()
		{
			int count = 0;
			for (VoiceMail _VoiceMail : list_voice_mail)
			{
				if (!_VoiceMail.read)
				{
					count++;
				}
			}
			return count;
		}
	}

	/**
	 * messageIds is the JSON array text built by do_delete.
	 */
	public void deleteVoiceMail(String messageIds)
	{
		APIService.DeleteVoiceMail(getActivity(), new DefaultVolleyCallback((MainActivity) getActivity(),
				new DefaultVolleyCallback.OnCallBackListener()
		{

			@Override
			public void onResponse(Object response, String statute)
			{
				if (getActivity() == null)
				{
					return;
				}
				// After a delete, edit mode is left, the total is fetched again and the list is
				// reloaded from page 1, which also resets paging.
				changeEditMode(false);
				getVoiceMailCount();
			}
		}), getToken(),
				getProfileResponse().userDetail.vmUserId, messageIds);
	}

	protected void play_voice_mail(final int position)
	{
		// Stops and resets a playing player so it can accept a new data source.
		if (mp.isPlaying())
		{
			stop_voice_mail();
		}

		showLoadingDialog();

		// The file URL carries the vmUserId, messageId and token as query parameters, plus read=1.
		final String url = Constants.API_GET_VOICE_MAIL_FILE + "?vmUserId="
				+ getProfileResponse().userDetail.vmUserId + "&messageId="
				+ list_voice_mail.get(position).messageId + "&token=" + getToken() + "&read=1";

		// Uses a worker thread because prepare blocks until the stream is ready.
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					mp.setDataSource(url);
					mp.prepare();
					mp.start();
					// The list and adapter are touched only on the UI thread, so the read flag and
					// playing row are updated through post.
					lv_voice_mail.post(new Runnable()
					{

						@Override
						public void run()
						{
							list_voice_mail.get(position).read = true;
							playing_position = position;
							mAdapter.notifyDataSetChanged();
						}
					});
				} catch (Exception e)
				{
					closeLoadingDialog();
					try
					{
						// Reset returns the player to its idle state so that the next play can set
						// a new data source.
						mp.reset();
					} catch (IllegalStateException released)
					{
						// onDestroy released the player; the screen is gone.
						return;
					}
					getActivity().runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							alert(getString(R.string.network_error));
						}
					});

					e.printStackTrace();
				}
			}
		}).start();
	}

	protected void stop_voice_mail()
	{
		// Stop followed by reset leaves the player idle and reusable, and clearing
		// playing_position removes the playing highlight on redraw.
		mp.stop();
		mp.reset();
		playing_position = -1;
		mAdapter.notifyDataSetChanged();
	}

	public void confirm_delete()
	{
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setMessage(R.string.voice_mail_fragment_delete_confirmation)
				.setPositiveButton(getActivity().getString(R.string.delete_uc), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						do_delete();
					}
				})
				.setNegativeButton(getActivity().getString(R.string.cancel_uc), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	/**
	 * Sends the messageId of every selected mail as a JSON list. If nothing is selected, the list
	 * is empty and the request is still made.
	 */
	private void do_delete()
	{
		List<String> list_id = new ArrayList<String>();
		for (VoiceMail mail : list_voice_mail)
		{
			if (mail.isSelected)
			{
				list_id.add(mail.messageId);
			}
		}

		deleteVoiceMail(JsonParser.ObjectToJson(list_id));
	}

	@Override
	public void onDestroy()
	{
		// After release, any further call on mp throws IllegalStateException, which the catch
		// around reset in play_voice_mail handles.
		mp.release();
		playing_position = -1;
		super.onDestroy();
	}

	/**
	 * Highest page loaded so far. It is set only in getVoiceMailList's response handler, and a
	 * page 1 load returns it to 1.
	 */
	private int current_page = 1;
}
