/*
 * Collects a red packet's total amount, packet count and optional note inside a popup, checks them
 * as the user types, and sends the packet through the red packet core. newInstance puts the team
 * size and ids into the arguments, and onCreate reads them back into fields that the validation
 * and the request both use. initViews wires the buttons and builds one Rx validation stream that
 * switches the send button on or off. A send click runs sendRedPacket, which checks the network
 * and finds a nickname, fetching it through an event round trip if needed. It then calls
 * waitForSendResult, which issues the request from sendRedPacketToServer and reacts to the first
 * result event. Every subscription is held in disposables and cleared in onDestroyView.
 */
package com.yy.mobile.plugin.im.ui.chatpaosao;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.EventCenter;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.IImFriendClient;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.core.ImFriendInfo;
import com.yy.mobile.plugin.im.core.ImLoginCore;
import com.yy.mobile.plugin.im.core.convert.FriendInfoConverter;
import com.yy.mobile.plugin.im.core.event.DispatchRedBagResultEventArgs;
import com.yy.mobile.plugin.im.core.paosao.PaoSaoRedPacketCore;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.KeyboardUtil;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.paosao.PaoSaoApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 发红包
 */
public class RedPacketSenderDialogFragment extends BasePopupComponent {

    /**
     * Child fragment holding the help text inside red_content. It is null until showHelpPanel adds
     * it, and hideHelpPanel sets it back to null after removing it.
     */
    private RedPacketHelperPopupComponet helperPopup;
    private View loadingView;
    private View rootView;
    private View helpBtn;
    private View closeBtn;
    private View backBtn;
    private EditText moneyEdit;
    private EditText packetNumEdit;
    private EditText descEdit;
    private TextView moneyPreview;
    private TextView sendBtn;
    private TextView titleTx;
    private TextView packetNumTx;
    private TextView moneyTx;
    private TextView yUnitTx;
    private TextView redPacketUnitTx;
    /**
     * Holds the validation stream and each send chain, so clearing it in onDestroyView stops both
     * and triggers the doOnDispose that hides the loading view.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Upper bound for the packet count, also sent with the request. It stays 0 when no arguments
     * were given, and then no positive count passes validation.
     */
    private int teamTotal;
    private long groupId;
    private long teamId;
    private static final String TAG = "RedPacketSenderDialogFragment";
    /**
     * Both limits are inclusive: a total of exactly 1000.0 passes, as does a per-packet share of
     * exactly 0.1.
     */
    private static final double MAX_MONEY = 1000.0;
    private static final double MIN_MONEY_PER_PACKET = 0.1;

    private static final String ARG_TEAM_TOTAL = "PARAMS_TEAM_TOTAL";
    private static final String ARG_TEAM_ID = "PARAMS_TEAM_ID";
    private static final String ARG_GROUP_ID = "PARAMS_GROUP_ID";

    /**
     * Sets no arguments, so teamTotal, teamId and groupId keep their default of 0.
     */
    @Deprecated
    public static RedPacketSenderDialogFragment newEmptyInstance() {
        return new RedPacketSenderDialogFragment();
    }

