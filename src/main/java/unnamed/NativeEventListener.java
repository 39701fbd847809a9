package unnamed;

/**
 * Session events of the engine (NativeAnySupport), delivered through EventDispatcher.
 */
public interface NativeEventListener {
    void onConnected(short mobileSetting);

    void onConnectFail();

    void onSessionReady(short sessionState);

    void onInviteFail(short sessionState);

    void onSessionDisconnected();

    void onSegmentFail();

    void onRetry();

    void onNetworkChanged();

    void onViewerSizeChanged(int width, int height);

    void onCtosReady();

    // rotationType: 1 right, 2 left, 3 absolute, 4 refresh
    void onScreenRotateByAgent(short channelIndex, int rotationType, int rotationAngle);

    void onScreenRefreshByAgent(short channelIndex);
}
