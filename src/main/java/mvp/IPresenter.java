package mvp;

/**
 * A presenter: released with onDestroy when its view goes away.
 */
public interface IPresenter {
    void onDestroy();
}