    /**
     * The values go into the argument Bundle rather than fields, so they are still there when the
     * system re-creates the fragment and onCreate runs again.
     */
    public static RedPacketSenderDialogFragment newInstance(int teamTotal, long teamId, long groupId) {
        RedPacketSenderDialogFragment redPacketSenderDialogFragment = new RedPacketSenderDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TEAM_TOTAL, teamTotal);
        args.putLong(ARG_TEAM_ID, teamId);
        args.putLong(ARG_GROUP_ID, groupId);
        redPacketSenderDialogFragment.setArguments(args);
        return redPacketSenderDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the three fields keep 0; see the teamTotal note.
        if (getArguments() != null) {
            teamTotal = getArguments().getInt(ARG_TEAM_TOTAL);
            teamId = getArguments().getLong(ARG_TEAM_ID);
            groupId = getArguments().getLong(ARG_GROUP_ID);
            Logger.info(TAG," teamTotal :"+teamTotal+" teamId :"+teamId+" groupId :"+groupId);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d =  super.onCreateDialog(savedInstanceState);
        // Touching outside the popup does not close it.
        d.setCanceledOnTouchOutside(false);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (d.getWindow() != null) {
            // With no dim and a transparent window background, only the inflated layout is
            // visible.
            d.getWindow().setDimAmount(0);
            d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            d.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Returning true for the back key consumes it, so back never closes the dialog; only
            // the close button or a successful or balance-short send calls dismissPopup. The
            // listener is attached only when the window exists.
            d.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
        return d;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because initViews looks up every child view from it.
        rootView = inflater.inflate(R.layout.im_layout_dialog_red_packet_sender, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must exist before initViews can find and wire them.
        initViews();
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        loadingView = rootView.findViewById(R.id.submit_loading);
        helpBtn = rootView.findViewById(R.id.help_btn);
        closeBtn = rootView.findViewById(R.id.close_btn);
        backBtn = rootView.findViewById(R.id.back_btn);
        moneyEdit = (EditText) rootView.findViewById(R.id.num_edit);
        packetNumEdit = (EditText) rootView.findViewById(R.id.packet_num_edit);
        descEdit = (EditText) rootView.findViewById(R.id.desc);
        moneyPreview = (TextView) rootView.findViewById(R.id.show_y_num);
        moneyTx = (TextView) rootView.findViewById(R.id.money_tx);
        yUnitTx = (TextView) rootView.findViewById(R.id.y_unit);
        packetNumTx = (TextView) rootView.findViewById(R.id.packet_num_tx);
        redPacketUnitTx = (TextView) rootView.findViewById(R.id.red_packet_unit);
        titleTx = (TextView) rootView.findViewById(R.id.title);
        sendBtn = (TextView) rootView.findViewById(R.id.send_btn);
        // The button stays disabled until the combined validation stream first emits true.
        sendBtn.setEnabled(false);
        updateSendButtonColor(false);
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpPanel();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideHelpPanel();
            }
        });
        // Starts at four characters; the text listener below replaces this limit on every change.
        moneyEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        // Recomputes the length limit so at most one decimal digit fits. Traces: "." allows 2
        // (".5"); "5." has 5<10, ends with "." at length 2, so 3 ("5.5"); "12." has 12<100 at
        // length 3, so 4 ("12.5"); "123." gives 5 ("123.4"). Text without a dot keeps 4 digits.
        moneyEdit.addTextChangedListener(new TextChangeObservable.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
                int value = 4;
                String money = normalizeAmountInput(s.toString().trim());
                // A blank or lone-dot entry counts as 0.0 for the limit and the preview.
                double finalMoney = Double.valueOf(CollectionUtils.isBlank(money) ? "0.0" : money);
                if (s.toString().contains(".")) {
                    if (s.toString().startsWith(".")) {
                        value = 2;
                    } else if (finalMoney < 10) {
                        value = 3;
                        if (s.toString().endsWith(".")) {
                            if (length == 3) {
                                value = 4;
                            } else if (length == 4) {
                                value = 5;
                            }
                        }
                    } else if (finalMoney < 100) {
                        value = 4;
                        if (s.toString().endsWith(".")) {
                            if (length == 4) {
                                value = 5;
                            }
                        }
                    } else if (finalMoney < 1000) {
                        value = 5;
                    }
                }
                moneyEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(value)});
                // The preview always shows one decimal with String.format, e.g. "12" becomes
                // "12.0".
                moneyPreview.setText(String.format("%.1f", finalMoney));
            }
        });
        // The packet count is limited to three digits and the note to 25 characters.
        packetNumEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        descEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRedPacket();
            }
        });
        // 发红包总额验证
        Observable<CharSequence> moneyInput = TextChangeObservable.textChanges(moneyEdit);
        // The amount check waits for 300 ms of quiet typing and then runs on the main thread; the
        // count check below runs on every change. An empty entry becomes "0.0" and so fails,
        // because only 0 < amount ≤ 1000 passes.
        Observable<Boolean> moneyVaild = moneyInput.debounce(300, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .map(new Function<CharSequence, Boolean>() {
                    @Override
                    public Boolean apply(@io.reactivex.annotations.NonNull CharSequence charSequence) {
                        String money = normalizeAmountInput(charSequence.toString().trim());
                        if (CollectionUtils.isBlank(money)) {
                            money = "0.0";
                        }
                        return !CollectionUtils.isBlank(money) && Double.valueOf(money) <= MAX_MONEY && Double.valueOf(money) > 0.0f;
                    }
                });

        // 红包数量验证
        Observable<Boolean> packetNumVaild = TextChangeObservable.textChanges(packetNumEdit)
                .map(new Function<CharSequence, Boolean>() {
                    @Override
                    public Boolean apply(@io.reactivex.annotations.NonNull CharSequence charSequence) {
                        String num = charSequence.toString().trim();
                        // Passes only for a count from 1 to teamTotal; with teamTotal 8, "8"
                        // passes and "9" fails.
                        return !CollectionUtils.isBlank(num) && Integer.valueOf(num) > 0 && Integer.valueOf(num) <= teamTotal;
                    }
                });
        // 联合判定验证，能否点击发送按钮
        disposables.add(Observable.combineLatest(moneyVaild, packetNumVaild, new BiFunction<Boolean, Boolean, Boolean>() {
            @Override
            public Boolean apply(
                    @io.reactivex.annotations.NonNull Boolean moneyVaild,
                    @io.reactivex.annotations.NonNull Boolean packetNumVaild) {
                boolean vaild = true;
                String money = normalizeAmountInput(moneyEdit.getText().toString().trim());
                if (CollectionUtils.isBlank(money)) {
                    money = "0.0";
                }
                String num = packetNumEdit.getText().toString().trim();
                if (CollectionUtils.isBlank(num)) {
                    num = "0";
                }
                // An empty or zero field keeps the normal color even though it is invalid, so a
                // blank form is not shown as wrong.
                updateMoneyColor(moneyVaild || Double.valueOf(money) == 0);
                updatePacketNumColor(packetNumVaild || Integer.valueOf(num) == 0);
                // Warns only about the field that has focus, and only for a nonzero entry, so a
                // stale invalid value in the other field does not raise a toast on every
                // keystroke.
                if (moneyEdit.isFocused() && !moneyVaild && Double.valueOf(money) != 0) {
                    Toast.makeText(getContext(), "单次红包总额不可超过1000Y币", Toast.LENGTH_LONG).show();
                }
                if (packetNumEdit.isFocused() && !packetNumVaild && Integer.valueOf(num) != 0) {
                    Toast.makeText(getContext(), "红包个数不可超过团所在等级的人数上限", Toast.LENGTH_LONG).show();
                }
                if (!moneyVaild || !packetNumVaild) {
                    vaild = false;
                }
                return vaild;
            }
        })
                // 验证单个红包值是否小于0.1y币
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(@io.reactivex.annotations.NonNull Boolean canSend) {
                        boolean result = true;
                        if (canSend) {
                            String money = normalizeAmountInput(moneyEdit.getText().toString().trim());
                            double finalMoney = Double.valueOf(CollectionUtils.isBlank(money) ? "0.0" : money);
                            int num = Integer.valueOf(packetNumEdit.getText().toString().trim());
                            if (num > 0) {
                                result = finalMoney / num >= MIN_MONEY_PER_PACKET;
                                Logger.debug(this," money :"+finalMoney / num+" result :"+result);
                                if (!result) {
                                    Toast.makeText(getContext(), "单个红包金额不可低于0.1Y币", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                result = false;
                            }
                        }
                        return canSend && result;
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Boolean canSend) {
                        sendBtn.setEnabled(canSend);
                        updateSendButtonColor(canSend);
                    }
                }));
    }

    /**
     * Maps a lone "." to empty so callers treat it as zero rather than parse it; every other
     * string, such as ".5" (parsed as 0.5), is returned unchanged.
     */
    @NonNull
    private String normalizeAmountInput(@NonNull CharSequence input) {
        String amount = input.toString();
        if (amount.length() == 1 && amount.startsWith(".")) {
            amount = "";
        }
        return amount;
    }

    /**
     * Runs after the result-2 (balance) branch. It opens the recharge screen when isLoggedIn is
     * true and the login screen otherwise, and does nothing when the fragment has no activity.
     */
    private void navigateToRechargeOrLogin() {
        if (getActivity() != null) {
            if (isLoggedIn()) {
                CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toRechargeActivity(getActivity(), false);
            } else {
                CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toLogin(getActivity(), true, false);
            }
        }
    }

    /**
     * 显示帮助说明框
     */
    private void showHelpPanel() {
        // Switches the header into help mode. The helper fragment is created and added only when
        // none is held, so repeated clicks do not stack copies.
        helpBtn.setVisibility(View.INVISIBLE);
        backBtn.setVisibility(View.VISIBLE);
        titleTx.setText("团红包");
        if (helperPopup == null) {
            helperPopup = RedPacketHelperPopupComponet.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.red_content,helperPopup).commit();
        }
    }

    /**
     * 隐藏帮助说明框
     */
    private void hideHelpPanel() {
        // Restores the normal header. A visible helper is removed and the reference cleared, so
        // the next showHelpPanel adds a new one.
        helpBtn.setVisibility(View.VISIBLE);
        backBtn.setVisibility(View.INVISIBLE);
        titleTx.setText("发红包");
        if (helperPopup != null) {
            if (helperPopup.isVisible()) {
                getChildFragmentManager().beginTransaction().remove(helperPopup).commit();
                helperPopup = null;
            }
        }
    }

    /**
     * Bus message that carries the nickname from onRequestImBaseUserInfo to the stream waiting in
     * requestMyNickName.
     */
    private static class MyNickNameEvent {
        private final String nickName;

        public MyNickNameEvent(String nickName) {
            this.nickName = nickName;
        }

        public String getNickName() {
            return nickName;
        }
    }

    /**
     * Core callback for user-info replies. Replies with an error, or without this page's tag (see
     * isMyInfoResponse), are ignored, and one MyNickNameEvent is posted for each entry whose id
     * matches the logged-in uid.
     */
    @CoreEvent(coreClientClass = IImFriendClient.class)
    public void onRequestImBaseUserInfo(List<ImFriendInfo> userInfoList, Map<Long, String> userIdMapRequest, CoreError error) {
        Logger.debug(TAG, "onRequestImBaseUserInfo");
        if (error == null && isMyInfoResponse(userIdMapRequest)) {
            if(!CollectionUtils.isEmpty(userInfoList)) {
                for (ImFriendInfo imFriendInfo : userInfoList) {
                    if (imFriendInfo!= null && imFriendInfo.id == LoginUtil.getUid()) {
                        Logger.info(TAG, " post myInfoEvent :" + imFriendInfo.id);
                        EventCenter.getDefault().post(new MyNickNameEvent(imFriendInfo.nickName));
                    }
                }
            }
        }
    }

    /**
     * The info request is sent from doOnSubscribe, so it goes out only when a subscriber is
     * listening for the reply. If no MyNickNameEvent arrives within 5000 ms, the timeout raises an
     * error that reaches sendRedPacket's error consumer. Otherwise the first event's nickname is
     * emitted.
     */
    public Maybe<String> requestMyNickName() {
        return EventCenter.getDefault()
                .observe(MyNickNameEvent.class)
                .timeout(5000, TimeUnit.MILLISECONDS)
                .firstOrError()
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Disposable disposable) {
                        // Skips the request if the subscription was already disposed.
                        if (!disposable.isDisposed()) {
                            Logger.info(TAG, "request myNickName");
                            List<Long> userids = new ArrayList<>();
                            userids.add(LoginUtil.getUid());
                            // The tagged map lets onRequestImBaseUserInfo recognise this reply
                            // among others.
                            ICoreManagerBase.getCore(IImFriendCore.class).requestBaseUserInfoList(userids, buildUserIdMap());
                        }
                    }
                })
                .map(new Function<MyNickNameEvent, String>() {
                    @Override
                    public String apply(@io.reactivex.annotations.NonNull MyNickNameEvent myNickNameEvent) {
                        Logger.info(TAG, "myNickName :" + myNickNameEvent.getNickName());
                        return myNickNameEvent.getNickName();
                    }
                })
                .toMaybe();
    }

    /**
     * The request is issued inside doOnSubscribe, as part of subscribing to the result events. The
     * first DispatchRedBagResultEventArgs posted is taken as the answer, and no event within 10
     * seconds ends in a timeout error. The result is delivered on the main thread.
     */
    private Maybe<DispatchRedBagResultEventArgs> waitForSendResult(@NonNull final String nickName) {
        return EventCenter.getDefault()
                .observe(DispatchRedBagResultEventArgs.class)
                .firstOrError()
                .timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Disposable disposable) {
                        if (!disposable.isDisposed()) {
                            sendRedPacketToServer(nickName);
                        }
                    }
                })
                .toMaybe();
    }

    private void sendRedPacket() {
        // Prefers the nickname cached in friend info; a missing or blank one becomes "" and is
        // fetched later in the chain.
        ImFriendInfo friendInfo = FriendInfoConverter.convert(CoreFactory.getCore(IImFriendCore.class).getFriendInfo(LoginUtil.getUid()));
        String nickName = (friendInfo != null && !CollectionUtils.isBlank(friendInfo.nickName)) ? friendInfo.nickName : "" ;
        disposables.add(
                Single.just(nickName)
                .subscribeOn(AndroidSchedulers.mainThread())
                .toMaybe()
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(@io.reactivex.annotations.NonNull String s) {
                        boolean ret = isNetworkAvailable();
                        if (!ret) {
                            showToast("当前网络不可用", Toast.LENGTH_LONG);
                        }
                        return ret;
                    }
                })
                .doOnDispose(new Action() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Disposable disposable) {
                        loadingView.setVisibility(View.VISIBLE);
                        KeyboardUtil.hideKeyboard(getActivity(), moneyEdit);
                    }
                })
                .flatMap(new Function<String, MaybeSource<String>>() {
                    @Override
                    public MaybeSource<String> apply(@io.reactivex.annotations.NonNull String nickName) {
                        if (CollectionUtils.isBlank(nickName)) {
                            return requestMyNickName();
                        }
                        return Maybe.just(nickName);
                    }
                })
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(@io.reactivex.annotations.NonNull String nickName) {
                        boolean isBlank = CollectionUtils.isBlank(nickName);
                        Logger.info(TAG, "send redPacket nickname :" + nickName);
                        if (isBlank) {
                            showToast("发红包失败", Toast.LENGTH_LONG);
                        }
                        return !isBlank;
                    }
                })
                .flatMap(new Function<String, MaybeSource<DispatchRedBagResultEventArgs>>() {
                    @Override
                    public MaybeSource<DispatchRedBagResultEventArgs> apply(@io.reactivex.annotations.NonNull String nickName) {
                        return waitForSendResult(nickName);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                    }
                })
                .subscribe(new Consumer<DispatchRedBagResultEventArgs>() {
                          @Override
                          public void accept(@io.reactivex.annotations.NonNull DispatchRedBagResultEventArgs dispatchRedBagResultEventArgs) {
                              Logger.info(TAG, "send redPacket result :" + dispatchRedBagResultEventArgs.toString());
                              // Result 0 shows success and closes the popup. Results 1, 3 and 4
                              // show failure and leave it open with the entered values. Result 2
                              // shows the balance toast, closes the popup and calls
                              // navigateToRechargeOrLogin. Any other code is only logged.
                              if (dispatchRedBagResultEventArgs.getResult() == 0) {
                                 showToast("发红包成功", Toast.LENGTH_LONG);
                                 dismissPopup();
                              } else if (dispatchRedBagResultEventArgs.getResult() == 1 || dispatchRedBagResultEventArgs.getResult() == 3 || dispatchRedBagResultEventArgs.getResult() == 4) {
                                  showToast("发红包失败", Toast.LENGTH_LONG);
                              } else if (dispatchRedBagResultEventArgs.getResult() == 2) {
                                  showToast("余额不足", Toast.LENGTH_LONG);
                                  dismissPopup();
                                  navigateToRechargeOrLogin();
                              }
                          }
                      },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(@io.reactivex.annotations.NonNull Throwable throwable) {
                                Logger.error(TAG, "send redPacket exception", throwable);
                                showToast("发红包失败", Toast.LENGTH_LONG);
                            }
                        })
        );
    }

    // 以固定键标记本页发起的用户信息请求
    private Map<Long, String> buildUserIdMap() {
        // Returns an immutable one-entry map; isMyInfoResponse checks for the same key and value
        // pair.
        return Collections.singletonMap(1193046L, TAG);
    }

    private boolean isMyInfoResponse(Map<Long, String> userIdMapRequest) {
        // A null map, a missing key or a different value all count as a reply to some other
        // request.
        return userIdMapRequest != null && userIdMapRequest.containsKey(1193046L)
                && String.valueOf(TAG).equals(userIdMapRequest.get(1193046L));
    }

    /**
     * Shows the toast with the application context, and does nothing when the fragment is detached
     * or the text is blank.
     */
    public void showToast(String content, int duration) {
        if (getActivity() != null && getActivity().getApplication() != null && !CollectionUtils.isBlank(content)) {
            Toast.makeText(getActivity().getApplication(), content, duration).show();
        }
    }

    private void sendRedPacketToServer(@NonNull String nickName) {
        String desc = descEdit.getText().toString().trim();
        if (CollectionUtils.isBlank(desc)) {
            // An empty note is replaced by the field's hint text.
            desc = descEdit.getHint().toString().trim();
        }
        // The raw field text is parsed here, not the normalized form used during validation.
        double money = Double.valueOf(moneyEdit.getText().toString());
        int packetNum = Integer.valueOf(packetNumEdit.getText().toString());
        // The amount is sent in thousandths of a Y, e.g. 12.5 becomes 12500; the product is
        // rounded to the nearest whole thousandth.
        long sendMoney = Math.round(money * 1000);
        // Only the "paosaorole" entry is copied, as a string, into the extra info; with no info
        // map the extra info is sent empty.
        Map paoSaoInfoMap = CoreApiManager.getInstance().getApi(PaoSaoApi.class).getPaoSaoInfo();
        Map<String,String> paoSaoExtInfo = new HashMap<>();
        if (!CollectionUtils.isMapEmpty(paoSaoInfoMap) && paoSaoInfoMap.containsKey("paosaorole")) {
            paoSaoExtInfo.put("paosaorole",paoSaoInfoMap.get("paosaorole").toString());
        }
        // The fixed values 5 and 1 are passed as they stand. groupId, teamTotal and the local
        // sequence id are sent as strings.
        CoreFactory.getCore(PaoSaoRedPacketCore.class).sendRedPacketRequest(5, packetNum, sendMoney,
                1, desc, String.valueOf(groupId),
                String.valueOf(teamTotal), nickName,
                String.valueOf(ImLoginCore.getLocalSeqId()), paoSaoExtInfo);
        Logger.info(TAG, "send redPacket info sendMoney :" + sendMoney+" packetNum :"+packetNum+" desc :"+desc+
                " mgroupId :"+groupId + " teamMaxNum :"+teamTotal+" nickName :"+nickName);
    }

    /**
     * The send text uses the disabled color resource when enable is false and the normal one
     * otherwise.
     */
    private void updateSendButtonColor(boolean enable) {
        int color;
        if (!enable) {
            color = getResources().getColor(R.color.im_red_send_text_dis);
        } else {
            color = getResources().getColor(R.color.im_red_send_text);
        }
        sendBtn.setTextColor(color);
    }

    private void updateMoneyColor(Boolean isValid) {
        // The first color marks an invalid amount and the second a valid one; it is applied to the
        // label, the field and the unit.
        int color = !isValid ? Color.parseColor("#ff4f4f") : Color.parseColor("#630d16");
        moneyTx.setTextColor(color);
        moneyEdit.setTextColor(color);
        yUnitTx.setTextColor(color);
    }

    private void updatePacketNumColor(Boolean isValid) {
        // Same scheme as updateMoneyColor, applied to the packet count label, field and unit.
        int color = !isValid ? Color.parseColor("#ff4f4f") : Color.parseColor("#630d16");
        packetNumTx.setTextColor(color);
        packetNumEdit.setTextColor(color);
        redPacketUnitTx.setTextColor(color);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() disposes every held subscription but keeps the container usable, so a re-created
        // view can add new ones.
        disposables.clear();
    }
}
