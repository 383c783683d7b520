package unnamed;

public interface ResultListener {
    void onCleared();
    void onLoaded(Item rateApp);
    void onFailed(Error errorCode);
}
