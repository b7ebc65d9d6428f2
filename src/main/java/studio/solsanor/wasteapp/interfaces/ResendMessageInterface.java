/*
 * Callback whose resend method takes a single local id string.
 */
package studio.solsanor.wasteapp.interfaces;

public interface ResendMessageInterface {
    void resend(String localId);
}
