/*
 * Drives an image pager for a one-to-one or group chat. The constructor subscribes to history
 * events and then reads the Bundle to send the first image-history query to the core that matches
 * fromType; answers for other conversations are ignored. handleMessages parses each batch into
 * media items, keeps them ahead of the earlier ones in mediaInfos, and hands the view that batch's
 * image URLs with the index of fromInfo. Page changes update imagePath and fromInfo, which
 * savePhoto and PhotoBytesRequest read, and onDestroy undoes both registrations.
 */
package com.yy.mobile.plugin.im.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.yy.mobile.EventCenter;
import com.yy.mobile.file.FileRequest;
import com.yy.mobile.file.FileRequestException;
import com.yy.mobile.file.FileRequestManager;
import com.yy.mobile.file.FileResponseErrorListener;
import com.yy.mobile.file.FileResponseListener;
import com.yy.mobile.file.data.BytesFileRequest;
import com.yy.mobile.file.data.FilePathConfig;
import com.yy.mobile.file.data.FileRequestConfig;
import com.yy.mobile.file.data.FileSaveResult;
import com.yy.mobile.file.data.SaveFileRequest;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.Im1v1MsgInfo;
import com.yy.mobile.plugin.im.core.ImGroupMsgInfo;
import com.yy.mobile.plugin.im.core.ImMsgInfo;
import com.yy.mobile.plugin.im.core.ISayHelloCore;
import com.yy.mobile.plugin.im.core.GroupMsgCore;
import com.yy.mobile.plugin.im.core.event.Im1v1MessagesEvent;
import com.yy.mobile.plugin.im.core.event.GroupMsgListEventArgs;
import com.yy.mobile.richtext.media.MediaFilter;
import com.yy.mobile.richtext.media.MediaPathManager;
import com.yy.mobile.richtext.media.ImageMessageParser;
import com.yy.mobile.util.HttpsUrlHelpers;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.util.valid.ValidUtils;
import com.garvato.core.ICoreManagerBase;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoViewPagerDisplayPresenter implements ImagePagerFragment.PagerListener {
    public static final String TAG = "PhotoViewPagerDisplayPresenter";
    /**
     * Argument keys read by readArguments; the value under EXTRA_FROM_INFO_KEY is cast to
     * MediaFilter.MediaInfo, so it must hold that type.
     */
    public static final String IMAGE_PATH_KEY = "image_path";
    public static final String IMAGE_PAGE_SIZE_KEY = "image_page_size";
    public static final String EXTRA_ID_KEY = "extra_id";
    public static final String EXTRA_FID_KEY = "extra_fid";
    public static final String FROM_ID_KEY = "from_id";
    public static final String EXTRA_FROM_INFO_KEY = "extra_from_info";

    /**
     * Relative folder passed to FilePathConfig together with the generated file name.
     */
    public static final String SAVE_DIR = "chatapp" + File.separator + "saved";

    private GroupChatView2 view;
    private String imagePath;
    private ArrayList<String> imageUrls = new ArrayList<>();
    private List<MediaFilter.MediaInfo> mediaInfos = new ArrayList<>();
    private List<MediaFilter.MediaInfo> imageInfos = new ArrayList<>();
    /**
     * Sent as -1 in the first query; handleMessages then sets it from the first message of any
     * batch with a non-blank image, and loadMore pages from it.
     */
    public long lastTimeStamp = -1;//当前加载的最后一条历史记录的时间

    /**
     * Picks the core that readArguments queries; values other than 1 and 2 send no query.
     */
    private int fromType /* 1: 单聊， 2: 群聊 */ = 1;
    /**
     * A group answer is used only when its sub-group equals this and its group equals id.
     */
    private int fid = 1;
    /**
     * Zero in the first group query; set together with lastTimeStamp and sent by the group branch
     * of loadMore.
     */
    private int seqId = 0;
    /**
     * Peer id for one-to-one chats, group id for group chats.
     */
    private long id;
    /**
     * Image the pager should open on; matched by equals in findCurrentIndex and replaced on each
     * page change.
     */
    private MediaFilter.MediaInfo fromInfo;
    private boolean hasMore = true;
    private final List<Disposable> disposables = new ArrayList<>();

    public PhotoViewPagerDisplayPresenter(GroupChatView2 view, Bundle bundle) {
        this.view = view;
        this.imageUrls.clear();
        this.mediaInfos.clear();
        // Subscribes before readArguments sends the first history query, whose answer may come
        // back at once.
        ICoreManagerBase.addClient(this);
        subscribeEvents();
        readArguments(bundle);
    }

    private void subscribeEvents() {
        Disposable disposable = EventCenter.getDefault().register(Im1v1MessagesEvent.class)
                .subscribe(new Consumer<Im1v1MessagesEvent>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Im1v1MessagesEvent event) {
                        // Forwarded whatever the peer; onIm1v1ImageHistory drops answers for other
                        // peers.
                        PhotoViewPagerDisplayPresenter.this.onIm1v1ImageHistory(event.getPeerId(), event.getMessages());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) {
                        Logger.warn(TAG, "onNewIm1v1ImageMessages failed.", throwable);
                    }
                });

        disposables.add(disposable);

        disposable = EventCenter.getDefault().register(GroupMsgListEventArgs.class)
                .subscribe(new Consumer<GroupMsgListEventArgs>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull GroupMsgListEventArgs event) {
                        // The group and sub-group check is done in onGroupImageHistory, not here.
                        PhotoViewPagerDisplayPresenter.this.onGroupImageHistory(event.getGroupId(), event.getSubGroupId(), event.getMsgList());
                    }
                });

        disposables.add(disposable);
    }

    private void disposeSubscriptions() {
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }

    public void onDestroy() {
        ICoreManagerBase.removeClient(this);
        disposeSubscriptions();
    }

    private void readArguments(Bundle args) {
        // With a null Bundle no query is sent and every field keeps its default.
        if (args != null) {
            imagePath = args.getString(IMAGE_PATH_KEY);
            // Defaults to 20, the fixed size that loadMore uses.
            int pageSize = args.getInt(IMAGE_PAGE_SIZE_KEY, 20);
            this.fromType = args.getInt(FROM_ID_KEY, 1);
            this.fromInfo = (MediaFilter.MediaInfo) args.getSerializable(EXTRA_FROM_INFO_KEY);
            this.id = args.getLong(EXTRA_ID_KEY, 1L);
            this.fid = args.getInt(EXTRA_FID_KEY, 1);
            if (fromType == 1) {
                ISayHelloCore sayHelloCore = ICoreManagerBase.getCore(ISayHelloCore.class);
                sayHelloCore.queryImageMsgs(id, lastTimeStamp, pageSize);
            } else if (fromType == 2) {
                GroupMsgCore core = ICoreManagerBase.getCore(GroupMsgCore.class);
                core.queryHistoryImageGroupMsg(id, fid, lastTimeStamp, 0, pageSize);
            }
        }
    }

    public void savePhoto() {
        // The extension follows the image type, with png for anything neither gif nor jpg; the
        // file name is the current time in milliseconds plus that extension.
        String extension;
        if (ImageLoader.isGif(imagePath)) {
            extension = ".gif";
        } else if (ImageLoader.isJpg(imagePath)) {
            extension = ".jpg";
        } else {
            extension = ".png";
        }
        long timestamp = System.currentTimeMillis();
        String name = timestamp + extension;
        FilePathConfig dest = new FilePathConfig(SAVE_DIR, name);
        // A FileRequestException thrown inside this block is only logged, while a failure reported
        // to the error listener also shows a toast.
        try {
            FileRequest request = new SaveFileRequest(view.getContext(), dest, imagePath);
            request.setResponseListener(new FileResponseListener<FileSaveResult>() {
                @Override
                public void onResponse(FileSaveResult result) {
                    if(!Logger.isLogLevelAboveVerbose()) {
                        Logger.verbose(this, "SavePhotoRequest " + result);
                    }

                    // Tell the media scanner about the new file so that it is immediately available to the user.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(result.getFile()));
                    view.getContext().sendBroadcast(intent);

                    Logger.info(this, "DownloadPicTask destFile=" + result.getFile().getAbsolutePath());
                    Toast.makeText(view.getContext(), "图片保存至" + result.getPath(), Toast.LENGTH_LONG).show();
                }
            });
            request.setErrorListener(new FileResponseErrorListener() {
                @Override
                public void onErrorResponse(FileRequestException err) {
                    Toast.makeText(view.getContext(), "保存失败!", Toast.LENGTH_SHORT).show();
                    Logger.error(TAG, "save pic error:" + err.getMessage());
                }
            });
            FileRequestManager.getInstance().submit(request);
        } catch (FileRequestException e) {
            Logger.errorWithCause(this, "Save photo error.", e);
        }
    }

    /**
     * Example: two messages, the first with two images and the second with one blank-content item,
     * give two URLs for the view and three items in mediaInfos. A batch with no non-blank image
     * leaves the lists, lastTimeStamp and seqId unchanged. datas must not be null; both callers
     * check it first.
     */
    private <T extends ImMsgInfo> void handleMessages(List<T> datas) {
        ArrayList<MediaFilter.MediaInfo> imageMedias = new ArrayList<>();
        List<MediaFilter.MediaInfo> allMedias = new ArrayList<>();
        hasMore = true;
        for (T data : datas) {
            List<MediaFilter.MediaInfo> medias = ImageMessageParser.parse(data.msgText);
            if (medias.size() > 0) {
                int firstCount = 1;
                for (MediaFilter.MediaInfo media : medias) {
                    // Each item keeps its source message in tag.
                    media.tag = data;
                    if(!ValidUtils.isBlank(media.content)) {
                        // firstCount restarts at 1 for each message, so this runs once per message
                        // with an image, but it always reads datas.get(0), so both values come
                        // from the batch's first message.
                        if (firstCount == 1) {
                            lastTimeStamp = datas.get(0).timeStamp;
                            seqId = (int) datas.get(0).getSeqId();
                        }
                        firstCount++;
                        // URLs matching either pattern are rewritten to https; all others are kept
                        // as they are.
                        if (media.content.matches("http://[0-9a-f].((dx)|(wt))imscreenshot[0-9a-f]?.im.((static)|(cdn)).(example|(example:[0-9]*))/.*")
                                || media.content.matches("http://outlinkfile.files.example/"))
                            media.content = HttpsUrlHelpers.toHttps(media.content);
                        imageMedias.add(media);
                    }
                    // Blank items still go into mediaInfos but get no page.
                    allMedias.add(media);
                }
            }
        }

        if (imageMedias.size() > 0) {
            // New items go first, followed by the earlier mediaInfos.
            allMedias.addAll(mediaInfos);
            mediaInfos.clear();
            mediaInfos.addAll(allMedias);
            imageUrls.clear();
            // imageUrls and imageInfos are rebuilt in the same order from this batch only, so one
            // page index fits both in onPageChanged.
            imageInfos = imageMedias;
            for (MediaFilter.MediaInfo info : imageMedias) {
                imageUrls.add(info.content);
            }
            int index = findCurrentIndex(imageMedias);
            view.showImagePaths(imageUrls, index);
        }
    }

    private void onGroupImageHistory(long groupId, long subGroupId, List<ImGroupMsgInfo> data) {
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(this, "zs -- onQueryHistoryImageGroupMsg -data " + data + " gid" + groupId + " fid " + subGroupId);
        }
        // An empty answer clears hasMore before the ids are checked, so it does so even for
        // another conversation.
        if (data == null || data.size() == 0) {
            hasMore = false;
            return;
        }
        // Both the group id and the sub-group id must match.
        if(id!=groupId||subGroupId!=fid){
            return;
        }
        handleMessages(data);
    }

    private void onIm1v1ImageHistory(long id, List<Im1v1MsgInfo> data){
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(this, "zs -- onQueryIm1v1ImageMsgs -data " + data + " id" + id);
        }
        if (data == null || data.size() == 0) {
            hasMore = false;
            return;
        }
        // The parameter shadows the field, so this compares the event's peer with the stored id.
        if(this.id!=id){
            return;
        }
        handleMessages(data);
    }

    /**
     * Finds fromInfo using equals. It falls back to the first image when fromInfo is null or not
     * in this batch.
     */
    private int findCurrentIndex(ArrayList<MediaFilter.MediaInfo> imageUrls) {
        int currentItem = 0;
        if (!CollectionUtils.isEmpty(imageUrls) && fromInfo != null) {
            int item = imageUrls.indexOf(fromInfo);
            if (item >= 0) currentItem = item;
        }
        return currentItem;
    }

    /**
     * Pages back from lastTimeStamp with a fixed size of 20: type 1 queries one-to-one history,
     * type 2 queries group history with seqId, and any other type sends nothing. It uses the type
     * argument, not fromType.
     */
    public void loadMore(int type) {
        if (type == 1) {
            ISayHelloCore sayHelloCore = ICoreManagerBase.getCore(ISayHelloCore.class);
            sayHelloCore.queryImageMsgs(id, lastTimeStamp, 20L);
        } else if (type == 2) {
            GroupMsgCore core = ICoreManagerBase.getCore(GroupMsgCore.class);
            core.queryHistoryImageGroupMsg(id, fid, lastTimeStamp, seqId, 20L);
        }
    }

    /**
     * Unlike findCurrentIndex, a null or missing info gives 1, not 0; items must not be null.
     */
    public int indexOfInfo(MediaFilter.MediaInfo info, List<MediaFilter.MediaInfo> items) {
        int item = 1;
        if (items.size() > 0 && info != null && items.indexOf(info) >= 0) {
            item = items.indexOf(info);
        }
        return item;
    }

    /**
     * Sets the indicator to index + 1 of total and, when URLs exist, the current image path and
     * fromInfo.
     */
    @Override
    public void onPageChanged(int index, int total, String currentImagePath) {
        if(!Logger.isLogLevelAboveDebug()){
            Logger.debug(this, "zs ---onPageSelected  arg0 " + index + " isLoadData " + hasMore);
        }
        if (imageUrls != null && imageUrls.size() > 0) {
            String text = view.getContext().getString(R.string.im_viewpager_indicator, index + 1, total);
            view.showGroupName(text.toString());
            // Only the upper end is clamped, so index must not be negative: index 5 with three
            // URLs picks entry 2.
            int i = index >= imageUrls.size() ? imageUrls.size() - 1 : index;
            this.imagePath = imageUrls.get(i);
            this.fromInfo = imageInfos.get(i);
        }
    }

    @Override
    public void onNearLastPage() {

    }

    @Override
    public void onNearStartPage() {
    }

    /**
     * 读取当前图片数据的 request
     */
    public class PhotoBytesRequest extends BytesFileRequest {
        public PhotoBytesRequest(final Context context, final FileRequestConfig requestConfig) {
            super(context, requestConfig);
        }

        /**
         * Reads the presenter's imagePath when called, not when the request is built, so it
         * returns the image shown at that moment.
         */
        @Override
        public byte[] getImageBytes() {

            return MediaPathManager.getInstance().getImageStore().getImage(imagePath).bytes;
        }
    }
}
