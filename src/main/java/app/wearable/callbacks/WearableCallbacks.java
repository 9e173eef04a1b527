/*
 * Declares the one-argument callback methods that WearableCallbackStub invokes, one per call code
 * it recognises; as an IInterface, it is the contract a subclass of the stub fulfils.
 */
package app.wearable.callbacks;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

/**
 * Every method returns void, so the stub's reply carries only the no-exception header and never a
 * result value. Each method receives exactly one argument, read from the incoming parcel before
 * the call.
 */
public interface WearableCallbacks extends IInterface {
    void onAccountChanged(MarginUpdate marginUpdate);

    void onAssetReceived(FinishUiTask finishUiTask);

    /**
     * Shares its ActionRow argument type with onPeerInfo; the stub tells them apart only by call
     * code, 16 for this method and 15 for onPeerInfo.
     */
    void onCapabilityChanged(ActionRow actionRow);

    void onCapabilityInfo(CapabilityInfo capabilityInfo);

    void onCapabilitySynced(CapabilitySync capabilitySync);

    void onChannelClosed(StickureButton stickureButton);

    void onChannelInfo(ChannelInfo channelInfo);

    void onChannelOpened(FileUtils fileUtils);

    void onChannelStatus(ChannelStatus channelStatus);

    void onConnectedNodes(AppSettings appSettings);

    void onConnectionInfo(KeyboardUpdateTask keyboardUpdateTask);

    /**
     * Receives the DataHolder read for code 5 as is, with no wrapping by the stub.
     */
    void onDataChanged(DataHolder dataHolder);

    void onDataItemChanged(DefaultZone defaultZone);

    void onDataItemDeleted(BillingManager billingManager);

    void onDataItemSaved(SavedDataItem savedDataItem);

    void onDiffItem(DiffItem diffItem);

    void onEntityChanged(LocalDateParser localDateParser);

    void onEntityDeleted(KeyAction keyAction);

    void onMessageDelivered(BackgroundTask backgroundTask);

    void onMessageReceived(Preparation preparation);

    void onMessageSent(CodeRegistry codeRegistry);

    void onNodeConnected(IntSparseArray intSparseArray);

    void onNodeDisconnected(AppComparator appComparator);

    void onNodeEvent(ZonedDateConverter zonedDateConverter);

    void onPeerChanged(Event event);

    void onPeerConnected(PeerConnected peerConnected);

    void onPeerDisconnected(WordEntry wordEntry);

    void onPeerInfo(ActionRow actionRow);

    void onRequestResult(IntArrayMap intArrayMap);

    void onRpcResult(RpcResult rpcResult);

    void onSettingsChanged(SettingsChange settingsChange);

    void onStatus(Status status);

    void onStatusUpdate(ImageRenderer imageRenderer);

    void onStorageUpdate(StorageUpdate storageUpdate);

    void onStreamUpdate(StreamUpdate streamUpdate);

    void onSubscriptionChanged(SubscriptionChange subscriptionChange);

    void onSyncResult(SyncResult syncResult);

    void onTokenRefreshed(TokenRefresh tokenRefresh);

    void onTransferProgress(MessageRunnable messageRunnable);
}
