/*
 * Renders a group detail screen as the view half of a presenter pair. onCreate inflates the layout
 * and builds a GroupDetailPresenter from the intent extras. When isDataReady() allows, it wires
 * button clicks to presenter actions and asks the presenter to load and request the group info.
 * The GroupDetailPageView callbacks then update the screen: showGroupInfo fills the labels and
 * icon and picks the visible action button, and onMsgRcvModeSet updates the receive-mode text
 * after a change. Views are looked up before any listener or callback touches them, and the
 * presenter is destroyed together with the activity.
 */
package com.yy.mobile.plugin.im.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.plugin.im.BaseActivity;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.ImGroupInfo;
import com.yy.mobile.ui.home.FaceHelperFactory;
import com.yy.mobile.ui.widget.SimpleTitleBar;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.CoreError;

/**
 * 群信息详情页界面
 */
public class GroupDetailInfoActivity extends BaseActivity implements GroupDetailPageView {

	public static final String TAG = "GroupDetailInfoActivity";

	private GroupDetailPresenter presenter;

	private CircleImageView groupIcon;
	private TextView groupNumberLabel;
	private TextView groupIntroLabel;
	private TextView groupName;
	private TextView groupNumber;
	private TextView creator;
	private TextView setting;
	private TextView settingLabel;
	private Button quitGroupButton;
	private Button acceptAskButton;
	private Button addGroupButton;
	private TextView groupIntroDetail;
	private TextView groupIntro;
	private RelativeLayout settingContainer;
	private SimpleTitleBar titleBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_activity_group_info);
		// The presenter is assigned before anything else can run, since every click handler and
		// onDestroy dereference this field.
		presenter = new GroupDetailPresenter(this, getIntent().getExtras());
		initViews();
		// When isDataReady() is false, no listeners are attached and nothing is loaded, so the
		// three action buttons stay hidden as initViews left them.
		if(isDataReady()) {
			// The join button is shown early only when the presenter holds a group info list;
			// showGroupInfo later overrides this visibility.
			addGroupButton.setVisibility(presenter.getGroupInfoList() != null ?
		                                 View.VISIBLE : View.GONE);
			initListeners();
			//请求群设置
			presenter.loadGroupInfo();
			// These are called after the listeners are attached, with loadGroupInfo first and
			// requestGroupInfo second.
			presenter.requestGroupInfo();
			// initModeButtons runs only when there is no group info list, the same condition that
			// keeps the join button hidden above.
			if (presenter.getGroupInfoList() == null) {
			    presenter.initModeButtons();
			}
		}
	}

	private void initViews() {
		titleBar = (SimpleTitleBar) findViewById(R.id.title_bar);
		groupIcon = (CircleImageView) findViewById(R.id.group_icon);
		groupName = (TextView) findViewById(R.id.groupname);
		groupNumberLabel = (TextView) findViewById(R.id.group_number_label);
		groupNumber = (TextView) findViewById(R.id.group_number);
		creator = (TextView) findViewById(R.id.creator);
		setting = (TextView) findViewById(R.id.setting);
		settingLabel = (TextView) findViewById(R.id.setting_label);
		quitGroupButton = (Button) findViewById(R.id.quit_group);
		acceptAskButton = (Button) findViewById(R.id.accept_ask);
		addGroupButton = (Button) findViewById(R.id.add_group);
		groupIntro = (TextView) findViewById(R.id.group_intro);
		groupIntroLabel = (TextView) findViewById(R.id.group_intro_label);
		groupIntroDetail = (TextView) findViewById(R.id.group_intro_detail);
		settingContainer = (RelativeLayout) findViewById(R.id.setting_container);

		// All three action buttons start hidden; showGroupInfo decides which one to reveal, and if
		// it is never called none appears.
		quitGroupButton.setVisibility(View.GONE);
		acceptAskButton.setVisibility(View.GONE);
		addGroupButton.setVisibility(View.GONE);

        titleBar.setTitlte(getString(R.string.im_str_group_detail));
		// The back button only finishes the activity, which leads to onDestroy and the presenter's
		// release.
		titleBar.setLeftButton(R.drawable.im_bg_back_btn, new View.OnClickListener() {
               public void onClick(View v) {
                   finish();
               }
        });
	}

	/**
	 * Every handler only forwards the click to the presenter, so the view keeps no group state of
	 * its own.
	 */
	private void initListeners() {
		settingContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.showModeDialog();
			}
		});
		quitGroupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.showQuitDialog();
			}
		});
		acceptAskButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.acceptInvitation();
			}
		});
		addGroupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.joinGroup();
			}
		});
	}

	@Override
	public void showGroupInfo(int groupType, ImGroupInfo groupInfo, boolean isMyGroup, long invitationId, int status) {
		FaceHelperFactory.loadFace(groupInfo.logoUrl, groupInfo.logoIndex, FaceHelperFactory
			       .FaceType.GroupFace,
		        groupIcon, ImageOptions.defaultOptions(), R.drawable.im_recent_groupicon);

		// Type 1 relabels the number, intro, quit and receive-mode texts and shows folderName as
		// the name, while type 0 shows groupName. Both show aliasId as the number. Any other type
		// leaves the name and number untouched.
		if (groupType == 1) {
			groupNumberLabel.setText("所属群号");
			groupIntroLabel.setText("组简介");
			groupName.setText(groupInfo.folderName);
			quitGroupButton.setText(getString(R.string.im_str_group_quit_zu));
			settingLabel.setText(getString(R.string.im_str_group_rcvmode_zu));
			groupNumber.setText(String.valueOf(groupInfo.aliasId));
		} else if (groupType == 0) {
			groupName.setText(groupInfo.groupName);
			groupNumber.setText(String.valueOf(groupInfo.aliasId));
		}
		// A non-empty description replaces the placeholder intro view; an empty one leaves the
		// layout's defaults in place.
		if (!StringUtils.isEmpty(groupInfo.groupDesc)) {
			groupIntroDetail.setText(groupInfo.groupDesc);
			groupIntroDetail.setVisibility(View.VISIBLE);
			groupIntro.setVisibility(View.GONE);
		}
		// Exactly one action button ends up visible: quit for own groups, accept for a pending
		// invitation, and join otherwise. Example: not my group with invitationId 42 and status 2
		// shows accept, while status 1 with the same id shows join.
		if (isMyGroup) {
			quitGroupButton.setVisibility(View.VISIBLE);
			acceptAskButton.setVisibility(View.GONE);
			addGroupButton.setVisibility(View.GONE);
		} else {
			if (invitationId > 0 && status == 2) {
				acceptAskButton.setVisibility(View.VISIBLE);
				quitGroupButton.setVisibility(View.GONE);
				addGroupButton.setVisibility(View.GONE);
			} else {
				quitGroupButton.setVisibility(View.GONE);
				acceptAskButton.setVisibility(View.GONE);
				addGroupButton.setVisibility(View.VISIBLE);
			}
		}

		// A null mode leaves the setting text unchanged; Pop, Beat and Default all share the beat
		// label.
		if (groupInfo.msgRcvMode != null) {
			switch (groupInfo.msgRcvMode) {
			case Msg_Rcv_Sum:
				setting.setText(getString(R.string.im_str_group_rcv_sum));
				break;
			case Msg_Rcv_Forbidden:
				setting.setText(getString(R.string.im_str_group_rcv_forbidden));
				break;
			case Msg_Rcv_Pop:
			case Msg_Rcv_Beat:
			case Msg_Rcv_Default:
				setting.setText(getString(R.string.im_str_group_rcv_beat));
				break;
			}
		}
            // logoIndex 998 hides all action buttons
            if ( groupInfo.logoIndex == ImGroupInfo.LOGO_INDEX_PAOSAO ) {
                // This check runs last, so it overrides the button choice made above for groups
                // with this logo index.
                acceptAskButton.setVisibility(View.GONE);
                quitGroupButton.setVisibility(View.GONE);
                addGroupButton.setVisibility(View.GONE);
            }
	}

	@Override
	public Context getContext() {
		// The activity itself serves as the Context exposed through the view interface.
		return this;
	}

	@Override
	public void onMsgRcvModeSet(final long groupId, final long myUid, ImGroupInfo.GroupMsgRcvMode rcvModeIndex, final CoreError coreError) {
		// A null coreError means success. On failure only a warning with the error code is logged,
		// and the displayed mode stays as it was.
		if (coreError == null) {
			Logger.info(TAG, "消息模式设置成功！");
			// rcvModeIndex must be non-null, since switching on a null enum throws
			// NullPointerException. Msg_Rcv_Pop shares the beat label, as in showGroupInfo.
			switch (rcvModeIndex) {
			case Msg_Rcv_Pop:
			case Msg_Rcv_Beat:
				setting.setText(getString(R.string.im_str_group_rcv_beat));
				break;
			case Msg_Rcv_Sum:
				setting.setText(getString(R.string.im_str_group_rcv_sum));
				break;
			case Msg_Rcv_Forbidden:
				setting.setText(getString(R.string.im_str_group_rcv_forbidden));
				break;
			case Msg_Rcv_Default:
				setting.setText(getString(R.string.im_str_group_rcv_beat));
				break;
			}
		} else {
			Logger.warn(TAG, "消息模式设置失败，resCode:" + coreError.code);
		}

	}

	@Override
	protected void onDestroy() {
		// The presenter is released first, so its cleanup happens before the base activity's own
		// teardown runs.
		presenter.destroy();
		super.onDestroy();
	}
}
