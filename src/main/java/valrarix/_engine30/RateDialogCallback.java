/*
 * Receives the button the user chose in RatePrompt's dialog.
 */
package valrarix._engine30;

/**
 * Told which answer the user gave to the rate prompt.
 */
public interface RateDialogCallback
{
    void onRate();

    void onRemindLater();

    void onNoThanks();
}
