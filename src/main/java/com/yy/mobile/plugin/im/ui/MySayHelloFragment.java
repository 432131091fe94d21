/*
 * Shows the list of greeting ("say hello") messages and acts as the view for MySayHelloPresenter,
 * which loads, deletes and clears messages and flips the receive switch, then calls back into
 * onMineMessagesLoaded, updateDistances, updateUserInfo, refreshList and showEmptyIfNeeded. The
 * presenter is created in onCreate, started on every onResume, stopped in onDestroy, and saves and
 * restores its messages through the instance-state bundle. Loaded messages are sorted newest first
 * and handed to the adapter. When their count differs from the presenter's list, the sender uids
 * go back to the presenter to fetch common-concern data.
 */
package com.yy.mobile.plugin.im.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.MyMessageInfo;
import com.yy.mobile.plugin.im.ui.utils.ImNavigationUtils;
import com.yy.mobile.ui.dialog.IDialogLinkManagerCore;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.SimpleTitleBar;
import com.yy.mobile.ui.widget.dialog.ButtonItem;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.foundation.LbsTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Every presenter callback below touches messageAdapter or nearbyLayout, which onCreateView sets
 * up, so the presenter is expected to report only after the view exists.
 */
public class MySayHelloFragment extends BaseFragment implements IMySayHelloView {
    private ListView messageList;

    private SimpleTitleBar titleBar;

    protected LinearLayout centerTitleView;

    private ImageView centerImage;

    private MyMessageAdapter2 messageAdapter;

    private RelativeLayout nearbyLayout;

    private DialogLinkManager dialogManager;

    private MySayHelloPresenter presenter;

    public static MySayHelloFragment newInstance() {
        MySayHelloFragment fragment = new MySayHelloFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before onCreateView, because restoreState and getMessages are
        // called there.
        presenter = new MySayHelloPresenter(this);
        dialogManager = ICoreManagerBase.getCore(IDialogLinkManagerCore.class).getDialogLinkManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so returning to this screen triggers a fresh load through the
        // presenter.
        presenter.start();
    }

    @Override
    public void showEmptyIfNeeded() {
        // Covers both the case where no view has built the adapter yet and the case where it holds
        // no rows.
        if (messageAdapter == null || messageAdapter.getCount() == 0) {
            showNoDataView();
        }
    }
    @Override
    public Handler getHandler() {
        return super.getHandler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.stop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.saveState(outState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.im_fragment_my_sayhello_message, container, false);

        messageList = (ListView) view.findViewById(R.id.message_list);
        titleBar = (SimpleTitleBar) view.findViewById(R.id.title_bar);
        nearbyLayout = (RelativeLayout) view.findViewById(R.id.to_nearby_layout);
        initTitleBar();
        // The adapter is created only once, so it and its rows outlive a recreated view and are
        // simply re-attached to the new ListView.
        if (messageAdapter == null) {
            messageAdapter = new MyMessageAdapter2(getContext());
        }
        // On recreation the presenter first restores its saved messages, and they are pushed into
        // the adapter right away so the list is not blank while a new load runs.
        if (savedInstanceState != null) {
            presenter.restoreState(savedInstanceState);
            if (presenter.getMessages().size() != 0 && messageAdapter != null) {
                messageAdapter.setData(presenter.getMessages(), false);
            }
        }
        messageList.setAdapter(messageAdapter);
        bindListListeners();
        return view;
    }

