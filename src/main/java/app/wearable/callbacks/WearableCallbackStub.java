/*
 * Dispatches incoming calls, each identified by an integer code, to the one-argument callback
 * methods declared in WearableCallbacks. The overridden a method picks a case by code and reads
 * one argument from the data parcel using that argument type's CREATOR. It then calls a0_2.b on
 * the same parcel and hands the argument to the matching callback. Subclasses supply the callback
 * bodies, and this class owns only the routing from code to method. For each recognised code it
 * finishes by writing a no-exception header into the reply parcel.
 */
package app.wearable.callbacks;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.internal.wearable.A_2;
import com.google.android.gms.internal.wearable.a0_2;

/**
 * Abstract because it implements none of the WearableCallbacks methods, so a concrete subclass
 * must define every one of them before an instance can exist. The switch below only ever calls
 * into those subclass methods.
 */
public abstract class WearableCallbackStub extends A_2 implements WearableCallbacks {
    /**
     * No-argument constructor whose only setup is passing this fixed interface name string to the
     * A_2 constructor.
     */
    public WearableCallbackStub() {
        super("com.google.android.gms.wearable.internal.IWearableCallbacks");
    }

    /**
     * Final, so subclasses cannot change the routing. Returns true when code is one of the listed
     * cases and false otherwise, and flags is never read. For example, code 11 reads a Status,
     * calls onStatus with it, writes the no-exception header and returns true. Code 21 falls to
     * default and returns false, with nothing read from data and nothing written to reply.
     */
    @Override // com.google.android.gms.internal.wearable.A_2
    protected final boolean a(int code, Parcel data, Parcel reply, int flags) {
        // Every case follows the same three steps in the same order: read the argument, call
        // a0_2.b on data, then invoke the callback. The argument is fully read before any callback
        // code runs.
        switch (code) {
            case 2:
                AppSettings appSettings = (AppSettings) a0_2.a(data, AppSettings.CREATOR);
                a0_2.b(data);
                onConnectedNodes(appSettings);
                break;
            case 3:
                SavedDataItem savedDataItem = (SavedDataItem) a0_2.a(data, SavedDataItem.CREATOR);
                a0_2.b(data);
                onDataItemSaved(savedDataItem);
                break;
            case 4:
                Event event = (Event) a0_2.a(data, Event.CREATOR);
                a0_2.b(data);
                onPeerChanged(event);
                break;
            case 5:
                // DataHolder and Status (case 11) are the two argument types taken from the common
                // library rather than this package; they are read the same way, through their own
                // CREATOR.
                DataHolder holder = (DataHolder) a0_2.a(data, DataHolder.CREATOR);
                a0_2.b(data);
                onDataChanged(holder);
                break;
            case 6:
                CodeRegistry codeRegistry = (CodeRegistry) a0_2.a(data, CodeRegistry.CREATOR);
                a0_2.b(data);
                onMessageSent(codeRegistry);
                break;
            case 7:
                SubscriptionChange subscriptionChange = (SubscriptionChange) a0_2.a(data, SubscriptionChange.CREATOR);
                a0_2.b(data);
                onSubscriptionChanged(subscriptionChange);
                break;
            case 8:
                BillingManager billingManager = (BillingManager) a0_2.a(data, BillingManager.CREATOR);
                a0_2.b(data);
                onDataItemDeleted(billingManager);
                break;
            case 9:
                Preparation preparation = (Preparation) a0_2.a(data, Preparation.CREATOR);
                a0_2.b(data);
                onMessageReceived(preparation);
                break;
            case 10:
                DiffItem diffItem = (DiffItem) a0_2.a(data, DiffItem.CREATOR);
                a0_2.b(data);
                onDiffItem(diffItem);
                break;
            case 11:
                Status status = (Status) a0_2.a(data, Status.CREATOR);
                a0_2.b(data);
                onStatus(status);
                break;
            case 12:
                RpcResult rpcResult = (RpcResult) a0_2.a(data, RpcResult.CREATOR);
                a0_2.b(data);
                onRpcResult(rpcResult);
                break;
            case 13:
                IntArrayMap intArrayMap = (IntArrayMap) a0_2.a(data, IntArrayMap.CREATOR);
                a0_2.b(data);
                onRequestResult(intArrayMap);
                break;
            case 14:
                PeerConnected peerConnected = (PeerConnected) a0_2.a(data, PeerConnected.CREATOR);
                a0_2.b(data);
                onPeerConnected(peerConnected);
                break;
            case 15:
                ActionRow actionRow = (ActionRow) a0_2.a(data, ActionRow.CREATOR);
                a0_2.b(data);
                onPeerInfo(actionRow);
                break;
            // Cases 15 and 16 read the same ActionRow type but route to different callbacks,
            // onPeerInfo and onCapabilityChanged. The code number, not the argument type, selects
            // the method, so swapping these two cases would misroute calls with no error.
            case 16:
                ActionRow actionRow2 = (ActionRow) a0_2.a(data, ActionRow.CREATOR);
                a0_2.b(data);
                onCapabilityChanged(actionRow2);
                break;
            case 17:
                KeyAction keyAction = (KeyAction) a0_2.a(data, KeyAction.CREATOR);
                a0_2.b(data);
                onEntityDeleted(keyAction);
                break;
            case 18:
                DefaultZone defaultZone = (DefaultZone) a0_2.a(data, DefaultZone.CREATOR);
                a0_2.b(data);
                onDataItemChanged(defaultZone);
                break;
            case 19:
                AppComparator appComparator = (AppComparator) a0_2.a(data, AppComparator.CREATOR);
                a0_2.b(data);
                onNodeDisconnected(appComparator);
                break;
            case 20:
                MessageRunnable messageRunnable = (MessageRunnable) a0_2.a(data, MessageRunnable.CREATOR);
                a0_2.b(data);
                onTransferProgress(messageRunnable);
                break;
            // Codes are not contiguous: 21, 24, 25, 31 to 33, 44 and 45 have no case here, and
            // neither does any code below 2 or above 48, so all of them fall through to default.
            case 22:
                CapabilitySync capabilitySync = (CapabilitySync) a0_2.a(data, CapabilitySync.CREATOR);
                a0_2.b(data);
                onCapabilitySynced(capabilitySync);
                break;
            case 23:
                KeyboardUpdateTask keyboardUpdateTask = (KeyboardUpdateTask) a0_2.a(data, KeyboardUpdateTask.CREATOR);
                a0_2.b(data);
                onConnectionInfo(keyboardUpdateTask);
                break;
            case 26:
                CapabilityInfo capabilityInfo = (CapabilityInfo) a0_2.a(data, CapabilityInfo.CREATOR);
                a0_2.b(data);
                onCapabilityInfo(capabilityInfo);
                break;
            case 27:
                StorageUpdate storageUpdate = (StorageUpdate) a0_2.a(data, StorageUpdate.CREATOR);
                a0_2.b(data);
                onStorageUpdate(storageUpdate);
                break;
            case 28:
                LocalDateParser localDateParser = (LocalDateParser) a0_2.a(data, LocalDateParser.CREATOR);
                a0_2.b(data);
                onEntityChanged(localDateParser);
                break;
            case 29:
                MarginUpdate marginUpdate = (MarginUpdate) a0_2.a(data, MarginUpdate.CREATOR);
                a0_2.b(data);
                onAccountChanged(marginUpdate);
                break;
            case 30:
                ZonedDateConverter zonedDateConverter = (ZonedDateConverter) a0_2.a(data, ZonedDateConverter.CREATOR);
                a0_2.b(data);
                onNodeEvent(zonedDateConverter);
                break;
            case 34:
                StreamUpdate streamUpdate = (StreamUpdate) a0_2.a(data, StreamUpdate.CREATOR);
                a0_2.b(data);
                onStreamUpdate(streamUpdate);
                break;
            case 35:
                StickureButton stickureButton = (StickureButton) a0_2.a(data, StickureButton.CREATOR);
                a0_2.b(data);
                onChannelClosed(stickureButton);
                break;
            case 36:
                TokenRefresh tokenRefresh = (TokenRefresh) a0_2.a(data, TokenRefresh.CREATOR);
                a0_2.b(data);
                onTokenRefreshed(tokenRefresh);
                break;
            case 37:
                FileUtils fileUtils = (FileUtils) a0_2.a(data, FileUtils.CREATOR);
                a0_2.b(data);
                onChannelOpened(fileUtils);
                break;
            case 38:
                BackgroundTask backgroundTask = (BackgroundTask) a0_2.a(data, BackgroundTask.CREATOR);
                a0_2.b(data);
                onMessageDelivered(backgroundTask);
                break;
            case 39:
                IntSparseArray intSparseArray = (IntSparseArray) a0_2.a(data, IntSparseArray.CREATOR);
                a0_2.b(data);
                onNodeConnected(intSparseArray);
                break;
            case 40:
                ChannelStatus channelStatus = (ChannelStatus) a0_2.a(data, ChannelStatus.CREATOR);
                a0_2.b(data);
                onChannelStatus(channelStatus);
                break;
            case 41:
                FinishUiTask finishUiTask = (FinishUiTask) a0_2.a(data, FinishUiTask.CREATOR);
                a0_2.b(data);
                onAssetReceived(finishUiTask);
                break;
            case 42:
                WordEntry wordEntry = (WordEntry) a0_2.a(data, WordEntry.CREATOR);
                a0_2.b(data);
                onPeerDisconnected(wordEntry);
                break;
            case 43:
                ChannelInfo channelInfo = (ChannelInfo) a0_2.a(data, ChannelInfo.CREATOR);
                a0_2.b(data);
                onChannelInfo(channelInfo);
                break;
            case 46:
                SettingsChange settingsChange = (SettingsChange) a0_2.a(data, SettingsChange.CREATOR);
                a0_2.b(data);
                onSettingsChanged(settingsChange);
                break;
            case 47:
                ImageRenderer imageRenderer = (ImageRenderer) a0_2.a(data, ImageRenderer.CREATOR);
                a0_2.b(data);
                onStatusUpdate(imageRenderer);
                break;
            // Highest code handled. A new callback needs both a case here with its own code and a
            // method in WearableCallbacks; otherwise its calls reach default and return false.
            case 48:
                SyncResult syncResult = (SyncResult) a0_2.a(data, SyncResult.CREATOR);
                a0_2.b(data);
                onSyncResult(syncResult);
                break;
            // Unrecognised codes return false without touching data or reply, so the outcome of
            // that call is left to whatever invoked a.
            default:
                return false;
        }
        // Reached only after the callback returns normally. If a callback throws, this header is
        // never written and the exception leaves a instead of it returning true.
        reply.writeNoException();
        return true;
    }
}
