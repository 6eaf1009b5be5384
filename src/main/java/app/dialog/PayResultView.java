package app.dialog;

/**
 * The screen that a PayOrderManager reports its order results to.
 */
public interface PayResultView {
}