    private void initTitleBar() {
        // Inflated without a parent and handed to the title bar as its centre view; the switch
        // icon starts hidden until the presenter calls setCenterImageVisible.
        centerTitleView = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.im_layout_greet_list_title_center, null, false);
        TextView titleText = (TextView) centerTitleView.findViewById(R.id.tv_greet_title);
        titleText.setText("打招呼");
        titleText.setVisibility(View.VISIBLE);
        centerImage = (ImageView) centerTitleView.findViewById(R.id.iv_greet_switch);
        centerImage.setVisibility(View.GONE);
        titleBar.setCenterView(centerTitleView);
        titleBar.setLeftImageBtn(R.drawable.garvato_title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MySayHelloFragment.this.getActivity().finish();
            }
        });

        titleBar.setRightLayout(R.layout.im_more_title);
        // The more button adapts to content: with at least one message it offers ignore, clear and
        // the receive toggle, otherwise only the toggle.
        titleBar.findViewById(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter.getMessages() != null && presenter.getMessages().size() > 0) {
                    MySayHelloFragment.this.showMessageActionDialog();
                } else {
                    MySayHelloFragment.this.showSwitchDialog();
                }
            }
        });

        nearbyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImNavigationUtils.toNearbyTab(MySayHelloFragment.this.getActivity());
            }
        });
    }

    @Override
    public void setCenterImageVisible(boolean visible) {
        // Ignores calls made before initTitleBar has found the icon.
        if (centerImage != null) {
            if (visible) {
                centerImage.setVisibility(View.VISIBLE);
            } else {
                centerImage.setVisibility(View.GONE);
            }
        }
    }

    private void showMessageActionDialog() {
        List<ButtonItem> buttonItems = new ArrayList<ButtonItem>();
        buttonItems.add(new ButtonItem(getString(R.string.im_str_my_message_ignore), new ButtonItem.OnClickListener() {
            @Override
            public void onClick() {
                // Ignore deletes messages straight away, while clear record below first asks for
                // confirmation through ClearMessageDialogs.
                presenter.deleteMessages();
            }
        }));

        buttonItems.add(new ButtonItem(getString(R.string.im_str_my_message_clear_record), new ButtonItem.OnClickListener() {
            @Override
            public void onClick() {
                ClearMessageDialogs.showClearRecordDialog(getActivity(), new ButtonItem.OnClickListener() {
                    @Override
                    public void onClick() {
                        presenter.clearAllMessages();
                    }
                });
            }
        }));

        buttonItems.add(createToggleItem());

        // Cancel only closes the popup.
        ButtonItem cancelItem = new ButtonItem(getString(R.string.im_str_my_message_cancel), new ButtonItem.OnClickListener() {
            @Override
            public void onClick() {

            }
        });
        dialogManager.showCommonPopupDialog("", buttonItems, cancelItem, true, true);
    }

    private void showSwitchDialog() {
        List<ButtonItem> buttonItems = new ArrayList<ButtonItem>();
        buttonItems.add(createToggleItem());

        ButtonItem cancelItem = new ButtonItem(getString(R.string.im_str_my_message_cancel), new ButtonItem.OnClickListener() {
            @Override
            public void onClick() {

            }
        });
        dialogManager.showCommonPopupDialog("", buttonItems, cancelItem, true, true);
    }

    private ButtonItem createToggleItem() {
        // The item offered depends on the current switch: when receiving is enabled the user is
        // offered reject, otherwise accept, and each confirms first because the switch also
        // controls sending greetings to strangers.
        return presenter.isReceiveSayHelloEnabled() ?
                new ButtonItem(getString(R.string.im_str_my_message_reject), new ButtonItem.OnClickListener() {
                    @Override
                    public void onClick() {
                        MySayHelloFragment.this.getLinkDialogManager().showOkCancelDialog("确定屏蔽打招呼消息吗？", "屏蔽后，你将不再接收打招呼消息，同时也将不能向陌生人发送打招呼消息", "确定", "取消", true, true, new DialogLinkManager.OkCancelDialogListener() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onOk() {
                                // Confirming reject passes false under the same setting key that
                                // the accept branch sets to true.
                                presenter.setReceiveSwitch(System.currentTimeMillis() + 1, "RECEIVE_SAY_HELLO_MSG_SETTING_SWITCH", false);
                            }
                        });
                    }
                }) :
                new ButtonItem(getString(R.string.im_str_my_message_accept), new ButtonItem.OnClickListener() {
                    @Override
                    public void onClick() {
                        MySayHelloFragment.this.getLinkDialogManager().showOkCancelDialog("确定接收打招呼消息吗？", "允许后，你将可以接收打招呼消息，同时也可向陌生人发送打招呼消息", "确定", "取消", true, true, new DialogLinkManager.OkCancelDialogListener() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onOk() {
                                presenter.setReceiveSwitch(System.currentTimeMillis() + 2, "RECEIVE_SAY_HELLO_MSG_SETTING_SWITCH", true);
                            }
                        });

                    }
                });
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    private void bindListListeners() {
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tap position is passed to the adapter as is, unlike the long-click path,
                // which subtracts header views.
                MyMessageInfo messageInfo = messageAdapter.getMessage(position);
                if (messageInfo != null) {
                    presenter.onMessageClicked(messageInfo);
                }
            }
        });

        messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Logs only when the log level allows debug output.
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug(this, "onItemLongClick " + position);
                }

                // Converts a ListView position into an adapter index; with one header view, a long
                // press at position 3 maps to message index 2.
                final int itemPosition = messageList.getHeaderViewsCount() > 0
                        ? position - messageList.getHeaderViewsCount() : position;

                List<ButtonItem> itemList = new ArrayList<ButtonItem>();
                itemList.add(new ButtonItem(getString(R.string.im_str_my_message_delete), new ButtonItem.OnClickListener() {
                    @Override
                    public void onClick() {
                        // Id 1 means delete in onItemAction, and id 3 below means cancel.
                        onItemAction(itemPosition, 1);
                    }
                }));

                ButtonItem cancelItem = new ButtonItem(getString(R.string.im_str_my_message_cancel), 1, new ButtonItem.OnClickListener() {
                    @Override
                    public void onClick() {
                        onItemAction(itemPosition, 3);
                    }
                });
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                dialogManager.showCommonPopupDialog(getString(R.string.im_str_my_message_delete_title), itemList, cancelItem, true, true);
                return true;
            }
        });
    }

    @Override
    public void onMineMessagesLoaded(int error, List<MyMessageInfo> messages) {
        boolean hasNew = false;
        // An error code, a null list or an empty list all fall through to the empty view.
        if (error == 0 && messages != null && messages.size() > 0) {
            Collections.sort(messages, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    // The raw Comparator casts each element, so every entry must be a
                    // MyMessageInfo.
                    return compareBySendTimeDesc((MyMessageInfo) o1, (MyMessageInfo) o2);
                }

                public int compareBySendTimeDesc(MyMessageInfo myMessageInfo, MyMessageInfo myMessageInfo2) {
                    Long time1 = myMessageInfo.sendTime;
                    Long time2 = myMessageInfo2.sendTime;
                    // Comparing the second time against the first gives descending order; send
                    // times 100 and 200 sort as 200, then 100, so the newest message comes first.
                    return time2.compareTo(time1);
                }
            });
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug(this, "onQueryAllMineMessageList list size:%s", new Object[]{messages.size()});
            }
            if (messageAdapter == null) {
                messageAdapter = new MyMessageAdapter2(getContext());
            }
            // Treats a different count as new data; for example, a presenter holding 3 messages
            // and a load of 5 sets hasNew, shows the nearby entry and later requests concern info
            // for the senders. An equal count refreshes the rows without requesting concern info.
            if (presenter.getMessages().size() != messages.size()) {
                hasNew = true;
                nearbyLayout.setVisibility(View.VISIBLE);
            }
            setAdapterData(messages, hasNew);
            // Clears any loading or empty status shown by the base fragment once rows are present.
            hideStatus();
        } else {
            showNoDataView();
        }
    }

    @Override
    public void updateDistances(Map<Long, LbsTime> uidDistance) {
        // Distances are keyed by user id; the adapter matches them to rows when it redraws.
        messageAdapter.setLbsTimeMap(uidDistance);
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateUserInfo(Map<Long, List<Long>> commonConcern, Map<Long, String> userInfo) {
        // Common-concern lists and user info, both keyed by user id, come from the presenter after
        // concernUsers was called from setAdapterData.
        messageAdapter.setCommonConcernData(commonConcern, userInfo);
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshList() {
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * The id comes from the long-press popup: 1 deletes the message at that index, 3 is the cancel
     * button and does nothing, and any other value is logged as an error. Nothing happens when the
     * adapter has no message at that index.
     */
    protected void onItemAction(int position, int id) {
        MyMessageInfo myMessageInfo = messageAdapter.getMessage(position);
        if (myMessageInfo != null) {
            switch (id) {
                case 1: {
                    presenter.deleteMessage(myMessageInfo);
                    break;
                }
                case 3: {
                    break;
                }
                default: {
                    Logger.error(this, "unknow item id!");
                    break;
                }
            }
        }
    }

    private void showNoDataView() {
        // The nearby entry is hidden here because the empty view carries its own button that opens
        // the nearby tab.
        nearbyLayout.setVisibility(View.GONE);
        showNoDataWithBtn(R.drawable.im_pagenodata_icon, getResources().getString(R.string.im_str_no_sayhello_data_mesaage), "去附近页", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImNavigationUtils.toNearbyTab(MySayHelloFragment.this.getActivity());
            }
        });
    }


    /** 同步数据到view */
    private boolean setAdapterData(List<MyMessageInfo> datas, boolean isDoRefreash) {
        // Returns true only when a non-empty list was handed to the adapter; null or empty input
        // leaves the adapter unchanged.
        boolean rs = false;
        if (datas != null && datas.size() > 0) {
            messageAdapter.setData(datas, false);
            if (isDoRefreash) {
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug(this, "setAdapterData  do refreash");
                }
                // Concern info is requested only when the caller flagged new data, which avoids a
                // fetch on every reload with an unchanged count.
                List<Long> commonlist = collectSenderUids(datas);
                presenter.concernUsers(commonlist);
            }
            rs = true;
        }
        return rs;
    }

    public List<Long> collectSenderUids(List<MyMessageInfo> messageInfos) {
        // Returns null rather than an empty list for null or empty input, so callers must check
        // for null.
        List<Long> uids = null;
        if (messageInfos != null && messageInfos.size() > 0) {
            uids = new ArrayList<>();
            // Keeps one uid per message in list order, so a sender with several messages appears
            // several times.
            for (int i = 0; i < messageInfos.size(); i++) {
                uids.add(messageInfos.get(i).senderUid);
            }
        }
        return uids;
    }
}
