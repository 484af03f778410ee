/*
 * Holds the view a presenter drives; subclasses reach it through getMVPView.
 */
package hu.torlarix.register.mvp;

public abstract class Presenter {

    MVPView mvpView;

    public Presenter(MVPView mvpView) {
        this.mvpView = mvpView;
    }

    public MVPView getMVPView() {
        return this.mvpView;
    }
}
