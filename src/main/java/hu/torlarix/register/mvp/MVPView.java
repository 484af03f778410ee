package hu.torlarix.register.mvp;

/**
 * Contract a presenter drives: a loading state, an error with its message and code, or success with
 * any values.
 */
public interface MVPView {
    void showLoading();
    void showError(String errorMessage, String code);
    void showSuccess(Object... values);
}
