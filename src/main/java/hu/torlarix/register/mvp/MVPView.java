package hu.torlarix.register.mvp;

/**
 * Contract a presenter drives: a loading state, an error with title and message, or success with
 * any values.
 */
public interface MVPView {
    void showLoading();
    void showError(String title, String message);
    void showSuccess(Object... values);
}
