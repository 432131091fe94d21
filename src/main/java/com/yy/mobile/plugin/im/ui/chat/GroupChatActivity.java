/*
 * Shows one group conversation on top of the generic ChatActivity and hands data work to a
 * GroupChatPresenter, which is created and attached in onCreate. The presenter subscribes to the
 * group on each resume and turns off rich-text features on each pause. The title bar shows the
 * presenter's group name, and its right button asks the presenter to load system messages.
 * Long-press actions copy a message, delete it, or clear the whole conversation, and tapping a
 * failed message offers a resend through a confirm dialog.
 */
package com.yy.mobile.plugin.im.ui.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.ImGroupMsgInfo;
import com.yy.mobile.plugin.im.core.ImMsgInfo;
import com.yy.mobile.plugin.im.core.IMineMessageCore;
import com.yy.mobile.plugin.im.ui.ClearMessageDialogs;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.dialog.ButtonItem;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.ICoreManagerBase;

import java.lang.ref.WeakReference;

public class GroupChatActivity extends ChatActivity<ImGroupMsgInfo> implements GroupChatView {

    public static final String EXTRA_DATA = "EXTRA_DATA";

    /**
     * Id of a related mine-message entry, read from the EXTRA_DATA bundle; -1 means none was
     * passed, and then clearing the chat leaves that core untouched.
     */
    private long myMsgItemId = -1;

	private GroupChatPresenter groupChatPresenter;

	@Override
	protected ImGroupMsgInfo createMessageInfo() {
		return createGroupMsgInfo();
	}
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The presenter reads its group from the same intent extras; every later lifecycle hook
		// and action calls it, so it has to exist before onResume runs.
		groupChatPresenter = new GroupChatPresenter(this, getIntent().getExtras());
		attachPresenter(groupChatPresenter);
        Bundle extraData = getIntent().getBundleExtra(EXTRA_DATA);
        if(extraData != null){
            myMsgItemId = extraData.getLong("MY_MSG_ITEM_ID", -1);
        }
	}

	@Override
    protected void onResume() {
        super.onResume();
		groupChatPresenter.subscribeGroup();
	}

	@Override
    protected void onPause() {
        super.onPause();
        groupChatPresenter.disableRichTextFeatures();
    }

	@Override
    protected void onStop() {
        super.onStop();
	}

	private View.OnClickListener failedMsgClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The view's tag carries the failed message; the weak reference keeps the dialog
			// callback from holding it alive, which is why it is checked again in onOk.
			final WeakReference<Object> msgRef = new WeakReference<Object>(v.getTag());
			if (msgRef.get() != null) {
				dialogLinkManager.showOkCancelDialog(getString(R.string.im_str_send_fail), "重发", "取消",
						new DialogLinkManager.OkCancelDialogListener() {
							@Override
							public void onOk() {
								if (msgRef.get() != null)
									groupChatPresenter.handleMessageText((ImGroupMsgInfo) msgRef.get());
							}

							@Override
							public void onCancel() {
							}
						});
			}
		}
	};

	@Override
	public void initPullToRefresh() {
		// Group lists show sender nicknames, and taps on failed messages go to the resend dialog
		// above.
		chatAdapter.resendListener = failedMsgClickListener;
		chatAdapter.setShowNicknames(true);
		super.initPullToRefresh();
	}

	protected ImGroupMsgInfo createGroupMsgInfo() {
		return new ImGroupMsgInfo();
	}

	@Override
	public void setTitleText(String titleText){
		titleBar.setTitlte(titleText);
	}

	@Override
	public void initTitleBar() {
		super.initTitleBar();
		titleBar.setTitlte(groupChatPresenter.getGroupName());
		titleBar.setRightImageResource(R.drawable.im_bg_group_detail_selector, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				groupChatPresenter.loadSysMessages();
			}

		});
	}

	@Override
	protected void onMessageAction(int index, int actionId) {
		
		// If there is no message at this index, nothing is done.
		final ImGroupMsgInfo msgInfo = chatAdapter.getMessageAt(index);
		if(msgInfo == null)
			return;
		// actionId 0 copies the text, 1 removes the message from the list and then deletes it
		// through the presenter, and 2 asks before clearing the whole conversation; any other id
		// is only logged.
		switch (actionId) {
		case 0:
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("content", msgInfo.msgText);
			cm.setPrimaryClip(clip);
			Toast.makeText(getContext(), R.string.im_str_tips_im_message_copy, Toast.LENGTH_SHORT).show();
			break;
		case 1:
			chatAdapter.removeMessageAt(index);
			groupChatPresenter.deleteMessage(msgInfo);
			break;
		case 2:
			ClearMessageDialogs.showClearConfirmDialog(GroupChatActivity.this,
					new ButtonItem.OnClickListener() {

						@Override
						public void onClick() {
							chatAdapter.clearMessages();
                            // groupId and folderId come from the long-pressed message, so the
                            // clear targets that message's group.
                            groupChatPresenter.clearGroupMessages(msgInfo.groupId, msgInfo.folderId);
                            if(myMsgItemId != -1){
                                ICoreManagerBase.getCore(IMineMessageCore.class).deleteMineMessage(myMsgItemId);
                            }
						}
					});
			break;
		default:
			Logger.w(this, "unknow item id!");
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping the field on destroy means it no longer points at the anonymous listener, which
		// refers back to this activity.
		failedMsgClickListener = null;
	}
}
